/*
 * Lets a user write a help-request post with text, inline images, a chosen section and an optional
 * location, then sends it as one multipart POST while showing upload progress. A picked or
 * captured image goes into the rich editor, and a downscaled copy is saved to the app storage
 * directory by the MySavePic AsyncTask. Publishing runs on a SendImageText thread that builds a
 * CustomMultipartEntity. Its writeTo wraps the stream in a CountingOutputStream, whose byte counts
 * become percentages posted to the handler, which updates the bar on the main thread and acts on
 * the result. The isUploading flag is shared by the menu, the thread and the handler, and refuses
 * a second publish while one is running.
 */
package com.alsavo.app.mc2;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.alsavo.app.mc.R;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.loc.GPS;
import com.alsavo.loc.OnGetLocation;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.DDRichEditText;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDUIUtils;
import com.alsavo.utils.DDUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SeekhelpPublishActivity extends DDBaseActivity {
    /**
     * Id given to addCustomerMenu and matched in onMenuClick. It equals REQUEST_CHOSSE_SECTION and
     * UPLOAD_SUCCESS, but each value is compared only in its own switch, so they never meet.
     */
    private final static int MENU_PUBLISH = 1000;//发布
    /**
     * Kept as a field only for the gallery path lookup in onActivityResult, where the finally
     * block closes it.
     */
    private Cursor cursor;
    /**
     * Request codes for the gallery pick and the camera capture, matched against requestCode in
     * onActivityResult.
     */
    private static final int IMAGE_CODE = 21;
    private static final int IMAGE_CAPTURE_CODE = 11;
    /**
     * Storage directory set by changeFile during onCreate; MySavePic writes into it, so it must be
     * set before any image result arrives.
     */
    private String fileDir;
    /**
     * Last image path. An image result sets it to the picked or captured file, then MySavePic
     * overwrites it with the path of the saved copy.
     */
    private String filepath;
    /**
     * Target file for the camera, set just before the capture intent starts and read back when
     * IMAGE_CAPTURE_CODE returns.
     */
    private String imgPath;

    /**
     * Becomes true after any location attempt, even a failed one. While true, the upload adds the
     * location text and both coordinates, which stay empty strings if no fix was obtained.
     */
    private boolean isLocationAdd = false;
    private String latitude = "";
    private String longitude = "";

    /**
     * Tracks whether the attachment menu panel or the soft keyboard is showing, so the dropdown
     * can toggle between them.
     */
    private boolean isMenuShow = false;
    private static final int REQUEST_CHOSSE_SECTION = 1000;
    private String sectionId;
    private String sectionName;


    /**
     * Set before the upload thread starts and cleared by the handler on failure; while true,
     * onSubmitAction refuses to publish again.
     */
    private boolean isUploading = false;
    /**
     * Handler message codes sent from the upload thread and the progress callback to the
     * main-thread handler.
     */
    private static final int UPLOAD_SUCCESS = 1000;
    private static final int UPLOAD_FAIL = 1001;
    private static final int UPLOAD_UPDATE_PRESS = 1002;
    private static final int UPLOAD_ERROR = 1003;

    @InjectByName
    private LinearLayout sk_input_layout;
    @InjectByName
    private DDRichEditText sk_publish_detail;
    @InjectByName
    private LinearLayout ll_input_menu_section;
    @InjectByName
    private TextView input_label_section;
    @InjectByName
    private LinearLayout ll_input_menu_location;
    @InjectByName
    private TextView input_menu_location_icon;
    @InjectByName
    private TextView input_menu_location_info;
    @InjectByName
    private TextView input_btn_pic;
    @InjectByName
    private TextView input_btn_music;
    @InjectByName
    private TextView input_btn_video;
    @InjectByName
    private LinearLayout ll_input_dropdown;
    @InjectByName
    private TextView input_icon_dropdown;
    @InjectByName
    private LinearLayout sk_input_menu_layout;
    @InjectByName
    private LinearLayout seekhelp2_publish_layout;
    @InjectByName
    private LinearLayout send_progress_layout;
    @InjectByName
    private TextView send_progress_txt;
    @InjectByName
    private ProgressBar send_upload_bar;

    /**
     * Last percentage shown; reset to 0 whenever the progress layout is hidden.
     */
    private int progressNum = 0;
    private TextView menuPublish;
    /**
     * Total entity length in bytes, computed on the upload thread before the request runs and used
     * as the divisor for progress.
     */
    private Long totalSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seekhelp2_publish_activity);
        // Fills the @InjectByName view fields. It runs after setContentView so the views exist,
        // and before the code below, which uses them.
        Injection.init(this);
        // The section may come preselected from the caller. If the name is empty the label shows a
        // prompt, and publishing stays blocked until sectionId is set.
        sectionId=getIntent().getStringExtra(SeekhelpUtil.SECTION_ID);
        sectionName=getIntent().getStringExtra(SeekhelpUtil.SECTION_NAME);
        if(TextUtils.isEmpty(sectionName)){
            input_label_section.setText("请选择版块");
        }else {
            input_label_section.setText(sectionName);
        }
        // 默认存放图片的根目录
        File dir = new File(DDStorageUtils.getPath(this));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Also sets fileDir, which later image saves depend on.
        changeFile();
        setListener();
        sk_publish_detail.requestFocus();
        DDUIUtils.showSoftkeyboard(sk_publish_detail);
        // One light tint of the configured main colour, shared by the input area background and
        // the progress bar.
        int barColor=DDScreenUtils.parseColor(DDConfig.menu.mainColor.getColor(),0.05f);
        // A horizontal ClipDrawable anchored left shows only part of the colour, set by the
        // progress bar's level, so the filled width grows with the upload percentage.
        ClipDrawable d=new ClipDrawable(new ColorDrawable(barColor), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        sk_input_layout.setBackgroundColor(barColor);
        send_upload_bar.setProgressDrawable(d);
    }

    @Override
    protected void initActionBar() {
        actionBar.setBackgroundColor(DDConfig.menu.mainColor.getColor());
        actionBar.setActionView(getActionView(R.drawable.seekhelp2_navbar_back_selector));
        actionBar.setTitle("发表话题");
        menuPublish = new TextView(mContext);
        menuPublish.setTextColor(Color.WHITE);
        menuPublish.setTextSize(12);
        menuPublish.setText("发表");
        menuPublish.setPadding(10, 10, 20, 10);
        // The publish text button is registered under MENU_PUBLISH, so its taps arrive in
        // onMenuClick.
        actionBar.addCustomerMenu(MENU_PUBLISH, menuPublish);
    }

    private void setListener() {
        // Each tap swaps the attachment panel and the soft keyboard: opening the panel hides the
        // keyboard, and closing it shows the keyboard again.
        ll_input_dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isMenuShow){
                    input_icon_dropdown.setBackgroundResource(R.drawable.seekhelp2_input_icon_dropmore);
                    sk_input_menu_layout.setVisibility(View.GONE);
                    DDUIUtils.showSoftkeyboard(sk_publish_detail);
                    isMenuShow = false;
                }else {
                    input_icon_dropdown.setBackgroundResource(R.drawable.seekhelp2_input_icon_dropdown);
                    sk_input_menu_layout.setVisibility(View.VISIBLE);
                    DDUIUtils.hideSoftKeyboard(sk_publish_detail);//隐藏键盘
                    isMenuShow = true;
                }
            }
        });
        ll_input_menu_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetLocation();
            }
        });

        ll_input_menu_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The chosen section comes back in onActivityResult under REQUEST_CHOSSE_SECTION.
               Intent choose=new Intent(mContext,SeekhelpChooseSection.class);
                startActivityForResult(choose,REQUEST_CHOSSE_SECTION);
            }
        });
        input_btn_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePic();
            }
        });


        // Music and video buttons only show a not-yet-available toast.
        input_btn_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDToast.showToast(mContext, "该功能暂未开放，敬请期待");
            }
        });

        input_btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDToast.showToast(mContext, "该功能暂未开放，敬请期待");
            }
        });
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case MENU_PUBLISH://发表
                // Content is checked first and then the section; only when both are present does
                // the upload path run.
                String content = sk_publish_detail.getTextString();
                if (TextUtils.isEmpty(content)) {
                    DDToast.showToast(mContext, "请输入内容");
                } else {
                    if(TextUtils.isEmpty(sectionId)){
                        DDToast.showToast(mContext, "请选择版块");
                    }else {
                        onSubmitAction();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Offers two sources: item 0 opens the camera and item 1 opens the gallery picker.
     */
    private void choosePic() {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle("选择图片来源").setItems(new String[]{"拍照", "选择文件"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case 0:
                                // 拍照
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Names the photo by the current time to the second, in the
                                // storage path, and asks the camera app to write the full image
                                // there through EXTRA_OUTPUT.
                                imgPath = DDStorageUtils.getPath(mContext) + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
                                // startActivityForResult throws if no app can handle the capture
                                // intent; the catch turns that into a toast instead of a crash.
                                try {
                                    startActivityForResult(intent, IMAGE_CAPTURE_CODE);
                                } catch (Exception e) {
                                    DDToast.showToast(mContext, "无法打开相机");
                                }
                                break;
                            case 1:
                                // 选择文件
                                Intent intent2 = new Intent();
                                intent2.setAction(Intent.ACTION_PICK);
                                intent2.setType("image/*");
                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent2, IMAGE_CODE);
                                break;
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled camera, gallery or section screen
        // leaves the draft unchanged.
        ContentResolver cr = mContext.getContentResolver();
        Bitmap bitmap = null;
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case IMAGE_CAPTURE_CODE:
                    // The camera wrote to imgPath, so that file is shown in the editor and a small
                    // bitmap decoded from it is saved as a copy.
                    filepath = imgPath;
                    sk_publish_detail.insertImg(Uri.fromFile(new File(imgPath)));
                    bitmap = SeekhelpHandlerImage.getSmallBitmap(filepath);
                    new MySavePic().execute(new Bitmap[]{bitmap});
                    break;
                case IMAGE_CODE:
                    if (data != null) {
                        if (data.getData() != null) {
                            try {
                                Uri uri = data.getData();
                                sk_publish_detail.insertImg(uri);
                                // A gallery result is a content URI, so the DATA column is queried
                                // to get a file path that getSmallBitmap can decode.
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                cursor = cr.query(uri, filePathColumn, null, null, null);
                                cursor.moveToFirst();
                                filepath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                                bitmap = SeekhelpHandlerImage.getSmallBitmap(filepath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        } else {
                            // With no URI, the bitmap is read from the intent's "data" extra
                            // instead.
                            Object result = data.getExtras().get("data");
                            bitmap = (Bitmap) result;
                        }
                    }
                    // If no bitmap was obtained, compress fails inside doInBackground, the
                    // exception is caught, and the failure message is toasted.
                    new MySavePic().execute(new Bitmap[]{bitmap});
                    break;
                case REQUEST_CHOSSE_SECTION:
                    //版块
                    sectionId=data.getStringExtra(SeekhelpUtil.SECTION_ID);
                    sectionName=data.getStringExtra(SeekhelpUtil.SECTION_NAME);
                    input_label_section.setText(sectionName);
                default:
                    break;
            }
        }
    }

    /**
     * Writes the downscaled bitmap to disk off the main thread and toasts the outcome from
     * onPostExecute on the main thread.
     */
    class MySavePic extends AsyncTask<Bitmap, String, String> {
        Bitmap bitmap = null;

        protected String doInBackground(Bitmap... params) {
            bitmap = params[0];
            // The name has one-second resolution, so two saves within the same second write to the
            // same file.
            filepath = fileDir + "/"
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            File file = new File(filepath);
            String resultMessage = "";
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(file.getPath());
                // Stored as JPEG at quality 80; the success message is set only if compress and
                // flush both return without throwing.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                fout.flush();
                resultMessage = "处理成功";
            } catch (Exception e) {
                e.printStackTrace();
                resultMessage = "处理失败";
            } finally {
                // The stream is closed in finally so a failed compress does not leave the file
                // open.
                try {
                    if (fout != null) {
                        fout.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return resultMessage;
        }

        protected void onPostExecute(String result) {
            DDToast.makeText(mActivity, result,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void changeFile() {
        // Uses the same storage path as onCreate and creates it if missing, so MySavePic always
        // has an existing directory.
        fileDir = DDStorageUtils.getPath(mContext);
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void onSubmitAction() {
        // Order matters: an upload in progress is reported first, then missing connectivity. The
        // flag is set before the thread starts so a second tap is refused at once.
        if (isUploading) {
            DDToast.showToast(mContext, "正在发布,请稍后...");
        } else if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, getResources().getString(R.string.tip_no_connection));
        }else {
            isUploading = true;
        	new SendImageText().start();
        }
    }

    private void onGetLocation() {
        // Acts as a toggle: with a location attached it asks to remove it, otherwise it starts a
        // new location request.
        if (isLocationAdd) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage("确定要删除地址信息吗？");
            builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removing the location clears both coordinates and the flag, so the upload
                    // sends no location parts.
                    latitude = "";
                    longitude = "";
                    input_menu_location_icon.setBackgroundResource(R.drawable.seekhelp2_input_icon_location_nor);
                    input_menu_location_info.setText("显示位置");
                    isLocationAdd = false;
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }else {
            if (!DDUtil.isConnected()) {
                DDToast.showToast(mContext, getString(R.string.tip_no_connection));
            } else {
                // Placeholder text stays until the GPS callback replaces it.
                input_menu_location_info.setText("正在定位，请稍后...");
                GPS.request(new OnGetLocation() {
                    @Override
                    public void getLocation(BDLocation info) {
                        input_menu_location_icon.setBackgroundResource(R.drawable.seekhelp2_input_icon_location_pre);
                        // A null result still marks the location as added, so the upload then
                        // sends the text "未知" with empty coordinates.
                        if (info != null) {
                            latitude = String.valueOf(info.getLatitude());
                            longitude = String.valueOf(info.getLongitude());
                            input_menu_location_info.setText(info.getAddrStr());
                        } else {
                            DDToast.showToast(mContext, "未能获取位置,请打开GPS或网络重试");
                            latitude = "";
                            longitude = "";
                            input_menu_location_info.setText("未知");
                        }
                        isLocationAdd = true;
                    }
                });
            }
        }
    }


    /**
     * Created as a field initializer on the main thread, so handleMessage runs there and can touch
     * views for messages sent from the upload thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    progressNum = 0;
                    send_progress_layout.setVisibility(View.GONE);
                    DDToast.showToast(mContext, "发帖成功");
                    // Success leaves isUploading true and finishes with RESULT_OK, so no second
                    // publish can start before the activity closes.
                    isUploading = true;
                    SeekhelpPublishActivity.this.setResult(RESULT_OK);
                    finish();
                    break;
                case UPLOAD_FAIL:
                    progressNum = 0;
                    send_progress_layout.setVisibility(View.GONE);
                    DDToast.showToast(mContext, "发帖失败");
                    isUploading = false;
                    break;
                // Shows the server's error text and closes the screen, unlike UPLOAD_FAIL, which
                // keeps the draft so the user can retry.
                case UPLOAD_ERROR:
                    progressNum = 0;
                    send_progress_layout.setVisibility(View.GONE);
                    DDToast.showToast(mContext, (String) msg.obj);
                    isUploading = false;
                    finish();
                    break;
                case UPLOAD_UPDATE_PRESS:
                    // arg1 carries the whole percentage computed in the progress callback.
                    progressNum = msg.arg1;
                    send_progress_layout.setVisibility(View.VISIBLE);
                    send_upload_bar.setProgress(progressNum);
                    send_progress_txt.setText(progressNum + "%");
                    break;
            }
        }
    };


    /**
     * Builds the request on its own thread, because execute blocks until the server replies.
     */
    class SendImageText extends Thread {
        public HttpClient httpClient;

        public void run() {
            try {
                httpClient = new DefaultHttpClient();
                HttpContext httpContext = new BasicHttpContext();
                // The endpoint is API_HOST with "seekhelp/create" added by the URL builder.
                DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
                builder.add("seekhelp/create");
                HttpPost httpPost = new HttpPost(builder.toString());

                CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(new SeekhelpCEntity.ProgressListener() {
                    @Override
                    public void transferred(long count) {
                        Message m1 = new Message();
                        m1.what = UPLOAD_UPDATE_PRESS;
                        // Progress is the bytes written so far over totalSize, as a whole percent;
                        // 51,200 of 204,800 bytes gives 25. totalSize is set before execute(),
                        // and writing only starts inside execute(), so it is never null here.
                        m1.arg1 = (int) (((float) count / totalSize) * 100);
                        handler.sendMessage(m1);
                    }
                });
                //图片放在单个的键值对
                ArrayList<String> pathList = sk_publish_detail.getFilesInText();
                for (int i = 0; i < pathList.size(); i++) {
                    if (!TextUtils.isEmpty(pathList.get(i))) {
                        customMultipartEntity.addPart("photos[" + i + "]", new FileBody(new File(pathList.get(i))));
                    }
                }
                String content = sk_publish_detail.getTextString();
                // Text parts are UTF-8 so Chinese content and the location text are sent as
                // entered.
                customMultipartEntity.addPart("accessToken", new StringBody(DDUserSharePreference.getSp().getToken(), Charset.forName("UTF-8")));
                customMultipartEntity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
                String sortId = DDConfig.appConfig.appInfo.sortId;
                customMultipartEntity.addPart("sortId", new StringBody(sortId, Charset.forName("UTF-8")));
                customMultipartEntity.addPart("sectionId", new StringBody(sectionId, Charset.forName("UTF-8")));
                //是否添加地址信息
                if (isLocationAdd) {
                    customMultipartEntity.addPart("location", new StringBody(input_menu_location_info.getText().toString(), Charset.forName("UTF-8")));
                    customMultipartEntity.addPart("baidu_latitude", new StringBody(latitude, Charset.forName("UTF-8")));
                    customMultipartEntity.addPart("baidu_longitude", new StringBody(longitude, Charset.forName("UTF-8")));
                }
                // Must run before execute, because the progress callback divides by it as soon as
                // writeTo starts sending bytes.
                totalSize = customMultipartEntity.getContentLength();
                httpPost.setEntity(customMultipartEntity);

                // execute calls the entity's writeTo, which drives the progress messages, and
                // returns once the response headers arrive.
                HttpResponse response = httpClient.execute(httpPost, httpContext);
                final String serverResponse = EntityUtils.toString(response.getEntity());
                // The body is read before the connection manager is shut down, because shutting
                // down first would drop the connection the body is read from.
                httpClient.getConnectionManager().shutdown();//手动关闭连接
                // The listener is created and run at once on this thread; only its handler
                // messages reach the main thread.
                new SeekhelpCEntity.CompleteListener() {//更新完成，处理返回数据
                    @Override
                    public void complete() {
                        // A response counts as an error only when it mentions both keys. A body
                        // that contains them but is not JSON is reported as a failure.
                        if (!TextUtils.isEmpty(serverResponse) && serverResponse.contains("ErrorCode") && serverResponse.contains("ErrorText")) {
                            try {
                                JSONObject obj = new JSONObject(serverResponse);
                                // ErrorCode is the message shown when present; ErrorText is used
                                // only when the code is empty.
                                String error = DDJsonUtils.parseJsonBykey(obj, "ErrorCode");
                                if (TextUtils.isEmpty(error)) {
                                    error = DDJsonUtils.parseJsonBykey(obj, "ErrorText");
                                }
                                Message msg = new Message();
                                msg.obj = error;
                                msg.what = UPLOAD_ERROR;
                                handler.sendMessage(msg);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(UPLOAD_FAIL);
                                return;
                            }
                        }
                        // Any response without both error keys, including an empty body, is
                        // treated as a successful post.
                        handler.sendEmptyMessage(UPLOAD_SUCCESS);
                    }
                }.complete();

            } catch (Exception e) {
                e.printStackTrace();
                // httpClient is null only if creating it threw, so shutdown is skipped in that
                // case; every exception ends in UPLOAD_FAIL.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
                handler.sendEmptyMessage(UPLOAD_FAIL);
            }
        }
    }


    /**
     * Passes bytes through to the wrapped stream and reports the running total after each write.
     * FilterOutputStream.write(byte[]) calls the three-argument write, so whole arrays are counted
     * once.
     */
    public static class CountingOutputStream extends FilterOutputStream {
        private final SeekhelpCEntity.ProgressListener listener;
        private Long transferred;

        public CountingOutputStream(OutputStream out, SeekhelpCEntity.ProgressListener listener) {
            super(out);
            this.listener = listener;
            transferred = 0L;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            // Writes the block straight through instead of FilterOutputStream's byte-by-byte
            // default, giving one write and one callback per block.
            out.write(b, off, len);
            transferred += len;
            // The listener gets the running total, not the block size: blocks of 4096 and 2048
            // bytes report 4096 and then 6144.
            listener.transferred(transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            listener.transferred(transferred);
        }
    }

    /**
     * Constructors mirror MultipartEntity's with a listener added; only the single-argument one is
     * used in this activity.
     */
    class CustomMultipartEntity extends MultipartEntity {
        private final SeekhelpCEntity.ProgressListener listener;

        public CustomMultipartEntity(final SeekhelpCEntity.ProgressListener listener) {
            super();
            this.listener = listener;
        }

        public CustomMultipartEntity(final SeekhelpCEntity.ProgressListener listener,
                                     final HttpMultipartMode mode, final String boundary,
                                     final Charset charset) {
            super(mode, boundary, charset);
            this.listener = listener;
        }

        public CustomMultipartEntity(SeekhelpCEntity.ProgressListener listener, HttpMultipartMode mode) {
            super(mode);
            this.listener = listener;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // Every byte the multipart superclass writes passes through the counting wrapper,
            // which is what feeds the progress listener during execute.
            super.writeTo(new CountingOutputStream(outstream, this.listener));
        }
    }
}
