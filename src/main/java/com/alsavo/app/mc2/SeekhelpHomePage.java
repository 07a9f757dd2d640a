/*
 * Activity that shows a paged list of one user's entries (posts, comments or likes) described by
 * the PageListDetailBean passed in the intent. onCreate titles the page from dataType, builds a
 * ListViewLayout with a HomePageAdapter, registers itself as the load listener and starts the
 * first load. onLoadData builds the POST parameters and, on a refresh, first shows any cached
 * page. It then replaces or appends rows from the reply, allowing further loading only after a
 * full page of 15 rows.
 */
package com.alsavo.app.mc2;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestCallBack;
import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;

import java.util.ArrayList;

public class SeekhelpHomePage extends DDBaseActivity implements DataLoadListener<ListViewLayout> {

	/**
	 * Intent payload whose memberId, timeLine and dataType shape every request. onCreate reads it
	 * before the title or the list uses it.
	 */
	private PageListDetailBean mDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDetail = (PageListDetailBean) getIntent().getSerializableExtra(SeekhelpUtil.HOMEPAGE_DATA);

		// Posts with or without pictures, and unknown values, are titled as posts.
		switch (mDetail.dataType) {
		case SeekhelpUtil.TYPE_SEEKHELP:
		case SeekhelpUtil.TYPE_IMAGE:
			actionBar.setTitle("我的发帖");
			break;
		case SeekhelpUtil.TYPE_COMMENT:
			actionBar.setTitle("我的评论");
			break;
		case SeekhelpUtil.TYPE_JOINT:
			actionBar.setTitle("我赞过的");
			break;
		default:
			actionBar.setTitle("我的发帖");
			break;
		}

		ListViewLayout listView = new ListViewLayout(mContext, null);
		listView.setListLoadCall(this);
		listView.setProgressBarColor(DDConfig.menu.mainColor.getColor());
		// Load-more stays off until a reply returns at least 15 rows.
		listView.getListView().setPullLoadEnable(false);
		// No delegate is given, because HomePageAdapter builds its own row widgets from each
		// bean's showType.
		HomePageAdapter listAdapter = new HomePageAdapter(mContext, null);
		listView.getListView().setAdapter(listAdapter);
		listView.getListView().setPadding(0, DDScreenUtils.toDip(10));

		listView.firstLoad();
		setContentView(listView);
	}

	@Override
	protected void initActionBar() {
		actionBar.setBackgroundColor(DDConfig.menu.mainColor.getColor());
		actionBar.setActionView(getActionView(R.drawable.seekhelp2_navbar_back_selector));
	}

	@Override
	public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {
		final DataAdapter adapter = (DataAdapter) listView.getListView().getMyAdapter();
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/timeline/more");
		RequestParams params = new RequestParams();
		// A memberId that is neither empty nor "0" requests that member's list. Otherwise the
		// stored user token is sent instead.
		if (!TextUtils.isEmpty(mDetail.memberId) && !mDetail.memberId.equals("0")) {
			params.add("memberId", mDetail.memberId);
		} else {
			params.add("accessToken", DDUserSharePreference.getSp().getToken());
		}

		// Without a timeLine, no time parameter is sent.
		if (mDetail.timeLine != null) {
			StringBuilder time = new StringBuilder(mDetail.timeLine.year);
			time.append("-");
			time.append(mDetail.timeLine.month);
			time.append("-");
			time.append(mDetail.timeLine.day);
			params.add("time", time.toString());
		}

		switch (mDetail.dataType) {
		case SeekhelpUtil.TYPE_SEEKHELP:
		case SeekhelpUtil.TYPE_IMAGE:
			params.add("type", "seekhelp");
			break;
		case SeekhelpUtil.TYPE_COMMENT:
			params.add("type", "comment");
			break;
		case SeekhelpUtil.TYPE_JOINT:
			params.add("type", "joint");
			break;

		// Any other data type sends no type parameter.
		default:
			break;
		}
		// Load-more asks for the rows after those already shown.
		params.add("start", isRefresh ? "0" : String.valueOf(adapter.getCount()));
		final String url = builder.toString();
		// The cache is kept per member, type and date, as the parameters tell them apart.
		final String cacheKey = url + "?" + params;
		if (isRefresh) {
			listView.getListView().showRefreshProgress();
		}
		// Cached rows are shown only on a refresh while isNetWorkData is true. The request below
		// still runs, and its reply replaces these rows.
		if (isRefresh && listView.isNetWorkData()) {
			DDCacheBean cache = DDCacheUtils.readCache(db, cacheKey);
			if (cache != null) {
				// 缓存数据 解析
				ArrayList<PageListDetailBean> tempList = SeekhelpUtil.parsePageList(cache.getData(), mDetail.timeLine,
						mDetail.dataType);
				adapter.clearData();
				adapter.appendData(tempList);
				// Shows when the cache was saved, so the rows' age is visible until the fresh
				// reply arrives.
				listView.getListView().setRefreshTime(cache.getSavetime());
				listView.showData(false);
			}
		}
		DDHttp.POST(url, params, new RequestCallBack<ResultBean>() {
			@Override
			public void onResponse(String data) {
				if (!activityIsNULL()) {
					try {
						// Reads the reply's code. A body that cannot be parsed is routed to
						// onError with NetCode.DATA_ERROR, which shows the failure view.
						ResultBean bean = new ResultBean(data);
						if (bean.code == NetCode.RESULT_OK.code) {
							onSuccess(bean.code, bean.msg, data);
						} else {
							onFail(bean.code, bean.msg);
						}
					} catch (Exception e) {
						onError(NetCode.DATA_ERROR);
					}
				}
			}

			@Override
			public void onError(NetCode netCode) {
				if (!activityIsNULL()) {
					listView.showFailure();
				}
			}

			@Override
			protected void onSuccess(int code, String msg, String data) {
				if (!activityIsNULL()) {
					ArrayList<PageListDetailBean> tempList = SeekhelpUtil.parsePageList(data, mDetail.timeLine,
							mDetail.dataType);
					// A null parse leaves the current rows in place but still ends the load.
					if (tempList != null) {
						if (isRefresh) {
							adapter.clearData();
							adapter.appendData(tempList);
							listView.updateRefreshTime(String.valueOf(System.currentTimeMillis()));
							// Only a refreshed first page is cached; pages appended by load-more
							// are not.
							DDCacheUtils.saveCache(db, new DDCacheBean(cacheKey, data));
						} else {
							adapter.appendData(tempList);
						}
					}
					listView.showData(true);
					// For example, a reply of 15 rows enables load-more, while 14 rows or a null
					// list disables it, so a short page marks the end.
					listView.getListView().setPullLoadEnable(tempList == null || tempList.size() < 15 ? false : true);
				}
			}

			@Override
			protected void onFail(int code, String msg) {
				if (!activityIsNULL()) {
					// A non-OK server code shows its message and switches the layout to its empty
					// state.
					DDToast.showToast(mContext, msg);
					listView.showEmpty();
				}
			}
		});
	}
}
