/*
 * Builds a screen with one pull-to-refresh list per column of the module, paged by a ViewPager
 * under a DDPagerTabStrip. The fragment is the DataLoadListener of every list, and each list's tag
 * is a Column that holds how many items it has loaded. A page loads only when it is first shown:
 * the first page at once, and the others when the strip reports them selected. onLoadData asks the
 * server for one page from the column's loaded count, or from zero on refresh. On refresh it first
 * shows the cached copy of that URL, unless the rows on screen already came from the network.
 */
package com.alsavo.ui.base;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.commons.bean.DDColumnBean;
import com.alsavo.commons.bean.DDListItemBean;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.view.DDCoverLayer;
import com.alsavo.ui.view.DDViewPager;
import com.alsavo.utils.DDJsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A list module page: a tab and a list per column of the module, each loading its column's items
 * from the server a page at a time, the cached first page before the network's. getAdapter makes
 * each list's adapter.
 */
public class DDBasePagerListFragment extends DDBaseModuleFragment implements DataLoadListener<ListViewLayout> {
	/**
	 * Page size sent as "count". A reply shorter than this is taken as the column's end.
	 */
	public static final int PAGE_COUNT = 10;
	protected DDListConfig listConfig;
	private final ArrayList<ListViewLayout> mListViews = new ArrayList<>();

	/**
	 * A column's list state: the column, and how many of its items are loaded.
	 */
	private static class Column {
		final DDColumnBean bean;
		/**
		 * Offset of the next page. It is reset to the cache's size when the cache is shown, and to
		 * zero when a fresh first page arrives. For example, after pages of 10 and 10 it is 20, so
		 * the next request asks for start 20.
		 */
		int loaded;

		Column(DDColumnBean bean) {
			this.bean = bean;
		}
	}

	/**
	 * Called once per column, so each list needs its own adapter. onLoadData fills whichever
	 * adapter belongs to the list it loads.
	 */
	protected DataAdapter getAdapter() {
		return null;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// module is read from the arguments in onAttach, which runs before onCreateView calls
		// this.
		listConfig = module.listConfig;
		View root = inflater.inflate(R.layout.dd_pager_list_layout, null);
		DDViewPager pager_view = (DDViewPager) root.findViewById(R.id.pager_view);
		// The chat module's pages go into the main screen's one view with id pager_view.
		pager_view.setId(View.generateViewId());
		DDPagerTabStrip columns_view = (DDPagerTabStrip) root.findViewById(R.id.columns_view);
		((DDCoverLayer) root.findViewById(R.id.coverlayer_layout)).hideAll();
		columns_view.setBackgroundColor(Color.WHITE);
		columns_view.setIndicatorStyle(1);
		columns_view.setIndicatorColor(module.getThemeColor());
		columns_view.setShouldExpand(true);
		columns_view.setTabTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_checked }, new int[] {} },
				new int[] { module.getThemeColor(), module.getThemeColor(), 0XFF888888 }));

		// The view can be recreated for the same fragment, so the lists of an earlier view are
		// dropped before new ones are made.
		mListViews.clear();
		for (DDColumnBean column : module.columns) {
			ListViewLayout listView = new ListViewLayout(mContext, null);
			listView.setListLoadCall(this);
			listView.setProgressBarColor(module.getThemeColor());
			listView.getListView().setAdapter(getAdapter());
			listView.getListView().setPadding(DDScreenUtils.getDP(R.dimen.columnbar_height), 0);
			// The Column travels with its list, so onLoadData can recover the column and its count
			// from the list alone.
			listView.setTag(new Column(column));
			mListViews.add(listView);
		}
		pager_view.setAdapter(new PagerAdapter() {

			@Override
			public CharSequence getPageTitle(int position) {
				return module.columns.get(position).name;
			}

			@Override
			public int getCount() {
				return mListViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The lists live in mListViews across destroyItem and instantiateItem. A list is
				// added again only when it has no parent, since adding a view that is already
				// attached would throw.
				View view = mListViews.get(position);
				if (view.getParent() == null) {
					container.addView(view);
				}
				return view;
			}
		});
		// The strip sets itself as the pager's listener in setViewPager and forwards page events
		// to this listener.
		columns_view.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mListViews.get(position).firstLoad();
			}
		});
		columns_view.setViewPager(pager_view);
		// setViewPager only checks the current tab and fires no selection, so page 0 is loaded
		// here. This needs at least one column.
		mListViews.get(0).firstLoad();
		return root;
	}

	@Override
	public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {
		// Every list here was made in getContentView with a Column tag and a DataAdapter.
		final Column column = (Column) listView.getTag();
		final DataAdapter adapter = (DataAdapter) listView.getListView().getMyAdapter();
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("content/list");
		builder.add("column_id", column.bean.id);
		// A refresh always asks for the first page, so the first page's URL is also the cache key.
		builder.add("start", isRefresh ? 0 : column.loaded);
		builder.add("count", PAGE_COUNT);
		final String url = builder.toString();
		// isNetWorkData is false until network rows are shown. So the cache is read on a list's
		// first load, and also after a run that showed only the cache.
		if (isRefresh && !listView.isNetWorkData()) {
			DDCacheBean cache = DDCacheUtils.readCache(db, url);
			if (cache != null) {
				ArrayList<DDListItemBean> items = DDJsonUtils.getGson().fromJson(DDJsonUtils.parseJsonBykey(cache.getData(), "data"),
						new TypeToken<ArrayList<DDListItemBean>>() {
						}.getType());
				adapter.clearData();
				adapter.appendData(items);
				// Paging continues from the cached rows until a network answer replaces them.
				column.loaded = items.size();
				listView.updateRefreshTime(cache.getSavetime());
				// Passing false leaves the header refreshing, because the network request below is
				// still running.
				listView.showData(false);
			}
		}
		DDHttp.GET(url, new ArrayRCB<DDListItemBean>() {

			@Override
			public void onSuccess(ArrayList<DDListItemBean> items) {
				// The reply can arrive after the activity is gone. Its views are then left alone.
				if (activityIsNULL()) {
					return;
				}
				if (isRefresh) {
					// Only first pages are cached. The key is the request URL, and saveCache
					// stamps it with the current time.
					DDCacheUtils.saveCache(db, new DDCacheBean(url, getData()));
					listView.updateRefreshTime(String.valueOf(System.currentTimeMillis()));
					adapter.clearData();
					// The network page replaces any cached rows rather than adding to them.
					column.loaded = 0;
				}
				adapter.appendData(items);
				column.loaded += items.size();
				listView.showData(true);
				// A short page is the last one.
				listView.getListView().setPullLoadEnable(items.size() >= PAGE_COUNT);
			}

			@Override
			protected void onFail(int code, String msg) {
				if (activityIsNULL()) {
					return;
				}
				// If cached or earlier rows are shown, showFailure keeps them and only the toast
				// tells of the error.
				listView.showFailure();
				DDToast.showToast(mContext, msg);
			}
		});
	}
}
