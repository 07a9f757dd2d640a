/*
 * Drives the seekhelp member pages under Robolectric against the TestServer rule. It covers a
 * member's own timeline, the related-to-me list, another member's page, paged loading, the unread
 * badge, and how timeline JSON is parsed into typed rows. setUp keeps the second account's token
 * from a direct login call and then signs the first account in through the login screen, so the
 * app's stored token belongs to the first account. activity() seeds posts, comments and a praise
 * on the server before any page is built. Tests then follow navigation by building each activity
 * from the intent the previous screen started, and pass each asynchronous load to await as a
 * condition before asserting.
 */
package com.alsavo.app.mc2;

import static com.alsavo.app.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsavo.app.TestServer;
import com.alsavo.app.TestViews;
import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.app.mc2.widget.PageItemComment;
import com.alsavo.app.mc2.widget.PageItemImage;
import com.alsavo.app.mc2.widget.PageItemJoint;
import com.alsavo.app.mc2.widget.PageItemMore;
import com.alsavo.app.mc2.widget.PageItemSeekhelp;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.listview.DDListView;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.utils.DDJsonUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemberPageTest {
	@Rule
	public final TestServer mServer = new TestServer();
	/**
	 * Token of the second account, used to post her comments and praise without changing the user
	 * the app has stored.
	 */
	private String mOtherToken;

	@Before
	public void setUp() throws Exception {
		// The outer parse takes the response's data object and the inner one takes its accessToken
		// field.
		mOtherToken = DDJsonUtils.parseJsonBykey(DDJsonUtils.parseJsonBykey(mServer.post("member/login", "userName=xiaohong&password=654321"), "data"), "accessToken");
		// The app login comes last so that DDUserSharePreference holds the first account's token,
		// which activity() and the pages read.
		await(TestServer.login("xiaoming", "123456")::isFinishing);
	}

	private static List<String> texts(Activity activity) {
		return TestViews.texts(activity.getWindow().getDecorView());
	}

	private static DDListView list(Activity activity) {
		return TestViews.find(activity.getWindow().getDecorView(), DDListView.class);
	}

	/**
	 * Reads the content of each adapter item in order, so a list can be compared before and after
	 * a refresh; every item must be a PageListDetailBean or the cast fails.
	 */
	private static List<String> contents(DDListView list) {
		List<String> contents = new ArrayList<>();
		for (int i = 0; i < list.getMyAdapter().getCount(); i++) {
			contents.add(((PageListDetailBean) list.getMyAdapter().getItem(i)).content);
		}
		return contents;
	}

	/**
	 * xiaoming posts three times today; xiaohong comments on and praises his post 2 n times.
	 */
	private void activity(int othersComments) throws Exception {
		// The posts use the app's stored token, so they belong to the signed-in first account,
		// while the comments and praise use mOtherToken.
		String token = DDUserSharePreference.getSp().getToken();
		for (int i = 0; i < 3; i++) {
			mServer.post("seekhelp/create", "sectionId=s1&content=post" + i + "&accessToken=" + token);
		}
		for (int i = 0; i < othersComments; i++) {
			mServer.post("seekhelp/comment/create", "contentId=2&content=c" + i + "&accessToken=" + mOtherToken);
		}
		// One praise is added whatever othersComments is, so the related count is always
		// othersComments plus one.
		mServer.post("seekhelp/joint/create", "contentId=2&jointType=main&accessToken=" + mOtherToken);
	}

	private static SeekhelpPageActivity ownPage() {
		SeekhelpPageActivity page = Robolectric.buildActivity(SeekhelpPageActivity.class).setup().get();
		// The page loads asynchronously, so this waits until its list holds at least one row.
		await(() -> list(page).getMyAdapter().getCount() > 0);
		return page;
	}

	@Test
	public void ownTimelineWithDaysMoreRowsAndMenu() throws Exception {
		// This seeds three posts, one comment and one praise.
		activity(1);
		// From the section page's user centre.
		SeekhelpSectionActivity section = Robolectric.buildActivity(SeekhelpSectionActivity.class).setup().get();
		await(() -> texts(section).contains("生活求助"));
		((SeekhelpSectionFragment) section.getSupportFragmentManager().findFragmentById(R.id.root_view)).onMenuClick(1000, null);
		Intent open = shadowOf(section).getNextStartedActivity();
		SeekhelpPageActivity page = Robolectric.buildActivity(SeekhelpPageActivity.class, open).setup().get();
		// The day has three posts but the timeline shows only some of them, so a "view all 3
		// posts" row is added.
		await(() -> texts(page).contains("查看全部3个帖子"));
		assertTrue(texts(page).containsAll(List.of("xiaoming", "post2", "post1")));
		// The badge shows 2, which is the one comment plus the one praise from activity(1).
		assertEquals("2", ((TextView) page.findViewById(R.id.mypage_header_count)).getText().toString());

		TestViews.click(page.getWindow().getDecorView(), "查看全部3个帖子");
		SeekhelpHomePage day = Robolectric.buildActivity(SeekhelpHomePage.class, shadowOf(page).getNextStartedActivity()).setup().get();
		await(() -> texts(day).contains("post0"));
		assertTrue(texts(day).containsAll(List.of("我的发帖", "post2", "post1")));

		// Menu id 1001 opens a dialog whose entries each start a SeekhelpHomePage filtered by that
		// choice.
		page.onMenuClick(1001, null);
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(TestViews.texts(menu).containsAll(List.of("我的发帖", "我评论的", "我赞过的")));
		TestViews.click(menu, "我赞过的");
		SeekhelpHomePage liked = Robolectric.buildActivity(SeekhelpHomePage.class, shadowOf(page).getNextStartedActivity()).setup().get();
		await(() -> texts(liked).contains("谁知道附近哪里修自行车？"));
		// A refresh of the day's posts shows the day's own cached rows first, not the liked ones.
		List<String> posts = contents(list(day));
		TestViews.find(day.getWindow().getDecorView(), ListViewLayout.class).onRefresh();
		assertEquals(posts, contents(list(day)));
		// A liked row opens its post.
		TestViews.click(liked.getWindow().getDecorView(), "谁知道附近哪里修自行车？");
		SeekhelpDetailActivity post = Robolectric.buildActivity(SeekhelpDetailActivity.class, shadowOf(liked).getNextStartedActivity()).setup().get();
		await(() -> texts(post).contains("谁知道附近哪里修自行车？"));
	}

	@Test
	public void relatedToMePagesUntilNoMore() throws Exception {
		// 19 comments plus the one praise make the 20 related rows awaited below.
		activity(19);
		SeekhelpPageActivity page = ownPage();
		page.findViewById(R.id.mypage_mine_layout).performClick();
		SeekhelpRelateMe relate = Robolectric.buildActivity(SeekhelpRelateMe.class, shadowOf(page).getNextStartedActivity()).setup().get();
		await(() -> list(relate).getMyAdapter().getCount() == 20);
		assertTrue(texts(relate).containsAll(List.of("我的消息", "xiaohong")));
		DDListView list = list(relate);
		// Selecting a row near the end triggers load more; the server has nothing past the 20
		// rows, so the page shows the no-more-data toast.
		list.setSelection(list.getCount() - 2);
		await(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anotherMembersPage() throws Exception {
		// MEMBER_ID "2" opens the second account's page rather than the signed-in member's own
		// page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekhelpPageActivity.class).putExtra(SeekhelpUtil.MEMBER_ID, "2");
		SeekhelpPageActivity page = Robolectric.buildActivity(SeekhelpPageActivity.class, intent).setup().get();
		await(() -> texts(page).contains("xiaohong"));
		page.onMenuClick(1001, null);
		// On another member's page the menu offers the third-person posts entry instead of 我的发帖.
		assertTrue(TestViews.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("他的发帖"));

		// The own page opened next shows none of the other member's cached rows.
		SeekhelpPageActivity own = Robolectric.buildActivity(SeekhelpPageActivity.class).create().get();
		// The activity is only created, not resumed, so the list holds just what was shown at
		// creation; every row must carry memberId 1.
		for (int i = 0; i < list(own).getMyAdapter().getCount(); i++) {
			assertEquals("1", ((PageListDetailBean) list(own).getMyAdapter().getItem(i)).memberId);
		}

		// Her messages are hers: xiaoming's comment on her post.
		mServer.post("seekhelp/comment/create", "contentId=3&content=好吃&accessToken=" + DDUserSharePreference.getSp().getToken());
		intent = new Intent(RuntimeEnvironment.getApplication(), SeekhelpRelateMe.class).putExtra(SeekhelpUtil.MEMBER_ID, "2");
		SeekhelpRelateMe hers = Robolectric.buildActivity(SeekhelpRelateMe.class, intent).setup().get();
		await(() -> texts(hers).contains("好吃"));
	}

	@Test
	public void aLongListLoadsMoreWithoutRepeats() throws Exception {
		String token = DDUserSharePreference.getSp().getToken();
		// Sixteen posts land on the same day in one section.
		for (int i = 0; i < 16; i++) {
			mServer.post("seekhelp/create", "sectionId=s1&content=post" + i + "&accessToken=" + token);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekhelpHomePage.class).putExtra(SeekhelpUtil.HOMEPAGE_DATA, new PageListDetailBean());
		SeekhelpHomePage posts = Robolectric.buildActivity(SeekhelpHomePage.class, intent).setup().get();
		DDListView list = list(posts);
		// getMyAdapter counts data rows only. getAdapter is the list's wrapping adapter, whose
		// last position is the footer view.
		await(() -> list.getMyAdapter().getCount() == 17);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// Scrolling near the end asks for the next page; the footer then goes GONE and the count
		// stays 17, so no rows are appended twice.
		list.setSelection(list.getCount() - 2);
		await(() -> footer.getVisibility() == View.GONE);
		assertEquals(17, list.getMyAdapter().getCount());
	}

	@Test
	public void badgeAtZeroAndPast99() throws Exception {
		SeekhelpPageActivity quiet = ownPage();
		// With no comments or praise yet, the count badge is hidden rather than showing 0.
		assertEquals(View.INVISIBLE, quiet.findViewById(R.id.mypage_header_count).getVisibility());
		// 120 comments plus one praise make 121 related items, above 99, so the badge is capped at
		// "99+".
		activity(120);
		SeekhelpPageActivity busy = Robolectric.buildActivity(SeekhelpPageActivity.class).setup().get();
		await(() -> "99+".equals(((TextView) busy.findViewById(R.id.mypage_header_count)).getText().toString()));
	}

	@Test
	public void timelineRowsAndRelateCount() {
		// Day template: the first %s is the day of month and the second is the day's sections
		// inside data.
		String day = "{\"formatTime\":{\"year\":\"2026\",\"month\":\"12\",\"day\":\"%s\"},\"data\":{%s}}";
		String posts = "\"seekhelp\":{\"data\":[{\"id\":\"1\",\"content\":\"a\"},{\"id\":\"2\",\"content\":\"b\",\"contentImage\":[{\"url\":\"u\"}]}],\"more\":5}";
		String comments = "\"comment\":{\"data\":[{\"id\":\"3\",\"cid\":\"1\",\"content\":\"c\"}],\"more\":1}";
		String joints = "\"joint\":{\"data\":[{\"cid\":\"1\"}],\"more\":2}";
		// Day 12 holds two posts with more 5 and one comment with more 1; day 11 holds one praise
		// with more 2; relatemeNum is 7.
		String json = "{\"relatemeNum\":7,\"content\":[" + String.format(day, "12", posts + "," + comments) + "," + String.format(day, "11", joints) + "]}";
		List<PageListDetailBean> rows = SeekhelpUtil.parsePageList(json);
		List<String> shape = new ArrayList<>();
		for (PageListDetailBean row : rows) {
			// Each row is encoded as its showType, plus "@day" when the row shows its date, plus
			// the content of "more" rows (showType 4).
			shape.add(row.showType + (row.isTimeShow ? "@" + row.timeLine.day : "") + (row.showType == 4 ? ":" + row.content : ""));
		}
		// Trace: post a has no images and gives type 0, which opens day 12 with its date. Post b
		// has an image and gives type 1. The posts' more of 5 adds a type 4 row. The comment gives
		// type 2, and its more of 1 adds no row. Day 11's praise gives type 3 with its date, and
		// its more of 2 adds another type 4 row.
		assertEquals(List.of("0@12", "1", "4:查看全部5个帖子", "2", "3@11", "4:查看全部2个赞"), shape);
		assertEquals(7, SeekhelpUtil.getRelateMe(json));
		// With no relatemeNum field the count falls back to 0.
		assertEquals(0, SeekhelpUtil.getRelateMe("{\"content\":[]}"));

		// getItemView picks the row widget class from each row's showType, following the same
		// order as the shape list above.
		HomePageAdapter adapter = new HomePageAdapter(RuntimeEnvironment.getApplication(), null);
		adapter.appendData(rows);
		List<Class<?>> holders = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			holders.add(adapter.getItemView(i).getClass());
		}
		assertEquals(List.of(PageItemSeekhelp.class, PageItemImage.class, PageItemMore.class, PageItemComment.class, PageItemJoint.class, PageItemMore.class), holders);
	}
}
