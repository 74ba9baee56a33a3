package com.talrevo.mm.voiceroom.widget;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrevo.mm.util.FP;
import com.talrevo.mm.util.PixelUtil;
import com.talrevo.mm.util.ResolutionUtils;
import com.talrevo.mm.util.StringUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 底层滚动条
 */

public abstract class BaseSyncBannerView extends RelativeLayout {

    protected static final int HANDLE_RUN_ANIMA = 273;
    protected static final int HANDLE_POLL_DATA = 274;

    protected boolean isRunning = false;
    protected int screenWidth;
    protected int midPos;
    protected int viewWidth;

    protected Context context;

    protected BlockingQueue<BannerItem> bannerItemQueue;

    protected ObjectAnimator objectAnimator;

    protected HandlerThread handlerThread;
    protected Handler handlerPoll;
    protected Handler handlerMain;

    protected BannerItem currentPlayBanner;


    public BaseSyncBannerView(Context context) {
        this(context, null);
    }

    public BaseSyncBannerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSyncBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        bannerItemQueue = new LinkedBlockingQueue<>();
        measureWidth();

        initHandler();
    }

    public BannerItem getCurrentPlayBanner() {
        return currentPlayBanner;
    }

    public void onConfigurationChanged(){
        handlerThread.quit();
        initHandler();
        handlerPoll.sendEmptyMessage(HANDLE_POLL_DATA);
        measureWidth();

        // 正在播放时直接跳到动画结尾
        if (isRunning && objectAnimator != null){
            long duration = objectAnimator.getDuration();
            objectAnimator.setCurrentPlayTime(duration);
        }
    }

    protected void updateBannerSize(float width, float height){
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        params.width = PixelUtil.dp2Px(context, width);
        params.height = PixelUtil.dp2Px(context, height);
        measureWidth();
        setLayoutParams(params);
    }


    public void onDestroy() {
        handlerPoll.removeMessages(HANDLE_POLL_DATA);
        handlerMain.removeMessages(HANDLE_RUN_ANIMA);
        bannerItemQueue.clear();

        if (objectAnimator != null){
            objectAnimator.cancel();//会触发onAnimationEnd
        }

        handlerThread.quit();
    }


    protected abstract void showGiftBanner(BannerItem bannerItem);

    protected void playAnimation(long duration){
        objectAnimator = slipInOut(duration);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
                isRunning = false;
                handlerPoll.sendEmptyMessageDelayed(HANDLE_POLL_DATA, 100);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setVisibility(View.GONE);
                isRunning = false;
                handlerPoll.sendEmptyMessageDelayed(HANDLE_POLL_DATA, 100);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();

    }

    private ObjectAnimator slipInOut(long duration) {
        float time1 = 800f / (duration + 1600f);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofKeyframe("translationX",
                        Keyframe.ofFloat(0, screenWidth),
                        Keyframe.ofFloat(time1, midPos),
                        Keyframe.ofFloat(0.25f, midPos),
                        Keyframe.ofFloat(0.5f, midPos),
                        Keyframe.ofFloat(0.75f, midPos),
                        Keyframe.ofFloat(1 - time1, midPos),
                        Keyframe.ofFloat(1, -viewWidth)));
        objectAnimator.setDuration(duration + 1600);
        return objectAnimator;
    }

    protected void measureWidth() {
        screenWidth = ResolutionUtils.getScreenWidth(this.getContext());
        viewWidth = screenWidth;
        midPos = 0;
    }

    private void initHandler() {
        // 1. 初始化 数据轮询
        handlerThread = new HandlerThread("looper_get");
        handlerThread.start();

        handlerPoll = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == HANDLE_POLL_DATA) {
                    if (isRunning){
                        return;
                    }

                    if (!FP.empty(bannerItemQueue)) {
                        isRunning = true;

                        BannerItem bannerItem = bannerItemQueue.poll();

                        // 通知主线程 开始动画
                        Message message = handlerPoll.obtainMessage();
                        message.what = HANDLE_RUN_ANIMA;
                        message.obj = bannerItem;
                        handlerMain.sendMessage(message);
                    }
                }
            }
        };

        // 2. 初始化 绑定主线程
        handlerMain = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == HANDLE_RUN_ANIMA) {
                    BannerItem item = (BannerItem) msg.obj;
                    currentPlayBanner = item;

                    showGiftBanner(item);

                }
            }
        };
    }

    protected String fixNickNameLength(String userNickName, int limit) {
        return StringUtil.subString(userNickName, limit * 2);
    }
}
