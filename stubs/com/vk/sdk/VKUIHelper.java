// Stand-in for VK SDK's VKUIHelper: keeps the top activity and passes sign-in results to VKSdk.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class VKUIHelper {
	private static Activity topActivity;
	/** Where the session is saved; outlives the activities. */
	static Context context;

	public static void onCreate(Activity activity) {
		topActivity = activity;
		context = activity.getApplicationContext();
	}

	public static void onResume(Activity activity) {
		topActivity = activity;
	}

	public static void onDestroy(Activity activity) {
		if (topActivity == activity) topActivity = null;
	}

	public static Activity getTopActivity() {
		return topActivity;
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode == VKSdk.REQUEST_CODE) VKSdk.processResult(resultCode, data);
	}
}
