/*
 * Robolectric tests of the plug-in's static entry points, driving them as the game would and
 * checking the messages each sends to Unity, read back from the log under tag "Unity". Before each
 * test a local VK API server starts on a fresh temporary folder, then a Unity activity, then
 * Logout runs so that the test begins signed out. A test sets the API's answer by writing
 * METHOD.json into that folder before the call, and the server answers error 3 for any method
 * without a file. Sign-in is simulated by handing the OAuth page's result straight back to the
 * StartActivity that Login started.
 */
package com.vk.vktestapp;

import static com.vk.vktestapp.StartActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.vk.api.VKApiServer;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * Joined with commas into the OAuth page's scope, which login checks as "friends,groups".
	 */
	static final String[] SCOPE = {"friends", "groups"};
	/**
	 * Each test gets its own folder, which is removed afterwards; the server reads answers from
	 * its root.
	 */
	@Rule
	public TemporaryFolder answers = new TemporaryFolder();
	HttpServer server;
	Activity unity;

	@Before
	public void setUp() throws IOException {
		// Also points vk.api.url at this server's port, so every API request in the test reaches
		// it.
		server = VKApiServer.start(answers.getRoot());
		unity = startUnity();
		Logout();
	}

	@After
	public void tearDown() {
		// Zero means the server stops at once, without waiting for exchanges still open.
		server.stop(0);
	}

	/** A game starting: Unity's activity, and the plug-in initialized. */
	static Activity startUnity() {
		// setup() runs the activity up to resumed, and the plug-in starts its activities from
		// currentActivity.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Initialize("42");
		return UnityPlayer.currentActivity;
	}

	/** Logs in: runs the StartActivity that Login starts and answers VK's sign-in page as the device would. */
	static StartActivity login(Activity unity, int resultCode, Intent result) {
		Login(SCOPE);
		// Login must have started StartActivity from the Unity activity; that intent builds it,
		// and its setup opens the OAuth page that the next line takes.
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals("friends,groups", page.getData().getQueryParameter("scope"));
		// Delivers the page's result with its own request code, which the sign-in helper forwards
		// to VKSdk.processResult.
		shadowOf(activity).receiveResult(page, resultCode, result);
		return activity;
	}

	static Intent token(String expiresIn) {
		// expires_in is in seconds: "0" never expires, "60" outlives a restart, and "1" lapses
		// after a second.
		return new Intent().putExtra("access_token", "tok").putExtra("user_id", "7").putExtra("expires_in", expiresIn);
	}

	static List<String> messages() {
		// Messages in the order sent since the last ShadowLog.reset().
		return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).toList();
	}

	void signIn() {
		login(unity, RESULT_OK, token("0"));
		// Leaves only the messages sent after sign-in for the test to check.
		ShadowLog.reset();
	}

	String lastMessage() {
		List<String> sent = messages();
		return sent.get(sent.size() - 1);
	}

	void answer(String method, String json) throws IOException {
		// The server reads the file on each request, so writing it again changes the next answer.
		Files.writeString(answers.getRoot().toPath().resolve(method + ".json"), json);
	}

	@Test
	public void loginSignsInThroughVkAndSendsTheToken() {
		assertTrue(login(unity, RESULT_OK, token("0")).isFinishing());
		assertTrue(IsLoggedIn());
		CheckLoginStatus();
		GetAccessToken();
		List<String> sent = messages();
		assertTrue(sent.get(0), sent.get(0).startsWith("VKEventListener.VKReceivedToken {")
				&& sent.get(0).contains("\"accessToken\":\"tok\"") && sent.get(0).contains("\"userId\":\"7\""));
		// Login sends the token, CheckLoginStatus sends True, and GetAccessToken sends the same
		// token JSON again.
		assertEquals(List.of(sent.get(0), "VKEventListener.VKIsLoggedIn True", sent.get(0)), sent);
	}

	@Test
	public void captchaDuringSignInKeepsItOpen() throws IOException {
		Login(SCOPE);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
		// Error 14 makes the request call the sign-in listener's onCaptchaError; with no error_msg
		// the message ends in an empty text.
		answer("users.get", "{\"error\":{\"error_code\":14}}");
		GetUsers("1");
		assertFalse(activity.isFinishing());
		assertEquals(List.of("VKEventListener.VKUsersFailedToReceive VKError (14): "), messages());
	}

	@Test
	public void savedSessionIsRestoredAtStart() {
		// After the reset, the restore in Initialize and Login on a live session each send
		// VKReceivedToken, so two are counted and no activity starts.
		login(unity, RESULT_OK, token("60"));
		ShadowLog.reset();
		unity = startUnity();
		Login(SCOPE);
		assertNull(shadowOf(unity).getNextStartedActivity());
		assertEquals(2, messages().stream().filter(m -> m.startsWith("VKEventListener.VKReceivedToken {")).count());
	}

	@Test
	public void expiredSessionIsNotRestored() throws InterruptedException {
		login(unity, RESULT_OK, token("1"));
		// 1100 ms is past the 1000 ms lifetime, so created + 1000 is earlier than now and the
		// token is expired.
		Thread.sleep(1100);
		assertFalse(IsLoggedIn());
		ShadowLog.reset();
		Initialize("42");
		// An expired saved session is not restored, so Initialize sends nothing.
		assertEquals(List.of(), messages());
	}

	@Test
	public void deniedSignInReportsFailure() {
		// A cancel with no data is reported as access denied, with an empty text in the message
		// and an alert dialog shown.
		StartActivity activity = login(unity, RESULT_CANCELED, null);
		assertEquals(List.of("VKEventListener.VKFailedToReceiveToken "), messages());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.isFinishing());
		assertFalse(IsLoggedIn());
	}

	@Test
	public void logoutForgetsTheSession() {
		signIn();
		Logout();
		assertFalse(IsLoggedIn());
		CheckLoginStatus();
		Initialize("42");
		// Only CheckLoginStatus sends; Initialize finds no saved session to restore.
		assertEquals(List.of("VKEventListener.VKIsLoggedIn False"), messages());
	}

	@Test
	public void binderStartsTheSignInActivity() {
		Binder.Start(unity);
		assertEquals(StartActivity.class.getName(), shadowOf(unity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkIsAppInstalledAsksThePackageManager() {
		// Robolectric's package manager knows the app's own package but not the other one.
		assertTrue(CheckIsAppInstalled(unity.getPackageName()));
		assertFalse(CheckIsAppInstalled("com.example.missing"));
	}

	@Test
	public void getUsersSendsTheUsersArray() throws IOException {
		signIn();
		answer("users.get", "{\"response\":[{\"id\":1},{\"id\":2}]}");
		GetUsers("1,2");
		assertEquals("VKEventListener.VKUsersReceived [{\"id\":1},{\"id\":2}]", lastMessage());
		// A JSON answer with neither an error nor a response array is reported as a failure too.
		answer("users.get", "{\"count\":0}");
		GetUsers("1,2");
		assertTrue(lastMessage().startsWith("VKEventListener.VKUsersFailedToReceive "));
	}

	@Test
	public void getFriendsListEchoesTheRequestType() throws IOException {
		signIn();
		// The items array is sent as an escaped JSON string beside the request type; count is not
		// passed on.
		answer("apps.getFriendsList", "{\"response\":{\"count\":2,\"items\":[{\"id\":3}]}}");
		GetFriendsList("invites", 2);
		assertEquals("VKEventListener.VKAppsFriendsListReceived {\"usersJson\":\"[{\\\"id\\\":3}]\",\"requestType\":\"invites\"}", lastMessage());
		answer("apps.getFriendsList", "{\"error\":{\"error_code\":15,\"error_msg\":\"Access denied\"}}");
		GetFriendsList("invites", 2);
		assertEquals("VKEventListener.VKAppsFriendsListFailedToReceive VKError (15): Access denied", lastMessage());
	}

	@Test
	public void isUserMemberOfGroupCountsOnlyOne() throws IOException {
		signIn();
		// A response of 1 is reported as true and 0 as false.
		answer("groups.isMember", "{\"response\":1}");
		IsUserMemberOfGroup(5);
		assertEquals("VKEventListener.VKGroupIsMember {\"IsMember\":true,\"GroupId\":\"5\"}", lastMessage());
		answer("groups.isMember", "{\"response\":0}");
		IsUserMemberOfGroup(5);
		assertEquals("VKEventListener.VKGroupIsMember {\"IsMember\":false,\"GroupId\":\"5\"}", lastMessage());
	}

	@Test
	public void joinGroupReportsTheGroup() throws IOException {
		signIn();
		answer("groups.join", "{\"response\":1}");
		JoinGroup(5);
		assertEquals("VKEventListener.VKGroupJoined {\"IsMember\":true,\"GroupId\":\"5\"}", lastMessage());
		// With the folder gone the server finds no answer file and replies with error 3.
		answers.delete();
		JoinGroup(5);
		assertEquals("VKEventListener.VKGroupFailedToJoin VKError (3): Unknown method passed", lastMessage());
	}

	@Test
	public void sendUserRequestReachesTheApi() throws IOException {
		signIn();
		answer("apps.sendRequest", "{\"response\":101}");
		SendUserRequest("5", "Play with me", "invite", "level2");
		// The form keeps the parameters' order, adds access_token and v last, and encodes spaces
		// as "+"; a successful request sends nothing to Unity.
		assertEquals("apps.sendRequest extended=1&type=invite&user_id=5&text=Play+with+me&name=level2&access_token=tok&v=5.21",
				ShadowLog.getLogsForTag("VKApi").get(0).msg);
		assertEquals(List.of(), messages());
		answers.delete();
		SendUserRequest("5", "Play with me", "invite", "level2");
		assertEquals("VKEventListener.VKRequestError VKError (3): Unknown method passed", lastMessage());
	}
}
