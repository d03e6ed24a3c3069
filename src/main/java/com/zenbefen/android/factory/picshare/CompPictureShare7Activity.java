/*
 * Shows a single poster image and lets the user save it or hand it to the share screen. onCreate
 * reads the extras, builds the views and listeners, then calls initDataAndView. If a poster URL is
 * present, that method loads the image, displays it and saves a local PNG whose path goes into
 * mShare_img_path. Otherwise it POSTs the article fields to publish/create_poster, takes the
 * "data" field as the poster URL and calls itself again. The activity registers with EventUtil in
 * onCreate, unregisters in onDestroy, and closes when the share screen reports that it has
 * finished.
 */
package com.zenbefen.android.factory.picshare;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.compshare.R;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ToastUtil;
import com.zenbefen.android.factory.utils.func.Download;
import com.zenbefen.android.inter.LoadingImageListener;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.HGLNet;
import com.zenbefen.android.util.bitmap.BitmapCompressUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CompPictureShare7Activity extends BaseSimpleActivity {
    /**
     * Set after the first failed load, so the URL-decoded retry runs at most once.
     */
    private boolean isTryDecodeUrl;

    private RoundedImageView share_pic;
    private LinearLayout ll_save_view;
    private LinearLayout ll_share_view;
    private TextView tv_cancel;

    private String poster_img;
    /**
     * Local path of the saved poster copy. It stays null until BitmapCompressUtil reports success,
     * so a share tap before then passes a null pic_path.
     */
    private String mShare_img_path;
    private String title, index_pic, content_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_picture_layout_7);
        // Needed so onEventMainThread receives the share-finished event; onDestroy undoes this.
        EventUtil.getInstance().register(this);
        setFullScreen();
        // initView must run before initListener and initDataAndView, because both use the view
        // fields it assigns.
        initData();
        initView();
        initListener();
        // initData has already read the extras when bundle is non-null; without a bundle the
        // activity shows an error toast and closes.
        if (bundle != null) {
            initDataAndView();
        } else {
            ToastUtil.showToast(mActivity, "参数错误！");
            finish();
        }
    }

    private void initData() {
        if (bundle != null) {
            poster_img = bundle.getString("poster_img");
            title = bundle.getString("title");
            // Prefers share_img_url_for_poster and falls back to pic_url when that key is missing
            // or empty.
            index_pic = TextUtils.isEmpty(bundle.getString("share_img_url_for_poster")) ? bundle.getString("pic_url") : bundle.getString("share_img_url_for_poster");
            content_url = bundle.getString("content_url");
        }
    }

    private void initListener() {
        ll_save_view.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                if (!TextUtils.isEmpty(poster_img)) {
                    // Does nothing until a poster URL exists, for example while create_poster is
                    // still pending.
                    new Download(mActivity).download(poster_img);
                }
            }
        });

        ll_share_view.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                if (!TextUtils.isEmpty(poster_img)) {
                    // Replaces the bundle field, so the original extras such as data_id are no
                    // longer reachable through it after a share tap.
                    bundle = new Bundle();
                    bundle.putString("pic_url", poster_img);
                    bundle.putString("wx_share_is_bitmap", "1");
                    bundle.putBoolean("only_image", true);
                    bundle.putBoolean("showCopyLink", false);
                    // This may still be null if the local save has not finished or has failed.
                    bundle.putString("pic_path", mShare_img_path);
                    bundle.putString("share_from_pic_style7", "1");
                    Go2Util.goShareActivity(mContext, sign, bundle, null);
                }
            }
        });

        tv_cancel.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                finish();
            }
        });

    }

    private void initDataAndView() {
        if (!TextUtils.isEmpty(poster_img)) {
            ImageLoaderUtil.loadingImg(this, poster_img, new LoadingImageListener() {
                @Override
                public <T> void onResourceReady(T bitmap) {
                    // Clears the placeholder background once the bitmap arrives.
                    share_pic.setBackgroundColor(Color.TRANSPARENT);
                    share_pic.setImageBitmap((Bitmap) bitmap);
                    saveBitmapToSD((Bitmap) bitmap);
                }

                @Override
                public void onLoadFailed() {
                    // Retry once with a URL-decoded address
                    if (!isTryDecodeUrl) {
                        try {
                            // Turns escapes such as "%20" into their characters before
                            // initDataAndView loads again.
                            poster_img = URLDecoder.decode(poster_img, "UTF-8");
                            initDataAndView();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Set whether or not decoding threw, so a second failure ends quietly.
                        isTryDecodeUrl = true;
                    }
                }
            });
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", title);
            params.put("index_pic", index_pic);
            params.put("content_url", content_url);
            // Item id, publish time and type come straight from the extras and may be null if
            // absent.
            params.put("id", bundle.getString("data_id"));
            params.put("publish_time", bundle.getString("share_publish_time"));
            params.put("content_type", bundle.getString("poster_type"));
            String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/create_poster");
            DataRequestUtil.getInstance(mContext).post(url, new HGLNet.SuccessResponseListener() {
                @Override
                public void successResponse(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws JSONException when "data" is missing; the catch then
                        // shows the failure toast. On success the re-entry takes the image-loading
                        // branch.
                        poster_img = jsonObject.getString("data");
                        initDataAndView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mActivity, "海报生成失败");
                    }
                }
            }, new HGLNet.ErrorResponseListener() {
                @Override
                public void errorResponse(String error_info) {
                    ToastUtil.showToast(mActivity, "海报生成失败");
                }
            }, params);
        }
    }

    private void saveBitmapToSD(Bitmap bitmap) {
        String imgName;
        try {
            // Takes the text between the last "/" and the last "."; "/img/poster_01.png" gives
            // "poster_01". If the last "." comes before the last "/", substring throws and the
            // timestamp name is used.
            imgName = poster_img.substring(poster_img.lastIndexOf("/") + 1, poster_img.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
            imgName = String.valueOf(System.currentTimeMillis());
        }
        // The file always gets a .png extension, whatever the URL's own extension is.
        String imgPath = Util.getPicSavePath() + imgName + ".png";
        BitmapCompressUtil.saveBitmapToSD(imgPath, bitmap, new BitmapCompressUtil.ISaveImageListener() {
            @Override
            public void success(String path) {
                // On failure nothing is recorded, and mShare_img_path keeps its previous value.
                mShare_img_path = path;
            }

            @Override
            public void failed() {

            }
        });
    }

    private void initView() {
        share_pic = findViewById(R.id.share_pic);
        ll_save_view = findViewById(R.id.ll_save_view);
        ll_share_view = findViewById(R.id.ll_share_view);
        tv_cancel = findViewById(R.id.tv_cancel);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Hides the bar both through its flag and through its visibility.
        actionBar.setHide_actionBar(true);
        actionBar.setVisibility(View.GONE);
    }

    /**
     * Stretches the window to the full width and height of the screen.
     */
    private void setFullScreen() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onEventMainThread(EventBean eventBean) {
        super.onEventMainThread(eventBean);
        // Closes this screen once the share page reports that it is done.
        if (EventUtil.isEvent(eventBean, "sign", "share_action_page_finished")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtil.getInstance().unregister(this);
    }

}
