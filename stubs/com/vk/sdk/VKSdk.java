// Stand-in for VK's Android SDK (VK's sign-in service is not rebuilt): keeps the app id, the
// listener and the session, opens VK's OAuth page for a result and takes the token it answers.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.vk.sdk.api.VKError;

public class VKSdk {
	static final int REQUEST_CODE = 61992;
	private static VKSdkListener listener;
	private static String appId;
	private static VKAccessToken token;

	public static void initialize(VKSdkListener sdkListener, String id) {
		listener = sdkListener;
		appId = id;
	}

	public static VKSdkListener getListener() {
		return listener;
	}

	public static void authorize(String... scope) {
		authorize(scope, false, false);
	}

	/**
	 * forceOAuth is ignored in this stub, which always opens the web OAuth page; in VK's SDK it
	 * makes sign-in skip the VK app and use the web page.
	 */
	public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
		Uri.Builder page = Uri.parse("https://oauth.vk.com/authorize").buildUpon()
				.appendQueryParameter("client_id", appId)
				.appendQueryParameter("scope", TextUtils.join(",", scope))
				.appendQueryParameter("redirect_uri", "https://oauth.vk.com/blank.html")
				.appendQueryParameter("response_type", "token");
		if (revokeAccess) page.appendQueryParameter("revoke", "1");
		VKUIHelper.getTopActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, page.build()), REQUEST_CODE);
	}

	static void processResult(int resultCode, Intent data) {
		String accessToken = data == null ? null : data.getStringExtra("access_token");
		if (resultCode != Activity.RESULT_OK || accessToken == null) {
			String why = data == null ? null : data.getStringExtra("error");
			listener.onAccessDenied(new VKError(-102, why == null ? "User canceled request" : why));
			return;
		}
		String expiresIn = data.getStringExtra("expires_in");
		token = new VKAccessToken(accessToken, data.getStringExtra("user_id"),
				expiresIn == null ? 0 : Integer.parseInt(expiresIn), System.currentTimeMillis());
		prefs().edit().putString("access_token", accessToken).putString("user_id", token.userId)
				.putInt("expires_in", token.expiresIn).putLong("created", token.created).apply();
		listener.onReceiveNewToken(token);
	}

	public static boolean wakeUpSession() {
		SharedPreferences saved = prefs();
		VKAccessToken restored = new VKAccessToken(saved.getString("access_token", null),
				saved.getString("user_id", null), saved.getInt("expires_in", 0), saved.getLong("created", 0));
		if (restored.accessToken == null || restored.isExpired()) return false;
		token = restored;
		return true;
	}

	public static boolean isLoggedIn() {
		return token != null && !token.isExpired();
	}

	public static void logout() {
		token = null;
		prefs().edit().clear().apply();
	}

	public static VKAccessToken getAccessToken() {
		return token;
	}

	private static SharedPreferences prefs() {
		return VKUIHelper.context.getSharedPreferences("vk_sdk", 0);
	}
}
