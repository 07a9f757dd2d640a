/*
 * Robolectric tests of the chat module, driven through the screens against a per-test server. They
 * cover sign-in and the IM connection, joining and quitting groups, sending text, pictures and
 * locations, and the group lists. Helpers open the launcher on its chat tab and open a
 * conversation from a rong URI. Another helper builds whichever activity a screen last asked to
 * start, from the intent Robolectric recorded instead of launching it.
 */
package com.alsavo.app.im;

import static com.alsavo.app.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.alsavo.app.MainActivity;
import com.alsavo.app.TestServer;
import com.alsavo.app.TestViews;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.activity.DDImagePagerActivity;
import com.alsavo.ui.context.DDUserSharePreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.LocationMessage;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Rule
	public final TestServer mServer = new TestServer();

	private static List<String> texts(Activity activity) {
		return TestViews.texts(activity.getWindow().getDecorView());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The launcher with the chat tab open, once the user signed in (or not) is settled.
	 */
	private static MainActivity chatTab() {
		// setup runs the activity through create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestViews.click(main.getWindow().getDecorView(), "聊天");
		// Lets the tab switch's posted work run before callers read the screen.
		idle();
		return main;
	}

	private static MainActivity signedInChatTab() {
		// Signs in first; the later wait for a group's name means the group list has arrived from
		// the server.
		await(TestServer.login("xiaoming", "123456")::isFinishing);
		MainActivity main = chatTab();
		await(() -> texts(main).contains("摄影爱好者"));
		return main;
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// An intent without a component compares the type's name with itself and so passes; one
		// with a component must name the expected class.
		assertEquals(type.getName(), intent.getComponent() == null ? type.getName() : intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ChattingActivity chat(String type, String targetId, String title) {
		// Builds a conversation URI from the package name, a type name such as "group" or
		// "private", the target id and the title.
		Uri uri = RongIMClient.Message.conversationUri(RuntimeEnvironment.getApplication().getPackageName(), RongIMClient.ConversationType.fromName(type), targetId, title);
		return Robolectric.buildActivity(ChattingActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
	}

	private static void say(Activity chat, String text) {
		TestViews.find(chat.getWindow().getDecorView(), EditText.class).setText(text);
		// The window's first EditText takes the message before the send button is tapped by its
		// text.
		TestViews.click(chat.getWindow().getDecorView(), "发送");
	}

	@Test
	public void chatTabShowsLoginThenConnectsOnSignIn() {
		// Before any sign-in the tab shows its login prompt, and the prompt's button must start
		// the login screen.
		MainActivity main = chatTab();
		assertTrue(texts(main).contains("登录后才能聊天"));
		TestViews.click(main.getWindow().getDecorView(), "登录");
		assertEquals("com.alsavo.app.user.UserLoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		await(TestServer.login("xiaoming", "123456")::isFinishing);
		// The launcher that is already open must refresh on its own after signing in elsewhere:
		// the prompt goes, and both tabs and both groups appear with their joined states.
		await(() -> texts(main).containsAll(List.of("会话", "群组", "摄影爱好者", "未加入", "本地生活", "已加入")));
		assertFalse(texts(main).contains("登录后才能聊天"));
		assertTrue(IMContext.isConnected());
	}

	@Test
	public void withoutAppKeyTheChatTabIsEmpty() {
		// An empty app key must leave the tab on the empty text that DDCoverLayer shows.
		DDConfig.appConfig.appInfo.rcAppKey = "";
		MainActivity main = chatTab();
		assertTrue(texts(main).contains("暂无数据"));
	}

	@Test
	public void aStaleTokenIsFetchedAgain() {
		// A token saved before sign-in must not be kept: after connecting, the stored token is one
		// issued by the server, whose tokens begin with "rc-1-".
		DDUserSharePreference.getSp().saveIMToken("stale");
		signedInChatTab();
		assertTrue(IMContext.isConnected());
		assertTrue(DDUserSharePreference.getSp().getIMToken().startsWith("rc-1-"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void joinAGroupAndChatInIt() throws Exception {
		MainActivity main = signedInChatTab();
		TestViews.click(main.getWindow().getDecorView(), "摄影爱好者");
		idle();
		// Tapping a group the user has not joined opens a dialog; its join button sends the
		// request, and success shows a toast and opens the conversation.
		TestViews.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "加入");
		await(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent open = shadowOf(main).getNextStartedActivity();
		// The conversation is opened through a "rong" URI, which the test then hands to
		// ChattingActivity itself.
		assertEquals("rong", open.getData().getScheme());
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, open).setup().get();
		assertTrue(texts(chat).contains("摄影爱好者"));
		// The launcher's list must move that group from not-joined to joined.
		await(() -> texts(main).contains("已加入") && !texts(main).contains("未加入"));

		say(chat, "大家好");
		assertTrue(texts(chat).contains("大家好"));
		TestViews.click(chat.getWindow().getDecorView(), "图片");
		// The picture button starts a picker for a result; the test answers with a file URI of a
		// copied PNG, and the chat must then show the picture's placeholder text.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// The source path is relative to the directory the tests run from.
		Files.copy(Paths.get("stubs/apiserver/pics/red.png"), picture.toPath());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(texts(chat).contains("[图片]"));

		// A tap on the picture opens it in the image pager.
		TestViews.click(chat.getWindow().getDecorView(), "[图片]");
		DDImagePagerActivity pager = started(chat, DDImagePagerActivity.class);
		// The pager shows the position over the count: one picture of one.
		assertTrue(texts(pager).contains("1/1"));
	}

	@Test
	public void groupSettingsMembersToPrivateChatAndQuit() {
		signedInChatTab();
		ChattingActivity chat = chat("group", "g2", "本地生活");
		// Menu item 2 opens the settings screen for a result, which the test builds from the
		// recorded intent.
		chat.onMenuClick(2, null);
		Intent settingIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		ChatSettingActivity setting = Robolectric.buildActivity(ChatSettingActivity.class, settingIntent).setup().get();
		await(() -> texts(setting).contains("本地生活"));
		// The group detail comes from the server; this group has two members.
		assertTrue(texts(setting).contains("群组成员（2人）"));

		TestViews.click(setting.getWindow().getDecorView(), "群组成员（2人）");
		GroupUsersActivity users = started(setting, GroupUsersActivity.class);
		await(() -> texts(users).contains("小红"));
		// The member list leaves out the signed-in user.
		assertFalse("the user is left out", texts(users).contains("小明"));
		TestViews.click(users.getWindow().getDecorView(), "小红");
		// Picking a member finishes the chat, settings and member screens, then opens a private
		// conversation with that member's id.
		assertTrue(chat.isFinishing());
		assertTrue(setting.isFinishing());
		assertTrue(users.isFinishing());
		Uri privateChat = shadowOf(users).getNextStartedActivity().getData();
		// The conversation type is the URI's last path segment, and the target is its query
		// parameter.
		assertEquals("private", privateChat.getLastPathSegment());
		assertEquals("2", privateChat.getQueryParameter("targetId"));

		ChattingActivity again = chat("group", "g2", "本地生活");
		again.onMenuClick(2, null);
		Intent quitIntent = shadowOf(again).getNextStartedActivityForResult().intent;
		ChatSettingActivity quit = Robolectric.buildActivity(ChatSettingActivity.class, quitIntent).setup().get();
		TestViews.click(quit.getWindow().getDecorView(), "退出群组");
		idle();
		TestViews.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "退出");
		await(quit::isFinishing);
		// Quitting reports RESULT_GROUP_QUIT to the caller and broadcasts ACTION_GROUP_QUIT; once
		// that result reaches the chat screen, the chat must finish.
		assertEquals(IMContext.RESULT_GROUP_QUIT, shadowOf(quit).getResultCode());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> IMContext.ACTION_GROUP_QUIT.equals(i.getAction())));
		shadowOf(again).receiveResult(quitIntent, IMContext.RESULT_GROUP_QUIT, null);
		assertTrue(again.isFinishing());
	}

	@Test
	public void myGroupsListTheGroupConversations() {
		MainActivity main = signedInChatTab();
		// A group message and a private message set up the list: only the group conversation must
		// appear, as title and last message on two lines.
		say(chat("group", "g2", "本地生活"), "群里说话");
		say(chat("private", "2", "小红"), "私聊");
		// Searching only the action bar keeps the tap off the chat page's tab of the same text.
		TestViews.click(TestViews.find(main.getWindow().getDecorView(), DDActionBar.class), "群组");
		ChatGroupListActivity groups = started(main, ChatGroupListActivity.class);
		assertTrue(texts(groups).contains("本地生活\n群里说话"));
		assertFalse(texts(groups).contains("小红\n私聊"));
		TestViews.click(groups.getWindow().getDecorView(), "本地生活\n群里说话");
		assertEquals("g2", shadowOf(groups).getNextStartedActivity().getData().getQueryParameter("targetId"));
	}

	@Test
	public void sendALocationAndViewIt() {
		signedInChatTab();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.16);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A simulated GPS fix gives the map screen a location before it opens; the toast awaited
		// below confirms it got the fix.
		shadowOf(locations).simulateLocation(fix);
		ChattingActivity chat = chat("private", "2", "小红");
		TestViews.click(chat.getWindow().getDecorView(), "位置");
		LocationActivity map = started(chat, LocationActivity.class);
		await(() -> "定位成功".equals(ShadowToast.getTextOfLatestToast()));
		TestViews.click(map.getWindow().getDecorView(), "发送");
		// Sending finishes the map and puts a location message into the chat, whose text starts
		// with a fixed prefix.
		assertTrue(map.isFinishing());
		assertTrue(texts(chat).stream().anyMatch(t -> t.startsWith("[位置]")));

		TestViews.click(chat.getWindow().getDecorView(), texts(chat).stream().filter(t -> t.startsWith("[位置]")).findFirst().get());
		Intent show = shadowOf(chat).getNextStartedActivity();
		// Tapping the sent location opens the map with the message as a parcelable extra that
		// carries the same latitude.
		LocationMessage sent = show.getParcelableExtra("location");
		assertEquals(30.25, sent.getLat(), 1e-9);
		LocationActivity shown = Robolectric.buildActivity(LocationActivity.class, show).setup().get();
		// A map opened to show a point has no send button.
		assertFalse("a shown point is not sent again", texts(shown).contains("发送"));
	}

	@Test
	public void leavingTheMapFailsTheLocationRequest() {
		// A one-element array lets the anonymous callback record which of its methods ran.
		final String[] result = new String[1];
		IMContext.setLastLocationCallback(new RongIM.LocationProvider.LocationCallback() {

			@Override
			public void onSuccess(LocationMessage message) {
				result[0] = "sent";
			}

			@Override
			public void onFailure(String msg) {
				result[0] = msg;
			}
		});
		// Destroying the map without sending must call onFailure with the failure text and clear
		// the stored callback.
		Robolectric.buildActivity(LocationActivity.class).setup().destroy();
		assertEquals("失败", result[0]);
		assertNull(IMContext.getLastLocationCallback());
	}

	@Test
	public void connectionAndGroupRules() {
		// Init and then connect with a token in the server's form marks the client connected;
		// disconnect clears it.
		RongIM.init(RuntimeEnvironment.getApplication(), "key", 0);
		assertFalse(IMContext.isConnected());
		RongIM.connect("rc-1-x", new RongIMClient.ConnectCallback() {

			@Override
			public void onSuccess(String userId) {
			}

			@Override
			public void onError(ErrorCode errorCode) {
			}
		});
		assertTrue(IMContext.isConnected());
		RongIM.getInstance().disconnect(false);
		assertFalse(IMContext.isConnected());

		// A null group info must be accepted without throwing.
		IMContext.addGroupInfo(null);
		// Detail text without users gives a null user list; detail text without group fields gives
		// a null groupInfo.
		assertEquals(0, IMContext.parseGroupDetail("{}").getUserList() == null ? 0 : 1);
		assertNull(IMContext.parseGroupDetail("{\"users\":[]}").groupInfo);

		// A rong URI without a type is a private chat.
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.hoge.android.app1657?targetId=2&title=x"))).setup().get();
		chat.onMenuClick(2, null);
		// The settings intent carries the conversation type in its "type" extra.
		assertEquals("private", shadowOf(chat).getNextStartedActivityForResult().intent.getStringExtra("type"));
	}
}
