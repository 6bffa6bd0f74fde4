// Stand-in for VK SDK's VKRequest: calls an API method over HTTP at the address in the system
// property vk.api.url and hands its JSON answer, or the error, to the listener before returning.
package com.vk.sdk.api;

import com.vk.sdk.VKSdk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {
	public enum HttpMethod { GET, POST }

	public static abstract class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}
	}

	private final String method;
	private final VKParameters params;
	private final HttpMethod httpMethod;

	public VKRequest(String method, VKParameters params, HttpMethod httpMethod) {
		this.method = method;
		this.params = params;
		this.httpMethod = httpMethod;
	}

	public VKParameters getMethodParameters() {
		return params;
	}

	public VKParameters getPreparedParameters() {
		VKParameters prepared = new VKParameters();
		prepared.putAll(params);
		if (VKSdk.isLoggedIn()) prepared.put("access_token", VKSdk.getAccessToken().accessToken);
		prepared.put("v", "5.21");
		return prepared;
	}

	/**
	 * VK's SDK runs a request in the background and calls the listener later; this stub blocks on
	 * the HTTP call, so the callbacks have run by the time it returns.
	 */
	public void executeWithListener(VKRequestListener listener) {
		VKError error;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, Object> param : getPreparedParameters().entrySet()) {
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			String url = System.getProperty("vk.api.url", "https://api.vk.com/method/") + method;
			if (httpMethod == HttpMethod.GET) url += "?" + form;
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (httpMethod == HttpMethod.POST) {
				connection.setDoOutput(true);
				try (OutputStream body = connection.getOutputStream()) {
					body.write(form.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			JSONObject json = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject apiError = json.optJSONObject("error");
			if (apiError == null) {
				VKResponse response = new VKResponse();
				response.json = json;
				response.request = this;
				listener.onComplete(response);
				return;
			}
			error = new VKError(apiError.optInt("error_code"), apiError.optString("error_msg"));
			// Error 14: captcha needed, which the sign-in listener shows.
			if (error.errorCode == 14) VKSdk.getListener().onCaptchaError(error);
		} catch (IOException | JSONException e) {
			error = new VKError(-105, "No JSON answer from the API: " + e);
		}
		listener.onError(error);
	}
}
