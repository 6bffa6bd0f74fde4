// Stand-in for VK SDK's VKResponse: the API's whole JSON answer and the request it answers.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
	public JSONObject json;
	public VKRequest request;
}
