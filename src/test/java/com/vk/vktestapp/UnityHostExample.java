/*
 * Plays the plug-in's calls in a game's order, from sign-in to logout, printing every message to
 * Unity and every API call on standard output. It reuses StartActivityTest's helpers for the Unity
 * activity and the simulated sign-in, and the server reads its answers from stubs/vk-api under the
 * working directory.
 */
package com.vk.vktestapp;

import static com.vk.vktestapp.StartActivity.*;

import android.app.Activity;

import com.vk.api.VKApiServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: plays the game against the VK API stand-in, printing what Unity gets (I/Unity) and returns. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void playTheGame() throws Exception {
		VKApiServer.start(new File("stubs/vk-api"));
		// Set before the first call, so every log line, not only later ones, is printed.
		ShadowLog.stream = System.out;
		Activity unity = StartActivityTest.startUnity();
		CheckLoginStatus();
		// A token lasting 86400 seconds, one day.
		StartActivityTest.login(unity, RESULT_OK, StartActivityTest.token("86400"));
		GetAccessToken();
		GetUsers("1,2");
		GetFriendsList("invites", 2);
		IsUserMemberOfGroup(5);
		JoinGroup(5);
		SendUserRequest("3", "Play with me", "invite", "level2");
		System.out.println("IsLoggedIn: " + IsLoggedIn());
		System.out.println("CheckIsAppInstalled(" + unity.getPackageName() + "): " + CheckIsAppInstalled(unity.getPackageName()));
		System.out.println("CheckIsAppInstalled(com.example.missing): " + CheckIsAppInstalled("com.example.missing"));
		Logout();
		CheckLoginStatus();
	}
}
