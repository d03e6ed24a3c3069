/*
 * Shows several posters in a swipeable pager above a row of share-platform icons, built on
 * CompShareBaseActivity. initView sizes the pager and calls initDataAndView. That method uses the
 * inherited share_multi_poster_images list, or fetches one through ShareStyle12Utils, before
 * attaching the adapter. Each page loads its poster, saves a local PNG and records URL → path in
 * shareImgPathMap. ResetShareBundle rebuilds the share bundle for the current page and hands it to
 * mShareView. It runs when a page is selected and when page 0's file is saved.
 */
package com.zenbefen.android.factory.picshare;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenbefen.android.factory.CompShareBaseActivity;
import com.zenbefen.android.factory.compshare.R;
import com.zenbefen.android.factory.constants.SharePlatform;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ToastUtil;
import com.zenbefen.android.factory.utils.ShareCommonUtil;
import com.zenbefen.android.factory.utils.ShareStyle12Utils;
import com.zenbefen.android.factory.utils.ShareUtils;
import com.zenbefen.android.factory.utils.func.Download;
import com.zenbefen.android.factory.utils.share.IShare;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.inter.LoadingImageListener;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.bitmap.BitmapCompressUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class CompPictureShareSpecialActivity extends CompShareBaseActivity {
    /**
     * Retry flags are kept per pager position, so each poster gets its own single decoded retry.
     */
    private SparseBooleanArray isTryDecodeUrl = new SparseBooleanArray();

    private TextView tv_cancel;
    private ViewPager mViewPager;

    private String mPoster_img;
    /**
     * Maps each poster URL, as currently stored in the list, to its saved local file path.
     */
    private ArrayMap<String, String> shareImgPathMap = new ArrayMap<>();
    /**
     * Width is 272/375 of the screen and height is 669/375 of that width; a WIDTH of 1080 gives
     * 783 × 1396 after integer truncation.
     */
    private int imgWidth = Variable.WIDTH * 272 / 375, imgHeight = imgWidth * 669 / 375;
    private int mCurSelectedPosition;

    @Override
    protected void initView() {
        super.initView();
        tv_cancel = findViewById(R.id.tv_cancel);
        mViewPager = findViewById(R.id.viewpager);
        // Recomputed here so the sizes use Variable.WIDTH as it stands when the views are built.
        imgWidth = Variable.WIDTH * 272 / 375;
        imgHeight = imgWidth * 669 / 375;
        // Equal side padding centres the current page and lets neighbours show at the edges; (1080
        // − 783) / 2 = 148.
        int padding = (Variable.WIDTH - imgWidth) / 2;

        mViewPager.getLayoutParams().height = imgHeight;
        mViewPager.setPadding(padding, 0, padding, Util.dip2px(26));
        mViewPager.setPageMargin(Util.dip2px(26));
        // Keeps up to three pages on each side alive, so nearby posters are not reloaded and
        // re-saved on every swipe.
        mViewPager.setOffscreenPageLimit(3);
        // Must come after mViewPager is assigned, because both branches set its adapter.
        initDataAndView();
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.share_picture_layout_8;
    }

    @Override
    protected void initIconResMap() {
        iconResMap.put(SharePlatform.SHARE_DOWNLOAD, R.drawable.share_style8_download);
        iconResMap.put(SharePlatform.SHARE_SCREENSHOT, R.drawable.share_screenshot_picture);
        iconResMap.put(SharePlatform.SHARE_SINA, R.drawable.share_common_weibo);
        iconResMap.put(SharePlatform.SHARE_MESSAGE, R.drawable.share_common_message);
        iconResMap.put(SharePlatform.SHARE_EMAIL, R.drawable.share_common_mail);
        iconResMap.put(SharePlatform.SHARE_QQ, R.drawable.share_common_qq);
        iconResMap.put(SharePlatform.SHARE_QQZONE, R.drawable.share_common_qzone);
        iconResMap.put(SharePlatform.SHARE_WEIXINFRIEND, R.drawable.share_common_weixin);
        iconResMap.put(SharePlatform.SHARE_FACEBOOK, R.drawable.share_common_facebook);
        iconResMap.put(SharePlatform.SHARE_WEIXINTIMELINE, R.drawable.share_common_pyq);
        iconResMap.put(SharePlatform.SHARE_DINGTALK, R.drawable.share_common_dingtalk);
    }

    @Override
    protected ArrayList<IShare> getSharePlats() {
        ArrayList<IShare> shareSite = ShareUtils.getSharePlats(mActivity);
        mSharePlats = new ArrayList<>();
        if (shareSite != null && shareSite.size() > 0) {
            for (IShare iShare : shareSite) {
                // Keeps every platform except message, email, picture and screenshot.
                if (!TextUtils.equals(iShare.getPlatSign(), SharePlatform.SHARE_MESSAGE) &&
                        !TextUtils.equals(iShare.getPlatSign(), SharePlatform.SHARE_EMAIL) &&
                        !TextUtils.equals(iShare.getPlatSign(), SharePlatform.SHARE_PICTURE) &&
                        !TextUtils.equals(iShare.getPlatSign(), SharePlatform.SHARE_SCREENSHOT)) {
                    mSharePlats.add(iShare);
                }

            }
        }
        // Download is always inserted first, even when the platform list is null or empty.
        mSharePlats.add(0, new Download(mActivity));
        return mSharePlats;
    }

    @Override
    protected void initParams() {
        super.initParams();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Marks the share as image-only and sent as a bitmap, with no copy-link option; pic_url
        // and pic_path are filled in per page by ResetShareBundle.
        bundle.putString("wx_share_is_bitmap", "1");
        bundle.putBoolean("only_image", true);
        bundle.putBoolean("showCopyLink", false);
        bundle.putString("share_from_pic_style7", "1");

        if (bundle == null) {
            ToastUtil.showToast(mActivity, "参数错误！");
            finish();
        }
    }

    @Override
    protected void initIconSize() {
        int shareMenuWidth = Variable.WIDTH - ShareCommonUtil.toDip(50) * 2;
        itemPadding = ShareCommonUtil.toDip(15);
        // Four items fit in each row across the width, minus a 50-unit margin on each side; the
        // icon is the item width minus padding on both sides.
        itemWidth = shareMenuWidth / 4;
        iconWidth = itemWidth - itemPadding * 2;
        itemTopPadding = ShareCommonUtil.toDip(15);
        fontSize = 12;
        fontTextColor = ContextCompat.getColor(mActivity, R.color.pic_share_menu_text);
    }

    @Override
    protected void initFuncPlats() {

    }

    @Override
    protected void setViewListener() {
        super.setViewListener();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembered so ResetShareBundle can pick this page's URL and path.
                mCurSelectedPosition = position;
                ResetShareBundle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tv_cancel.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                finish();
            }
        });
    }

    private void ResetShareBundle() {
        // The path lookup yields null until this page's image has been saved.
        String posterUrl = share_multi_poster_images.get(mCurSelectedPosition);
        bundle.putString("pic_url", posterUrl);
        bundle.putString("pic_path", shareImgPathMap.get(posterUrl));
        // Gives the share menu the rebuilt bundle, so each platform shares the selected poster.
        mShareView.setData(this, iconResMap, mSharePlats, bundle, "1".equals(isFullVideo), sign);
    }

    private void initDataAndView() {
        // Posters already present in the list are shown directly; an empty list triggers the
        // network fetch first.
        if (share_multi_poster_images.size() > 0) {
            mViewPager.setAdapter(mAdapter);
        } else {
            new ShareStyle12Utils().getPosterImgUrlFromNet(this, bundle, new ShareStyle12Utils.GetPosterListener() {
                @Override
                public void onSuccess(ArrayList<String> posterList) {
                    // After the append, the recursive call takes the adapter branch.
                    share_multi_poster_images.addAll(posterList);
                    initDataAndView();
                    mViewPager.setAdapter(mAdapter);
                }

                @Override
                public void onError(String error) {
                    ToastUtil.showToast(mActivity, "海报生成失败");
                }
            });

        }
    }

    PagerAdapter mAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            // A null list is treated as zero pages.
            return share_multi_poster_images == null ? 0 : share_multi_poster_images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = View.inflate(CompPictureShareSpecialActivity.this, R.layout.poster_view_item, null);
            ImageView iv_poster = view.findViewById(R.id.iv_poster);
            // Sized to match the pager height set in initView, so each poster fills its page.
            iv_poster.getLayoutParams().width = imgWidth;
            iv_poster.getLayoutParams().height = imgHeight;
            loadPosterImg(position, iv_poster);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a poster closes the screen.
                    finish();
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Dropped pages are rebuilt by instantiateItem, which reloads and re-saves that
            // poster.
            container.removeView((View) obj);
        }
    };

    private void loadPosterImg(int position, ImageView iv_poster) {
        // Overwritten on each page load, so it holds the most recently requested URL, not the
        // selected one.
        mPoster_img = share_multi_poster_images.get(position);
        ImageLoaderUtil.loadingImg(this, mPoster_img, new LoadingImageListener() {
            @Override
            public <T> void onResourceReady(T data) {
                iv_poster.setBackgroundColor(Color.TRANSPARENT);
                Bitmap bitmap = (Bitmap) data;
                iv_poster.setImageBitmap(bitmap);
                saveBitmapToSD(position, bitmap);
            }

            @Override
            public void onLoadFailed() {
                // Retry once with a URL-decoded address
                if (!isTryDecodeUrl.get(position)) {
                    try {
                        // Stores the decoded URL back into the list, so the save, the path map and
                        // ResetShareBundle all see the decoded form.
                        share_multi_poster_images.set(position, URLDecoder.decode(share_multi_poster_images.get(position), "UTF-8"));
                        loadPosterImg(position, iv_poster);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Recorded per position whether or not decoding succeeded.
                    isTryDecodeUrl.put(position, true);
                }
            }
        });
    }

    private void saveBitmapToSD(int position, Bitmap bitmap) {
        String poster_img = share_multi_poster_images.get(position);
        String imgName;
        try {
            // Same name extraction as for a single poster: "/img/a.png" gives "a", and malformed
            // URLs fall back to a timestamp.
            imgName = poster_img.substring(poster_img.lastIndexOf("/") + 1, poster_img.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
            imgName = String.valueOf(System.currentTimeMillis());
        }
        // The position suffix keeps posters with the same file name apart; "a.png" at position 2
        // becomes "a2.png".
        String imgPath = Util.getPicSavePath() + imgName + position + ".png";
        BitmapCompressUtil.saveBitmapToSD(imgPath, bitmap, new BitmapCompressUtil.ISaveImageListener() {
            @Override
            public void success(String path) {
                // Keyed by the URL in the list, decoded when the retry needed it, which matches the
                // lookup in ResetShareBundle.
                shareImgPathMap.put(poster_img, path);
                // ViewPager does not call onPageSelected for the first page when the adapter is
                // set, so page 0's bundle is built here once its file exists.
                if (position == 0) {
                    ResetShareBundle();
                }
            }

            @Override
            public void failed() {

            }
        });

    }

    @Override
    public void onEventMainThread(EventBean eventBean) {
        super.onEventMainThread(eventBean);
        // Closes this screen when the share page signals that it has finished.
        if (EventUtil.isEvent(eventBean, "sign", "share_action_page_finished")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventUtil from delivering events to this activity after it is destroyed.
        EventUtil.getInstance().unregister(this);
    }
}
