/*
 * Robolectric tests, with native graphics, for the help section reached from the launcher's action
 * bar. They cover the section page's list and section switching, publishing a post with text, two
 * pictures and a location, and the detail page's praise, comments, paging, share, delete and
 * recovery from a bad cache. They also cover a post opened by id alone and the login prompt when
 * praising signed out. Each screen is built from the intent the previous activity really launched,
 * so the extras are the app's own. Server data is seeded through the test server or a raw HTTP
 * upload before screens are built, and waits poll visible text or toasts.
 */
package com.alsavo.app.mc2;

import static com.alsavo.app.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsavo.app.MainActivity;
import com.alsavo.app.TestServer;
import com.alsavo.app.TestViews;
import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.bean.SeekhelpDetailBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.activity.DDImagePagerActivity;
import com.alsavo.ui.context.DDDataBaseHelper;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.listview.DDListView;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.view.DDRichEditText;
import com.alsavo.utils.DDJsonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {
	/**
	 * Serves the app's API; its post helper seeds posts and comments and queries what the server
	 * stored.
	 */
	@Rule
	public final TestServer mServer = new TestServer();

	private static List<String> texts(Activity activity) {
		// All visible texts under the activity's window.
		return TestViews.texts(activity.getWindow().getDecorView());
	}

	private static void toast(String text) {
		// Toasts after server calls appear later, so this polls the latest toast instead of
		// asserting at once.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		// Takes the last activity started from `from`, checks its class, and builds the next
		// screen from that exact intent; a null intent fails here with a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * 帮帮 from the launcher, once its first section's posts are in.
	 */
	private static SeekhelpSectionActivity sectionPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestViews.click(TestViews.find(main.getWindow().getDecorView(), DDActionBar.class), "帮帮");
		SeekhelpSectionActivity section = started(main, SeekhelpSectionActivity.class);
		// The first section's first post text shows that its posts have loaded.
		await(() -> texts(section).contains("谁知道附近哪里修自行车？"));
		return section;
	}

	private static SeekhelpDetailActivity openPost(Activity section, String text) {
		TestViews.click(section.getWindow().getDecorView(), text);
		SeekhelpDetailActivity detail = started(section, SeekhelpDetailActivity.class);
		// Waits for the comments label and for text in the post body, so the post content has
		// arrived before the test continues.
		await(() -> texts(detail).contains("评论"));
		await(() -> !TestViews.texts(detail.findViewById(R.id.ll_seekhelp_detail)).isEmpty());
		return detail;
	}

	private static Uri picture(String name) throws Exception {
		// Copies a stub picture into the app's cache dir and returns a file Uri, as a gallery pick
		// would; Files.copy throws if the target already exists.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.copy(Paths.get("stubs/apiserver/pics/" + name), file.toPath());
		return Uri.fromFile(file);
	}

	private static String first(DDListView list) {
		// Content of the list's first post, or null while the list is empty, so awaits can poll
		// before data arrives.
		return list.getMyAdapter().isEmpty() ? null : ((SeekhelpDetailBean) list.getMyAdapter().getItem(0)).content;
	}

	@Test
	public void sectionPageSwitchesListsAndSections() throws Exception {
		// Waits until the login screen finishes, so the token read below is stored.
		await(TestServer.login("xiaoming", "123456")::isFinishing);
		// Enough older posts for the page to scroll.
		for (int i = 0; i < 4; i++) {
			// Each post's content ends with its index i, so the newest of the four ends in 3.
			mServer.post("seekhelp/create", "sectionId=s1&content=%E6%97%A7%E5%B8%96" + i + "&accessToken=" + DDUserSharePreference.getSp().getToken());
		}
		// A comment on post 1 makes it the most recently replied, which the default order puts
		// first.
		mServer.post("seekhelp/comment/create", "contentId=1&content=%E5%A5%BD&accessToken=" + DDUserSharePreference.getSp().getToken());
		SeekhelpSectionActivity section = sectionPage();
		assertTrue(texts(section).containsAll(List.of("生活求助", "成员2", "话题6")));
		DDListView list = TestViews.find(section.getWindow().getDecorView(), DDListView.class);
		assertEquals("the latest reply first", "谁知道附近哪里修自行车？", first(list));

		// Scrolled past the header, the bar offers the lists.
		list.setSelection(2);
		// The bar shows the current list's name only once the header has scrolled away.
		await(() -> TestViews.texts(TestViews.find(section.getWindow().getDecorView(), DDActionBar.class)).contains("生活求助"));
		TestViews.click(TestViews.find(section.getWindow().getDecorView(), DDActionBar.class), "生活求助");
		// The lists are offered in a popup; the ordering option picked here puts the last created
		// post, index 3, first.
		TestViews.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "最新话题");
		await(() -> "旧帖3".equals(first(list)));

		SeekhelpSectionFragment fragment = (SeekhelpSectionFragment) section.getSupportFragmentManager().findFragmentById(R.id.root_view);
		// Menu id 1003 opens the section panel.
		fragment.onMenuClick(1003, null);
		assertTrue(section.findViewById(R.id.section_layout).isShown());
		// Back is sent straight to onKeyDown; it closes the panel and leaves the activity running.
		section.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse("back closes the section list first", section.findViewById(R.id.section_layout).isShown());
		assertFalse(section.isFinishing());
		fragment.onMenuClick(1003, null);
		ListView sections = (ListView) section.findViewById(R.id.section_list);
		// Idling lets the reopened panel's list lay out its rows before getChildAt(1) is used;
		// position 1 is the second section.
		shadowOf(Looper.getMainLooper()).idle();
		sections.performItemClick(sections.getChildAt(1), 1, 1);
		// Picture markers in that section's post show as text placeholders.
		await(() -> texts(section).contains("推荐一家面馆[图片][图片]"));
	}

	@Test
	public void publishAPostWithPicturesAndALocation() throws Exception {
		await(TestServer.login("xiaoming", "123456")::isFinishing);
		SeekhelpSectionActivity section = sectionPage();
		SeekhelpSectionFragment fragment = (SeekhelpSectionFragment) section.getSupportFragmentManager().findFragmentById(R.id.root_view);
		// Menu id 1002 starts the publish screen for a result, which is then built from that
		// intent.
		fragment.onMenuClick(1002, null);
		SeekhelpPublishActivity publish = Robolectric.buildActivity(SeekhelpPublishActivity.class,
				shadowOf(section).getNextStartedActivityForResult().intent).setup().get();
		// Id 1000 sends; with no text it stops at the content prompt.
		publish.onMenuClick(1000, null);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		DDRichEditText editor = (DDRichEditText) publish.findViewById(R.id.sk_publish_detail);
		editor.setText("小区新开了花店");
		editor.setSelection(editor.length());
		// With text but no section chosen, sending asks for a section.
		publish.onMenuClick(1000, null);
		assertEquals("请选择版块", ShadowToast.getTextOfLatestToast());

		publish.findViewById(R.id.ll_input_menu_section).performClick();
		Intent chooseIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
		SeekhelpChooseSection choose = Robolectric.buildActivity(SeekhelpChooseSection.class, chooseIntent).setup().get();
		await(() -> texts(choose).contains("美食分享"));
		ListView sections = TestViews.find(choose.getWindow().getDecorView(), ListView.class);
		sections.performItemClick(sections.getChildAt(0), 0, 0);
		TestViews.click(choose.getWindow().getDecorView(), "完成");
		// The chooser's result intent is fed back through receiveResult, as the framework would on
		// its finish.
		shadowOf(publish).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		assertTrue(texts(publish).contains("生活求助"));

		for (String name : new String[] { "red.png", "green.png" }) {
			publish.findViewById(R.id.ll_input_dropdown).performClick();
			publish.findViewById(R.id.input_btn_pic).performClick();
			// Each pass opens the input dropdown and the picture button, picks the dialog's second
			// item, and returns a copied stub picture.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
			shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(name)));
		}
		// Each picture becomes an img marker numbered in insertion order, on its own line after
		// the text.
		assertEquals("小区新开了花店\n<img m2o_mark=\"0\">\n\n<img m2o_mark=\"1\">", editor.getTextString());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.16);
		// A GPS fix is injected into the shadow LocationManager before the location button asks
		// for it.
		shadowOf((LocationManager) publish.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		publish.findViewById(R.id.ll_input_menu_location).performClick();
		await(() -> texts(publish).contains("30.25,120.16"));
		// A second click asks whether to drop the location; confirming shows the placeholder
		// label, and a third click locates again.
		publish.findViewById(R.id.ll_input_menu_location).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(publish).contains("显示位置"));
		publish.findViewById(R.id.ll_input_menu_location).performClick();
		await(() -> texts(publish).contains("30.25,120.16"));

		publish.onMenuClick(1000, null);
		// Sending finishes the screen only after the upload, so the progress bar must read 100.
		await(publish::isFinishing);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
		assertEquals(100, ((ProgressBar) publish.findViewById(R.id.send_upload_bar)).getProgress());

		// Refreshes the section list directly so the new post appears, its pictures shown as text
		// markers.
		TestViews.find(section.getWindow().getDecorView(), com.alsavo.ui.listview.ListViewLayout.class).onRefresh();
		await(() -> texts(section).contains("小区新开了花店\n[图片]\n\n[图片]"));
		SeekhelpDetailActivity detail = openPost(section, "小区新开了花店\n[图片]\n\n[图片]");
		LinearLayout body = (LinearLayout) detail.findViewById(R.id.ll_seekhelp_detail);
		// The body alternates text and picture views, with the pictures at children 1 and 3.
		assertTrue(body.getChildAt(0) instanceof TextView);
		assertTrue(body.getChildAt(1) instanceof ImageView);
		assertTrue(body.getChildAt(3) instanceof ImageView);
		assertTrue(texts(detail).contains("30.25,120.16"));
		// The picture at child 3 is the second one, so the pager opens at index 1 with both
		// pictures.
		body.getChildAt(3).performClick();
		Intent pager = shadowOf(detail).getNextStartedActivity();
		assertEquals(DDImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra(DDImagePagerActivity.EXTRA_INDEX, -1));
		assertEquals(2, pager.getStringArrayExtra(DDImagePagerActivity.EXTRA_PICS).length);
	}

	@Test
	public void detailPraiseCommentMoreShareAndDelete() throws Exception {
		await(TestServer.login("xiaoming", "123456")::isFinishing);
		String token = DDUserSharePreference.getSp().getToken();
		// 21 comments on post 2, one more than the first comment page of 20.
		for (int i = 0; i < 21; i++) {
			mServer.post("seekhelp/comment/create", "contentId=2&content=c" + i + "&accessToken=" + token);
		}
		SeekhelpSectionActivity section = sectionPage();
		SeekhelpDetailActivity detail = openPost(section, "今天的晚霞[图片]真好看");
		TextView count = (TextView) detail.findViewById(R.id.sk_praise_count);
		LinearLayout praisers = (LinearLayout) detail.findViewById(R.id.ll_seekhelp_praise);
		// The praise count starts at zero.
		assertEquals("0", count.getText().toString());

		detail.findViewById(R.id.ll_btn_praise).performClick();
		// The first click adds one to the count and one avatar once the server confirms.
		toast("点赞成功");
		assertEquals("1", count.getText().toString());
		assertEquals(1, praisers.getChildCount());
		detail.findViewById(R.id.ll_btn_praise).performClick();
		// The second click removes both, checked without waiting.
		assertEquals("0", count.getText().toString());
		assertEquals(0, praisers.getChildCount());

		detail.findViewById(R.id.ll_btn_comment).performClick();
		assertTrue(detail.findViewById(R.id.sk_input_layout).isShown());
		detail.findViewById(R.id.sk_input_send).performClick();
		// An empty comment is refused before any request.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		DDListView comments = TestViews.find(detail.getWindow().getDecorView(), DDListView.class);
		assertEquals(20, comments.getMyAdapter().getCount());
		// Selecting near the end loads the 21st comment.
		comments.setSelection(comments.getCount() - 2);
		await(() -> comments.getMyAdapter().getCount() == 21);
		detail.findViewById(R.id.ll_btn_comment).performClick();
		((TextView) detail.findViewById(R.id.sk_input_editer)).setText("真美");
		detail.findViewById(R.id.sk_input_send).performClick();
		toast("评论成功");
		// Querying from start 21 returns the new comment, so it was stored after the other 21.
		assertTrue(mServer.post("seekhelp/2/comment", "start=21&count=20").contains("真美"));

		// Menu id 1001 opens the post's action dialog.
		detail.onMenuClick(1001, null);
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		TestViews.click(menu, "分享");
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing wraps a text intent in a chooser, with the post text at the start.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("今天的晚霞"));

		detail.onMenuClick(1001, null);
		TestViews.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		toast("删除成功");
		assertTrue(detail.isFinishing());
		// After deletion the server reports the post as missing.
		assertTrue(mServer.post("seekhelp/1657", "id=2").contains("帖子不存在"));

		// A cached copy that does not read, then a failed load, leaves the screen working.
		String url = new DDUrlBuilder(DDConstants.API_HOST).add("seekhelp/").add(String.valueOf(DDConfig.appConfig.appInfo.id)).add("?").add("accessToken", token).add("id", "2").toString();
		DDCacheUtils.saveCache(DDDataBaseHelper.getDB(), new DDCacheBean(url, "x"));
		// A fresh detail screen with the same intent reads the unparsable cache, then learns from
		// the server that the post is gone.
		ActivityController<SeekhelpDetailActivity> gone = Robolectric.buildActivity(SeekhelpDetailActivity.class, detail.getIntent()).setup();
		toast("帖子不存在");
		// Pausing, resuming and opening the menu must still work with no post loaded.
		gone.pause().resume();
		gone.get().onMenuClick(1001, null);
	}

	@Test
	public void aPostOpenedByIdShowsItsLoadedPictures() throws Exception {
		// Two markers and one picture, as another client may send them.
		String token = DDJsonUtils.parseJsonBykey(DDJsonUtils.parseJsonBykey(mServer.post("member/login", "userName=xiaoming&password=123456"), "data"), "accessToken");
		// The content holds two img markers, URL-encoded into the query.
		String query = "seekhelp/create?sectionId=s1&accessToken=" + token + "&content=" + URLEncoder.encode("看<img m2o_mark=\"0\">再看<img m2o_mark=\"1\">", "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(DDConstants.API_HOST + query).openConnection();
		connection.setDoOutput(true);
		// A hand-built multipart body with boundary b and one part, photos[0], so only marker 0
		// has a picture.
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		OutputStream out = connection.getOutputStream();
		out.write("--b\r\nContent-Disposition: form-data; name=\"photos[0]\"; filename=\"p.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
		out.write(Files.readAllBytes(Paths.get("stubs/apiserver/pics/blue.png")));
		out.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		// Reading the response sends the request and returns the created post's data.
		String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

		// Opened by id alone, as a member page row opens it.
		SeekhelpDetailBean byId = new SeekhelpDetailBean();
		// Only the id is set, taken from the response's data.
		byId.id = DDJsonUtils.parseJsonBykey(DDJsonUtils.parseJsonBykey(answer, "data"), "id");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekhelpDetailActivity.class).putExtra(SeekhelpUtil.SEEKHELP_DATA, byId);
		SeekhelpDetailActivity detail = Robolectric.buildActivity(SeekhelpDetailActivity.class, intent).setup().get();
		LinearLayout body = (LinearLayout) detail.findViewById(R.id.ll_seekhelp_detail);
		// Four children: text, the uploaded picture, text, and marker 1, which has no picture and
		// shows as a text placeholder.
		await(() -> body.getChildCount() == 4);
		assertEquals("[图片]", ((TextView) body.getChildAt(3)).getText().toString());
		body.getChildAt(1).performClick();
		// The pager gets only the one loaded picture.
		assertEquals(1, shadowOf(detail).getNextStartedActivity().getStringArrayExtra(DDImagePagerActivity.EXTRA_PICS).length);
	}

	@Test
	public void signedOutThePraiseAsksToLogIn() {
		// No login happens here, so the praise below is made signed out.
		SeekhelpSectionActivity section = sectionPage();
		SeekhelpDetailActivity detail = openPost(section, "谁知道附近哪里修自行车？");
		detail.findViewById(R.id.ll_btn_praise).performClick();
		assertEquals("请登录后再操作", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the praise starts the login screen.
		assertEquals("com.alsavo.app.user.UserLoginActivity", shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
