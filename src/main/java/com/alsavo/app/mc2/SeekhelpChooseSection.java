/*
 * Activity that lists the sections for the app's sortId, lets the user mark one, and returns its
 * id and name as the activity result when the complete menu item is tapped. The list is read from
 * a local cache keyed by CACHE_SECTION_LIST plus sortId. Only when that cache holds no entries is
 * it fetched from the API and then cached. chooseChange keeps the isChoose flag on the matching
 * entries and mirrors the choice into sectionId and sectionName. The first section is preselected
 * after the first successful load.
 */
package com.alsavo.app.mc2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.bean.SeekhelpSectionBean;
import com.alsavo.app.mc2.widget.SeekhelpSectionItem;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.utils.DDJsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SeekhelpChooseSection extends DDBaseActivity {

	/**
	 * Menu id passed to addCustomerMenu and matched again in onMenuClick.
	 */
	private static final int MENU_COMPLETE = 1000;
	private ArrayList<SeekhelpSectionBean> sectionList;
	private String sectionId;
	private String sectionName;
	private ListView listView;
	private TextView btnComplete;
	private DataAdapter sectionAdapter;
	/**
	 * Guards the preselection of the first section so it runs only once per activity.
	 */
	private boolean isSectionListLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		listView = new ListView(mContext);
		// 初始化 选择版块列表adapter
		sectionAdapter = new DataAdapter(new ViewHolderDelegate() {

			@Override
			public ViewHolder getItemView() {
				return new SeekhelpSectionItem(mContext);
			}
		});
		listView.setAdapter(sectionAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 清空 其他选中项
				sectionId = sectionList.get(position).id;
				sectionName = sectionList.get(position).name;
				chooseChange(sectionId);

				// Redraws the rows after the isChoose flags have changed.
				sectionAdapter.notifyDataSetChanged();
			}
		});
		setContentView(listView);

		loadSectionList();
	}

	/**
	 * Marks each entry whose id equals id as chosen and clears all others; TextUtils.equals counts
	 * two nulls as equal. If nothing matches, every flag is cleared while sectionId and
	 * sectionName keep their earlier values.
	 */
	private void chooseChange(String id) {
		for (int i = 0; i < sectionList.size(); i++) {
			SeekhelpSectionBean section = sectionList.get(i);
			if (TextUtils.equals(section.id, id)) {
				sectionList.get(i).isChoose = true;
				sectionId = section.id;
				sectionName = section.name;
			} else {
				sectionList.get(i).isChoose = false;
			}

		}
	}

	private void loadSectionList() {
		// Both the request path and the cache key depend on the app's sortId.
		String sortId = DDConfig.appConfig.appInfo.sortId;

		DDCacheBean cacheBean = DDCacheUtils.readCache(db, SeekhelpUtil.CACHE_SECTION_LIST + sortId);
		if (cacheBean != null) {
			Type listType = new TypeToken<ArrayList<SeekhelpSectionBean>>() {
			}.getType();
			sectionList = DDJsonUtils.getGson().fromJson(cacheBean.getData(), listType);
			// A cached list that parses to null or to no entries falls through to the network
			// request.
			if (sectionList != null && sectionList.size() > 0) {
				sectionAdapter.appendData(sectionList);
				if (!isSectionListLoad) {
					chooseChange(sectionList.get(0).id);
					isSectionListLoad = true;
				}
				// When usable cached data exists, no network request is sent.
				return;
			}
		}

		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/section/list/");
		builder.add(sortId);
		DDHttp.GET(builder.toString(), new ArrayRCB<SeekhelpSectionBean>() {

			@Override
			public void onSuccess(ArrayList<SeekhelpSectionBean> ts) {
				if (!activityIsNULL()) {
					if (ts != null && ts.size() > 0) {
						sectionList = ts;
						String sortId = DDConfig.appConfig.appInfo.sortId;
						String cacheKey = SeekhelpUtil.CACHE_SECTION_LIST + sortId;
						// Saves the callback's resultData under the same key readCache uses above,
						// so later opens can skip the request.
						DDCacheBean cache = new DDCacheBean(cacheKey, resultData);
						DDCacheUtils.saveCache(db, cache);
						sectionAdapter.appendData(sectionList);
						if (!isSectionListLoad) {
							chooseChange(sectionList.get(0).id);
							isSectionListLoad = true;
						}
					}
				}
			}

			@Override
			public void onError(NetCode netCode) {
				if (!activityIsNULL()) {
					// Network errors reach the user through the same toast as server failures,
					// using the code's text.
					onFail(0, netCode.codeStr);
				}
			}

			@Override
			protected void onFail(int code, String msg) {
				if (!activityIsNULL()) {
					DDToast.showToast(mContext, msg);
				}
			}
		});
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("选择版块");
		btnComplete = new TextView(mContext);
		btnComplete.setText("完成");
		btnComplete.setTextColor(Color.WHITE);
		btnComplete.setPadding(0, DDScreenUtils.toDip(10), DDScreenUtils.toDip(10), DDScreenUtils.toDip(10));
		actionBar.addCustomerMenu(MENU_COMPLETE, btnComplete);

		actionBar.setBackgroundColor(DDConfig.menu.mainColor.getColor());
		actionBar.setActionView(getActionView(R.drawable.seekhelp2_navbar_back_selector));
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		if (mid == MENU_COMPLETE) {
			Intent choose = getIntent();
			// If no section was ever chosen, both extras are null.
			choose.putExtra(SeekhelpUtil.SECTION_ID, sectionId);
			choose.putExtra(SeekhelpUtil.SECTION_NAME, sectionName);
			setResult(Activity.RESULT_OK, choose);
			finish();
		}
	}
}
