/*
 * Hosts one SeekhelpSectionFragment in dd_main_layout with the shared action bar hidden. The
 * section comes from the intent. Without one, it comes from the section list request for the app's
 * sortId, and the list's first entry is shown once the response arrives. switchSection replaces
 * the fragment, and mFragment tracks the current one so onKeyDown can offer it the back key first.
 */
package com.alsavo.app.mc2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.bean.SeekhelpSectionBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.DDCacheUtils;

import java.util.ArrayList;

/**
 * The community's section page: the section handed in as SECTION_DATA, or else the first of the
 * app's sections. The page has its own bar; the back key goes to it first.
 */
public class SeekhelpSectionActivity extends BaseActivity {
	/**
	 * Null until a section is shown; while the list is still loading, back falls through to the
	 * default handling.
	 */
	private SeekhelpSectionFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DDUIApplication.getView(R.layout.dd_main_layout), false);
		actionBar.setVisibility(View.GONE);
		SeekhelpSectionBean section = (SeekhelpSectionBean) getIntent().getSerializableExtra(SeekhelpUtil.SECTION_DATA);
		if (section != null) {
			switchSection(section);
		} else {
			loadSections();
		}
	}

	/**
	 * Loads the app's sections as SeekhelpChooseSection does, keeping them for the section list,
	 * and shows the first.
	 */
	private void loadSections() {
		// Final so the callback can build the cache key from it.
		final String sortId = DDConfig.appConfig.appInfo.sortId;
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/section/list/");
		builder.add(sortId);
		DDHttp.GET(builder.toString(), new ArrayRCB<SeekhelpSectionBean>() {

			@Override
			public void onSuccess(ArrayList<SeekhelpSectionBean> sections) {
				// An empty list shows nothing and caches nothing.
				if (activityIsNULL() || sections.isEmpty()) {
					return;
				}
				// Stores the callback's resultData under CACHE_SECTION_LIST plus the sortId, so
				// the section list can read it without a new request.
				DDCacheUtils.saveCache(db, new DDCacheBean(SeekhelpUtil.CACHE_SECTION_LIST + sortId, resultData));
				switchSection(sections.get(0));
			}

			@Override
			protected void onFail(int code, String msg) {
				if (!activityIsNULL()) {
					DDToast.showToast(mContext, msg);
				}
			}
		});
	}

	/**
	 * Each call makes a new fragment; replace removes whichever fragment was in root_view before.
	 */
	public void switchSection(SeekhelpSectionBean section) {
		Bundle args = new Bundle();
		args.putSerializable(SeekhelpUtil.SECTION_DATA, section);
		mFragment = new SeekhelpSectionFragment();
		mFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.root_view, mFragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when the fragment reports it handled the key; otherwise the
		// activity's own handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mFragment != null && mFragment.onKeyBack(event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
