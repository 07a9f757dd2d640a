/*
 * Shows the user's saved favourites in two swipeable tabs, one for articles and one for picture
 * sets, read from the local database. onCreate styles the tab strip and calls loadData, which
 * builds one ListViewLayout per column, tags it with its column bean and wires it to a pager
 * adapter. Each list reports back through onLoadData, which uses that tag to choose the row type
 * and the content types to query, then fills the list in one pass with paging turned off.
 * Selecting a page starts that page's first load, and the first page is loaded directly at the end
 * of setup.
 */
package com.alsavo.app.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.app.im.R;
import com.alsavo.commons.bean.DDColumnBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.dbbean.DDFavouriteBean;
import com.alsavo.ui.context.DDFavouriteUtils;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.DDCoverLayer;
import com.alsavo.ui.view.DDViewPager;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity implements DataLoadListener<ListViewLayout> {
	@InjectByName private DDViewPager pager_view;
	@InjectByName private DDPagerTabStrip columns_view;
	@InjectByName private DDCoverLayer coverlayer_layout;
	/**
	 * Holds one list layout per column, in column order, so a pager index is also an index into
	 * this list.
	 */
	protected ArrayList<ListViewLayout> itemViews;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_pager_list_layout);
		Injection.init(this);
		coverlayer_layout.setProgressBarColor(DDConfig.menu.getThemeColor());
		coverlayer_layout.hideAll();
		columns_view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// The index matches the itemViews order, so selecting a tab asks exactly that
				// tab's list to start its first load.
				itemViews.get(index).firstLoad();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		columns_view.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams lpColumns = (FrameLayout.LayoutParams) columns_view.getLayoutParams();
		lpColumns.height = DDScreenUtils.getDP(com.alsavo.ui.R.dimen.columnbar_height);
		columns_view.setLayoutParams(lpColumns);
		columns_view.setIndicatorStyle(1);
		columns_view.setIndicatorColor(DDConfig.menu.getThemeColor());
		// 默认是居中，需要铺满
		columns_view.setShouldExpand(true);
		columns_view.setTabTextColor(getTabTextColor());
		loadData();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("收藏");
	}

	public ColorStateList getTabTextColor() {
		ColorStateList result = null;
		try {
			// ColorStateList uses the first state set that matches, so the empty set, which
			// matches any state, must come last as the gray fallback; pressed and checked tabs
			// take the theme color.
			int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_checked }, new int[] {} };
			int[] colors = new int[] { DDConfig.menu.getThemeColor(), DDConfig.menu.getThemeColor(), 0XFF888888 };
			result = new ColorStateList(states, colors);
		} catch (Exception e) {
			return null;
		}
		return result;
	}

	private void loadData() {
		itemViews = new ArrayList<ListViewLayout>();
		final DDColumnBean bean1 = new DDColumnBean("1", "文章");
		final DDColumnBean bean2 = new DDColumnBean("2", "图集");
		final List<DDColumnBean> columns = new ArrayList<>();
		columns.add(bean1);
		columns.add(bean2);
		int paddingTop = 0;
		// columnbar height
		paddingTop += DDScreenUtils.to320(35);
		// margin
		int paddingBottom = DDScreenUtils.to320(20);
		for (int i = 0, size = columns.size(); i < size; i++) {
			// The loop variable is copied to a final local so the anonymous delegate can capture
			// it; index 0 builds article rows and any other index builds picture-set rows.
			final int index = i;
			ListViewLayout listViewLayout = new ListViewLayout(mContext, null);
			listViewLayout.setListLoadCall(this);
			listViewLayout.getListView().setPullLoadEnable(false);
			listViewLayout.getListView().setAdapter(new DataAdapter(new ViewHolderDelegate() {

				@Override
				public ViewHolder getItemView() {

					return index == 0 ? new FavorItem1(mContext) : new FavorItem2(mContext);
				}
			}));
			// 不实现分页
			listViewLayout.getListView().setPullLoadEnable(false);
			listViewLayout.getListView().setPadding(paddingTop, paddingBottom);

			// The tag carries the column bean that onLoadData reads back to decide what to query.
			listViewLayout.setTag(columns.get(i));
			listViewLayout.setProgressBarColor(DDConfig.menu.getThemeColor());
			itemViews.add(listViewLayout);
		}

		pager_view.setAdapter(new PagerAdapter() {

			@Override
			public CharSequence getPageTitle(int position) {
				return columns.get(position).name;
			}

			@Override
			public int getCount() {
				return columns.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			/**
			 * 删除页卡
			 */
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			/**
			 * 添加页卡
			 */
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = itemViews.get(position);
				// A list that already has a parent is not added again, because adding a view that
				// already has a parent throws; the same view object is returned so
				// isViewFromObject can match it by identity.
				if (view.getParent() == null) {
					((ViewPager) container).addView(view, 0);
				}
				return view;
			}
		});
		columns_view.setViewPager(pager_view);

		// Starts the first tab's load once all lists and the pager are in place.
		itemViews.get(0).firstLoad();

	}

	@Override
	protected void left2Right() {
	}

	@Override
	public void onLoadData(ListViewLayout listView, boolean isRefresh) {
		final DDColumnBean bean = (DDColumnBean) listView.getTag();
		DataAdapter adapter = new DataAdapter(new ViewHolderDelegate() {

			@Override
			public ViewHolder getItemView() {
				return TextUtils.equals("1", bean.id) ? new FavorItem1(mContext) : new FavorItem2(mContext);
			}
		});
		listView.getListView().setAdapter(adapter);
		// Column "1" queries the news, livmedia and vote types and uses article rows; any other
		// column queries tuji with picture-set rows, the same split that the delegate in loadData
		// makes.
		List<DDFavouriteBean> items = DDFavouriteUtils.getFavorListByContentType(db, TextUtils.equals("1", bean.id) ? new String[] {
				"news", "livmedia", "vote" }
				: new String[] { "tuji" });
		adapter.appendData(items);
		listView.showData(true);
	}

}
