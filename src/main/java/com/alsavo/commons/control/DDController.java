package com.alsavo.commons.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alsavo.app.user.UserLoginActivity;
import com.alsavo.ui.activity.DDImagePagerActivity;
import com.alsavo.ui.dialog.DDToast;

/**
 * Opens the app's shared screens.
 */
public class DDController {
	/**
	 * Opens a content. Its screens are not in this program: the content goes out as an ACTION_VIEW
	 * intent of m2o://type/id.
	 */
	public static void switchWindow(Context context, String contentType, String title, String dataId, String outlink) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("m2o://" + contentType + "/" + dataId));
		// Needed when context is not an activity, since starting an activity from any other
		// context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DDToast.showToast(context, "无法打开该内容");
		}
	}

	/**
	 * Shares through the apps of the host that take text: the title, and the content with its link.
	 */
	public static void share(Activity activity, String title, String content, String url, String imgUrl, String contentType) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		// The chooser lets the user pick an app each time.
		activity.startActivity(Intent.createChooser(send, "分享"));
	}

	/**
	 * Shows the pictures, starting at the index.
	 */
	public static void goToImagePager(Activity activity, int index, String[] pics) {
		Intent intent = new Intent(activity, DDImagePagerActivity.class);
		intent.putExtra(DDImagePagerActivity.EXTRA_INDEX, index);
		// A picture is either an http URL or a local URI; the pager handles both.
		intent.putExtra(DDImagePagerActivity.EXTRA_PICS, pics);
		activity.startActivity(intent);
	}

	public static void goToLogin(Activity activity) {
		activity.startActivity(new Intent(activity, UserLoginActivity.class));
	}
}
