package com.vk.vktestapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Binder 
{
	/**
	 * Launches StartActivity with the given activity as its context, so that activity must be
	 * live.
	 */
	public static void Start(Activity curActivity)
	{
		Log.d("Tag", "Activity created");
		Intent intent = new Intent(curActivity,StartActivity.class);
		curActivity.startActivity(intent);	
	}
	
}
