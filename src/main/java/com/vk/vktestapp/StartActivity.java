/*
 * Bridges a Unity game to the VK Android SDK: Unity calls the static methods, which start a login
 * or a VK API request, and every result goes back to Unity through UnitySendMessage to the object
 * named by listenerName, with a method name and a string payload of JSON or error text. Initialize
 * stores appId and Login stores sMyScope, and onCreate reads both when the activity is launched,
 * so Initialize must run before Login. Login starts this activity only when no session can be
 * restored. The activity then authorizes, sdkListener reports the token through SendTokenMessage,
 * and onActivityResult finishes the activity.
 */
package com.vk.vktestapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.cedarsoftware.util.io.JsonWriter;
import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
	/**
	 * Default permission scope. Login replaces it, and it is read by the authorize call in
	 * onCreate and in onTokenExpired.
	 */
	private static String[] sMyScope = new String[]{"friends", "wall", "photos"};
	/**
	 * Only Initialize sets this; onCreate passes it to VKSdk.initialize, so it is null if the
	 * activity starts before Initialize has run.
	 */
	private static String appId;
	/**
	 * Every UnitySendMessage in this class targets the Unity object with this name.
	 */
	private static String listenerName = "VKEventListener";

	/**
	 * Runs when Login launches the activity: it registers the activity with VKUIHelper,
	 * initializes the SDK again with the instance listener that forwards tokens to Unity, and
	 * starts authorization with the current sMyScope.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VKUIHelper.onCreate(this);
		VKSdk.initialize(sdkListener, appId);
		VKSdk.authorize(sMyScope, true, false);
	}
	
	/*
	*
	*	Unity API 
	*
	*/
	
	
	public static void Initialize(String appId) {
		

		// Kept so that onCreate can initialize again with sdkListener in place of the listener
		// below.
		StartActivity.appId = appId;
		VKUIHelper.onCreate(UnityPlayer.currentActivity);
		// This listener acts only on captcha errors; the other token callbacks are empty, so from
		// this path Unity hears only the wakeUpSession result below.
		VKSdk.initialize(new VKSdkListener() {
			@Override
			public void onCaptchaError(VKError captchaError) {
				new VKCaptchaDialog(captchaError).show();
			}

			@Override
			public void onTokenExpired(VKAccessToken expiredToken) {

			}

			@Override
			public void onAccessDenied(VKError authorizationError) {

			}

			@Override
			public void onRenewAccessToken(VKAccessToken token) {

			}
		}, appId);

		// A restored session is reported at once as VKReceivedToken, or as VKFailedToReceiveToken
		// if serialization fails.
		if (VKSdk.wakeUpSession()) {
			SendTokenMessage();
		}
	}
	public static void Login(String[] permitions)
	{
		// Must be set before the launch below, because onCreate authorizes with sMyScope.
		sMyScope = permitions;

    	Activity curActivity = UnityPlayer.currentActivity;
    	
    	VKUIHelper.onCreate(curActivity);
		// With no restorable session, the activity is launched to authorize and the token arrives
		// later through sdkListener; otherwise the existing token is sent right away.
		if(!VKSdk.wakeUpSession())
		{
			Intent  myIntent = new Intent(curActivity, StartActivity.class);
			curActivity.startActivity(myIntent);
		}else
		{
			SendTokenMessage();
		}
	}
	public static boolean IsLoggedIn()
	{
		return  VKSdk.isLoggedIn();
		
	 }
	public static void Logout()
	{
		VKSdk.logout();
		
	}
	public static void CheckLoginStatus()
	{

        String isLoggedString = "False";
        // Unity receives the text "True" or "False", not a boolean.
        if ( VKSdk.isLoggedIn() == true) isLoggedString = "True";
        
    	UnityPlayer.UnitySendMessage(listenerName, "VKIsLoggedIn", isLoggedString);
	}
	public static void GetAccessToken()
	{

    	SendTokenMessage();
	}
	public static void GetUsers(String id)
	{
		// On success the "response" array is sent as JSON text via VKUsersReceived; a missing
		// array and a request error both send VKUsersFailedToReceive with the error text.
		VKRequest req = VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name,photo_100", "user_ids", id));
	    req.executeWithListener(new VKRequest.VKRequestListener() {
	    	public void onComplete(VKResponse response) {
	        super.onComplete(response);
	    	try {
				JSONArray jsonUsers = response.json.getJSONArray("response");
				
		        UnityPlayer.UnitySendMessage(listenerName, "VKUsersReceived", jsonUsers.toString());
				} catch (JSONException error) {

					UnityPlayer.UnitySendMessage(listenerName, "VKUsersFailedToReceive", error.toString());
				}
			
	    }
	    public void onError(VKError error) {
	        super.onError(error);

	        UnityPlayer.UnitySendMessage(listenerName, "VKUsersFailedToReceive", error.toString());
	    }
	});

	}
	public static void GetFriendsList(final String filter, int count)
	{
		VKRequest userDataRequest = new VKRequest("apps.getFriendsList", VKParameters.from("extended",1,"type",filter,"count",count,"fields","id,first_name,last_name,photo_100"),VKRequest.HttpMethod.POST);
		userDataRequest.executeWithListener(new VKRequest.VKRequestListener() {
		    @Override
		    public void onComplete(VKResponse response) {
		        super.onComplete(response);
		        JSONArray jUsers = null;
		        try {
		        	jUsers = response.json.getJSONObject("response").getJSONArray("items");
		        	
		        	} catch (JSONException error) {
						UnityPlayer.UnitySendMessage(listenerName, "VKAppsFriendsListFailedToReceive", error.toString());
						return;
					}
		        		// The filter is read back from the request's prepared parameters so Unity
		        		// can tell which request this answers. With filter X the payload is
		        		// {"usersJson":"[...]","requestType":"X"}, where the user array is
		        		// embedded as a string and so must be parsed a second time.
		        		Object requestType = response.request.getPreparedParameters().get("type");
						JSONObject joResponse = new JSONObject();
						try {
							// A failed put is only printed, and the message is still sent with
							// whichever fields were added.
							joResponse.put("usersJson",jUsers.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							joResponse.put("requestType",requestType.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
		        		UnityPlayer.UnitySendMessage(listenerName, "VKAppsFriendsListReceived", joResponse.toString());
		        	}
		        	
		    
		    @Override
		    public void onError(VKError error) {
		        super.onError(error);

		        UnityPlayer.UnitySendMessage(listenerName, "VKAppsFriendsListFailedToReceive", error.toString());
		    }
		});
		
		
	}
	public static void IsUserMemberOfGroup(int groupId)
	{
		VKRequest req = VKApi.groups().isMember(VKParameters.from("group_id",groupId));

	    req.executeWithListener(new VKRequest.VKRequestListener() {
	    	
	    	public void onComplete(VKResponse response) {
	        super.onComplete(response);
	        boolean isGroopMember = false;
	        JSONObject joResponse = new JSONObject();
	        
	        try {
				// Only a response value of 1 counts as membership. Any other value, or a missing
				// or non-integer response, leaves false, and the exception is only printed.
				if(response.json.getInt("response") == 1) {isGroopMember = true;}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
	        // Taken from the request's method parameters, so a group id of 123 gives the payload
	        // {"IsMember":true,"GroupId":"123"}.
	        Object groupId = response.request.getMethodParameters().get("group_id");
	       
	        try {
				joResponse.put("IsMember", isGroopMember);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
	        try {
				joResponse.put("GroupId", groupId.toString());
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
	       
	    	UnityPlayer.UnitySendMessage(listenerName, "VKGroupIsMember",joResponse.toString());
			
				
	    }
	    public void onError(VKError error) {
	        super.onError(error);

	        // Errors here are reported under VKUsersFailedToReceive.
	        UnityPlayer.UnitySendMessage(listenerName, "VKUsersFailedToReceive", error.toString());
	    }
	});
		
		
	}
	public static void JoinGroup(int groupId)
	{
		
		VKRequest req = VKApi.groups().join(VKParameters.from("group_id",groupId));
		req.executeWithListener(new VKRequest.VKRequestListener() {
		    @Override
		    public void onComplete(VKResponse response) {
		        super.onComplete(response);
		        JSONObject joResponse = new JSONObject();
		        boolean isGroupMember = false;       
		    	Object groupId = response.request.getMethodParameters().get("group_id");
		        
		        try {
		        	
					// Same rule as the membership check: 1 means joined, and a parse failure is
					// only logged while IsMember stays false.
					if(response.json.getInt("response") == 1) {isGroupMember = true;}
				} catch (JSONException error) {
					Log.d("JSONException",error.toString());
				}
		        
		        try {
		        	joResponse.put("IsMember", isGroupMember);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        
		        try {
		        	joResponse.put("GroupId", groupId.toString());
					} catch (JSONException e) {
					e.printStackTrace();
				}
		        UnityPlayer.UnitySendMessage(listenerName, "VKGroupJoined",joResponse.toString());
		    }
		    public void onError(VKError error) {
		        super.onError(error);
		        UnityPlayer.UnitySendMessage(listenerName, "VKGroupFailedToJoin", error.toString());
		    }
		});
	}
	public static void SendUserRequest(final String id,final String text,final String type,final String uniqueName)
	{
		// Success sends nothing to Unity; only errors reach it, through VKRequestError.
		VKRequest req = new VKRequest("apps.sendRequest",VKParameters.from("extended",1,"type",type,"user_id",id,"text",text,"name",uniqueName),VKRequest.HttpMethod.POST);
		
	    req.executeWithListener(new VKRequest.VKRequestListener() {

			@Override
			public void onComplete(VKResponse response) {
				super.onComplete(response);
				
					}
			@Override
			public void onError(VKError error) {
				super.onError(error);
				
				 UnityPlayer.UnitySendMessage(listenerName, "VKRequestError",error.toString());
			}
			});
	}
	public static boolean CheckIsAppInstalled(String bundle)
	{
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
	        boolean app_installed;
	        try {
	            // The lookup throws NameNotFoundException for an unknown package name, which maps
	            // to false.
	            pm.getPackageInfo(bundle, PackageManager.GET_ACTIVITIES);
	            app_installed = true;
	        }
	        catch (PackageManager.NameNotFoundException e) {
	            app_installed = false;
	        }
	        return app_installed;
	}
	
	/*
	*
	*	Help functions 
	*
	*/
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// The VK UI helper is kept in step with this activity's lifecycle.
		VKUIHelper.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VKUIHelper.onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// The result reaches the SDK before finish, so the authorization outcome gets to
		// sdkListener. The activity then closes after any result, returning control to Unity.
		VKUIHelper.onActivityResult(this, requestCode, resultCode, data);

		finish();


	}
	
	private static void SendTokenMessage() {
		String accessTokenJSONString = null;
		
        try {
			// The whole current token object is serialized. If an IOException occurs the string
			// stays null, and Unity gets VKFailedToReceiveToken with an empty payload.
			accessTokenJSONString = JsonWriter.objectToJson(VKSdk.getAccessToken());
			} catch (IOException e) {
			e.printStackTrace();
		}
        if (accessTokenJSONString != null) {
            UnityPlayer.UnitySendMessage(listenerName, "VKReceivedToken", accessTokenJSONString);
        } else {
        	UnityPlayer.UnitySendMessage(listenerName, "VKFailedToReceiveToken", "");
        }
	}
	
	/**
	 * Instance listener passed to initialize in onCreate. Every new, renewed or accepted token
	 * ends in SendTokenMessage.
	 */
	private final VKSdkListener sdkListener = new VKSdkListener() {

		public void onCaptchaError(VKError captchaError) {
			new VKCaptchaDialog(captchaError).show();
		}

		

		public void onTokenExpired(VKAccessToken expiredToken) {
			// Requests authorization again with the last scope set by Login.
			VKSdk.authorize(sMyScope);
		}

		public void onAccessDenied(VKError authorizationError) {
			// Shows the error over the top activity, tells Unity no token was received, then
			// closes this activity.
			new AlertDialog.Builder(VKUIHelper.getTopActivity())
					.setMessage(authorizationError.toString()).show();

			UnityPlayer.UnitySendMessage(listenerName, "VKFailedToReceiveToken", "");
			finish();

		}

		public void onReceiveNewToken(VKAccessToken newToken) {
			SendTokenMessage();

		}

		public void onRenewAccessToken(VKAccessToken token) {
			SendTokenMessage();
		}

		@Override
		public void onAcceptUserToken(VKAccessToken token) {
			SendTokenMessage();
		}
	};



}
