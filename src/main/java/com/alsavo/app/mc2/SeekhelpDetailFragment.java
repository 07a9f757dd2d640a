/*
 * Shows one help-request post with its author header, its mixed text and image body, the avatars
 * of members who praised it and a paged comment list, and lets the user praise, unpraise, comment
 * on, share and delete it. getContentView injects the views, puts the post header above the
 * comment list and starts the first load through onLoadData. A refresh paints from the database
 * cache first, then fetches the post with its first comment page; a load-more fetches further
 * comments from the adapter's current count. mDetailBean is the shared state: each successful
 * fetch replaces it, praise toggles change its is_joint flag, and its id keys every server call.
 * Praise changes update the screen through changePraise before the POST answers.
 */
package com.alsavo.app.mc2;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestCallBack;
import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.bean.SeekhelpCommentBean;
import com.alsavo.app.mc2.bean.SeekhelpDetailBean;
import com.alsavo.app.mc2.bean.SeekhelpJointBean;
import com.alsavo.app.mc2.widget.SeekhelpCommentItem;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.http.data.ResultBean;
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
import com.alsavo.utils.DDUIUtils;

import java.util.ArrayList;

/**
 * Implements DataLoadListener so that seekhelp_comment calls back into onLoadData for both refresh
 * and load-more.
 */
public class SeekhelpDetailFragment extends DDBaseFragment implements DataLoadListener<ListViewLayout>{

	/**
	 * Holds only the comment rows; the post itself lives in the list's header view.
	 */
	private DataAdapter commentListAdapter;
	/**
	 * Starts as the bean passed in the arguments, then is replaced by cached or fetched data.
	 */
	private SeekhelpDetailBean mDetailBean;
	private View detailHeader;
	private RoundImageView sk_detail_head;
	private TextView sk_detail_name,sk_detail_location,sk_detail_time,sk_praise_icon;
	private LinearLayout ll_seekhelp_detail,ll_seekhelp_praise;
	private TextView sk_praise_count,sk_praise_add;
	/**
	 * The "+1" animation played on sk_praise_add when the header praise icon is tapped.
	 */
	private Animation addCount;
	/**
	 * Bottom dialog with share and delete buttons, built once by initMenuMore.
	 */
	private Dialog menuDialog;
	private Button sk_btn_share,sk_btn_delete;
	
	/**
	 * The injected fields are filled by Injection.init(this, root) in getContentView and stay null
	 * until then.
	 */
	@InjectByName
	private TextView sk_detail_praise;
	@InjectByName
	private ListViewLayout seekhelp_comment;
	@InjectByName
	private EditText sk_input_editer;
	@InjectByName
	private Button sk_input_send;
	@InjectByName
	private LinearLayout ll_btn_praise,ll_btn_comment,sk_input_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addCount = AnimationUtils.loadAnimation(mContext, R.anim.seekhelp2_praise_add_one);
		// Expects the arguments to carry a SeekhelpDetailBean under SeekhelpUtil.SEEKHELP_DATA;
		// its id is needed by every request this class makes.
		mDetailBean = (SeekhelpDetailBean) getArguments().getSerializable(SeekhelpUtil.SEEKHELP_DATA);
		actionBar.setTitle(mDetailBean.sectionName);
	}
	
	/**
	 * Left empty; the title comes from the post's sectionName in onCreate.
	 */
	@Override
	protected void initActionBar() {
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		View root = DDUIApplication.getView(R.layout.seekhelp2_detail);
		// Must run before any injected field is touched, including seekhelp_comment on the next
		// line.
		Injection.init(this, root);
		seekhelp_comment.setListLoadCall(this);
		seekhelp_comment.setProgressBarColor(DDConfig.menu.mainColor.getColor());
		seekhelp_comment.getListView().setPadding(0, DDScreenUtils.toDip(40));
		// Pull-to-refresh is off, so after the first load only load-more paging (isRefresh false)
		// reaches onLoadData.
		seekhelp_comment.getListView().setPullRefreshEnable(false);
		// The post details are inflated as a list header so they scroll together with the
		// comments.
		detailHeader = DDUIApplication.getView(R.layout.seekhelp2_detail_content);
		initHeaderView(detailHeader);
		seekhelp_comment.setHeaderView(detailHeader);
		commentListAdapter = new DataAdapter(new ViewHolderDelegate() {
			@Override
			public ViewHolder getItemView() {
				return new SeekhelpCommentItem(mContext);
			}
		});
		seekhelp_comment.getListView().setAdapter(commentListAdapter);
		// Comes after the adapter is set, because the load appends rows to commentListAdapter.
		seekhelp_comment.firstLoad();
		// Menu and listeners are wired last; setListener uses the injected input views.
		initMenuMore();
		setListener();
		return root;
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
	}

	@Override
	public void onLoadData(final ListViewLayout listView, boolean isRefresh) {
		// The finished URL is both the request address and the cache key. Adding accessToken only
		// when logged in means logged-in and logged-out views of a post are cached under different
		// keys.
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/");
		builder.add(String.valueOf(DDConfig.appConfig.appInfo.id));
		builder.add("?");
		if(DDUserSharePreference.getSp().isLogin()){
			builder.add("accessToken", DDUserSharePreference.getSp().getToken());// optional 用户token			
		}
		builder.add("id", this.mDetailBean.id);// optional 根据某个帖子ID获取最新的帖子
		final String url = builder.toString();
		// Only a refresh fetches the whole post; otherwise the adapter's row count becomes the
		// next comment offset, so after one full page of PAGE_COUNT rows the next request starts
		// at PAGE_COUNT.
		if (isRefresh) {
			listView.getListView().showRefreshProgress();
			
			/****************读取缓存**************/
			DDCacheBean cacheBean =  DDCacheUtils.readCache(db, url);
			if(cacheBean != null){
				// The cache stores the whole response, so the bean is read from its "data" field;
				// a cache entry without a comment list is ignored.
				String cacheData = DDJsonUtils.parseJsonBykey(cacheBean.getData(), "data");
				SeekhelpDetailBean cached = DDJsonUtils.parseBean(cacheData, SeekhelpDetailBean.class);
				if(cached != null && cached.getCommentList() != null){
					mDetailBean = cached;
					showHeaderData(mDetailBean);
					if(mDetailBean.is_joint){
						sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_press);
					}else{
						sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_normal);						
					}
					// Cached comments are appended here and later dropped by clearData when the
					// network answer succeeds.
					commentListAdapter.appendData(mDetailBean.getCommentList());
					seekhelp_comment.updateRefreshTime(cacheBean.getSavetime());// 更新时间
					// showData(false) shows the cached rows while the network request below is
					// still running.
					seekhelp_comment.showData(false);
				}
			}

			DDHttp.GET(builder.toString(), new ObjectRCB<SeekhelpDetailBean>() {
				
				@Override
				protected void onSuccess(SeekhelpDetailBean data) {
					// Callbacks can arrive after the screen is gone; every callback here returns
					// early in that case.
					if(activityIsNULL()) return;
					if (data != null) {
						mDetailBean = data;
						showHeaderData(data);
						/****************saveCache**************/
						DDCacheUtils.saveCache(db, new DDCacheBean(url, getData()));
						seekhelp_comment.updateRefreshTime(String.valueOf(System.currentTimeMillis()));// 更新时间
						if(data.is_joint){
							sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_press);
						}else{
							sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_normal);
						}
						// Clearing first replaces the cached rows instead of showing them twice.
						commentListAdapter.clearData();
						ArrayList<SeekhelpCommentBean> tempList = data.getCommentList();
						commentListAdapter.appendData(tempList);
						// A full first page means more may exist; for example, if PAGE_COUNT
						// comments come back load-more stays on, and with fewer it is switched
						// off.
						seekhelp_comment.getListView().setPullLoadEnable(tempList.size() >= SeekhelpUtil.PAGE_COUNT);
						seekhelp_comment.showData(true);
					}
				}

				@Override
				public void onError(NetCode netCode) {
					if(activityIsNULL()) return;
					// A transport error shows the failure state; a server-side failure below
					// toasts the server message and shows the empty state instead.
					listView.showFailure();
				}

				@Override
				protected void onFail(int code, String msg) {
					if(activityIsNULL()) return;
					DDToast.showToast(mContext, msg);
					listView.showEmpty();
				}
			});
		} else {
			loadMore(commentListAdapter.getCount());
		}	
	}

	/**
	 * Requests one page of comments for this post, starting at start and asking for PAGE_COUNT
	 * rows.
	 */
	private void loadMore(int start) {
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/");
		builder.add(mDetailBean.id);
		builder.add("/comment?");
		builder.add("start", String.valueOf(start));
		builder.add("count", SeekhelpUtil.PAGE_COUNT);
		DDHttp.GET(builder.toString(), new ArrayRCB<SeekhelpCommentBean>() {
			
			@Override
			public void onSuccess(ArrayList<SeekhelpCommentBean> data) {
				if(activityIsNULL()) return;
				// A null list leaves the list as it is, without calling showData.
				if (data == null) {
					return;
				}
				// An empty page shows a "no more comments" toast instead of appending.
				if(data.size() == 0){
					DDToast.showToast(mContext, "没有更多评论");
				}else {
					commentListAdapter.appendData(data);
				}
				seekhelp_comment.showData(true);
				// Same rule as the refresh: a page shorter than PAGE_COUNT marks the end and
				// disables load-more.
				seekhelp_comment.getListView().setPullLoadEnable(data.size() >= SeekhelpUtil.PAGE_COUNT ? true : false);
			}
		});
	}
	
	/**
	 * Binds the header's views by id, since Injection only covers the main layout, and wires the
	 * small praise icon.
	 */
	private void initHeaderView(View header) {
		sk_detail_head = (RoundImageView)header.findViewById(R.id.sk_detail_head);
		sk_detail_name = (TextView)header.findViewById(R.id.sk_detail_name);
		sk_detail_location = (TextView)header.findViewById(R.id.sk_detail_location);
		sk_detail_time = (TextView)header.findViewById(R.id.sk_detail_time);
		ll_seekhelp_detail = (LinearLayout)header.findViewById(R.id.ll_seekhelp_detail);
		ll_seekhelp_praise = (LinearLayout)header.findViewById(R.id.ll_seekhelp_praise);
		sk_praise_icon = (TextView)header.findViewById(R.id.sk_praise_icon);
		sk_praise_count = (TextView)header.findViewById(R.id.sk_praise_count);
		sk_praise_add = (TextView)header.findViewById(R.id.sk_praise_add);
		sk_praise_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the bottom praise button, this icon does not check login. It updates the
				// screen through changePraise, flips is_joint locally, then sends the request.
				if(mDetailBean.is_joint){
					changePraise(false);
					mDetailBean.is_joint = false;
					cancelPraise();
				}else{
					changePraise(true);
					mDetailBean.is_joint = true;
					postPraise();
					sk_praise_add.setVisibility(View.VISIBLE);
					sk_praise_add.startAnimation(addCount);
					// Hides the "+1" label after 1000 ms, once the animation has played.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sk_praise_add.setVisibility(View.GONE);
						}
					}, 1000);
				}
			}
		});
	}
	/**
	 * Fills the header from a bean; it runs for both cached and fetched data, so it clears the
	 * body views before rebuilding them.
	 */
	private void showHeaderData(SeekhelpDetailBean data) {
		DDImage header = data.memberAvatar;
		// Sets the default portrait as placeholder before the avatar load; an absent avatar loads
		// an empty URL and so shows that placeholder.
		DDImageLoader.init(new DDImageConfig(R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait));
		DDImageLoader.loadImage(header == null? "":header.getImageUrl(80), sk_detail_head);
		sk_detail_name.setText(data.memberName);
		sk_detail_location.setText(data.location);
		sk_detail_time.setText(data.createTime);
		this.initPraiseData(data);
		ll_seekhelp_detail.removeAllViews();
		String detail = data.content;
		// An empty content adds no body views at all; content without images becomes a single
		// TextView.
		if(!TextUtils.isEmpty(detail)){
			ArrayList<DDImage> photos = data.getContentImg();
			if(photos != null && photos.size() > 0){
				// contentToArray splits the content into text segments and image markers, which
				// are laid out top to bottom in that order.
				ArrayList<String> dataList = SeekhelpUtil.contentToArray(detail);
				LinearLayout.LayoutParams contentPara = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				int imgIndex = 0;
				for (int i = 0; i < dataList.size(); i++) {
					String strContent = dataList.get(i);
					// Each "[图片]" segment consumes the next entry of the content image list in
					// order; a marker past the last image stays as text.
					if(TextUtils.equals(strContent, SeekhelpUtil.IMAGE_MARK) && imgIndex < photos.size()){
						DDImage photo = photos.get(imgIndex);
						ImageView view = new ImageView(mContext);
						LinearLayout.LayoutParams imgPara = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						imgPara.topMargin = DDScreenUtils.toDip(10);
						// The tag uses the segment index i, not imgIndex, so the first image in a
						// body whose first segment is text gets the tag "pic1".
						view.setTag("pic"+i);
						// Images keep their aspect ratio at full screen width. For example, on a
						// 1080-pixel screen an 800x600 photo gets height 1080*600/800 = 810.
						// Without known sizes the height is half the width, 540.
						if(photo.width>0 && photo.height>0){
							imgPara.width = DDScreenUtils.WIDTH;
							imgPara.height = DDScreenUtils.WIDTH * photo.height/photo.width;
						}else{
							imgPara.width = DDScreenUtils.WIDTH;
							imgPara.height = (int) (imgPara.width*0.5);
						}
						DDImageLoader.loadImage(photo == null ? "" : photo.getImageUrl(imgPara.width, imgPara.height), view, DDFirstFadeInDisplay.getDefaultListener());
						imgIndex ++;
						ll_seekhelp_detail.addView(view, imgPara);
					}else{
						TextView contentView = new TextView(mContext);
						contentView.setText(strContent);
						ll_seekhelp_detail.addView(contentView, contentPara);
					}
				}
			}else{
				TextView contentView = new TextView(mContext);
				contentView.setText(detail);
				LinearLayout.LayoutParams contentPara = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ll_seekhelp_detail.addView(contentView, contentPara);
			}
		}
	}
	/**
	 * Sets the praise icon state and count, then rebuilds the row of praising members' avatars.
	 */
	private void initPraiseData(SeekhelpDetailBean detail) {
		if(detail.is_joint){
			sk_praise_icon.setBackgroundResource(R.drawable.seekhelp2_small_praise_press);
		}else{
			sk_praise_icon.setBackgroundResource(R.drawable.seekhelp2_small_praise_normal);
		}
		sk_praise_count.setText(detail.jointNum);
		ArrayList<SeekhelpJointBean> joint = detail.getJointList();
		if(joint != null && joint.size() > 0){
			ll_seekhelp_praise.removeAllViews();
			ll_seekhelp_praise.setVisibility(View.VISIBLE);
			for (int i = 0; i < joint.size(); i++) {
				RoundImageView iv = new RoundImageView(mContext, null);
				// Each avatar is tagged with its memberId so changePraise can find and remove the
				// current user's avatar on unpraise.
				iv.setTag(joint.get(i).memberId);
				DDImageLoader.init(new DDImageConfig(R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait));
				DDImage avatar = joint.get(i).memberAvatar;
				DDImageLoader.loadImage((avatar == null ? "" : avatar.getImageUrl(50)), iv);
				LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(DDScreenUtils.to320(20), DDScreenUtils.to320(20));
				lv.gravity = Gravity.CENTER;
				iv.setLayoutParams(lv);
				ll_seekhelp_praise.addView(iv);
			}
		}else{
			// With no praises the avatar row is hidden rather than left empty.
			ll_seekhelp_praise.setVisibility(View.GONE);
		}
	}
	private void setListener() {
		//点赞功能
		ll_btn_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDetailBean == null){
					return;
				}
				// Praise and comment both need login; without it a toast is shown and the login
				// screen is opened.
				if(DDUserSharePreference.getSp().isLogin()){
					if(mDetailBean.is_joint){
						changePraise(false);
						mDetailBean.is_joint = false;
						cancelPraise();
					}else{
						changePraise(true);
						postPraise();
						mDetailBean.is_joint = true;
					}
				}else{
					DDToast.showToast(mContext, "请登录后再操作");
					DDController.goToLogin(mActivity);
				}
			}
		});
		ll_btn_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDetailBean == null){
					return;
				}
				if(DDUserSharePreference.getSp().isLogin()){
					// Showing the input and requesting focus fires the focus listener below, which
					// opens the soft keyboard.
					sk_input_layout.setVisibility(View.VISIBLE);
					sk_input_editer.requestFocus();
					sk_input_editer.requestFocusFromTouch();
				}else{
					DDToast.showToast(mContext, "请登录后再操作");
					DDController.goToLogin(mActivity);
				}
			}
		});
		// Losing focus hides the whole input bar, so tapping away closes the editor as well as the
		// keyboard.
		sk_input_editer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					DDUIUtils.showSoftkeyboard(v);
				}else {
					hideEditor(v);
				}
			}
		});
		sk_input_editer.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back while the editor has focus only closes the editor; returning true consumes
				// the key so it goes no further.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideEditor(v);
					return true;
				} else {
					return false;
				}
			}
		});
		sk_input_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = sk_input_editer.getText().toString();
				if(TextUtils.isEmpty(content)){
					DDToast.showToast(mContext, "请输入评论内容");					
				}else{
					// Focus is cleared, the text emptied and the bar hidden before the request is
					// sent.
					sk_input_editer.clearFocus();
					sk_input_editer.setText("");
					sk_input_layout.setVisibility(View.GONE);
					postComment(content);
				}
			}
		});
	}
	
	/**
	 * Updates the praise UI locally. The count comes from the displayed text, which must be empty
	 * or digits because Integer.parseInt throws otherwise: "5" becomes "6" on praise and "4" on
	 * unpraise, and empty counts as 0.
	 */
	private void changePraise(boolean isPraise) {
		String data = sk_praise_count.getText().toString();
		int count = 0;
		if(!TextUtils.isEmpty(data)){
			count = Integer.parseInt(data);
		}
		DDUserBean user = DDUserSharePreference.getSp().getUser();
		if(isPraise){
			sk_praise_icon.setBackgroundResource(R.drawable.seekhelp2_small_praise_press);
			sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_press);
			sk_praise_count.setText(String.valueOf(count+1));
			RoundImageView iv = new RoundImageView(mContext, null);
			iv.setTag(user.memberId);
			DDImageLoader.init(new DDImageConfig(R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait));
			DDImageLoader.loadImage(user.avatar == null ? "" : user.avatar.getImageUrl(50), iv);
			LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(DDScreenUtils.to320(20), DDScreenUtils.to320(20));
			lv.gravity = Gravity.CENTER;
			iv.setLayoutParams(lv);
			// The user's own avatar is put first in the row, at index 0.
			ll_seekhelp_praise.addView(iv,0);
		}else {
			sk_praise_icon.setBackgroundResource(R.drawable.seekhelp2_small_praise_normal);
			sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_normal);
			sk_praise_count.setText(String.valueOf(count-1));
			if(ll_seekhelp_praise.getChildCount() > 0){
				for (int i = 0; i < ll_seekhelp_praise.getChildCount(); i++) {
					View image = ll_seekhelp_praise.getChildAt(i);
					// Matches each avatar's memberId tag against the logged-in user to find the
					// one to remove.
					if(TextUtils.equals((String)image.getTag(), user.memberId)){
						ll_seekhelp_praise.removeViewAt(i);
					}
				}
			}
		}
	}
	
	private void initMenuMore(){
	    View rootView = DDUIApplication.getView(R.layout.seekhelp2_menu_detail_share);
		menuDialog = new Dialog(mContext, R.style.ButtomDialog);
		menuDialog.setCancelable(true);
		menuDialog.setCanceledOnTouchOutside(true);
		// The dialog content spans the full screen width; tapping its background dismisses it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DDScreenUtils.WIDTH, LayoutParams.WRAP_CONTENT);
		menuDialog.setContentView(rootView, params);
		rootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
			}
		});
		sk_btn_share = (Button)rootView.findViewById(R.id.sk_btn_share);
		sk_btn_delete = (Button)rootView.findViewById(R.id.sk_btn_delete);
		//分享
		sk_btn_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(DDUserSharePreference.getSp().isLogin()){
					DDImage img = null;
					// Sharing needs non-empty content. The first content image, if any, supplies
					// the image URL; otherwise an empty string is passed.
					if(mDetailBean != null && !TextUtils.isEmpty(mDetailBean.content)){
						if(mDetailBean.getContentImg() != null && mDetailBean.getContentImg().size() > 0){
							img = mDetailBean.getContentImg().get(0);
						}
						// Removes "<div" and "></div>" fragments, then uses the first 20
						// characters as both title and text: a 35-character text is cut to 20, a
						// 12-character one is kept whole.
						String shareContent = mDetailBean.content.replaceAll("<div", "").replaceAll("></div>", "");
						int len = shareContent.length() > 20 ? 20 : shareContent.length();
						DDController.share(mActivity,shareContent.substring(0, len), shareContent.substring(0, len), DDConfig.appConfig.appInfo.shareUrl, img != null ? img.url:"", "");
					}
				}else{
					DDToast.showToast(mContext, "请登录后再操作");
					DDController.goToLogin(mActivity);
				}
				// The dialog is dismissed in every branch, including the login redirect.
				menuDialog.dismiss();
			}
		});
		//删除
		sk_btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postDelete();
				menuDialog.dismiss();
			}
		});
	}
	/**
	 * Sends the praise for this post with jointType "main" and the user's token.
	 */
	private void postPraise() {
		String token = DDUserSharePreference.getSp().getToken();

		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/joint/create");

		RequestParams params = new RequestParams();
		params.put("contentId", this.mDetailBean.id);
		params.put("accessToken", token);
		params.put("jointType", "main");

		DDHttp.POST(builder.toString(), params, new RequestCallBack<ResultBean>() {

			// Parses the reply itself: a code equal to NetCode.RESULT_OK goes to onSuccess, any
			// other code to onFail, and a parse exception to onError(DATA_ERROR), which onError
			// turns into a toast through onFail.
			@Override
			public void onResponse(String data) {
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
			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			}

			@Override
			protected void onSuccess(int code, String msg, String data) {
				// Sets is_joint again on confirmation; the click handlers had already set it
				// locally.
				mDetailBean.is_joint = true;
				DDToast.showToast(mContext, "点赞成功");
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
			}
		});
	}
	/**
	 * Mirror of postPraise against the delete endpoint. Success only clears is_joint and shows no
	 * toast.
	 */
	private void cancelPraise() {
		String token = DDUserSharePreference.getSp().getToken();

		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/joint/delete");

		RequestParams params = new RequestParams();
		params.add("contentId", this.mDetailBean.id);
		params.add("accessToken", token);
		params.add("jointType", "main");

		DDHttp.POST(builder.toString(), params, new RequestCallBack<ResultBean>() {

			@Override
			public void onResponse(String data) {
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
			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			}

			@Override
			protected void onSuccess(int code, String msg, String data) {
				mDetailBean.is_joint = false;
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
			}
		});
	}

	/**
	 * Posts a comment with an empty location and commentType "main".
	 */
	private void postComment(String comment) {
		String token = DDUserSharePreference.getSp().getToken();
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/comment/create");
		RequestParams params = new RequestParams();
		params.put("contentId", mDetailBean.id);
		params.put("accessToken", token);
		params.put("location", "");
		params.put("commentType", "main");
		params.put("content", comment);

		DDHttp.POST(builder.toString(), params, new ObjectRCB<SeekhelpCommentBean>() {
			@Override
			protected void onSuccess(SeekhelpCommentBean data) {
				DDToast.showToast(mContext, "评论成功");
				// The returned bean is filled with the stored user's avatar, id and name, and a
				// fixed display string for the time, so the new row can be shown without
				// reloading.
				DDUserBean user = DDUserSharePreference.getSp().getUser();
				data.memberAvatar = user.avatar;
				data.memberId = user.memberId;
				data.memberName = user.memberName;
				data.createTime = "刚刚";
				resetCommentList(data);
			}
			
			@Override
			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			}
			
			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
			}
		});
	}
	/**
	 * The post id and token are sent as path segments of a GET. On success only a toast is shown;
	 * the screen stays open.
	 */
	private void postDelete() {
		String token = DDUserSharePreference.getSp().getToken();

		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/delete/");
		builder.add(this.mDetailBean.id);
		builder.add("/");
		builder.add(token);

		DDHttp.GET(builder.toString(), new RequestCallBack<ResultBean>() {

			@Override
			public void onResponse(String data) {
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
			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			}

			@Override
			protected void onSuccess(int code, String msg, String data) {
				DDToast.showToast(mContext, "删除成功");
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
			}
		});
	}
	
	/**
	 * Appends a posted comment only while the adapter holds at most PAGE_COUNT rows. With more
	 * rows loaded, the new comment is not added locally and appears only through paging.
	 */
	private void resetCommentList(SeekhelpCommentBean data) {
		int count = commentListAdapter.getCount();
		if(count <= SeekhelpUtil.PAGE_COUNT){
			ArrayList<SeekhelpCommentBean> appList = new ArrayList<SeekhelpCommentBean>(1);
			appList.add(data);
			commentListAdapter.appendData(appList);
			// Scrolls to the end so the newly appended comment is visible.
			seekhelp_comment.getListView().smoothScrollToPosition(commentListAdapter.getCount());
		}
	}
	
	/**
	 * Shared by focus loss and the back key: hides the keyboard, drops focus and hides the input
	 * bar.
	 */
	private void hideEditor(View v){
		DDUIUtils.hideSoftKeyboard(v);
		sk_input_editer.clearFocus();
		sk_input_layout.setVisibility(View.GONE);
	}
}
