/*
 * Covers register, login, profile edit and avatar upload through the real screens against
 * TestServer. next() follows the intent an activity started, asserts its target class and builds
 * it. userInfoBroadcast scans every broadcast the application has sent so far for
 * ACTION_USER_INFO, which confirms that a successful login or register announced the user. Local
 * input checks give their toast at once and are asserted directly, while server answers are
 * awaited.
 */
package com.alsavo.app.user;

import static com.alsavo.app.TestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.alsavo.app.MainActivity;
import com.alsavo.app.TestServer;
import com.alsavo.app.TestViews;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.utils.DDStorageUtils;
import com.hoge.android.app1657.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
	@Rule
	public final TestServer mServer = new TestServer();

	private static boolean userInfoBroadcast() {
		// Broadcasts accumulate through the test, so once any user-info broadcast has been sent
		// this stays true.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (DDConstants.ACTION_USER_INFO.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The target class is asserted before building, so a wrong navigation fails with both
		// class names shown.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void registerFromTheLauncher() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestViews.click(main.getWindow().getDecorView(), "我的");
		UserLoginActivity login = next(main, UserLoginActivity.class);
		TestViews.click(login.getWindow().getDecorView(), "注册新账号");
		UserRegisterActivity register = next(login, UserRegisterActivity.class);

		TestViews.type(register, R.id.et_username, "阿强");
		TestViews.type(register, R.id.et_password, "pass1");
		TestViews.type(register, R.id.et_password_2, "pass2");
		TestViews.click(register.getWindow().getDecorView(), "注册");
		// A password mismatch is caught locally: the toast appears and both password fields are
		// cleared.
		assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(TestViews.texts(register.findViewById(R.id.et_password)).isEmpty());
		assertTrue(TestViews.texts(register.findViewById(R.id.et_password_2)).isEmpty());

		TestViews.type(register, R.id.et_password, "pass1");
		TestViews.type(register, R.id.et_password_2, "pass1");
		TestViews.click(register.getWindow().getDecorView(), "注册");
		// After a successful register the screen finishes, and the stored user and token are those
		// the server returned.
		await(register::isFinishing);
		DDUserBean user = DDUserSharePreference.getSp().getUser();
		assertEquals("阿强", user.memberName);
		assertEquals(user.accessToken, DDUserSharePreference.getSp().getToken());
		assertTrue(userInfoBroadcast());

		// The name is taken now: the server's failure is shown.
		UserRegisterActivity again = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		TestViews.type(again, R.id.et_username, "阿强");
		TestViews.type(again, R.id.et_password, "x");
		TestViews.type(again, R.id.et_password_2, "x");
		TestViews.click(again.getWindow().getDecorView(), "注册");
		await(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerAsksForEachField() {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		TestViews.click(register.getWindow().getDecorView(), "注册");
		// The checks run in order, so each empty field is reported only once the fields before it
		// are filled.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		TestViews.type(register, R.id.et_username, "阿强");
		TestViews.click(register.getWindow().getDecorView(), "注册");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		TestViews.type(register, R.id.et_password, "x");
		TestViews.click(register.getWindow().getDecorView(), "注册");
		assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logIn() {
		// A wrong password keeps the login screen open and stores no user.
		UserLoginActivity wrong = TestServer.login("xiaoming", "bad");
		await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(DDUserSharePreference.getSp().getUser());
		assertTrue(!wrong.isFinishing());

		UserLoginActivity login = TestServer.login("xiaoming", "123456");
		await(login::isFinishing);
		assertEquals("小明", DDUserSharePreference.getSp().getUser().nickName);
		assertTrue(userInfoBroadcast());

		// Signed in, 我的 opens the profile.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestViews.click(main.getWindow().getDecorView(), "我的");
		assertEquals(UserInfoEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editProfileAndAvatar() throws Exception {
		await(TestServer.login("xiaoming", "123456")::isFinishing);
		UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		View root = edit.getWindow().getDecorView();
		assertTrue(TestViews.texts(root).contains("小明"));

		// A nickname of a single space counts as empty.
		TestViews.type(edit, R.id.update_nick_et, " ");
		// Menu id 1 saves the profile.
		edit.onMenuClick(1, null);
		assertEquals("昵称不可为空", ShadowToast.getTextOfLatestToast());
		TestViews.type(edit, R.id.update_nick_et, "明明");
		TestViews.type(edit, R.id.update_old_pwd_et, "123456");
		// Filling the old password turns on the new-password checks. These run in order: new
		// password, repeat, then whether the two match.
		edit.onMenuClick(1, null);
		assertEquals("请输入要修改的密码", ShadowToast.getTextOfLatestToast());
		TestViews.type(edit, R.id.update_pwd_et, "abc");
		edit.onMenuClick(1, null);
		assertEquals("请再输入一次你要修改的密码", ShadowToast.getTextOfLatestToast());
		TestViews.type(edit, R.id.update_repwd_et, "abd");
		edit.onMenuClick(1, null);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		TestViews.type(edit, R.id.update_old_pwd_et, "wrong");
		TestViews.type(edit, R.id.update_repwd_et, "abc");
		// The two new passwords match now, so the request reaches the server, which rejects the
		// wrong old password.
		edit.onMenuClick(1, null);
		await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		TestViews.type(edit, R.id.update_old_pwd_et, "123456");
		edit.onMenuClick(1, null);
		await(edit::isFinishing);
		assertEquals("明明", DDUserSharePreference.getSp().getUser().nickName);
		// Logging in with the new password proves the change reached the server.
		await(TestServer.login("xiaoming", "abc")::isFinishing);

		// The avatar: gallery, crop, then the upload of the cropped picture.
		UserInfoEditActivity avatar = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		avatar.findViewById(R.id.update_head_img).performClick();
		// Item 0 of the avatar dialog starts the gallery pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning a picked content URI makes the screen start the crop action for it.
		shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(avatar).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 320×320 bitmap under the "data" extra, which the screen saves
		// and uploads.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
		shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, cropped);
		await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The bytes saved locally as avatar.png must equal the bytes served at the user's new
		// avatar URL.
		byte[] sent = Files.readAllBytes(DDStorageUtils.getPicSaveFile(false, "avatar.png").toPath());
		try (InputStream in = new URL(DDUserSharePreference.getSp().getUser().avatar.url).openStream()) {
			assertArrayEquals(sent, in.readAllBytes());
		}
	}
}
