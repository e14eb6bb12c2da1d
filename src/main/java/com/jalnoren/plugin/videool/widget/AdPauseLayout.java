/*
 * Shows the ad overlay for a paused video. The layout is inflated into this view, and the host can
 * set its image from a file path, show or hide the tip text, and attach click handlers. The
 * handlers that setListeners installs are replaced when setPauCloseListener or setPauImgListener
 * is called, because a view keeps only one click listener.
 */
package com.jalnoren.plugin.videool.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.plugin.videool.R;
import com.jalnoren.utils.BitmapUtil;
import com.jalnoren.widgets.RoundImageView;

/**
 * Describe:视频暂停时广告提示布局
 */
public class AdPauseLayout extends RelativeLayout {

    private RoundImageView ivAdImg;
    private RelativeLayout layPauAd;
    private RelativeLayout rlAdFrame;
    private TextView tvAdTip;

    private ImageView ivAdClose;

    public AdPauseLayout(Context context) {
        super(context);
        initView();
    }

    public AdPauseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdPauseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_pau_ad, this, true);
        layPauAd = findViewById(R.id.lay_pau_ad);
        ivAdImg = findViewById(R.id.iv_ad_pau_img);
        rlAdFrame = findViewById(R.id.rl_ad_pau_frame);
        tvAdTip = findViewById(R.id.tv_ad_pau_adtip);
        ivAdClose = findViewById(R.id.iv_ad_pau_close);
        setListeners();
    }

    public void setImage(String path) {
        // The bitmap goes to the rounded image view as BitmapUtil returns it, with no null check
        // here.
        Bitmap bitmap = BitmapUtil.getBitmapFromPath(path);
        ivAdImg.setImageBitmap(bitmap);
    }

    public void setAdTipVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden tip gives up its space in the layout.
        tvAdTip.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setListeners() {
        ivAdImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ivAdClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setPauCloseListener(OnClickListener listener) {
        // This replaces the listener from setListeners, and passing null removes the close icon's
        // handler.
        ivAdClose.setOnClickListener(listener);
    }

    public void setPauImgListener(OnClickListener listener) {
        ivAdImg.setOnClickListener(listener);
    }

}
