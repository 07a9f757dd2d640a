/*
 * Reads the content type from the intent URI's host and the id from its last path segment, and
 * titles the bar by that type. It then requests content/detail with both. On success it fills in
 * the title and brief and stacks the index picture, then the child pictures, down content_pics,
 * each 24dp narrower than the screen. A failure shows the server's message.
 */
package com.alsavo.app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDListItemBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.widget.DDImageView;
import com.hoge.android.app1657.R;

import java.util.ArrayList;

/**
 * The content an m2o://type/id link names (DDController.switchWindow), loaded from the server by
 * id: its title, brief and pictures.
 */
public class ContentDetailActivity extends BaseActivity {
	private TextView content_title;
	private TextView content_brief;
	private LinearLayout content_pics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_detail_layout);
		content_title = (TextView) findViewById(R.id.content_title);
		content_brief = (TextView) findViewById(R.id.content_brief);
		content_pics = (LinearLayout) findViewById(R.id.content_pics);
		Uri uri = getIntent().getData();
		actionBar.setTitle(DDConstants.getContentName(uri.getHost()));
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("content/detail");
		builder.add("contentType", uri.getHost());
		builder.add("id", uri.getLastPathSegment());
		DDHttp.GET(builder.toString(), new ObjectRCB<DDListItemBean>() {

			@Override
			protected void onSuccess(DDListItemBean item) {
				if (activityIsNULL()) {
					return;
				}
				content_title.setText(item.title);
				content_brief.setText(item.brief);
				// The index picture goes first, then the children; either may be absent, and with
				// neither no picture is added.
				ArrayList<DDImage> pics = new ArrayList<>();
				if (item.indexPic != null) {
					pics.add(item.indexPic);
				}
				if (item.childsData != null) {
					pics.addAll(item.childsData);
				}
				// Example: a 1080px screen with toDip(24) = 72 gives a width of 1008.
				int width = DDScreenUtils.WIDTH - DDScreenUtils.toDip(24);
				for (DDImage pic : pics) {
					// A picture keeps its ratio at the full width; one of unknown size is 2:1.
					int height = pic.width > 0 && pic.height > 0 ? width * pic.height / pic.width : width / 2;
					DDImageView view = new DDImageView(mContext, null);
					// Multiplying before dividing keeps the ratio: an 800x600 picture at width
					// 1008 gets 1008*600/800 = 756, and one of unknown size gets 504.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
					params.topMargin = DDScreenUtils.toDip(10);
					content_pics.addView(view, params);
					// The picture is requested at the size it is shown.
					DDImageLoader.loadImage(pic.getImageUrl(width, height), view, DDFirstFadeInDisplay.getDefaultListener());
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
}
