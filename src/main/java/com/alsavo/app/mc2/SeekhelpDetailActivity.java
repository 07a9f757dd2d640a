/*
 * Shows one seek-help post with its author row, its body text mixed with images, a row of praiser
 * avatars and a paged comment list, and lets a logged-in user praise, comment on, share or delete
 * it. The launching intent supplies a SeekhelpDetailBean. onCreate builds a header view into the
 * ListViewLayout and registers the activity as its load listener, so refreshes and paging arrive
 * in onLoadData. A refresh paints any cached copy first, then fetches the post, replaces
 * mDetailBean and redraws the header; paging asks for comments from the adapter's current count.
 * mDetailBean is shared by every handler: the praise handlers flip its is_joint flag and the
 * praise views, and onResume and the load callbacks repaint the praise icon from it.
 */
package com.alsavo.app.mc2;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.alsavo.ui.activity.DDBaseActivity;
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
import java.util.List;

/**
 * The activity is its own DataLoadListener, so the comment list calls back into onLoadData both
 * for the first load and for each load-more.
 */
public class SeekhelpDetailActivity extends DDBaseActivity implements DataLoadListener<ListViewLayout> {

	private LinearLayout ll_seekhelp_detail;
	private RoundImageView sk_detail_head;
	private TextView sk_detail_name, sk_detail_location, sk_detail_time;
	@InjectByName
	private TextView sk_detail_praise;
	/**
	 * Holds one small avatar per praiser, each tagged with that member's memberId, so changePraise
	 * can find and remove the current user's avatar.
	 */
	private LinearLayout ll_seekhelp_praise;
	/**
	 * sk_praise_count keeps the praise count as text; changePraise parses it back with
	 * Integer.parseInt, so it must hold digits or be empty.
	 */
	private TextView sk_praise_icon, sk_praise_count, sk_praise_add;

	@InjectByName
	private LinearLayout ll_btn_praise;
	@InjectByName
	private LinearLayout ll_btn_comment;
	@InjectByName
	private LinearLayout sk_input_layout;
	@InjectByName
	private Button sk_input_send;
	@InjectByName
	private EditText sk_input_editer;

	@InjectByName
	private ListViewLayout seekhelp_comment;
	private View detailHeader;
	private Button sk_btn_share, sk_btn_delete;

	/**
	 * Built once in initMenuMore and reused; showMenuMore only toggles it and adjusts the delete
	 * button.
	 */
	private Dialog menuDialog;
	private View menuMore;
	private DataAdapter commentListAdapter;
	/**
	 * Starts as the bean from the intent and is replaced by the cached or network bean in
	 * onLoadData; every handler reads the current instance, not a copy.
	 */
	private SeekhelpDetailBean mDetailBean;
	/**
	 * Image URL strings handed to the image pager; the order follows getContentImg, so an image's
	 * index in the body is its index here. Stays null when the post has no images.
	 */
	private String[] pics;
	/**
	 * Loaded once in onCreate and replayed on sk_praise_add each time the header praise icon adds
	 * a praise.
	 */
	private Animation addCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seekhelp2_detail);
		// Runs right after setContentView and before any @InjectByName field is used below.
		Injection.init(this);

		addCount = AnimationUtils.loadAnimation(mContext, R.anim.seekhelp2_praise_add_one);

		// The caller must put the bean under SeekhelpUtil.SEEKHELP_DATA; it is dereferenced on the
		// next line and throughout the class.
		mDetailBean = (SeekhelpDetailBean) getIntent().getSerializableExtra(SeekhelpUtil.SEEKHELP_DATA);

		actionBar.setTitle(TextUtils.isEmpty(mDetailBean.sectionName) ? "" : mDetailBean.sectionName);

		seekhelp_comment.setListLoadCall(this);
		seekhelp_comment.setProgressBarColor(DDConfig.menu.mainColor.getColor());
		seekhelp_comment.getListView().setPadding(0, DDScreenUtils.toDip(40));
		// Pull-to-refresh is off, so the only refresh is the one started by firstLoad.
		seekhelp_comment.getListView().setPullRefreshEnable(false);

		// The header is inflated apart from the content view and set as the list header, so it
		// scrolls with the comments; initHeaderView has to find its views before any load can fill
		// them.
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
		// Called only after the header and adapter exist, because the load callbacks write into
		// both.
		seekhelp_comment.firstLoad();

		// pics is built first from the bean passed in, and again from each loaded post that has
		// images, so the image pager gets the pictures that the screen shows.
		List<DDImage> imgUrls = mDetailBean.getContentImg();
		if (imgUrls != null && imgUrls.size() > 0) {
			int len = imgUrls.size();
			pics = new String[len];
			for (int i = 0; i < len; i++) {
				pics[i] = imgUrls.get(i).toString();
			}
		}

		// Must run before the menu can be opened, since showMenuMore uses menuDialog and
		// sk_btn_delete directly.
		initMenuMore();
		setListener();
	}

	@Override
	protected void initActionBar() {
		actionBar.setBackgroundColor(DDConfig.menu.mainColor.getColor());
		actionBar.setActionView(getActionView(R.drawable.seekhelp2_navbar_back_selector));
		menuMore = getActionView(R.drawable.navbar_setting_selector);
		actionBar.addMenu(SeekhelpUtil.MENU_RIGHT_MORE, menuMore);
	}

	private void setListener() {

		// Bottom-bar praise toggle. Taps are ignored until the bean is valid; the views and
		// is_joint change before the request is sent, so the screen reacts without waiting for the
		// server.
		ll_btn_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mDetailBean.isValid()) {
					return;
				}
				if (DDUserSharePreference.getSp().isLogin()) {
					// is_joint decides the direction: true means this tap removes the user's
					// praise, false means it adds one.
					if (mDetailBean.is_joint) {
						changePraise(false);
						mDetailBean.is_joint = false;
						cancelPraise();
					} else {
						changePraise(true);
						postPraise();
						mDetailBean.is_joint = true;
					}
				} else {
					DDToast.showToast(mContext, "请登录后再操作");
					DDController.goToLogin(mActivity);
				}
			}
		});

		// Opening the comment bar only makes it visible and focuses the editor; the focus listener
		// below is what raises the keyboard.
		ll_btn_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mDetailBean.isValid()) {
					return;
				}
				if (DDUserSharePreference.getSp().isLogin()) {
					sk_input_layout.setVisibility(View.VISIBLE);
					sk_input_editer.requestFocus();
					sk_input_editer.requestFocusFromTouch();
				} else {
					DDToast.showToast(mContext, "请登录后再操作");
					DDController.goToLogin(mActivity);
				}
			}
		});

		// Keeps the keyboard tied to focus: gaining focus shows it, and losing focus hides the
		// keyboard and the whole input bar through hideEditor.
		sk_input_editer.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					DDUIUtils.showSoftkeyboard(v);
				} else {
					hideEditor(v);
				}
			}
		});
		// While the editor has key focus, Back is consumed and only closes the input bar instead
		// of leaving the screen.
		sk_input_editer.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideEditor(v);
					return true;
				}
				return false;
			}
		});
		// Empty text shows a toast and leaves the bar open. Otherwise the text is read into
		// content before setText clears the editor, then the bar is hidden and the comment posted.
		sk_input_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = sk_input_editer.getText().toString();
				if (TextUtils.isEmpty(content)) {
					DDToast.showToast(mContext, "请输入评论内容");
				} else {
					sk_input_editer.clearFocus();
					sk_input_editer.setText("");
					sk_input_layout.setVisibility(View.GONE);
					postComment(content);
				}
			}
		});

	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		if (SeekhelpUtil.MENU_RIGHT_MORE == mid) {
			showMenuMore();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mDetailBean.isValid()) {
			if (mDetailBean.is_joint) {
				sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_press);
			} else {
				sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_normal);
			}
		}
	}

	/**
	 * Header views are looked up by hand because they live in the separately inflated header, not
	 * in the activity's content view.
	 */
	private void initHeaderView(View header) {
		sk_detail_head = (RoundImageView) header.findViewById(R.id.sk_detail_head);
		sk_detail_name = (TextView) header.findViewById(R.id.sk_detail_name);
		sk_detail_location = (TextView) header.findViewById(R.id.sk_detail_location);
		sk_detail_time = (TextView) header.findViewById(R.id.sk_detail_time);
		ll_seekhelp_detail = (LinearLayout) header.findViewById(R.id.ll_seekhelp_detail);

		ll_seekhelp_praise = (LinearLayout) header.findViewById(R.id.ll_seekhelp_praise);
		sk_praise_icon = (TextView) header.findViewById(R.id.sk_praise_icon);
		sk_praise_count = (TextView) header.findViewById(R.id.sk_praise_count);
		sk_praise_add = (TextView) header.findViewById(R.id.sk_praise_add);

		// The header praise icon does the same toggle as the bottom button. When it adds a praise
		// it also shows sk_praise_add with the addCount animation and hides it again through
		// mHandler 1000 ms later.
		sk_praise_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DDUserSharePreference.getSp().isLogin()) {
					if (mDetailBean.is_joint) {
						changePraise(false);
						mDetailBean.is_joint = false;
						cancelPraise();
					} else {
						changePraise(true);
						mDetailBean.is_joint = true;
						postPraise();
						sk_praise_add.setVisibility(View.VISIBLE);
						sk_praise_add.startAnimation(addCount);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								sk_praise_add.setVisibility(View.GONE);
							}
						}, 1000);
					}
				} else {
					DDToast.showToast(mContext, "请登录后再操作");
					DDController.goToLogin(mActivity);
				}
			}
		});
	}

	/**
	 * 显示点赞
	 */
	private void changePraise(boolean isPraise) {
		String data = sk_praise_count.getText().toString();
		int count = 0;
		if (!TextUtils.isEmpty(data)) {
			count = Integer.parseInt(data);
		}
		// The avatar added or removed below is matched by this user's memberId.
		DDUserBean user = DDUserSharePreference.getSp().getUser();

		if (isPraise) { // 点赞
			sk_praise_icon.setBackgroundResource(R.drawable.seekhelp2_small_praise_press);
			sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_press);
			sk_praise_count.setText(String.valueOf(count + 1));

			// The new avatar goes in at index 0, so the user's own avatar appears first; its tag
			// lets the cancel branch find it later.
			RoundImageView iv = new RoundImageView(mContext, null);
			iv.setTag(user.memberId);
			DDImageLoader.loadImage(user.avatar == null ? "" : user.avatar.getImageUrl(50), iv, new DDImageConfig(R.drawable.seekhelp2_default_portrait,
					R.drawable.seekhelp2_default_portrait), null);
			// Same 20-unit size and centring as the avatars built in initPraiseData, so the row
			// stays uniform.
			LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(DDScreenUtils.to320(20), DDScreenUtils.to320(20));
			lv.gravity = Gravity.CENTER;
			iv.setLayoutParams(lv);
			ll_seekhelp_praise.addView(iv, 0);

		} else { // 取消
			sk_praise_icon.setBackgroundResource(R.drawable.seekhelp2_small_praise_normal);
			sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_normal);
			sk_praise_count.setText(String.valueOf(count - 1));
			if (ll_seekhelp_praise.getChildCount() > 0) {
				// Compares each child's tag with the user's memberId and removes the matches; tags
				// are Strings because every avatar is tagged with a memberId.
				for (int i = 0; i < ll_seekhelp_praise.getChildCount(); i++) {
					View image = ll_seekhelp_praise.getChildAt(i);
					String mid = (String) image.getTag();
					if (TextUtils.equals(mid, user.memberId)) { // 如果删除了自己的头像
						ll_seekhelp_praise.removeViewAt(i);
					}
				}

			}
		}
		// This only ever shows the row; a row left empty by a cancel keeps its current visibility.
		if (ll_seekhelp_praise.getChildCount() > 0) {
			ll_seekhelp_praise.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Sends the praise with contentId, accessToken and jointType "main". The reply is parsed here:
	 * RESULT_OK goes to onSuccess, any other code to onFail with the server's message, and a parse
	 * exception to onError.
	 */
	private void postPraise() {
		String token = DDUserSharePreference.getSp().getToken();

		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/joint/create");

		RequestParams params = new RequestParams();
		params.put("contentId", mDetailBean.id);
		params.put("accessToken", token);
		params.put("jointType", "main");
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

			// Network and parse errors are turned into onFail with code 0 and the error's text, so
			// every failure ends in the same toast.
			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			};

			@Override
			protected void onSuccess(int code, String msg, String data) {
				// Confirms the flag that the click handler already set and shows the success
				// toast.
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
	 * Mirror of postPraise for the delete endpoint; on success it clears is_joint and shows no
	 * toast.
	 */
	private void cancelPraise() {
		String token = DDUserSharePreference.getSp().getToken();
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/joint/delete");

		RequestParams params = new RequestParams();
		params.add("contentId", mDetailBean.id);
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

			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			};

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
	 * Posts the comment text with an empty location and commentType "main". ObjectRCB hands back
	 * the parsed SeekhelpCommentBean.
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
			protected void onSuccess(SeekhelpCommentBean bean) {
				DDToast.showToast(mContext, "评论成功");
				// The returned bean is filled with the logged-in user's avatar, id and name and a
				// fixed display time, so it can be shown at once without reloading the list.
				DDUserBean user = DDUserSharePreference.getSp().getUser();
				bean.memberAvatar = user.avatar;
				bean.memberId = user.memberId;
				bean.memberName = user.memberName;
				bean.createTime = "刚刚";
				resetCommentList(bean);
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
	 * The post id and token are sent as URL path segments of a GET, not as form fields.
	 */
	private void postDelete() {
		String token = DDUserSharePreference.getSp().getToken();

		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/delete/");
		builder.add(mDetailBean.id);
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

			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			};

			@Override
			protected void onSuccess(int code, String msg, String data) {
				// On success the activity closes, since the post it shows no longer exists.
				DDToast.showToast(mContext, "删除成功");
				finish();
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
			}
		});
	}

	/**
	 * A new comment is appended locally only while the adapter holds at most
	 * SeekhelpUtil.PAGE_COUNT items; past that nothing is added here.
	 */
	private void resetCommentList(SeekhelpCommentBean data) {
		if (commentListAdapter.getCount() <= SeekhelpUtil.PAGE_COUNT) {
			ArrayList<SeekhelpCommentBean> appList = new ArrayList<SeekhelpCommentBean>(1);
			appList.add(data);
			commentListAdapter.appendData(appList);
			// Because the header occupies list position 0, the comment count is also the position
			// of the last comment row, so this scrolls to the new comment.
			seekhelp_comment.getListView().smoothScrollToPosition(commentListAdapter.getCount());
		}

	}

	private void initMenuMore() {
		// A bottom-style dialog that spans the full screen width and closes on Back, on an outside
		// touch, or on a tap on its own background view.
		View rootView = getLayoutInflater().inflate(R.layout.seekhelp2_menu_detail_share, null);
		menuDialog = new Dialog(mContext, R.style.ButtomDialog);
		menuDialog.setCancelable(true);
		menuDialog.setCanceledOnTouchOutside(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DDScreenUtils.WIDTH, LayoutParams.WRAP_CONTENT);
		menuDialog.setContentView(rootView, params);
		// 点击背景时关闭
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
			}
		});
		sk_btn_share = (Button) rootView.findViewById(R.id.sk_btn_share);
		sk_btn_delete = (Button) rootView.findViewById(R.id.sk_btn_delete);
		sk_btn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享
				int len = 20;
				if (DDUserSharePreference.getSp().isLogin()) {
					DDImage img = null;
					// Nothing is shared when the content is empty; the dialog is still dismissed
					// below.
					if (mDetailBean != null && !TextUtils.isEmpty(mDetailBean.content)) {
						// The first content image, if any, is shared as the picture; otherwise the
						// image argument is an empty string.
						if (mDetailBean.getContentImg() != null && mDetailBean.getContentImg().size() > 0) {
							img = mDetailBean.getContentImg().get(0);
						}
						String shareContent = mDetailBean.content.replaceAll("<div", "").replaceAll("></div>", "");
						len = shareContent.length() <= 20 ? shareContent.length() : 20;
						DDController.share(mActivity, shareContent.substring(0, len), shareContent.substring(0, len),
								DDConfig.appConfig.appInfo.shareUrl, img != null ? img.url : "", "");
					}
				} else {
					DDToast.showToast(mContext, "请登录后再操作");
					DDController.goToLogin(mActivity);
				}
				menuDialog.dismiss();
			}
		});
		sk_btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion starts at once and the dialog closes while the request runs; postDelete
				// finishes the activity if the server agrees.
				postDelete();
				menuDialog.dismiss();
			}
		});
	}

	private void showMenuMore() {
		// Does nothing until the bean is valid, so the menu cannot open before data is there.
		if (mDetailBean.isValid()) {
			if (DDUserSharePreference.getSp().isLogin()) {
				DDUserBean user = DDUserSharePreference.getSp().getUser();
				// The delete button shows for users with members_post_del or for the post's
				// author. When nobody is logged in, its visibility is left as it was.
				if (user.members_post_del || TextUtils.equals(user.memberId, mDetailBean.memberId)) {
					sk_btn_delete.setVisibility(View.VISIBLE);
				} else { // 权限不足
					sk_btn_delete.setVisibility(View.GONE);
				}
			}

			// A second tap on the menu icon closes an open dialog instead of stacking another.
			if (menuDialog.isShowing()) {
				menuDialog.dismiss();
			} else {
				menuDialog.show();
			}
		}
	}

	/**
	 * Fills the author row and praise row, then rebuilds the body. The body is cleared first
	 * because this runs once for cached data and again for network data on the same screen.
	 */
	private void showHeaderData(SeekhelpDetailBean data) {
		DDImage header = data.memberAvatar;
		DDImageLoader.loadImage(header == null ? "" : header.getImageUrl(80), sk_detail_head, new DDImageConfig(R.drawable.seekhelp2_default_portrait,
				R.drawable.seekhelp2_default_portrait), null);
		sk_detail_name.setText(data.memberName);
		sk_detail_location.setText(data.location);
		sk_detail_time.setText(data.createTime);
		initPraiseData(data);
		ll_seekhelp_detail.removeAllViews();
		String detail = data.content;
		if (!TextUtils.isEmpty(detail)) {
			final ArrayList<DDImage> photos = data.getContentImg();
			// The content is split into segments by SeekhelpUtil.contentToArray; image positions
			// are marked by segments equal to SeekhelpUtil.IMAGE_MARK.
			ArrayList<String> dataList = SeekhelpUtil.contentToArray(detail);
			if (photos != null && photos.size() > 0) {
				// pics is rebuilt from the same photo list used below, so the imgIndex given to
				// each ImageView indexes the matching URL.
				pics = new String[photos.size()];
				for (int i = 0; i < pics.length; i++) {
					pics[i] = photos.get(i).toString();
				}
				LinearLayout.LayoutParams contentPara = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				int imgIndex = 0;
				for (int i = 0; i < dataList.size(); i++) {
					String strContent = dataList.get(i);
					// Each "[图片]" marker takes the next photo in order. imgIndex counts only the
					// markers, so it differs from i once text segments come before an image. For
					// example, segments [text, 图片, text, 图片] give images 0 and 1 at positions 1
					// and 3.
					// A marker past the last photo stays as text.
					if (TextUtils.equals(strContent, SeekhelpUtil.IMAGE_MARK) && imgIndex < photos.size()) {
						final DDImage photo = photos.get(imgIndex);
						ImageView view = new ImageView(mContext);
						LinearLayout.LayoutParams imgPara = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						imgPara.topMargin = DDScreenUtils.toDip(10);
						// The tag uses the segment index i, not the image index, so it numbers
						// positions in the body.
						view.setTag("pic" + i);
						// The image fills the screen width and keeps the photo's aspect ratio: on
						// a 1080-wide screen an 800x600 photo is 1080 * 600 / 800 = 810 high.
						// Multiplying before dividing avoids integer truncation. Without known
						// dimensions the height is half the width (540).
						if (photo.width > 0 && photo.height > 0) {
							imgPara.width = DDScreenUtils.WIDTH;
							imgPara.height = DDScreenUtils.WIDTH * photo.height / photo.width;
						} else {
							imgPara.width = DDScreenUtils.WIDTH;
							imgPara.height = (int) (imgPara.width * 0.5);
						}
						DDImageLoader.loadImage(photo == null ? "" : photo.getImageUrl(imgPara.width, imgPara.height), view,
								DDFirstFadeInDisplay.getDefaultListener());
						// A final copy is taken before the increment so each click listener opens
						// its own image in the pager.
						final int imgId = imgIndex;
						imgIndex++;
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								toViewPhotos(imgId);
							}
						});
						ll_seekhelp_detail.addView(view, imgPara);
					} else {
						TextView contentView = new TextView(mContext);
						contentView.setText(strContent);
						ll_seekhelp_detail.addView(contentView, contentPara);
					}

				}
			} else {
				// With no photos every segment, marker text included, is joined into a single
				// TextView.
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < dataList.size(); i++) {
					builder.append(dataList.get(i));
				}
				TextView contentView = new TextView(mContext);
				contentView.setText(builder.toString());
				LinearLayout.LayoutParams contentPara = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ll_seekhelp_detail.addView(contentView, contentPara);
			}
		}

	}

	/**
	 * Sets the small praise icon from is_joint and the count from jointNum, then rebuilds the
	 * avatar row in server order. Each avatar is tagged with its memberId, as in changePraise, and
	 * an empty or null list hides the row.
	 */
	private void initPraiseData(SeekhelpDetailBean detail) {
		if (detail.is_joint) {
			sk_praise_icon.setBackgroundResource(R.drawable.seekhelp2_small_praise_press);
		} else {
			sk_praise_icon.setBackgroundResource(R.drawable.seekhelp2_small_praise_normal);
		}
		sk_praise_count.setText(detail.jointNum);
		ArrayList<SeekhelpJointBean> joint = detail.getJointList();
		if (joint != null && joint.size() > 0) {
			ll_seekhelp_praise.removeAllViews();
			ll_seekhelp_praise.setVisibility(View.VISIBLE);
			for (int i = 0; i < joint.size(); i++) {
				RoundImageView iv = new RoundImageView(mContext, null);
				iv.setTag(joint.get(i).memberId);
				DDImage avatar = joint.get(i).memberAvatar;
				DDImageLoader.loadImage(avatar == null ? "" : avatar.getImageUrl(50), iv, new DDImageConfig(R.drawable.seekhelp2_default_portrait,R.drawable.seekhelp2_default_portrait), null);
				LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(DDScreenUtils.to320(20), DDScreenUtils.to320(20));
				lv.gravity =Gravity.CENTER;
				iv.setLayoutParams(lv);
				ll_seekhelp_praise.addView(iv);
			}
		} else {
			ll_seekhelp_praise.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {

		// The URL is seekhelp/{app id}? followed by accessToken when logged in and the post id.
		// Because it also serves as the cache key, cached data is kept separately per token.
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/");
		builder.add(String.valueOf(DDConfig.appConfig.appInfo.id));
		builder.add("?");
		if (DDUserSharePreference.getSp().isLogin()) {
			builder.add("accessToken", DDUserSharePreference.getSp().getToken());
		}
		builder.add("id", mDetailBean.id);

		final String url = builder.toString();
		// A refresh paints the cached copy first if one exists, then always fetches from the
		// network. Any other call is a load-more.
		if (isRefresh) {
			listView.getListView().showRefreshProgress();
			DDCacheBean cacheBean = DDCacheUtils.readCache(db, url); 
			if (cacheBean != null) {
				String cacheData = DDJsonUtils.parseJsonBykey(cacheBean.getData(), "data");
				SeekhelpDetailBean cached = DDJsonUtils.parseBean(cacheData, SeekhelpDetailBean.class);
				// The cache is used only if it parses and has a comment list. Otherwise the screen
				// keeps the launching bean and waits for the network.
				if (cached != null && cached.getCommentList() != null) {
					mDetailBean = cached;
					showHeaderData(mDetailBean);
					if (mDetailBean.is_joint) {
						sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_press);
					} else {
						sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_normal);
					}
					// Comments from the cache are appended here; the network success below clears
					// the adapter first, so they are not shown twice.
					commentListAdapter.appendData(mDetailBean.getCommentList());
					seekhelp_comment.updateRefreshTime(cacheBean.getSavetime());
					seekhelp_comment.showData(false);
					actionBar.setTitle(TextUtils.isEmpty(mDetailBean.sectionName) ? "" : mDetailBean.sectionName);
				}
			}
			DDHttp.GET(builder.toString(), new ObjectRCB<SeekhelpDetailBean>() {
				@Override
				protected void onSuccess(SeekhelpDetailBean detail) {
					// The reply can arrive after the activity has gone, and a null detail leaves
					// the current screen untouched.
					if (activityIsNULL() || detail == null) {
						return;
					}
					mDetailBean = detail;
					showHeaderData(detail);

					// The raw reply is saved under the same URL that was read above, so the next
					// refresh can show it at once.
					DDCacheUtils.saveCache(db, new DDCacheBean(url, getData()));
					seekhelp_comment.updateRefreshTime(String.valueOf(System.currentTimeMillis()));

					if (detail.is_joint) {
						sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_press);
					} else {
						sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_normal);
					}
					// The adapter is cleared first because cached comments may already be showing.
					commentListAdapter.clearData();
					ArrayList<SeekhelpCommentBean> tempList = detail.getCommentList();
					commentListAdapter.appendData(tempList);
					// Load-more is enabled only when a full page came back: with a page size of
					// 10, 7 comments turn it off and 10 leave it on.
					seekhelp_comment.getListView().setPullLoadEnable((tempList.size() < SeekhelpUtil.PAGE_COUNT) ? false : true);

					seekhelp_comment.showData(true);
					actionBar.setTitle(TextUtils.isEmpty(mDetailBean.sectionName) ? "" : mDetailBean.sectionName);
				}

				// A network error shows the failure state; a server-side failure (onFail) shows
				// the empty state. Both are skipped once the activity is gone.
				public void onError(NetCode netCode) {
					if (!activityIsNULL()) {
						DDToast.showToast(mContext, netCode.codeStr);
						listView.showFailure();
					}
				};

				@Override
				protected void onFail(int code, String msg) {
					if (!activityIsNULL()) {
						DDToast.showToast(mContext, msg);
						listView.showEmpty();
					}
				}
			});
		} else {
			// The number of comments already loaded is used as the offset of the next page.
			loadMore(commentListAdapter.getCount());
		}

	}

	private void toViewPhotos(int position) {
		// position indexes pics, which showHeaderData filled in the same order as the body images.
		DDController.goToImagePager(mActivity, position, pics);
	}

	/**
	 * Asks for up to SeekhelpUtil.PAGE_COUNT comments starting at start: with 20 loaded, the next
	 * request starts at 20.
	 */
	private void loadMore(int start) {
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/");
		builder.add(mDetailBean.id);
		builder.add("/comment?");
		builder.add("start", String.valueOf(start));
		builder.add("count", SeekhelpUtil.PAGE_COUNT);
		DDHttp.GET(builder.toString(), new ArrayRCB<SeekhelpCommentBean>() {
			public void onSuccess(java.util.ArrayList<SeekhelpCommentBean> list) {
				if (activityIsNULL() || list == null) {
					return;
				}
				// An empty page shows a toast and adds nothing; a short page also turns off
				// load-more below, so no further page is requested.
				if (list.size() == 0) {
					DDToast.showToast(mContext, "没有更多评论");
				} else {
					commentListAdapter.appendData(list);
				}
				seekhelp_comment.showData(true);
				seekhelp_comment.getListView().setPullLoadEnable((list.size() < SeekhelpUtil.PAGE_COUNT) ? false : true);
			};
		});
	}

	/**
	 * Used both for Back while typing and when the editor loses focus: the keyboard goes down, the
	 * editor loses focus and the input bar is hidden.
	 */
	private void hideEditor(View v) {
		DDUIUtils.hideSoftKeyboard(v);
		sk_input_editer.clearFocus();
		sk_input_layout.setVisibility(View.GONE);
	}

}
