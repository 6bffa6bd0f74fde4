// Stand-in for VK SDK's VKAccessToken: its fields are what Unity receives as JSON.
package com.vk.sdk;

public class VKAccessToken {
	public String accessToken;
	public String userId;
	/** Seconds from created; 0 never expires. */
	public int expiresIn;
	public long created;

	VKAccessToken(String accessToken, String userId, int expiresIn, long created) {
		this.accessToken = accessToken;
		this.userId = userId;
		this.expiresIn = expiresIn;
		this.created = created;
	}

	public boolean isExpired() {
		return expiresIn > 0 && created + expiresIn * 1000L < System.currentTimeMillis();
	}
}
