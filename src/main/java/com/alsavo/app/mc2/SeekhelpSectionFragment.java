/*
 * Shows one help section as a header card plus a paged list that toggles between latest replies
 * and latest topics, under an action bar that fades in as the list scrolls. onCreate takes the
 * section from the arguments. getContentView builds the adapters, header, scroll listener and
 * section picker, then triggers the first load. The list layout calls onLoadData for refresh and
 * paging; on refresh it shows a cached page before the network reply replaces it. mListBean stays
 * null until a page has been parsed, and until then the user, edit and section menu buttons do
 * nothing.
 */
package com.alsavo.app.mc2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.bean.SeekhelpDetailBean;
import com.alsavo.app.mc2.bean.SeekhelpListBean;
import com.alsavo.app.mc2.bean.SeekhelpSectionBean;
import com.alsavo.app.mc2.widget.SeekhelpItem;
import com.alsavo.app.mc2.widget.SeekhelpSectionItem;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.activity.DDBaseFragment;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.RoundImageView;
import com.alsavo.utils.DDJsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SeekhelpSectionFragment extends DDBaseFragment implements
        DataLoadListener<ListViewLayout> {

    /**
     * Created in initActionBar. The scroll listener swaps menuSection and menuEdit between shadow
     * and normal icons, and hides or shows menuSwitch and menuCorner.
     */
    private ImageView menuUser, menuCorner, menuSection, menuEdit;
    private TextView menuSwitch;
    private View headerView;
    private ImageView sk_main_header_bg;
    private ImageView sk_header_image;
    private TextView sk_header_name;
    private TextView sk_header_member_count;
    private TextView sk_header_topic_count;
    /**
     * Built lazily by initMenuSwitch on the first showMenuSwitch call, then reused for every later
     * toggle.
     */
    private PopupWindow menuSwitchPop;
    private TextView menu_newreply, menu_newtopic;
    private TextView menu_reply_check, menu_topic_check;
    @InjectByName
    private ListViewLayout seekhelp_list;
    /**
     * Each tab has its own adapter, so switching tabs keeps pages already loaded. onLoadData
     * writes into whichever adapter the list currently holds.
     */
    private DataAdapter newReplyAdapter, newTopicAdapter;
    /**
     * Picks the endpoint in onLoadData, so it must always change together with the adapter swap in
     * the switch popup.
     */
    private boolean isReplyList = true;// 默认为查看最新回复
    /**
     * mSection.id becomes the section_id query parameter, and mSection.sort_id is part of the
     * section-list cache key.
     */
    private SeekhelpSectionBean mSection;
    @InjectByName
    private LinearLayout section_layout, section_label;
    @InjectByName
    private View section_shadow;
    @InjectByName
    private ListView section_list;
    private DataAdapter sectionAdapter;
    /**
     * Assigned only when a cached section list exists. Item clicks index into it by position, and
     * it is the same list appended to sectionAdapter, so positions match.
     */
    private ArrayList<SeekhelpSectionBean> sectionList;
    private Animation sectionShow, sectionHide;
    private SeekhelpDetailBean cacheBean;
    /**
     * The last page parsed from cache or network. Its name becomes the bar title, and the menu
     * actions check it for null.
     */
    private SeekhelpListBean mListBean;
    private View cacheView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs an arguments bundle holding the section under SECTION_DATA; it is read before
        // super.onCreate runs.
        mSection = (SeekhelpSectionBean) getArguments().getSerializable(
                SeekhelpUtil.SECTION_DATA);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View root = DDUIApplication
                .getView(R.layout.seekhelp2_main);
        // Fills the @InjectByName fields from root, so it must run before seekhelp_list or the
        // section views are touched below.
        Injection.init(this, root);
        // Both tabs build rows the same way; only the adapters' data differ.
        newReplyAdapter = new DataAdapter(new ViewHolderDelegate() {
            @Override
            public ViewHolder getItemView() {
                return new SeekhelpItem(getActivity(),operationListener);
            }
        });
        newTopicAdapter = new DataAdapter(new ViewHolderDelegate() {
            @Override
            public ViewHolder getItemView() {
                return new SeekhelpItem(getActivity(),operationListener);
            }
        });
        sectionShow = AnimationUtils.loadAnimation(mContext,
                R.anim.seekhelp2_section_menushow);
        sectionHide = AnimationUtils.loadAnimation(mContext,
                R.anim.seekhelp2_section_menuhide);
        // Registers this fragment so that firstLoad, pull-to-refresh and paging all reach
        // onLoadData.
        seekhelp_list.setListLoadCall(this);
        seekhelp_list.setProgressBarColor(DDConfig.menu.mainColor.getColor());
        seekhelp_list.getListView().setAdapter(newReplyAdapter);
        // Paging stays off until a network page comes back full; onSuccess turns it on again.
        seekhelp_list.getListView().setPullLoadEnable(false);
        headerView = DDUIApplication.getView(R.layout.seekhelp2_main_header);
        seekhelp_list.setHeaderView(headerView);
        seekhelp_list.getListView().setAdapter(newReplyAdapter);
        // A 190 dip threshold in pixels over which the bar fades from transparent to opaque.
        final int headerTop = DDScreenUtils.toDip(190);
        seekhelp_list.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Inside the range, alpha grows linearly: if headerTop is 380 and top is 190,
                // alpha is 190*255/380 = 127. Past headerTop the title and arrow show, icons turn
                // normal and alpha is fixed at 255. A negative top matches neither branch and
                // leaves the bar unchanged.
                int top = seekhelp_list.getListView().getScroll();
                if (top >= 0 && top <= headerTop) {
                    menuSwitch.setVisibility(View.GONE);
                    menuCorner.setVisibility(View.GONE);
                    menuSection.setImageResource(R.drawable.seekhelp2_menu_section_shadow);
                    menuEdit.setImageResource(R.drawable.seekhelp2_menu_edit_shadow);
                    actionBar.getBackground().setAlpha(top * 255 / headerTop);
                } else if (top > headerTop) {
                    menuSwitch.setVisibility(View.VISIBLE);
                    menuCorner.setVisibility(View.VISIBLE);
                    menuSection.setImageResource(R.drawable.seekhelp2_menu_section_nor);
                    menuEdit.setImageResource(R.drawable.seekhelp2_menu_edit_nor);
                    actionBar.getBackground().setAlpha(255);
                }
            }
        });
        // initHeader needs headerView, inflated above. initMenuSection reads the cache keyed by
        // mSection, set in onCreate.
        initHeader();
        initMenuSection();
        // The first load is posted to mHandler with a 100 ms delay, so it runs after
        // getContentView has returned root.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekhelp_list.firstLoad();
            }
        }, 100);
        return root;
    }

    @Override
    protected void initActionBar() {
        // The bar starts fully transparent; only the scroll listener raises its alpha.
        actionBar.setBackgroundColor(DDConfig.menu.mainColor.getColor());
        actionBar.getBackground().setAlpha(0);
        actionBar.setActionView(getActionView(R.drawable.seekhelp2_navbar_back_selector));
        // Starts with the default icon; resetUserInfo swaps in the user's avatar on every resume.
        menuUser = getMenuView(new RoundImageView(mContext, null));
        menuUser.setImageResource(R.drawable.seekhelp2_user_center);
        actionBar.addMenu(SeekhelpUtil.MENU_RIGHT_USER, menuUser);
        LinearLayout menuRoot = new LinearLayout(mContext);
        menuRoot.setOrientation(LinearLayout.HORIZONTAL);
        menuSwitch = new TextView(mContext);
        menuSwitch.setTextSize(16);
        menuSwitch.setSingleLine();
        // Title width is capped at 40% of the screen and cut with an ellipsis, e.g. 432 px on a
        // 1080 px wide screen.
        menuSwitch.setMaxWidth((int) (DDScreenUtils.WIDTH * 0.4));
        menuSwitch.setEllipsize(TextUtils.TruncateAt.END);
        menuSwitch.setTextColor(Color.WHITE);
        menuSwitch.setPadding(DDScreenUtils.toDip(10), 0, 0, 0);
        menuSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenuSwitch();
            }
        });
        menuRoot.addView(menuSwitch);
        menuCorner = new ImageView(mContext);
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                DDScreenUtils.toDip(8), DDScreenUtils.toDip(8));
        cp.gravity = Gravity.BOTTOM;
        menuCorner.setImageResource(R.drawable.seekhelp2_menu_icon_nor);
        menuRoot.addView(menuCorner, cp);
        // Tapping the title toggles the list-type popup; the small arrow next to it shows whether
        // the popup is open.
        actionBar.addLeftView(SeekhelpUtil.MENU_LEFT_SWITCH, menuRoot);
        menuSection = getMenuView(new ImageView(mContext));
        menuSection.setImageResource(R.drawable.seekhelp2_menu_section_shadow);
        actionBar.addCustomerMenu(SeekhelpUtil.MENU_RIGHT_SECTION, menuSection);
        menuEdit = getMenuView(new ImageView(mContext));
        menuEdit.setImageResource(R.drawable.seekhelp2_menu_edit_shadow);
        actionBar.addCustomerMenu(SeekhelpUtil.MENU_RIGHT_EDIT, menuEdit);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            // Opening the user page and publishing both need a login. Without one, the login
            // screen opens and a toast asks the user to log in first.
            case SeekhelpUtil.MENU_RIGHT_USER:
                if (mListBean != null) {
                    if (DDUserSharePreference.getSp().isLogin()) {
                        // 跳转到用户主页
                        Intent homePage = new Intent(mActivity,
                                SeekhelpPageActivity.class);
                        startActivity(homePage);
                    } else {
                        DDController.goToLogin(mActivity);
                        DDToast.showToast(mContext, "请登录后再操作");
                    }
                }
                break;
            case SeekhelpUtil.MENU_RIGHT_EDIT:
                if (mListBean != null) {
                    if (DDUserSharePreference.getSp().isLogin()) {
                        // 发布话题
                        Intent publish = new Intent(mActivity,
                                SeekhelpPublishActivity.class);
                        // Started for a result under INTENT_PUBLISH so the reply can be told
                        // apart.
                        startActivityForResult(publish, SeekhelpUtil.INTENT_PUBLISH);
                    } else {
                        DDToast.showToast(mContext, "请登录后再操作");
                        DDController.goToLogin(mActivity);
                    }
                }
                break;
            case SeekhelpUtil.MENU_RIGHT_SECTION:
                if (mListBean != null) {
                    // Toggles the picker based on whether section_layout is currently on screen.
                    if (section_layout.isShown()) {
                        sectionListHide();
                    } else {
                        sectionListShow();
                    }
                }
                break;
        }
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    /**
     * Inflates the popup with a width of to320(113) and focusable set to true, then opens it below
     * the title. A touch on the popup's root view closes it; returning false lets the event
     * continue.
     */
    private void initMenuSwitch() {
        View popRoot = mActivity.getLayoutInflater().inflate(
                R.layout.seekhelp2_menu_switch, null, false);
        menu_newreply = (TextView) popRoot
                .findViewById(R.id.seekhelp2_menu_newreply);
        menu_reply_check = (TextView) popRoot
                .findViewById(R.id.seekhelp2_menu_reply_check);
        menu_newtopic = (TextView) popRoot
                .findViewById(R.id.seekhelp2_menu_newtopic);
        menu_topic_check = (TextView) popRoot
                .findViewById(R.id.seekhelp2_menu_topic_check);
        menuSwitchPop = new PopupWindow(popRoot,
                DDScreenUtils.to320(113),
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        menuSwitchPop.showAsDropDown(menuSwitch, 0, 0);
        popRoot.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (menuSwitchPop != null && menuSwitchPop.isShowing()) {
                    menuSwitchPop.dismiss();
                }
                return false;
            }
        });
        // Resets the arrow to its collapsed icon however the popup was closed: by a row click, a
        // touch, or a toggle.
        menuSwitchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                menuCorner.setImageResource(R.drawable.seekhelp2_menu_icon_nor);
            }
        });
        menu_newreply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps in the replies adapter and flag together. A refresh runs only if that tab
                // has no rows yet, so a tab already loaded is not fetched again.
                menu_reply_check.setVisibility(View.VISIBLE);
                menu_topic_check.setVisibility(View.INVISIBLE);
                seekhelp_list.getListView().setAdapter(newReplyAdapter);
                isReplyList = true;
                if (newReplyAdapter.isEmpty()) {
                    seekhelp_list.onRefresh();
                }
                menuSwitchPop.dismiss();
            }
        });
        menu_newtopic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the replies row for the topics tab.
                menu_topic_check.setVisibility(View.VISIBLE);
                menu_reply_check.setVisibility(View.INVISIBLE);
                seekhelp_list.getListView().setAdapter(newTopicAdapter);
                isReplyList = false;
                if (newTopicAdapter.isEmpty()) {
                    seekhelp_list.onRefresh();
                }
                menuSwitchPop.dismiss();
            }
        });
    }

    /**
     * Sets the expanded arrow before each show. The dismiss listener restores the collapsed arrow,
     * so the icon follows the popup's state.
     */
    private void showMenuSwitch() {
        if (menuSwitchPop == null) {
            initMenuSwitch();
            menuCorner.setImageResource(R.drawable.seekhelp2_menu_icon_exp);
            menuSwitchPop.showAsDropDown(menuSwitch, 0, 0);
        } else {
            if (menuSwitchPop.isShowing()){
                menuSwitchPop.dismiss();
            }else {
                menuCorner.setImageResource(R.drawable.seekhelp2_menu_icon_exp);
                menuSwitchPop.showAsDropDown(menuSwitch,0,0);
            }
        }
    }

    private View.OnClickListener operationListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    private void initMenuSection() {
        // Picker rows. Tapping the dimmed shadow behind the picker closes it.
        sectionAdapter = new DataAdapter(new ViewHolderDelegate() {
            @Override
            public ViewHolder getItemView() {
                return new SeekhelpSectionItem(mContext);
            }
        });
        section_shadow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sectionListHide();
            }
        });
        // 加载缓存数据
        DDCacheBean cache = DDCacheUtils.readCache(db,
                SeekhelpUtil.CACHE_SECTION_LIST + mSection.sort_id);
        if (cache != null) {
            Type listType = new TypeToken<ArrayList<SeekhelpSectionBean>>() {
            }.getType();
            sectionList = DDJsonUtils.getGson().fromJson(cache.getData(),
                    listType);
            sectionAdapter.appendData(sectionList);
        }
        section_list.setAdapter(sectionAdapter);
        section_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The picker closes before the host switches section. The host must be a
                // SeekhelpSectionActivity, or the cast throws ClassCastException.
                sectionListHide();
                ((SeekhelpSectionActivity) getActivity())
                        .switchSection(sectionList.get(position));
            }
        });
    }

    private void initHeader() {
        sk_main_header_bg = (ImageView) headerView.findViewById(R.id.sk_main_header_bg);
        sk_header_image = (ImageView) headerView.findViewById(R.id.sk_header_image);
        sk_header_name = (TextView) headerView.findViewById(R.id.sk_header_name);
        sk_header_member_count = (TextView) headerView.findViewById(R.id.sk_header_member_count);
        sk_header_topic_count = (TextView) headerView.findViewById(R.id.sk_header_topic_count);
    }

    /**
     * 显示头部并设置顶部
     */
    private void showHeader(SeekhelpListBean sectionDetail) {
        String headerBgUrl = "";
        if (sectionDetail.background == null) {
            headerBgUrl = "";
        } else {
            headerBgUrl = sectionDetail.background.getImageUrl(600, 200);
        }
        DDImageLoader.loadImage(headerBgUrl, sk_main_header_bg, new DDImageConfig(
                        R.drawable.seekhelp2_section_page_bg,
                        R.drawable.seekhelp2_section_page_bg),
                DDFirstFadeInDisplay.getDefaultListener());
        DDImageLoader.loadImage(sectionDetail.avatar == null ? "" : sectionDetail.avatar.getImageUrl(100),
                sk_header_image, new DDImageConfig(R.drawable.seekhelp2_default_logo,
                        R.drawable.seekhelp2_default_logo), DDFirstFadeInDisplay.getDefaultListener());
        sk_header_name.setText(sectionDetail.name);
        sk_header_member_count.setText("成员" + sectionDetail.memberTotal);
        sk_header_topic_count.setText("话题" + sectionDetail.seekhelpTotal);
    }

    @Override
    public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {
        // The adapter comes from the list itself, so the request and its rows go to the visible
        // tab. With isReplyList false the path ends in /seekhelp instead of /latest_comment.
        final DataAdapter adapter = (DataAdapter) listView.getListView().getMyAdapter();
        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/");
        builder.add(String.valueOf(DDConfig.appConfig.appInfo.id));
        if (isReplyList) {
            builder.add("/latest_comment");
        } else {
            builder.add("/seekhelp");
        }
        builder.add("?section_id=" + mSection.id);
        // A refresh asks from 0. Paging starts at the number of rows held, e.g. start=20 after one
        // full page of 20.
        builder.add("start", isRefresh ? "0" : adapter.getCount());
        builder.add("count", SeekhelpUtil.PAGE_COUNT);
        final String url = builder.toString();
        if (isRefresh) {
            listView.getListView().showRefreshProgress();
        }
        // Only on refresh, and only while the list has shown no network data, the page cached
        // under this exact URL fills the title, rows and header at once. Each tab and section has
        // its own key.
        if (isRefresh && !listView.isNetWorkData()) {
            DDCacheBean cacheBean = DDCacheUtils.readCache(db, url);
            if (cacheBean != null) {
                String cacheData = DDJsonUtils.parseJsonBykey(cacheBean.getData(), "data");
                mListBean = DDJsonUtils.parseBean(cacheData, SeekhelpListBean.class);
                if (mListBean != null) {
                    menuSwitch.setText(mListBean.name);
                    ArrayList<SeekhelpDetailBean> tempList = mListBean.getList();
                    if (tempList != null && tempList.size() > 0) {
                        adapter.appendData(tempList);
                        showHeader(mListBean);
                        listView.updateRefreshTime(cacheBean.getSavetime());
                        listView.showData(false);
                    }
                }
            }
        }
        // The network reply then replaces or extends what is shown. On refresh the raw response is
        // cached under the same URL, and the cached rows are cleared before the new ones are
        // appended, so they do not appear twice.
        DDHttp.GET(url, new ObjectRCB<SeekhelpListBean>() {

            @Override
            public void onSuccess(SeekhelpListBean ts) {
                // Once the activity is gone, the reply is dropped without touching the views.
                if (!activityIsNULL() && ts != null) {
                    mListBean = ts;
                    menuSwitch.setText(mListBean.name);
                    ArrayList<SeekhelpDetailBean> tempList = ts.getList();
                    // A paging reply with no rows only shows the no-more-data toast. A refresh
                    // always goes through, even when empty.
                    if (isRefresh || tempList.size() != 0) {
                        if (isRefresh) {
                            listView.updateRefreshTime(String.valueOf(System
                                    .currentTimeMillis()));
                            DDCacheUtils.saveCache(db,
                                    new DDCacheBean(url, getData()));
                            showHeader(ts);
                            adapter.clearData();
                        }
                        adapter.appendData(ts.getList());
                    } else {
                        DDToast.showToast(mContext, "没有更多数据");
                    }
                    listView.showData(true);
                    // Paging stays on only after a full page: with PAGE_COUNT 20, a reply of 15
                    // rows turns it off.
                    listView.getListView().setPullLoadEnable(
                            tempList.size() < SeekhelpUtil.PAGE_COUNT ? false
                                    : true);
                }
            }

            // A network error shows the failure view; a server-side failure shows the server's
            // message and the empty view.
            @Override
            public void onError(NetCode netCode) {
                if (!activityIsNULL()) {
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

    /**
     * Returns true, consuming the key, only for a key-down while the picker is shown, and closes
     * the picker. Otherwise it returns false so the caller handles back as usual.
     */
    public boolean onKeyBack(KeyEvent event) {
        if (section_layout.isShown() && event.getAction() == KeyEvent.ACTION_DOWN) {
            sectionListHide();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login made on another screen shows in the bar on return.
        resetUserInfo();
    }

    /**
     * 登录后更新用户头像
     */
    protected void resetUserInfo() {
        // The default icon covers both a missing user and a user without an avatar; otherwise the
        // avatar is loaded at size 50.
        DDUserBean userBean = DDUserSharePreference.getSp().getUser();
        if (userBean == null){
            menuUser.setImageResource(R.drawable.seekhelp2_user_center);
        }else {
            if (userBean.avatar == null){
                menuUser.setImageResource(R.drawable.seekhelp2_user_center);
            }else {
                DDImageLoader.loadImage(userBean.avatar == null ? "" : userBean.avatar.getImageUrl(50), menuUser, new DDImageConfig(R.drawable.seekhelp2_user_center, R.drawable.seekhelp2_user_center), null);
            }
        }
    }

    /**
     * The shadow appears first so the picker slides in over a dimmed list.
     */
    private void sectionListShow() {
        section_shadow.setVisibility(View.VISIBLE);
        section_layout.startAnimation(sectionShow);
        section_layout.setVisibility(View.VISIBLE);
    }

    private void sectionListHide() {
        // Visibility goes to GONE right after the hide animation starts, and the shadow is removed
        // at the same moment.
        section_layout.startAnimation(sectionHide);
        section_layout.setVisibility(View.GONE);
        section_shadow.setVisibility(View.GONE);
    }

    private void postComment(String content, String location) {

    }

}
