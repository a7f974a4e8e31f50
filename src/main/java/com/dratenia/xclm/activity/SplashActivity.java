/*
 * Shows the splash screen: a one-second fade-in of the splash image runs while an advertising
 * request is in flight, and whichever of the two finishes first decides the path. If the ad
 * answers first, its image replaces the splash, a skip button appears and a five-second countdown
 * starts; tapping the image opens the ad link in WebActivity. If the animation ends first, the
 * screen moves straight on to the guide or main screen. The isAllowShowAD counter is the shared
 * flag that lets only the first of these two events act.
 */
package com.dratenia.xclm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralor.baseutils.config.BaseActivity;
import com.elralor.baseutils.util.CacheUtil;
import com.elralor.baseutils.util.GlideUtils;
import com.elralor.baseutils.util.LogUtil;
import com.elralor.baseutils.util.StringUtil;
import com.elralor.baseutils.util.http.HttpRequest;
import com.elralor.baseutils.util.http.okhttp.HttpCallback;
import com.elralor.baseutils.widget.WidgetHandler;
import com.google.gson.internal.LinkedTreeMap;
import com.dratenia.MyApplication;
import com.dratenia.bean.ResultVO;
import com.dratenia.xclm.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 欢迎页
 */
public class SplashActivity extends BaseActivity {

    private ImageView splash;
    private TextView tvJump;

    /**
     * Holds 0 until the ad response or the end of the fade-in claims the screen, then 1; both
     * paths check for 0 before setting 1, so only the first one dispatches a message.
     */
    private AtomicInteger isAllowShowAD;

    /**
     * 0x102 and 0x103 are the message codes that handlerLine checks in msg.arg1.
     */
    private final int LOADING_IMG_SUCCESS = 0x102;  //加载图片成功  
    private final int LOADING_IMG_FAIL = 0x103;    //加载图片失败  
    /**
     * Countdown length; the timer ticks once per ONE_SECOND_TIME, so the skip label counts down
     * from 4.
     */
    private final int ADGIF_TIME = 5 * 1000;           //GIF动画时长
    private final int ONE_SECOND_TIME = 1000;      //一秒时长

    /**
     * Link opened when the ad image is tapped; stays null unless the response's pathType is "1",
     * "2" or "3", and a null value makes the tap do nothing.
     */
    private String adUrl;
    private MyCountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        isAllowShowAD = new AtomicInteger(0);
        init();
        // A negative argument only installs the message callback and sends nothing, so later calls
        // with 0x102 or 0x103 find the callback ready.
        handlerLine(-1);
    }


    /**
     * Replaces the handler's callback on every call and posts a message carrying arg in arg1 only
     * when arg is positive.
     */
    private void handlerLine(final int arg) {
        if (wHandler == null)
            wHandler = new WidgetHandler(mContext);
        wHandler.setCallBackInterface(new WidgetHandler.CallBackInterface() {

            @Override
            public void callBack(Message msg) {
                if (msg == null) {
                    return;
                }
                if (msg.arg1 == LOADING_IMG_SUCCESS) {
                    tvJump.setVisibility(View.VISIBLE);     // 显示跳过按钮
                    // Set by hand because the first onTick arrives after the timer starts; 5000 ms
                    // split into 1000 ms steps first shows about 4999 / 1000 = 4.
                    tvJump.setText("4s 跳过");
                    // A new timer is created each time an ad loads; nextActivity and the ad tap
                    // cancel it through this field.
                    countDownTimer = new MyCountDownTimer(ADGIF_TIME, ONE_SECOND_TIME);
                    countDownTimer.start();
                } else if (msg.arg1 == LOADING_IMG_FAIL) { //无广告页面
                    nextActivity();
                }
            }
        });

        if (arg > 0) {
            Message msg = new Message();
            msg.arg1 = arg;
            wHandler.sendMessage(msg);
        }
    }

    private void init() {
        splash = (ImageView) findViewById(R.id.iv_splash_pic);
        tvJump = (TextView) findViewById(R.id.tv_jump);

        // Fade from fully transparent to opaque over one second; fill-after keeps the image opaque
        // once it ends.
        AlphaAnimation animation = new AlphaAnimation(0.f, 1.0f);
        animation.setDuration(ONE_SECOND_TIME);
        animation.setFillAfter(true);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);
        splash.startAnimation(animationSet);

        // The listener's end callback is the fallback that leaves the splash when no ad has
        // arrived by then.
        animationSet.setAnimationListener(new MyAnimationListener());

        tvJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextActivity();
            }
        });

        splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only after the ad has won the race and supplied a link; the timer is
                // cancelled first so its finish cannot start a second screen.
                if (adUrl != null && isAllowShowAD.get() == 1) {
                    if (countDownTimer != null) countDownTimer.cancel();
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("adUrl", adUrl);

                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        getAdInfo();
    }

    /***
     * 获取广告信息
     */
    private void getAdInfo() {
        HttpRequest.getAdvertising(new HttpCallback<ResultVO>(this.mContext) {
            @Override
            public void onResponse(ResultVO httpResult) {
                // Any non-success code or missing data returns quietly, leaving the fade-in's end
                // to move the screen on.
                if (httpResult == null || !"SUCCESS".equals(httpResult.retCode) || httpResult.retData == null) {
                    return;
                }
                LogUtil.e("return", "http");
                try {
                    // The JSON payload arrives as a Gson LinkedTreeMap, so fields are read by key;
                    // a wrong type lands in the catch below.
                    LinkedTreeMap map = (LinkedTreeMap) httpResult.retData;
                    if (null == map) {
                        return;
                    }
                    // A URL containing ".gif" is loaded as an animated GIF; any other URL loads as
                    // a still image with R.drawable.screen passed as the placeholder.
                    String img = StringUtil.removeNull(map.get("activeImg"));
                    String pathType = (String) map.get("pathType");
                    if ("1".equals(pathType))
                        adUrl = (String) map.get("activeUrl");
                    else if ("2".equals(pathType))
                        adUrl = (String) map.get("attachmentUrl");
                    else if ("3".equals(pathType))
                        adUrl = (String) map.get("detail");

                    if (img.contains(".gif")) {
                        GlideUtils.loadGifIntoImageView(mContext, img, splash);
                    } else {
                        GlideUtils.loadIntoImageView(mContext, img, R.drawable.screen, splash);
                    }
                    // Claims the screen only if the fade-in has not ended yet; clearing the
                    // animation stops it, and once the flag is 1 its end callback does nothing.
                    if (isAllowShowAD.get() == 0) {
                        isAllowShowAD.set(1);
                        splash.clearAnimation();
                        handlerLine(LOADING_IMG_SUCCESS);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Routes on FIRST_START, which defaults to true when unset: the guide screen with no
     * transition, otherwise the main screen with a slide.
     */
    private void nextActivity() {
        if (countDownTimer != null) countDownTimer.cancel();
        if (CacheUtil.getBoolean(this, MyApplication.FIRST_START, true)) {
            startActivity(new Intent(getApplicationContext(), GuideActivity.class));
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /***
     * 计时器
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The countdown only exists after the skip button has been shown, so this check keeps
            // a finish from acting on a screen that has no ad.
            if (tvJump.getVisibility() == View.VISIBLE) {
                tvJump.setText("0s 跳过");
                nextActivity();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated; 2500 ms shows "2s 跳过".
            tvJump.setText(millisUntilFinished / ONE_SECOND_TIME + "s 跳过");
        }
    }

    class MyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Reached when the fade-in runs its full second before any ad response has claimed the
            // flag.
            if (isAllowShowAD.get() == 0) {
                LogUtil.i("showAD", "showAD_FAILE");
                isAllowShowAD.set(1);
                handlerLine(LOADING_IMG_FAIL);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

}
