/*
 * Shows a member's help-request timeline as a pull-to-refresh list with a profile header, an
 * action bar that fades in while scrolling, and a bottom menu dialog. onCreate works out which
 * member is shown (the intent's member id, or the logged-in user), builds the list, header and
 * dialog, then calls firstLoad, which drives onLoadData. onLoadData paints cached rows on a
 * refresh, then posts to the timeline endpoint and replaces or appends rows, updating the
 * related-to-me badge in the header. Comparing memberId with the logged-in user's id picks the
 * header source, the request parameters and the menu labels.
 */
package com.alsavo.app.mc2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestCallBack;
import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.http.data.ResultBean;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.view.RoundImageView;

import java.util.ArrayList;

/**
 * Registered as the list's DataLoadListener, so each refresh and load-more of homePageList calls
 * back into onLoadData.
 */
public class SeekhelpPageActivity extends DDBaseActivity implements DataLoadListener<ListViewLayout> {

    private ListViewLayout homePageList;
    private RoundImageView mypage_header_image;
    private RelativeLayout mypage_mine_layout;
    private TextView mypage_header_count;
    private TextView mypage_header_name;
    private TextView mypage_header_brife;
    private View headerView;
    private Dialog menuDialog;
    private Button mypage_menu_relate;
    private View mypage_relate_divider;
    private Button mypage_menu_seekhelp;
    private Button mypage_menu_comment;
    private Button mypage_menu_joint;
    private Button mypage_menu_cancel;

    /**
     * Last page parsed, from cache or network; it is reassigned on each load, while the full set
     * of rows lives in the adapter.
     */
    private ArrayList<PageListDetailBean> pageList;

    /**
     * Member whose timeline is shown; after onCreate it is the intent's id or, failing that, the
     * logged-in user's id.
     */
    private String memberId;

    /**
     * Logged-in user read from shared preferences; compared with memberId to tell the user's own
     * page from another member's.
     */
    private DDUserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memberId = getIntent().getStringExtra(SeekhelpUtil.MEMBER_ID);
        userBean = DDUserSharePreference.getSp().getUser();
        // A missing or empty extra means the user's own page is shown.
        if (TextUtils.isEmpty(memberId)) {
            memberId = userBean.memberId;
        }

        HomePageAdapter pageAdapter = new HomePageAdapter(mContext, null);
        homePageList = new ListViewLayout(mContext, null);
        homePageList.setListLoadCall(this);
        homePageList.setProgressBarColor(DDConfig.menu.mainColor.getColor());
        // Load-more stays off until a network page comes back full; onSuccess switches it on then.
        homePageList.getListView().setPullLoadEnable(false);
        homePageList.getListView().setAdapter(pageAdapter);
        homePageList.getListView().setPadding(0, DDScreenUtils.toDip(10));
        // Scroll distance, 250 dip converted by toDip, over which the action bar goes from
        // transparent to opaque.
        final int headerTop = DDScreenUtils.toDip(250);
        homePageList.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                int top = homePageList.getListView().getScroll();
                // Alpha grows linearly with the list's scroll offset: with headerTop 500 and top
                // 250, alpha is 250*255/500 = 127. Past headerTop it is pinned at 255, and a
                // negative offset leaves alpha unchanged.
                if (top >= 0 && top <= headerTop) {
                    actionBar.getBackground().setAlpha(top * 255 / headerTop);
                } else if (top > headerTop){
                    actionBar.getBackground().setAlpha(255);
                }
            }
        });

        headerView = DDUIApplication.getView(R.layout.seekhelp2_page_item_header);
        homePageList.setHeaderView(headerView);
        // initHeaderView must run before initMenuDlg: setMenuListener puts a click listener on
        // mypage_mine_layout, which only initHeaderView looks up, so swapping the two calls would
        // hit a null field.
        initHeaderView();
        initMenuDlg();
        setContentView(homePageList, false);
        // Starts the first refresh, which reaches onLoadData with isRefresh true.
        homePageList.firstLoad();
    }


    @Override
    protected void initActionBar() {
        actionBar.setBackgroundColor(DDConfig.menu.mainColor.getColor());
        // The bar starts fully transparent over the header; the scroll listener raises its alpha
        // as the list moves.
        actionBar.getBackground().setAlpha(0);
        actionBar.setActionView(getActionView(R.drawable.seekhelp2_navbar_back_selector));
        // This right-hand button is matched by its MENU_RIGHT_MORE id in onMenuClick.
        actionBar.addMenu(SeekhelpUtil.MENU_RIGHT_MORE, getActionView(R.drawable.navbar_setting_selector));
    }

    private void initHeaderView() {
        mypage_header_image = (RoundImageView) headerView
                .findViewById(R.id.mypage_header_image);
        mypage_header_name = (TextView) headerView
                .findViewById(R.id.mypage_header_name);
        mypage_header_brife = (TextView) headerView
                .findViewById(R.id.mypage_header_brife);
        mypage_mine_layout = (RelativeLayout) headerView
                .findViewById(R.id.mypage_mine_layout);
        mypage_header_count = (TextView) headerView
                .findViewById(R.id.mypage_header_count);
        loadHeaderData();
    }

    /**
     * On the user's own page the header is filled from the stored user with no request. For
     * another member it posts to member/detail and fills the header only if the activity is still
     * alive and a user came back. A user with no avatar gets an empty URL, with the default
     * portrait given in the image config.
     */
    private void loadHeaderData() {
        if (TextUtils.equals(memberId, userBean.memberId)) {
            DDImageLoader.loadImage(userBean.avatar == null ? "" : userBean.avatar.getImageUrl(80), mypage_header_image, new DDImageConfig(R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait), null);
            mypage_header_name.setText(userBean.memberName);
            mypage_header_brife.setText("");
        } else {
            DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
            builder.add("member/detail");
            RequestParams params = new RequestParams();
            params.add("accessToken", DDUserSharePreference.getSp().getToken());
            params.add("memberId", memberId);
            DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {
                @Override
                protected void onSuccess(DDUserBean t) {
                    // The reply can arrive after the activity has gone, so activityIsNULL is
                    // checked before any view is touched.
                    if (!activityIsNULL()) {
                        if (t != null) {
                            DDImageLoader.loadImage(t.avatar == null ? "" : t.avatar.getImageUrl(80), mypage_header_image, new DDImageConfig(R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait), null);
                            mypage_header_name.setText(t.memberName);
                            mypage_header_brife.setText("");
                        }
                    }
                }

                @Override
                public void onError(NetCode netCode) {
                    // Network errors are routed through onFail, so both cases show the code text
                    // as a toast.
                    onFail(0, netCode.codeStr);
                }

                @Override
                protected void onFail(int code, String msg) {
                    DDToast.showToast(mContext, msg);
                }
            });
        }
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        // The more button toggles the menu dialog, so a second tap closes it.
        if (mid == SeekhelpUtil.MENU_RIGHT_MORE) {
            if (menuDialog.isShowing()) {
                menuDialog.dismiss();
            } else {
                menuDialog.show();
            }
        }
    }

    @Override
    public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {
        final DataAdapter adapter = (DataAdapter) listView.getListView().getMyAdapter();
        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/timeline");
        RequestParams params = new RequestParams();
        // Another member's timeline is requested by memberId; the user's own is requested by
        // access token only.
        if (!TextUtils.equals(memberId, userBean.memberId)) {
            params.add("memberId", memberId);
        } else {
            params.add("accessToken", DDUserSharePreference.getSp().getToken());
        }
        // A refresh starts at offset 0; load-more starts after the rows the adapter already holds,
        // so with 20 rows held it asks from row 20 on. The ternary mixes a String and an int,
        // giving an Object that String.valueOf turns back into text.
        params.add("start", String.valueOf(isRefresh ? "0" : adapter.getCount()));
        params.add("count", String.valueOf(SeekhelpUtil.PAGE_COUNT));
        final String url = builder.toString();
        // The cache is kept per member, as the parameters tell them apart.
        final String cacheKey = url + "?" + params;
        if (isRefresh) {
            listView.getListView().showRefreshProgress();
        }
        //加载缓存
        if (isRefresh && !listView.isNetWorkData()) {
            // The cache is read only on a refresh while the list reports no network data yet, so
            // rows appear before the request returns.
            DDCacheBean cacheBean = DDCacheUtils.readCache(db, cacheKey);
            if (cacheBean != null) {
                int count = SeekhelpUtil.getRelateMe(cacheBean.getData());
                // Badge rule: 1 to 99 shows the number, 100 or more shows 99+, and zero or a
                // negative count hides it; onSuccess applies the same rule to fresh data.
                if (count > 0 && count < 100) {
                    mypage_header_count.setVisibility(View.VISIBLE);
                    mypage_header_count.setText(String.valueOf(count));
                } else if (count >= 100) {
                    mypage_header_count.setVisibility(View.VISIBLE);
                    mypage_header_count.setText("99+");
                } else {
                    mypage_header_count.setVisibility(View.INVISIBLE);
                }

                pageList = SeekhelpUtil.parsePageList(cacheBean.getData());
                if (pageList != null) {
                    // Cached rows are appended without clearing; a successful refresh clears the
                    // adapter before appending the network page, so those rows are replaced.
                    adapter.appendData(pageList);
                    // The refresh time shown is when the cache was saved, not the current time.
                    listView.updateRefreshTime(cacheBean.getSavetime());
                    listView.showData(false);
                }
            }
        }
        DDHttp.POST(url, params, new RequestCallBack<ResultBean>() {
            @Override
            public void onResponse(String data) {
                // The raw body is parsed here: a RESULT_OK code goes to onSuccess with the data,
                // any other code goes to onFail, and a body that fails to parse goes to onError
                // with DATA_ERROR.
                if (activityIsNULL()) return;
                try {
                    ResultBean bean = new ResultBean(data);
                    if (bean.code == NetCode.RESULT_OK.code) {
                        resultData = bean.data;
                        onSuccess(bean.code, bean.msg, resultData);
                    } else {
                        onFail(bean.code, bean.msg);
                    }
                } catch (Exception e) {
                    onError(NetCode.DATA_ERROR);
                }
            }

            @Override
            protected void onSuccess(int code, String msg, String data) {
                if (activityIsNULL())
                    return;

                pageList = SeekhelpUtil.parsePageList(data);
                // A null parse leaves the list, the badge and the cache untouched.
                if (pageList != null) {
                    // An empty load-more page only shows a no-more-data toast; the list is still
                    // told below that data arrived.
                    if (!isRefresh && pageList.size() == 0) {
                        DDToast.showToast(mContext, "没有更多数据");
                    } else {
                        if (isRefresh) {
                            int count = SeekhelpUtil.getRelateMe(data);
                            if (count > 0) {
                                mypage_header_count.setVisibility(View.VISIBLE);
                                mypage_header_count.setText(count >= 100 ? "99+" : String.valueOf(count));
                            } else {
                                mypage_header_count.setVisibility(View.INVISIBLE);
                            }
                            // Only a successful refresh updates the time, writes the cache under
                            // this key and clears old rows. Load-more pages are never cached.
                            listView.updateRefreshTime(String.valueOf(System.currentTimeMillis()));
                            DDCacheUtils.saveCache(db, new DDCacheBean(cacheKey, data));
                            adapter.clearData();
                        }
                        adapter.appendData(pageList);
                    }
                    listView.showData(true);
                    // Load-more stays enabled only while pages come back full: if PAGE_COUNT were
                    // 20, a page of 20 would allow another load and a page of 7 would end it.
                    listView.getListView().setPullLoadEnable(pageList.size() < SeekhelpUtil.PAGE_COUNT ? false : true);
                }
            }

            @Override
            public void onError(NetCode netCode) {
                if (!activityIsNULL()) {
                    // Transport and parse errors show the failure view; server-reported failures
                    // below show a toast and the empty view.
                    listView.showFailure();
                }
            }

            @Override
            protected void onFail(int code, String msg) {
                if (!activityIsNULL()) {
                    DDToast.showToast(mContext, msg);
                    listView.showEmpty();
                }
            }
        });
    }

    private void initMenuDlg() {
        // Builds the bottom menu once per activity; onMenuClick afterwards only shows or hides it.
        View menuRoot = getLayoutInflater().inflate(R.layout.seekhelp2_menu_mypage_mine, null);
        menuDialog = new Dialog(mContext, R.style.ButtomDialog);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DDScreenUtils.WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
        menuDialog.setContentView(menuRoot, params);
        menuDialog.setCancelable(true);
        menuDialog.setCanceledOnTouchOutside(true);
        mypage_menu_relate = (Button) menuRoot
                .findViewById(R.id.mypage_menu_relate);
        mypage_relate_divider = menuRoot.findViewById(R.id.mypage_relate_divider);
        mypage_menu_seekhelp = (Button) menuRoot
                .findViewById(R.id.mypage_menu_seekhelp);
        mypage_menu_comment = (Button) menuRoot
                .findViewById(R.id.mypage_menu_comment);
        mypage_menu_joint = (Button) menuRoot
                .findViewById(R.id.mypage_menu_joint);
        mypage_menu_cancel = (Button) menuRoot
                .findViewById(R.id.mypage_menu_cancel);
        setMenuListener();

        // Both branches hide the relate button and its divider; only the labels differ, first
        // person on the user's own page and third person for another member.
        if (TextUtils.equals(memberId, userBean.memberId)) {
            mypage_menu_relate.setVisibility(View.GONE);
            mypage_relate_divider.setVisibility(View.GONE);
            mypage_menu_seekhelp.setText("我的发帖");
            mypage_menu_comment.setText("我评论的");
            mypage_menu_joint.setText("我赞过的");
        } else {
            mypage_menu_relate.setVisibility(View.GONE);
            mypage_relate_divider.setVisibility(View.GONE);
            mypage_menu_seekhelp.setText("他的发帖");
            mypage_menu_comment.setText("他评论的");
            mypage_menu_joint.setText("他赞过的");
        }
        // A tap on the menu's root outside its buttons closes the dialog; each button has its own
        // listener.
        menuRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
            }
        });
    }

    private void setMenuListener() {
        mypage_menu_relate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // The header's related-to-me area hides the badge at once and opens SeekhelpRelateMe; the
        // next successful refresh sets the badge again from the server count.
        mypage_mine_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mypage_header_count.setVisibility(View.INVISIBLE);
                Intent relate = new Intent(mContext, SeekhelpRelateMe.class);
                startActivity(relate);
            }
        });
        mypage_menu_seekhelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageListDetailBean detail = new PageListDetailBean();
                // dataType tells SeekhelpHomePage which list to open: posts, comments or likes,
                // matching the menu labels.
                detail.dataType = SeekhelpUtil.TYPE_SEEKHELP;
                Intent intent = new Intent(mContext, SeekhelpHomePage.class);
                intent.putExtra(SeekhelpUtil.HOMEPAGE_DATA, detail);
                startActivity(intent);
                // The dialog is dismissed after the new screen starts, so it is closed when the
                // user comes back.
                menuDialog.dismiss();
            }
        });
        mypage_menu_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageListDetailBean detail = new PageListDetailBean();
                detail.dataType = SeekhelpUtil.TYPE_COMMENT;
                Intent intent = new Intent(mContext, SeekhelpHomePage.class);
                intent.putExtra(SeekhelpUtil.HOMEPAGE_DATA, detail);
                startActivity(intent);
                menuDialog.dismiss();
            }
        });
        mypage_menu_joint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageListDetailBean detail = new PageListDetailBean();
                detail.dataType = SeekhelpUtil.TYPE_JOINT;
                Intent intent = new Intent(mContext, SeekhelpHomePage.class);
                intent.putExtra(SeekhelpUtil.HOMEPAGE_DATA, detail);
                startActivity(intent);
                menuDialog.dismiss();
            }
        });
        mypage_menu_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
            }
        });
    }

}
