/*
 * Robolectric tests that start MainActivity against the test server rule and check the list
 * screens. They cover the news list's row holders, rebinding, paging and pull-to-refresh, the
 * picture page's two-per-row layout, a cached first page shown while the server is down, the
 * adapter's mapping from styleType to view type, and ItemView3's layout choice and picture height.
 * Helpers find the visible list, name each row's holder class, and fake a downward drag. Waits
 * poll conditions through TestServer.await instead of sleeping, because pages load asynchronously.
 */
package com.alsavo.app.list;

import static com.alsavo.app.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.app.MainActivity;
import com.alsavo.app.TestServer;
import com.alsavo.app.TestViews;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDListItemBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDDataBaseHelper;
import com.alsavo.ui.listview.DDListView;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.widget.DDImageView;
import com.alsavo.utils.DDJsonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
	/**
	 * Answers the app's API calls during each test; the cache test stops it so every network load
	 * fails.
	 */
	@Rule
	public final TestServer mServer = new TestServer();

	private static DDListView firstList(MainActivity main) {
		// Takes the first ListViewLayout under the main container that is currently shown, so
		// lists of hidden tabs are skipped; get() throws if none is visible.
		return TestViews.all(main.findViewById(com.hoge.android.app1657.R.id.main_container), ListViewLayout.class).stream().filter(View::isShown).findFirst().get().getListView();
	}

	private static List<String> rowKinds(DDListView list) {
		List<String> kinds = new ArrayList<>();
		// Builds a fresh view per position (null convertView) and reads the ViewHolder from its
		// tag, giving one holder class name per adapter item, in order.
		DataAdapter adapter = (DataAdapter) list.getMyAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			kinds.add(((ViewHolder) adapter.getView(i, null, list).getTag()).getClass().getSimpleName());
		}
		return kinds;
	}

	private static void pull(DDListView list) {
		// A touch at y=10 dragged to y=300 within 100 ms and released, all at x=50; the test
		// relies on this starting a refresh when the list is at its top.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	@Test
	public void newsPageShowsEachRowStylePullsAndPages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DDListView list = firstList(main);
		// The first page holds ten items.
		await(() -> list.getMyAdapter().getCount() == 10);
		assertTrue(TestViews.texts(main.getWindow().getDecorView()).contains("要闻第1条"));
		// Items 0 to 6 each get their own holder, ItemView7_1 to ItemView7_7, and items 7 to 9
		// share ItemView7_4.
		assertEquals(List.of("ItemView7_1", "ItemView7_2", "ItemView7_3", "ItemView7_4", "ItemView7_5", "ItemView7_6", "ItemView7_7", "ItemView7_4",
				"ItemView7_4", "ItemView7_4"), rowKinds(list));

		// The three-picture row bound again to an item with one picture keeps none of the others.
		View row = list.getMyAdapter().getView(4, null, list);
		// The last DDImageView in the row is the third picture slot; a bitmap there shows the row
		// first displayed all three pictures.
		List<DDImageView> pictures = TestViews.all(row, DDImageView.class);
		ImageView third = pictures.get(pictures.size() - 1);
		await(() -> third.getDrawable() instanceof BitmapDrawable);
		DDListItemBean item = (DDListItemBean) list.getMyAdapter().getItem(4);
		// A Gson round trip gives a deep copy, so trimming its children leaves the adapter's own
		// item intact.
		DDListItemBean one = DDJsonUtils.getGson().fromJson(DDJsonUtils.getGson().toJson(item), DDListItemBean.class);
		// Keeps only the first child, leaving one picture.
		one.childsData.subList(1, one.childsData.size()).clear();
		((ViewHolder) row.getTag()).setData(4, one);
		// The third slot must be cleared by the new binding rather than keep the earlier bitmap.
		assertFalse(third.getDrawable() instanceof BitmapDrawable);

		// Scrolling to the end shows every row, then loads the short last page, which ends paging.
		list.setSelection(list.getCount() - 2);
		// Selecting near the end requests the next page, which brings two more items, for 12.
		await(() -> list.getMyAdapter().getCount() == 12);
		// Idling runs the queued main-thread work so the adapter and footer reflect the new page.
		shadowOf(Looper.getMainLooper()).idle();
		// A second request for the end would fetch another page if paging were still on; the count
		// staying at 12 shows the two-item page, shorter than ten, ended it.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, list.getMyAdapter().getCount());
		assertTrue(TestViews.texts(list).contains("要闻第12条"));
		// The load-more footer text no longer shows once paging has ended.
		assertFalse(TestViews.texts(list).contains("加载更多"));

		// Back at the top, the pull reloads the first page, so the twelve items become ten again.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(list);
		await(() -> list.getMyAdapter().getCount() == 10);
	}

	@Test
	public void picturePageShowsTwoItemsARowSizedByTheirPictures() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches to the picture tab by its label, then idles so the new page is shown before
		// firstList looks for it.
		TestViews.click(main.getWindow().getDecorView(), "图片");
		shadowOf(Looper.getMainLooper()).idle();
		DDListView list = firstList(main);
		await(() -> TestViews.texts(list).contains("红色的横图"));
		// Five items, two to a row, give three rows.
		assertEquals(3, list.getMyAdapter().getCount());
		LinearLayout first = (LinearLayout) list.getMyAdapter().getView(0, null, list);
		LinearLayout second = (LinearLayout) list.getMyAdapter().getView(1, null, list);
		// 4:3, 2:3, a jpg whose size is unknown (a square slot), and 2:1.
		int red = height(first, 0);
		// With slot width w, the 4:3 picture is w*3/4 tall and the 2:3 one w*3/2, exactly twice
		// that; the delta of 1 absorbs integer rounding.
		assertEquals(red * 2, height(first, 1), 1);
		// The square slot is w tall, which is red*4/3.
		assertEquals(red * 4 / 3, height(second, 0), 1);
		// A 2:1 picture is half as tall as the square beside it.
		assertEquals(height(second, 0) / 2, height(second, 1), 1);
		LinearLayout last = (LinearLayout) list.getMyAdapter().getView(2, null, list);
		// The fifth item sits in the first half of the last row, and the unused second half is
		// INVISIBLE rather than GONE.
		assertEquals(View.VISIBLE, last.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, last.getChildAt(1).getVisibility());
	}

	private static int height(LinearLayout row, int index) {
		// Reads the height the row assigned to the picture container's layout params from the
		// picture's aspect ratio, not a measured size.
		return row.getChildAt(index).findViewById(R.id.indexpic_layout).getLayoutParams().height;
	}

	@Test
	public void cachedPageShowsBeforeTheNetworkAndStaysOnFailure() {
		mServer.server.stop();
		// The cache key must be the exact URL of the first page request (start=0, count=10), or
		// the list would not find the entry.
		String url = DDConstants.API_HOST + "content/list?column_id=1&start=0&count=10";
		DDCacheUtils.saveCache(DDDataBaseHelper.getDB(), new DDCacheBean(url, "{\"code\":0,\"data\":[{\"title\":\"缓存的要闻\"}]}"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DDListView list = firstList(main);
		// The cached item is on screen as soon as setup returns, before any network attempt ends.
		assertTrue(TestViews.texts(list).contains("缓存的要闻"));
		ListViewLayout layout = (ListViewLayout) list.getParent();
		// isNetWorkData is false while the shown data came from the cache.
		assertFalse(layout.isNetWorkData());
		// Waits until the failed refresh is over, its refreshing label gone, with the cached item
		// still displayed.
		await(() -> TestViews.texts(main.getWindow().getDecorView()).contains("缓存的要闻") && !TestViews.texts(list).contains("正在刷新..."));
		// A failed load over cached data shows no retry prompt.
		assertFalse(TestViews.texts(layout).contains("加载失败，点击重试"));
	}

	@Test
	public void rowStyleComesFromStyleType() {
		// The adapter is used without attaching the fragment to an activity.
		ListUI7 fragment = new ListUI7();
		DataAdapter adapter = fragment.getAdapter();
		List<DDListItemBean> items = new ArrayList<>();
		// Covers null, zero, a negative value, two handled styles and two out-of-range ones.
		for (Integer type : new Integer[] { null, 0, -1, 1, 7, 8, 9 }) {
			DDListItemBean item = new DDListItemBean();
			item.styleType = type;
			items.add(item);
		}
		adapter.appendData(items);
		List<Integer> types = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			types.add(adapter.getItemViewType(i));
			// Each view type must stay below getViewTypeCount, as ListView requires for recycling
			// rows.
			assertTrue(adapter.getItemViewType(i) < adapter.getViewTypeCount());
		}
		// Styles 1 and 7 map to themselves; null, 0, -1, 8 and 9 all fall back to type 4.
		assertEquals(List.of(4, 4, 4, 1, 7, 4, 4), types);
	}

	@Test
	public void pictureRowStyleAndHeight() {
		DDListConfig config = DDConfig.modules.get(1).listConfig;
		config.style = 2;
		ItemView3 third = new ItemView3(RuntimeEnvironment.getApplication(), DDConfig.modules.get(1), config);
		// With style 2 the brief is the root's second child.
		assertEquals(R.id.tv_brief, ((ViewGroup) third.holder.findViewById(R.id.item_root)).getChildAt(1).getId());
		config.style = 7;
		ItemView3 item = new ItemView3(RuntimeEnvironment.getApplication(), DDConfig.modules.get(1), config);
		// Style 7 is not one ItemView3 handles, so it gets the default layout with the title
		// second.
		assertEquals("an unknown style is the first", R.id.tv_title, ((ViewGroup) item.holder.findViewById(R.id.item_root)).getChildAt(1).getId());

		DDListItemBean bean = new DDListItemBean();
		bean.indexPic = new DDImage();
		bean.indexPic.width = 400;
		bean.indexPic.height = 100;
		item.setData(0, bean);
		// Expected slot width: half the screen less the right margin and both side paddings, each
		// scaled through to320.
		int width = DDScreenUtils.WIDTH / 2 - DDScreenUtils.to320(config.itemMarginRight) - DDScreenUtils.to320(config.itemPaddingLeft)
				- DDScreenUtils.to320(config.itemPaddingRight);
		// 400 by 100 is 4:1, so the height is a quarter of the width.
		assertEquals(width / 4, item.holder.findViewById(R.id.indexpic_layout).getLayoutParams().height);
		bean.indexPic.height = 0;
		// A zero height means the size is unknown, so the slot becomes square and its height
		// equals the width.
		item.setData(0, bean);
		assertEquals(width, item.holder.findViewById(R.id.indexpic_layout).getLayoutParams().height);
	}
}
