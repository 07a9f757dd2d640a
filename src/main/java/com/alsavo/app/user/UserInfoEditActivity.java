/*
 * Lets the signed-in user change their nickname, their password (optional) and their avatar, and
 * posts each change to the member/edit endpoint. Nickname and password changes go through
 * submit(), which runs when the action-bar menu item is tapped. The avatar takes a chain of
 * activity results: modifyAvatar() opens the gallery or the camera, onActivityResult() passes the
 * picture to startPhotoZoom() for a square crop, and the cropped bitmap comes back under CLIP_PIC
 * before changePhoto() uploads it. Both uploads share the dialog field and store the returned user
 * and token in DDUserSharePreference. submit() closes the screen on success, while changePhoto()
 * stays open and shows a toast.
 */
package com.alsavo.app.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.base.R;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.utils.DDBitmapUtils;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDUtil;

import java.io.File;

public class UserInfoEditActivity extends BaseActivity {
	/**
	 * Id registered for the submit button in initActionBar and matched in onMenuClick.
	 */
	private final int MENU_SUBMIT = 1;
	/**
	 * The three request codes must differ so that onActivityResult can tell a gallery pick, a
	 * camera shot and a crop result apart.
	 */
	private static final int CLIP_PIC = 34;
	private static final int IMAGE_CAPTURE_CODE = 12;
	private static final int IMAGE_CODE = 23;
	private ImageView update_head_img;
	private EditText update_nick_et;
	private EditText update_pwd_et;
	private EditText update_repwd_et;
	private EditText update_old_pwd_et;
	private DDUserBean user;
	private Cursor cursor;
	/**
	 * Absolute path of the cropped avatar file, set in the CLIP_PIC branch and passed on to
	 * changePhoto.
	 */
	private String filepath;
	private View user_update_pwd_layout;
	/**
	 * Shared by submit and changePhoto; each callback dismisses whichever alert was assigned last.
	 */
	private DDAlert dialog = null;

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("修改资料");
		actionBar.addMenu(MENU_SUBMIT, getActionView(R.drawable.navbar_submit_selector));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.hoge.android.app1657.R.layout.user_info_edit_layout);

		update_head_img = (ImageView) findViewById(com.hoge.android.app1657.R.id.update_head_img);
		update_nick_et = (EditText) findViewById(com.hoge.android.app1657.R.id.update_nick_et);
		update_pwd_et = (EditText) findViewById(com.hoge.android.app1657.R.id.update_pwd_et);
		update_repwd_et = (EditText) findViewById(com.hoge.android.app1657.R.id.update_repwd_et);
		update_old_pwd_et = (EditText) findViewById(com.hoge.android.app1657.R.id.update_old_pwd_et);
		user_update_pwd_layout = (View) findViewById(com.hoge.android.app1657.R.id.user_update_pwd_layout);
		setData();
	}

	private void setData() {
		// The nickname comes from the cached user, and the password fields start blank.
		user = DDUserSharePreference.getSp().getUser();
		if (user.avatar != null) {
			DDImageLoader.loadImage(user.avatar + "", update_head_img);
		}
		update_nick_et.setText(user.nickName);
	}

	@Override
	public void onMenuClick(int id, View v) {
		if (id == MENU_SUBMIT) {
			submit();
		}
		super.onMenuClick(id, v);
	}

	private void submit() {
		if (!DDUtil.isConnected()) {
			DDToast.showToast(mContext, R.string.tip_no_connection);
		} else {
			String newName = update_nick_et.getText().toString().trim();
			String newPwd = update_pwd_et.getText().toString().trim();
			String newRepwd = update_repwd_et.getText().toString().trim();
			String oldPwd = update_old_pwd_et.getText().toString().trim();
			if (TextUtils.isEmpty(newName)) {
				DDToast.showToast(mContext, "昵称不可为空");
			} else {
				RequestParams params = new RequestParams();
				params.put("nickName", newName);
				params.put("accessToken", DDUserSharePreference.getSp().getToken());
				// A password change is optional and starts only when any of the three fields has
				// text. After that, all three must be filled and the new entries must match. For
				// example, an old password with an empty new one shows a toast and returns without
				// sending anything.
				if (!TextUtils.isEmpty(oldPwd) || !TextUtils.isEmpty(newPwd) || !TextUtils.isEmpty(newRepwd)) {
					if (TextUtils.isEmpty(oldPwd)) {
						DDToast.showToast(mContext, "请输入你的原密码");
						return;
					}
					if (TextUtils.isEmpty(newPwd)) {
						DDToast.showToast(mContext, "请输入要修改的密码");
						return;
					}
					if (TextUtils.isEmpty(newRepwd)) {
						DDToast.showToast(mContext, "请再输入一次你要修改的密码");
						return;
					}
					if (!TextUtils.equals(newRepwd, newPwd)) {
						DDToast.showToast(mContext, "两次输入的密码不一致");
						return;
					}
					// These keys are added only in that case; otherwise the request carries just
					// nickName and accessToken.
					params.put("password", newPwd);
					params.put("old_password", oldPwd);
				}
				dialog = new DDAlert(mContext);
				dialog.setTitle("提示");
				dialog.setMessage("正在修改...");
				// The progress alert stays up until onSuccess or onFail dismisses it.
				dialog.showProgressDialog(false, null);
				DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
				builder.add("member/edit");
				DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {

					@Override
					protected void onSuccess(DDUserBean bean) {
						// When activityIsNULL() is true, the callback returns before touching the
						// dialog, the preferences or any toast.
						if (activityIsNULL()) {
							return;
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						// The raw result data is saved first and then read back as a user. The
						// token from that read-back becomes the stored token, and a null user
						// keeps the screen open with a failure toast.
						DDUserSharePreference.getSp().save(getResultData());
						DDUserBean user = DDUserSharePreference.getSp().getUser();
						if (user != null) {
							DDUserSharePreference.getSp().saveToken(user.accessToken);
							DDUserSharePreference.getSp().saveLoginPlat("m2o");
							finish();
						} else {
							DDToast.showToast(mContext, "修改失败");
						}
					}

					@Override
					public void onError(NetCode netCode) {
						// Network errors reuse onFail with code 0 and the NetCode text, so both
						// failure paths dismiss the alert and show a toast the same way.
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
	}

	public void modifyAvatar(View view) {
		AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("选择图片来源").setItems(new String[] { "相册", "相机" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item index 0 is the gallery entry and index 1 is the camera entry, in the order
				// of the items array.
				switch (which) {
				case 0:
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivityForResult(intent, IMAGE_CODE);
					} catch (Exception e) {
						DDToast.showToast(mContext, "无法打开相机");
					}
					break;
				case 1:
					try {
						Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera is told to write to this file. The IMAGE_CAPTURE_CODE branch
						// reopens the same name, and the cropped result is saved under it as well.
						File file = DDStorageUtils.getPicSaveFile(true, "avatar.png");
						capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(capture, IMAGE_CAPTURE_CODE);
					} catch (Exception e) {
						e.printStackTrace();
						DDToast.showToast(mContext, "无法打开相机");
					}
					break;
				default:
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results continue; any other result code is ignored.
		if (resultCode == RESULT_OK && resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_CODE:
				Uri uri = data.getData();
				// The gallery result carries the picked image's Uri, which goes straight into the
				// crop request.
				startPhotoZoom(uri);
				break;
			case IMAGE_CAPTURE_CODE:
				// The camera result is read from the file named in EXTRA_OUTPUT rather than from
				// the returned intent.
				File file = DDStorageUtils.getPicSaveFile(false, "avatar.png");
				startPhotoZoom(Uri.fromFile(file));
				break;
			case CLIP_PIC:
				if (data == null || data.getExtras() == null) {
					break;
				}
				// The crop request sets return-data, so the cropped bitmap arrives in the "data"
				// extra.
				Bitmap bitmap = data.getExtras().getParcelable("data");
				File f = DDStorageUtils.getPicSaveFile(true, "avatar.png");
				filepath = f.getAbsolutePath();
				DDBitmapUtils.saveBitmap(bitmap, filepath);
				if (bitmap != null) {
					// The preview updates before the upload, so it shows the new image even if the
					// upload later fails.
					update_head_img.setImageBitmap(bitmap);
					changePhoto(filepath);
				}
				break;
			}
		}
	}

	private void changePhoto(String filepath) {
		if (!DDUtil.isConnected()) {
			DDToast.showToast(mContext, R.string.tip_no_connection);
		} else {
			dialog = new DDAlert(mContext);
			dialog.setTitle("提示");
			dialog.setMessage("正在修改...");
			dialog.showProgressDialog(false, null);
			// Reads a reduced bitmap from the cropped file; the next save replaces the file, so
			// the upload sends this version.
			Bitmap compressBitmap = DDBitmapUtils.getSmallBitmap(filepath);
			// 覆盖保存
			DDBitmapUtils.saveBitmap(compressBitmap, filepath);
			RequestParams params = new RequestParams();
			try {
				// If attaching the file throws, a toast is shown and the method returns without
				// sending a request.
				params.put("avatar", new File(filepath));
			} catch (Exception e1) {
				DDToast.showToast(mContext, "文件未找到");
				return;
			}
			params.put("accessToken", DDUserSharePreference.getSp().getToken());
			DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
			builder.add("member/edit");
			DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {

				@Override
				protected void onSuccess(DDUserBean bean) {
					if (activityIsNULL()) {
						return;
					}
					if (dialog != null) {
						dialog.dismiss();
					}
					// Stores the user and token the same way submit does, but shows a success
					// toast instead of closing the screen.
					DDUserSharePreference.getSp().save(getResultData());
					DDUserBean user = DDUserSharePreference.getSp().getUser();
					if (user != null) {
						DDUserSharePreference.getSp().saveToken(user.accessToken);
						DDUserSharePreference.getSp().saveLoginPlat("m2o");
						DDToast.showToast(mContext, "修改成功");
					} else {
						DDToast.showToast(mContext, "修改失败");
					}
				}

				@Override
				public void onError(NetCode netCode) {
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

	/**
	 * A null Uri does nothing. The crop intent asks for a 1:1 area scaled to 320x320 and returned
	 * inline, and its result comes back under CLIP_PIC. If the intent cannot be started, the
	 * exception is caught and a toast is shown.
	 */
	public void startPhotoZoom(Uri uri) {
		if (uri != null) {
			try {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 320);
				intent.putExtra("outputY", 320);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, CLIP_PIC);
			} catch (Exception e) {
				e.printStackTrace();
				DDToast.showToast(mContext, "无法裁剪图片");
			}
		}
	}
}
