// Stand-in for VK SDK's VKApi: requests for the API methods the plug-in calls by name.
package com.vk.sdk.api;

public class VKApi {
	private final String section;

	private VKApi(String section) {
		this.section = section;
	}

	public static VKApi users() {
		return new VKApi("users");
	}

	public static VKApi groups() {
		return new VKApi("groups");
	}

	public VKRequest get(VKParameters params) {
		return request("get", params);
	}

	public VKRequest isMember(VKParameters params) {
		return request("isMember", params);
	}

	public VKRequest join(VKParameters params) {
		return request("join", params);
	}

	private VKRequest request(String name, VKParameters params) {
		return new VKRequest(section + "." + name, params, VKRequest.HttpMethod.GET);
	}
}
