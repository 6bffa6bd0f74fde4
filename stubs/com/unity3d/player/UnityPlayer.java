// Stand-in for Unity's UnityPlayer (Unity is not rebuilt): the game's activity, and each message
// to the game logged under tag "Unity" as "<gameObject>.<method> <message>".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + " " + message);
	}
}
