/*
 * Pins the seekhelp utility rules and a few screen behaviours. These are: splitting post content
 * at img tags, laying out reply lines, choosing showType from pictures, parsing three date shapes,
 * showing the server's error text after a failed publish, and keeping delete from non-authors. The
 * parsing tests need no login. The screen tests sign in through TestServer first and read the
 * results from toasts or views.
 */
package com.alsavo.app.mc2;

import static com.alsavo.app.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsavo.app.TestServer;
import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.bean.PageBaseTime;
import com.alsavo.app.mc2.bean.SeekhelpCommentBean;
import com.alsavo.app.mc2.bean.SeekhelpDetailBean;
import com.alsavo.app.mc2.widget.SeekhelpCommentItem;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.view.DDRichEditText;
import com.alsavo.utils.DDJsonUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeekhelpRulesTest {
	@Rule
	public final TestServer mServer = new TestServer();

	@Test
	public void contentSplitsAtPictures() {
		assertEquals(List.of("只有文字"), SeekhelpUtil.contentToArray("只有文字"));
		// Each img tag becomes its own placeholder element, so two adjacent tags give two
		// placeholders, and the text on either side stays in separate elements.
		assertEquals(List.of("看", "[图片]", "[图片]", "好"), SeekhelpUtil.contentToArray("看<img m2o_mark=\"0\"><img m2o_mark=\"1\">好"));
		assertEquals("[图片]结尾", SeekhelpUtil.contentReplace("<img m2o_mark=\"0\">结尾"));
		// Extra attributes before m2o_mark, including a query string in src, do not stop the
		// split.
		assertEquals(List.of("a", "[图片]", "b"), SeekhelpUtil.contentToArray("a<img src=\"p.png?w=1\" m2o_mark=\"0\">b"));
		// Repeating the same mark value still gives two placeholders, so marks are not merged by
		// value.
		assertEquals(List.of("a", "[图片]", "b", "[图片]", "c"), SeekhelpUtil.contentToArray("a<img m2o_mark=\"0\">b<img m2o_mark=\"0\">c"));
	}

	@Test
	public void repliesStandOnTheirOwnLines() {
		SeekhelpCommentBean comment = DDJsonUtils.parseBean("{\"memberName\":\"a\",\"reply\":[{\"memberName\":\"b\",\"content\":\"x\"},{\"memberName\":\"c\",\"content\":\"y\"}]}", SeekhelpCommentBean.class);
		SeekhelpCommentItem row = new SeekhelpCommentItem(RuntimeEnvironment.getApplication());
		row.setData(0, comment);
		// Each reply becomes "name content", and the replies are joined by newlines in their given
		// order.
		assertEquals("b x\nc y", ((TextView) row.holder.findViewById(R.id.sk_comment_reply)).getText().toString());
	}

	@Test
	public void showTypeComesFromThePictures() throws Exception {
		// A non-empty contentImage array gives showType 1; an empty or missing array gives 0.
		assertEquals(1, SeekhelpUtil.parseSeekhelp(new JSONObject("{\"contentImage\":[{\"url\":\"u\"}],\"content\":\"a\"}")).showType);
		assertEquals(0, SeekhelpUtil.parseSeekhelp(new JSONObject("{\"contentImage\":[],\"content\":\"a\"}")).showType);
		assertEquals(0, SeekhelpUtil.parseSeekhelp(new JSONObject("{\"content\":\"a\"}")).showType);
	}

	@Test
	public void timeHasThreeShapes() {
		PageBaseTime full = SeekhelpUtil.parseTime("2026-12-11");
		assertEquals(List.of("2026", "12", "11"), List.of(full.year, full.month, full.day));
		// A month-day string fills month and day only.
		PageBaseTime day = SeekhelpUtil.parseTime("12-11");
		assertEquals(List.of("12", "11"), List.of(day.month, day.day));
		// isEmpty still reports true for the month-day shape, the same as for a word that is not a
		// date at all.
		assertTrue(day.isEmpty());
		assertTrue(SeekhelpUtil.parseTime("昨天").isEmpty());
	}

	@Test
	public void theServersErrorTextIsShown() throws Exception {
		await(TestServer.login("xiaoming", "123456")::isFinishing);
		// The stored token is replaced by one the server rejects, so the publish call fails at the
		// server.
		DDUserSharePreference.getSp().saveToken("expired");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekhelpPublishActivity.class).putExtra(SeekhelpUtil.SECTION_ID, "s1");
		SeekhelpPublishActivity publish = Robolectric.buildActivity(SeekhelpPublishActivity.class, intent).setup().get();
		((DDRichEditText) publish.findViewById(R.id.sk_publish_detail)).setText("你好");
		// Menu id 1000 submits the post. The screen finishes, and the toast carries the server's
		// own message, not a local one.
		publish.onMenuClick(1000, null);
		await(publish::isFinishing);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyTheAuthorMayDelete() throws Exception {
		// Signed in as the second account, which the server's refusal below shows is not the
		// author of post 2.
		await(TestServer.login("xiaohong", "654321")::isFinishing);
		SeekhelpDetailBean post = new SeekhelpDetailBean();
		post.id = "2";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekhelpDetailActivity.class).putExtra(SeekhelpUtil.SEEKHELP_DATA, post);
		SeekhelpDetailActivity detail = Robolectric.buildActivity(SeekhelpDetailActivity.class, intent).setup().get();
		// Waiting for the author name means the detail has been fetched before the menu is opened.
		await(() -> !((android.widget.TextView) detail.findViewById(R.id.sk_detail_name)).getText().toString().isEmpty());
		detail.onMenuClick(1001, null);
		// The delete button is hidden in the menu, and a direct delete request is refused by the
		// server as well.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.sk_btn_delete).getVisibility());
		assertTrue(mServer.post("seekhelp/delete/2/" + DDUserSharePreference.getSp().getToken(), "").contains("没有删除权限"));
	}
}
