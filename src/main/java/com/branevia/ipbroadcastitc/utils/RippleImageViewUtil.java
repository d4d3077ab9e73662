/*
 * Plays a pulsing ripple on one ImageView. initRippleView must run first: it fills three slots
 * with that view and builds three looping scale-and-fade sets. startWaveAnimation then starts the
 * first set at once and posts the other two through a Handler after one and two spacing intervals.
 * stopWaveAnimation sets a flag the Handler checks and clears the animations.
 */
package com.branevia.ipbroadcastitc.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class RippleImageViewUtil {

    private static RippleImageViewUtil imageViewUtil;
    /**
     * 水波纹间隔为700毫秒
     */
    private int show_spacing_time = 700;
    /**
     * 3个圈圈动画
     */
    private static final int SIZE = 3;
    private AnimationSet[] mAnimationSet = new AnimationSet[SIZE];

    private boolean isStopWave;
    private ImageView imgs[] = new ImageView[SIZE];

    public static RippleImageViewUtil getIntance(){
        if (imageViewUtil==null){
            imageViewUtil=new RippleImageViewUtil();
        }
        return imageViewUtil;
    }

    /**
     * Every slot holds the same view, so each later startAnimation call replaces the animation
     * that view is running.
     */
    public void initRippleView(ImageView rippleImg) {
        for (int i = 0; i < SIZE; i++)
            imgs[i] = rippleImg;

        for (int i = 0; i < imgs.length; i++)
            mAnimationSet[i] = initAnimationSet();

    }

    private AnimationSet initAnimationSet() {
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // With the default 700 ms spacing, each cycle lasts 2100 ms: the view grows from full size
        // to 1.5 times around its centre while fading from opaque to 10%, and the cycle repeats
        // forever.
        sa.setDuration(show_spacing_time * 3);
        sa.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
        aa.setDuration(show_spacing_time * 3);
        aa.setRepeatCount(Animation.INFINITE);
        as.addAnimation(sa);
        as.addAnimation(aa);
        return as;
    }

    // 开始波纹动画
    public void startWaveAnimation() {
        isStopWave = false;
        imgs[0].startAnimation(mAnimationSet[0]);
        // Delays of 700 and 1400 ms are read from the spacing now, so setShow_spacing_time changes
        // them at once, but the durations change only after the next initRippleView.
        mHandler.sendEmptyMessageDelayed(MSG_WAVE2_ANIMATION, show_spacing_time);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE3_ANIMATION, show_spacing_time * 2);
    }

    // 停止波纹动画
    public void stopWaveAnimation() {
        Log.e("==停止水波纹动画==","停止水波纹动画");
        isStopWave = true;
        // A pending third-wave message is not removed; it still arrives, but the isStopWave check
        // makes the Handler ignore it.
        mHandler.removeMessages(MSG_WAVE2_ANIMATION);
        for (ImageView img : imgs)
            img.clearAnimation();
    }

    private static final int MSG_WAVE2_ANIMATION = 1;
    private static final int MSG_WAVE3_ANIMATION = 2;


    /**
     * The Handler binds to the looper of the thread that creates the instance, so getIntance must
     * first be called on a thread that has a Looper.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isStopWave)
                switch (msg.what) {
                    case MSG_WAVE2_ANIMATION:
                        imgs[1].startAnimation(mAnimationSet[1]);
                        break;
                    case MSG_WAVE3_ANIMATION:
                        imgs[1].startAnimation(mAnimationSet[2]);
                        break;
                }
        }
    };

    public int getShow_spacing_time() {
        return show_spacing_time;
    }

    public void setShow_spacing_time(int show_spacing_time) {
        this.show_spacing_time = show_spacing_time;
    }
}
