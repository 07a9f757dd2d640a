/*
 * login checks both fields, shows a progress dialog and posts userName and password to
 * member/login. On success the response is saved through DDUserSharePreference and the user is
 * read back from it. Its accessToken and the "m2o" platform are then stored, ACTION_USER_INFO is
 * broadcast and the screen closes. Network errors and server failures both end in onFail.
 */
package com.alsavo.app.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.hoge.android.app1657.R;

/**
 * Signs in an m2o account and stores the returned user and token, as registering does.
 */
public class UserLoginActivity extends BaseActivity {
	private EditText et_username;
	private EditText et_password;

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("登录");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_layout);

		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
	}

	/**
	 * The username is checked first, so with both fields empty only the username prompt shows.
	 */
	public void login(View v) {
		String username = et_username.getText().toString();
		String password = et_password.getText().toString();
		if (TextUtils.isEmpty(username)) {
			DDToast.showToast(mContext, "请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			DDToast.showToast(mContext, "请输入密码");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userName", username);
		params.put("password", password);

		// Final so the callbacks can dismiss it; the success and failure paths both do.
		final ProgressDialog dialog = ProgressDialog.show(mContext, "正在登录...", "请您稍候");
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("member/login");
		DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {

			@Override
			protected void onSuccess(DDUserBean bean) {
				if (activityIsNULL()) {
					return;
				}
				dialog.dismiss();
				// Saves the whole response via getResultData, then reads the user back. A null
				// user means the response held none and counts as a failed login.
				DDUserSharePreference.getSp().save(getResultData());
				DDUserBean user = DDUserSharePreference.getSp().getUser();
				if (user != null) {
					DDUserSharePreference.getSp().saveToken(user.accessToken);
					DDUserSharePreference.getSp().saveLoginPlat("m2o");
					sendBroadcast(new Intent(DDConstants.ACTION_USER_INFO));
					finish();
				} else {
					DDToast.showToast(mContext, "登录失败");
				}
			}

			@Override
			public void onError(NetCode netCode) {
				// Network errors reuse onFail with code 0, so they dismiss the dialog and show a
				// toast the same way.
				onFail(0, netCode.codeStr);
			}

			@Override
			protected void onFail(int code, String msg) {
				if (activityIsNULL()) {
					return;
				}
				dialog.dismiss();
				DDToast.showToast(mContext, msg);
			}
		});
	}

	/**
	 * Registering signs in too, so this screen gives way to the register screen.
	 */
	public void goRegister(View v) {
		startActivity(new Intent(mContext, UserRegisterActivity.class));
		finish();
	}
}
