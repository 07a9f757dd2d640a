/*
 * Registers a new account. The username and the two password entries are checked, then posted with
 * the app id, the platform type and the push and device tokens to member/register. On success the
 * returned user and token are stored, an ACTION_USER_INFO broadcast is sent and the screen closes.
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
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.utils.DDSystemUtils;
import com.hoge.android.app1657.R;

public class UserRegisterActivity extends BaseActivity {
	private EditText et_username;
	private EditText et_password;
	private EditText et_password_2;

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("注册");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_layout);

		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_2 = (EditText) findViewById(R.id.et_password_2);
	}

	/**
	 * Checks run in order and the first failure shows a toast and stops. Input is not trimmed, so
	 * spaces count as text.
	 */
	public void register(View v) {
		String username = et_username.getText().toString();
		String password = et_password.getText().toString();
		String password2 = et_password_2.getText().toString();
		if (TextUtils.isEmpty(username)) {
			DDToast.showToast(mContext, "请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			DDToast.showToast(mContext, "请输入密码");
			return;
		}
		if (TextUtils.isEmpty(password2)) {
			DDToast.showToast(mContext, "请输入确认密码");
			return;
		}
		if (!TextUtils.equals(password, password2)) {
			DDToast.showToast(mContext, "密码输入不一致");
			// On a mismatch both password fields are cleared, so the user has to type them again.
			et_password.setText("");
			et_password_2.setText("");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("identifier", DDConfig.appConfig.appInfo.id);
		params.put("userName", username);
		params.put("password", password);
		params.put("platformType", "m2o");
		// The push token comes from initPush() on the application object, which is cast to
		// DDUIApplication.
		params.put("pushToken", ((DDUIApplication) DDUIApplication.getApp()).initPush());
		params.put("deviceToken", DDSystemUtils.getDeviceToken());

		// Declared final so the anonymous callbacks can dismiss it.
		final ProgressDialog dialog = ProgressDialog.show(mContext, "正在注册...", "请您稍候");
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("member/register?");
		DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {

			@Override
			protected void onSuccess(DDUserBean bean) {
				if (activityIsNULL()) {
					return;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				// Saves the raw result and reads it back as a user; the token from that user
				// becomes the stored token.
				DDUserSharePreference.getSp().save(getResultData());
				DDUserBean user = DDUserSharePreference.getSp().getUser();
				if (user != null) {
					DDUserSharePreference.getSp().saveToken(user.accessToken);
					DDUserSharePreference.getSp().saveLoginPlat("m2o");
					// Notifies any receiver registered for ACTION_USER_INFO before the screen
					// closes.
					sendBroadcast(new Intent(DDConstants.ACTION_USER_INFO));
					finish();
				} else {
					DDToast.showToast(mContext, "注册失败");
				}
			}

			@Override
			public void onError(NetCode netCode) {
				// Network errors reuse onFail with code 0, so the dialog is dismissed and a toast
				// is shown.
				onFail(0, netCode.codeStr);
			}

			@Override
			protected void onFail(int code, String msg) {
				if (activityIsNULL()) {
					return;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				DDToast.showToast(mContext, msg);
			}
		});
	}
}
