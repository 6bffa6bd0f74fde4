// Stand-in for VK SDK's VKCaptchaDialog: a plain dialog with the error's text on the top activity.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
	private final VKError error;

	public VKCaptchaDialog(VKError error) {
		this.error = error;
	}

	public void show() {
		new AlertDialog.Builder(VKUIHelper.getTopActivity()).setMessage(error.toString()).show();
	}
}
