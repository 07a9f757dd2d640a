/*
 * Drives the favourites screen from MainActivity, with favourite rows inserted straight into the
 * local favourite table. favour() writes one row whose save_time is a millisecond timestamp that
 * many minutes in the past. open() clicks the tab, checks the target class, builds the activity
 * and idles the main looper so that work posted during setup runs. Tests cover the two tabs,
 * relative time labels, the video play mark, the empty state, and opening a row into
 * ContentDetailActivity, which fetches its content from the server.
 */
package com.alsavo.app.ui;

import static com.alsavo.app.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alsavo.app.MainActivity;
import com.alsavo.app.TestServer;
import com.alsavo.app.TestViews;
import com.alsavo.ui.context.DDDataBaseHelper;
import com.alsavo.ui.widget.DDImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
	@Rule
	public final TestServer mServer = new TestServer();

	/**
	 * A favourite as a content screen saves it, saved minutes ago.
	 */
	private static void favour(String type, String id, String title, int count, int minutesAgo) {
		ContentValues values = new ContentValues();
		values.put("content_type", type);
		values.put("data_id", id);
		values.put("title", title);
		values.put("pic1", "");
		values.put("count", count);
		// minutesAgo is multiplied as a long. For example, 90 gives 5,400,000 ms back, shown as
		// 1小时前.
		values.put("save_time", String.valueOf(System.currentTimeMillis() - minutesAgo * 60000L));
		DDDataBaseHelper.getDB().insert("favourite", null, values);
	}

	private static FavoriteActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestViews.click(main.getWindow().getDecorView(), "收藏");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FavoriteActivity.class.getName(), intent.getComponent().getClassName());
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
		// The list work is posted to the main looper, so it must be run before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void bothTabsListTheirFavourites() {
		favour("news", "11", "新闻一", 0, 5);
		favour("livmedia", "12", "视频一", 0, 90);
		favour("vote", "13", "投票一", 0, 60 * 50);
		favour("tuji", "2-3", "图集一", 6, 0);
		FavoriteActivity activity = open();
		View root = activity.getWindow().getDecorView();

		List<String> articles = TestViews.texts(activity.itemViews.get(0));
		// Rows come newest first at 5, 90 and 3000 minutes; 3000 minutes is 50 hours and is shown
		// as 2天前. The tuji row goes to the other tab.
		assertEquals(List.of("新闻一", "新闻", "5分钟前", "视频一", "视频", "1小时前", "投票一", "投票", "2天前"), articles);
		ListView articleList = TestViews.find(activity.itemViews.get(0), ListView.class);
		// Only the video row shows the play mark.
		assertEquals(View.VISIBLE, articleList.getChildAt(2).findViewById(com.hoge.android.app1657.R.id.iv_playimg).getVisibility());
		assertEquals(View.GONE, articleList.getChildAt(1).findViewById(com.hoge.android.app1657.R.id.iv_playimg).getVisibility());

		TestViews.click(root, "图集");
		shadowOf(Looper.getMainLooper()).idle();
		ListView albums = TestViews.find(activity.itemViews.get(1), ListView.class);
		// The album row shows its count of 6 as "6图", and a save time of 0 minutes ago shows as
		// 刚刚.
		assertEquals(List.of("图集一", "6图", "刚刚"), TestViews.texts(albums));

		albums.getChildAt(1).performClick();
		ContentDetailActivity content = opened(activity);
		await(() -> TestViews.texts(content.getWindow().getDecorView()).contains("本地风光图集"));
		// The opened album content shows four image views.
		assertEquals(4, TestViews.all(content.getWindow().getDecorView(), DDImageView.class).size());
	}

	/**
	 * The screen that takes the content link the activity sent.
	 */
	private static ContentDetailActivity opened(FavoriteActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The intent is resolved through the package manager rather than read by component name,
		// so the check holds for a link intent that names no class.
		ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);
		assertEquals(ContentDetailActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(ContentDetailActivity.class, intent).setup().get();
	}

	@Test
	public void goneContentShowsTheServersMessage() {
		// Id "1-99" names content the server does not have, so the detail screen shows the
		// server's not-found message as a toast.
		favour("news", "1-99", "旧闻", 0, 5);
		FavoriteActivity activity = open();
		TestViews.click(activity.getWindow().getDecorView(), "旧闻");
		opened(activity);
		await(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyTabsShowEmpty() {
		FavoriteActivity activity = open();
		View root = activity.getWindow().getDecorView();
		// Both tabs show the empty-data text when the favourite table has no rows.
		assertTrue(TestViews.texts(root).contains("暂无数据"));
		TestViews.click(root, "图集");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestViews.texts(activity.itemViews.get(1)).contains("暂无数据"));
	}
}
