// Stand-in for VK SDK's VKParameters: a request's parameters, in the order given.
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object> {
	public static VKParameters from(Object... keysAndValues) {
		VKParameters params = new VKParameters();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}
}
