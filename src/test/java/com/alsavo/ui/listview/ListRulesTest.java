/*
 * Tests the shared list pieces. These are the URL-keyed cache in the app database, relative
 * refresh-time labels, DataAdapter row creation and reuse, and ListViewLayout's pull-to-refresh
 * and load-more calls. The layout test drives real touch events and layout passes, idling the main
 * looper so posted work runs before each assertion.
 */
package com.alsavo.ui.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.ui.context.DDDataBaseHelper;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.utils.DDUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

	@Test
	public void cacheRoundTripAndMissingKey() {
		// An unknown key reads back as null, not as an empty entry.
		assertNull(DDCacheUtils.readCache(DDDataBaseHelper.getDB(), "http://a/list"));
		DDCacheUtils.saveCache(DDDataBaseHelper.getDB(), new DDCacheBean("http://a/list", "old"));
		// A second save under the same URL replaces the first, so the read returns "new".
		DDCacheUtils.saveCache(DDDataBaseHelper.getDB(), new DDCacheBean("http://a/list", "new"));
		DDCacheBean cache = DDCacheUtils.readCache(DDDataBaseHelper.getDB(), "http://a/list");
		assertEquals("new", cache.getData());
		assertEquals("刚刚", DDUtil.getRefrshTime(cache.getSavetime()));
	}

	@Test
	public void refreshTimeRanges() {
		long now = System.currentTimeMillis();
		// 30 s gives 刚刚; 59 min 1 s gives 59分钟前; 23 h 59 min gives 23小时前; 29 days and 1 s gives
		// 29天前. Older times give a yyyy-MM-dd date, and null gives an empty string.
		assertEquals("刚刚", DDUtil.getRefrshTime(String.valueOf(now - 30000)));
		assertEquals("59分钟前", DDUtil.getRefrshTime(String.valueOf(now - 59 * 60000L - 1000)));
		assertEquals("23小时前", DDUtil.getRefrshTime(String.valueOf(now - 24 * 3600000L + 60000)));
		assertEquals("29天前", DDUtil.getRefrshTime(String.valueOf(now - 29 * 86400000L - 1000)));
		assertEquals("2020-01-02", DDUtil.getRefrshTime(String.valueOf(new java.util.GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis())));
		assertEquals("", DDUtil.getRefrshTime(null));
	}

	@Test
	public void adapterBuildsRowsFromTheDelegateAndRecyclesThem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<ViewHolder> made = new ArrayList<>();
		DataAdapter adapter = new DataAdapter(new ViewHolderDelegate() {

			@Override
			public ViewHolder getItemView() {
				ViewHolder holder = new ViewHolder(activity) {

					@Override
					public void setData(int position, Object data) {
						((TextView) holder).setText(position + ":" + data);
					}
				};
				// The holder's view is set after construction; setData casts that view to a
				// TextView.
				holder.holder = new TextView(activity);
				made.add(holder);
				return holder;
			}
		});
		adapter.appendData(List.of("a", "b"));
		adapter.appendData(List.of("c"));
		assertEquals(3, adapter.getCount());
		// A null convertView makes the delegate build a holder, which then binds position 2.
		TextView row = (TextView) adapter.getView(2, null, null);
		assertEquals("2:c", row.getText().toString());
		// Passing the row back reuses its holder and rebinds it to position 0, so only one holder
		// is ever made.
		assertSame(row, adapter.getView(0, row, null));
		assertEquals("0:a", row.getText().toString());
		assertEquals(1, made.size());
		adapter.clearData();
		assertTrue(adapter.isEmpty());
	}

	@Test
	public void pullRefreshesAndTheEndLoadsMoreOnlyWhileEnabled() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListViewLayout layout = new ListViewLayout(activity, null);
		final List<Boolean> loads = new ArrayList<>();
		layout.setListLoadCall(new DataLoadListener<ListViewLayout>() {

			@Override
			public void onLoadData(ListViewLayout listView, boolean isRefresh) {
				loads.add(isRefresh);
			}
		});
		DataAdapter adapter = new DataAdapter(() -> {
			ViewHolder holder = new ViewHolder(activity);
			holder.holder = new TextView(activity);
			return holder;
		});
		layout.getListView().setAdapter(adapter);
		activity.setContentView(layout);
		// The second firstLoad makes no call, so only one refresh request is recorded.
		layout.firstLoad();
		layout.firstLoad();
		assertEquals(List.of(true), loads);

		adapter.appendData(Collections.nCopies(3, "row"));
		// showData(true) is called after the rows are appended, as a finished refresh would do.
		layout.showData(true);
		shadowOf(Looper.getMainLooper()).idle();
		// Laying out with the list's end visible does not load more while load more is disabled.
		assertEquals("load more is off by default", List.of(true), loads);

		long t = SystemClock.uptimeMillis();
		DDListView list = layout.getListView();
		// A 290 px downward drag from the top pulls to refresh, which calls onLoadData with true.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 300, 0));
		assertEquals(List.of(true, true), loads);
		// The refresh is closed before load more is switched on.
		layout.showData(true);

		// With load more enabled, the next layout shows the list's end and requests the next page
		// with false; after it is disabled, another layout adds no call.
		list.setPullLoadEnable(true);
		list.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the end is shown: the next page", List.of(true, true, false), loads);
		list.setPullLoadEnable(false);
		list.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, loads.size());
	}
}
