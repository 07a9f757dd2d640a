/*
 * Shows a paged list of help-request messages tied either to the signed-in user or to another
 * member, chosen by the member id passed in the intent. onCreate builds a ListViewLayout whose
 * adapter makes PageItemRelateMe rows, registers this activity as its load callback and starts the
 * first load. Each call to onLoadData builds the URL with start and count, pre-fills a refresh
 * from the stored cache, then posts the request and either replaces or appends rows with the
 * result. memberId is set once in onCreate and drives both the title and the request parameters.
 */
package com.alsavo.app.mc2;

import android.os.Bundle;
import android.text.TextUtils;

import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.bean.PageRelateMeBean;
import com.alsavo.app.mc2.widget.PageItemRelateMe;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.utils.DDJsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 「和我相关」
 */
public class SeekhelpRelateMe extends DDBaseActivity implements DataLoadListener<ListViewLayout> {
	private ListViewLayout listView;
	private String memberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		memberId = getIntent().getStringExtra(SeekhelpUtil.MEMBER_ID);
		// An empty id or "0" means the user's own messages; onLoadData repeats this same test to
		// pick the request parameter.
		if (TextUtils.isEmpty(memberId) || memberId.equals("0")) {
			actionBar.setTitle("我的消息");
		} else {
			actionBar.setTitle("Ta的消息");
		}
		DataAdapter listAdapter = new DataAdapter(new ViewHolderDelegate() {
			@Override
			public ViewHolder getItemView() {
				return new PageItemRelateMe(mContext);
			}
		});
		// The adapter must be set on the list before firstLoad, because onLoadData casts
		// getMyAdapter() to DataAdapter and reads its count.
		listView = new ListViewLayout(mContext, null);
		listView.setListLoadCall(this);
		listView.setProgressBarColor(DDConfig.menu.mainColor.getColor());
		listView.getListView().setPadding(0, DDScreenUtils.toDip(10));
		listView.getListView().setAdapter(listAdapter);
		listView.firstLoad();
		setContentView(listView);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setBackgroundColor(DDConfig.menu.mainColor.getColor());
		actionBar.setActionView(getActionView(R.drawable.seekhelp2_navbar_back_selector));
	}

	@Override
	public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {
		final DataAdapter listAdapter = (DataAdapter) listView.getListView().getMyAdapter();
		final DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		{
			builder.add("seekhelp/relateme");
		}
		RequestParams params = new RequestParams();
		// Another member's messages are asked for by memberId, the user's own by the token.
		if (TextUtils.isEmpty(memberId) || memberId.equals("0")) {
			params.add("accessToken", DDUserSharePreference.getSp().getToken());
		} else {
			params.add("memberId", memberId);
		}
		// A refresh asks from 0; loading more asks from the number of rows already shown, so with
		// 30 rows on screen the next request sends start=30.
		builder.add("start", isRefresh ? "0" : listAdapter.getCount());
		builder.add("count", SeekhelpUtil.PAGE_COUNT);
		final String url = builder.toString();
		// The cache is kept per member, as the parameters tell them apart.
		final String cacheKey = url + "?" + params;
		if (isRefresh) {
			listView.getListView().showRefreshProgress();
		}
		// 刷新时先显示缓存数据
		if (isRefresh && !listView.isNetWorkData()) {
			// The cache key is the full URL, including start=0 and count, and the parameters, so
			// cached data is only found for the first page fetched with the same page size.
			DDCacheBean cache = DDCacheUtils.readCache(db, cacheKey);
			if (cache != null) {
				Type listType = new TypeToken<ArrayList<PageRelateMeBean>>() {
				}.getType();
				ArrayList<PageRelateMeBean> tempList = DDJsonUtils.getGson().fromJson(cache.getData(), listType);
				if (tempList != null && tempList.size() > 0) {
					listAdapter.clearData();
					listAdapter.appendData(tempList);
					listView.updateRefreshTime(cache.getSavetime());
					listView.showData(false);
				}
			}
		}
		DDHttp.POST(url, params, new ArrayRCB<PageRelateMeBean>() {
			@Override
			public void onSuccess(ArrayList<PageRelateMeBean> ts) {
				// Callbacks can arrive after the activity is gone, so all UI work is skipped then.
				if (activityIsNULL()) return;
				if (ts != null) {
					
					// An empty page from loading more only shows a toast and keeps the rows, while
					// an empty refresh still clears the list.
					if (!isRefresh && ts.size() == 0) {
						DDToast.showToast(mContext, "没有更多数据");
					} else {
						if (isRefresh) {
							listView.updateRefreshTime(String.valueOf(System.currentTimeMillis()));
							// Only refresh results are cached, storing the raw response under the
							// same key that the pre-fill reads from, so the cache always holds the
							// first page.
							DDCacheUtils.saveCache(db, new DDCacheBean(cacheKey, resultData));
							listAdapter.clearData();
						}
						listAdapter.appendData(ts);
					}
					listView.showData(true);
					// A page shorter than PAGE_COUNT is taken as the end of the data, so
					// pull-to-load is switched off; a full page keeps it on.
					listView.getListView().setPullLoadEnable(ts.size() < SeekhelpUtil.PAGE_COUNT ? false : true);
				}
			}

			@Override
			public void onError(NetCode netCode) {
				if (activityIsNULL()) return;
				// A network error shows the failure view, whereas a server-reported failure in
				// onFail shows its message and the empty view.
				listView.showFailure();
			}

			@Override
			protected void onFail(int code, String msg) {
				if (activityIsNULL()) return;
				DDToast.showToast(mContext, msg);
				listView.showEmpty();
			}
		});
	}
}
