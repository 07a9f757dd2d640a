/*
 * Wraps the "dd_user" preferences, which hold the user JSON, the session token, the sign-in
 * platform and the IM token. Each getSp call makes a new wrapper over the same file. Every write
 * uses commit, which writes to disk before returning.
 */
package com.alsavo.ui.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alsavo.commons.bean.DDUserBean;
import com.google.gson.Gson;

/**
 * The signed-in user, kept as the server's user JSON with its token; getUser() is null when
 * signed out.
 */
public class DDUserSharePreference {
	private static final String KEY_USER = "user";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_LOGIN_PLAT = "login_plat";
	private static final String KEY_IM_TOKEN = "im_token";
	private final SharedPreferences mPreferences;

	private DDUserSharePreference(Context context) {
		mPreferences = context.getSharedPreferences("dd_user", Context.MODE_PRIVATE);
	}

	public static DDUserSharePreference getSp() {
		// Needs the application to have been created, because it takes its context.
		return new DDUserSharePreference(DDUIApplication.getApp());
	}

	public void save(String user) {
		mPreferences.edit().putString(KEY_USER, user).commit();
	}

	/**
	 * Null when nothing is stored or the stored text is not a user with an id.
	 */
	public DDUserBean getUser() {
		try {
			// Gson returns null for a null string, which covers nothing stored. The catch covers
			// malformed JSON.
			DDUserBean user = new Gson().fromJson(mPreferences.getString(KEY_USER, null), DDUserBean.class);
			return user == null || TextUtils.isEmpty(user.memberId) ? null : user;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isLogin() {
		// Parses the stored JSON on every call.
		return getUser() != null;
	}

	public String getToken() {
		// Returns "" rather than null when no token is stored.
		return mPreferences.getString(KEY_TOKEN, "");
	}

	public void saveToken(String token) {
		mPreferences.edit().putString(KEY_TOKEN, token).commit();
	}

	public void saveLoginPlat(String plat) {
		mPreferences.edit().putString(KEY_LOGIN_PLAT, plat).commit();
	}

	public String getIMToken() {
		return mPreferences.getString(KEY_IM_TOKEN, "");
	}

	public void saveIMToken(String token) {
		mPreferences.edit().putString(KEY_IM_TOKEN, token).commit();
	}

	/**
	 * Removes the key, so getIMToken returns "" afterwards.
	 */
	public void clearIMToken() {
		mPreferences.edit().remove(KEY_IM_TOKEN).commit();
	}
}
