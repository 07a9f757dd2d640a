package com.alsavo.commons.control;

import android.app.Activity;
import android.content.Intent;

import com.alsavo.app.user.UserLoginActivity;

/**
 * Opens the app's shared screens.
 */
public class DDController {
	public static void goToLogin(Activity activity) {
		activity.startActivity(new Intent(activity, UserLoginActivity.class));
	}
}
