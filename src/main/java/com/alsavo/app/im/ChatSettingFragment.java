/*
 * Settings screen for one group chat. It reads the group id from the host activity's "targetId"
 * extra, then fills in the group name and member count from the group detail request. The members
 * row opens the member list for the same id. The quit button asks for confirmation, then posts the
 * quit with the signed-in user's id and token. A successful quit broadcasts ACTION_GROUP_QUIT,
 * sets RESULT_GROUP_QUIT as the host activity's result and finishes that activity.
 */
package com.alsavo.app.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.app.im.model.DDIMGroupDetail;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.activity.DDBaseSimpleFragment;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.android.volley.RequestCallBack;

/**
 * Settings of the group chat named by the "targetId" extra: the group's name, its members, and
 * quitting it.
 */
public class ChatSettingFragment extends DDBaseSimpleFragment {
	/**
	 * Filled by Injection.init from the view whose id matches the field name in dd_chat_setting,
	 * so renaming a field breaks the lookup.
	 */
	@InjectByName private TextView tv_setting_group_name;
	@InjectByName private TextView tv_setting_members;
	@InjectByName private View btn_group_quit;
	/**
	 * Set in onCreateView before the listeners and loadGroup use it.
	 */
	private String targetId;
	/**
	 * Kept in a field so the quit callbacks can dismiss the progress dialog shown in quitGroup.
	 */
	private DDAlert dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = DDUIApplication.getView(R.layout.dd_chat_setting);
		// Must run before the listeners are attached; the injected fields are null until then.
		Injection.init(this, rootView);
		targetId = getActivity().getIntent().getStringExtra("targetId");
		tv_setting_members.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupUsersActivity.class);
				intent.putExtra("groupId", targetId);
				startActivity(intent);
			}
		});
		btn_group_quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DDAlert quit = new DDAlert(getActivity());
				quit.setTitle("提示");
				quit.setMessage("确定退出该群组吗？");
				quit.addButton("退出", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						quitGroup();
					}
				});
				quit.addButton("取消", null);
				quit.show();
			}
		});
		loadGroup();
		return rootView;
	}

	/**
	 * Posts groupId to URL_GROUP_DETAIL. Only a RESULT_OK response updates the labels; any other
	 * code leaves them as they were.
	 */
	private void loadGroup() {
		RequestParams params = new RequestParams();
		params.put("groupId", targetId);
		DDHttp.POST(IMContext.URL_GROUP_DETAIL, params, new RequestCallBack<String>() {

			@Override
			public void onResponse(String data) {
				// The response can arrive after the host activity is gone; the views are not
				// touched then.
				if (activityIsNULL()) {
					return;
				}
				ResultBean result = new ResultBean(data);
				if (result.code == NetCode.RESULT_OK.code) {
					DDIMGroupDetail detail = IMContext.parseGroupDetail(result.data);
					tv_setting_group_name.setText(detail.groupInfo.groupName);
					// Example: a detail listing 12 users shows "群组成员（12人）".
					tv_setting_members.setText("群组成员（" + detail.getUserList().size() + "人）");
				}
			}
		});
	}

	/**
	 * Quits the group; on success the group lists hear of it and the chat screens close.
	 */
	private void quitGroup() {
		// A new dialog on each quit replaces the field's earlier one; the callback dismisses
		// whichever is current.
		dialog = new DDAlert(mContext);
		dialog.setTitle("提示");
		dialog.setMessage("正在操作，请稍候...");
		dialog.showProgressDialog(false, null);
		RequestParams params = new RequestParams();
		params.put("groupId", targetId);
		params.put("userId", DDUserSharePreference.getSp().getUser().memberId);
		params.put("accessToken", DDUserSharePreference.getSp().getToken());
		params.put("app_id", DDConfig.appConfig.appInfo.id);
		DDHttp.POST(IMContext.URL_GROUP_QUIT, params, new RequestCallBack<String>() {

			@Override
			public void onResponse(String data) {
				if (activityIsNULL()) {
					return;
				}
				dialog.dismiss();
				ResultBean result = new ResultBean(data);
				// Any other code shows the server's msg and keeps the screen open so the user can
				// try again.
				if (result.code == NetCode.RESULT_OK.code) {
					DDToast.showToast(mContext, "已退出群组");
					getActivity().sendBroadcast(new Intent(IMContext.ACTION_GROUP_QUIT));
					getActivity().setResult(IMContext.RESULT_GROUP_QUIT);
					getActivity().finish();
				} else {
					DDToast.showToast(mContext, result.msg);
				}
			}

			@Override
			public void onError(NetCode netCode) {
				if (!activityIsNULL()) {
					dialog.dismiss();
					DDToast.showToast(mContext, netCode.codeStr);
				}
			}
		});
	}
}
