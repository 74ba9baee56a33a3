/*
 * Queues SVGA animations for one SVGAImageView and plays them one at a time, highest priority
 * first. Each add method runs on the network executor after a 50 ms delay. It takes the decoded
 * video from an in-memory cache, or decodes it from a URL, raw resource or asset and caches it,
 * then calls addSvgaItem to put it in one of three deques. addSvgaItem posts startPlay to the view
 * only when no item is current. From then on, the view's onFinished callback keeps the chain going
 * by posting the next startPlay 600 ms later. The owner's SvgaPlayerCallback receives start,
 * finish, pause and step events.
 */
package com.talrevo.mm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.util.Log;
import android.util.Pair;

import com.talrevo.mm.app.AppExecutors;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Both constructors register this object as the view's callback, so onFinished, onPause and onStep
 * report on the animation started for currentItem.
 */
public class SvgaPlayerUtil implements SVGACallback {
    public static final String TAG = SvgaPlayerUtil.class.getSimpleName();
    private SVGAImageView svgaImageView;
    private SVGAParser parser;
    //播放队列
    private LinkedBlockingDeque<SvgaItem> deuqe2;
    /**
     * Middle-priority queue, fed by showPriority 1.
     */
    private LinkedBlockingDeque<SvgaItem> deque1;
    /**
     * Lowest-priority queue, fed by showPriority 0 and by every value other than 1 and 2.
     */
    private LinkedBlockingDeque<SvgaItem> deque;
    //正在播放的动画
    private SvgaItem currentItem;
    /**
     * May stay null; every use of it is checked for null first.
     */
    private SvgaPlayerCallback callback;
    //播放类型，0-麦上表情，1-特殊礼物特效,2-用户进场坐骑效果
    private int type = 0;
    //麦上表情
    public static final int TYPE_MIC_EXPRESSION = 0;
    //特殊礼物特效
    public static final int TYPE_SPECIAL_GIFT_EFFECT = 1;
    //用户进场坐骑效果
    public static final int TYPE_USER_ENTER_MOUNT_EFFECT = 2;

    //视频内存缓存
    private HashMap<String, SVGAVideoEntity> videoCache = new HashMap<>();
    //当前是否正在播放
    private AtomicBoolean isPlaying = new AtomicBoolean(false);

    /**
     * Used to build the parser, to look up raw resource ids and to open raw streams.
     */
    private Context context;

    /**
     * Each deque is bounded by playerMaxNum, which must be at least 1 or the LinkedBlockingDeque
     * constructor throws. Once a deque is full, offer in addSvgaItem returns false and the new
     * item is dropped without any notice.
     */
    public SvgaPlayerUtil(Context context, SVGAImageView svgaImageView, int type, int playerMaxNum) {
        this.svgaImageView = svgaImageView;
        this.parser = new SVGAParser(context);
        this.type = type;
        this.context = context;
        this.svgaImageView.setCallback(this);
        //播放队列
        deuqe2 = new LinkedBlockingDeque<>(playerMaxNum);
        deque1 = new LinkedBlockingDeque<>(playerMaxNum);
        deque = new LinkedBlockingDeque<>(playerMaxNum);
    }

    /**
     * Unbounded deques, so every offer succeeds. Note that the argument order differs from the
     * bounded constructor.
     */
    public SvgaPlayerUtil(SVGAImageView svgaImageView, Context context, int type) {
        this.svgaImageView = svgaImageView;
        this.parser = new SVGAParser(context);
        this.type = type;
        this.context = context;
        this.svgaImageView.setCallback(this);
        //播放队列
        deuqe2 = new LinkedBlockingDeque<>();
        deque1 = new LinkedBlockingDeque<>();
        deque = new LinkedBlockingDeque<>();
    }

    public void setCallback(SvgaPlayerCallback callback) {
        this.callback = callback;
    }

    ///////////////////////////////////////////////////////////////
    /* 对外暴露方法 */
    ///////////////////////////////////////////////////////////////

    public void stopSvga() {
        // Drops queued items and cached videos but does not stop the animation already on the
        // view. When that animation finishes, the next startPlay finds every deque empty and sets
        // currentItem to null.
        deuqe2.clear();
        deque1.clear();
        deque.clear();
        synchronized (videoCache) {
            videoCache.clear();
        }
    }

    //通过URL添加svga动画
    public void addSvgaAnimationByUrl(final String url, final Object ext, final int showPriority) {
        AppExecutors.getDefault().networkIO().schedule(new Runnable() {
            @Override
            public void run() {
                // The cache key is the URL string itself. Raw names, asset names and URLs all
                // share this one map.
                if (getCachedVideo(url) == null) {
                    try {
                        // A malformed URL is only logged. Because onError is empty, a failed
                        // download or decode queues nothing and does not notify the callback.
                        // Items from URLs carry no dynamic entity.
                        parser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                                //内存缓存
                                putCachedVideo(url, videoItem);
                                addSvgaItem(videoItem, ext, showPriority);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    } catch (MalformedURLException e) {
                        Log.e(TAG, "", e);
                    }
                } else {
                    SVGAVideoEntity videoEntity = getCachedVideo(url);
                    addSvgaItem(videoEntity, ext, showPriority);
                }

            }
        }, 50, TimeUnit.MILLISECONDS);
    }

    //通过raw资源添加svga动画 参数是svga文件的资源名
    public void addSvgaAnimationByRaw(final String svgaName, final Object ext, final int showPriority) {
        // Delegates with no image or text replacements.
        addSvgaAnimationByRaw(svgaName, ext, showPriority, null);
    }

    //通过raw资源添加svga动画 参数是svga文件的资源名并且可以替换占位图
    public void addSvgaAnimationByRaw(final String svgaName, final Object ext, final int showPriority, final HashMap<String, Bitmap> dynamicImageMap) {
        addSvgaAnimationByRaw(svgaName, ext, showPriority, dynamicImageMap, null);
    }

    //通过raw资源添加svga动画 参数是svga文件的资源名并且可以替换占位图和替换文本内容
    public void addSvgaAnimationByRaw(final String svgaName,
                                      final Object ext,
                                      final int showPriority,
                                      final HashMap<String, Bitmap> dynamicImageMap,
                                      final HashMap<String, Pair<String, TextPaint>> dynamicTextMap) {
        AppExecutors.getDefault().networkIO().schedule(new Runnable() {
            @Override
            public void run() {
                if (getCachedVideo(svgaName) == null) {
                    InputStream inputStream = null;
                    try {
                        // getIdentifier returns 0 for an unknown name, and openRawResource then
                        // throws. The catch leaves inputStream null, so nothing is decoded or
                        // queued.
                        int resouseId = getLocalSVGAResouse(svgaName);
                        inputStream = context.getResources().openRawResource(resouseId);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }

                    if (inputStream != null) {
                        parser.decodeFromInputStream(inputStream, svgaName, new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                                if (context == null) return;
                                //内存缓存
                                putCachedVideo(svgaName, videoItem);
                                // getDynamicEntity always builds an entity, even from two null
                                // maps, so raw-resource items always take the dynamic SVGADrawable
                                // branch in startPlay.
                                addSvgaItem(videoItem, getDynamicEntity(dynamicImageMap, dynamicTextMap), ext, showPriority);
                            }

                            @Override
                            public void onError() {

                            }
                        }, true);
                    }
                } else {
                    // Only the decoded video is cached. Image and text replacements are rebuilt
                    // from this call's maps, so one cached raw animation can be queued with
                    // different replacements.
                    SVGAVideoEntity videoEntity = getCachedVideo(svgaName);
                    addSvgaItem(videoEntity, getDynamicEntity(dynamicImageMap, dynamicTextMap), ext, showPriority);
                }

            }
        }, 50, TimeUnit.MILLISECONDS);
    }

    //通过assets资源添加svga动画
    public void addSvgaAnimationByAssets(final String svgaName, final Object ext, final int showPriority) {
        AppExecutors.getDefault().networkIO().schedule(new Runnable() {
            @Override
            public void run() {
                if (getCachedVideo(svgaName) == null) {
                    try {
                        // Exceptions thrown while the decode is being started are logged. Failures
                        // reported later through onError queue nothing.
                        parser.decodeFromAssets(svgaName, new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                                //内存缓存
                                putCachedVideo(svgaName, videoItem);
                                addSvgaItem(videoItem, ext, showPriority);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                } else {
                    SVGAVideoEntity videoEntity = getCachedVideo(svgaName);
                    addSvgaItem(videoEntity, ext, showPriority);
                }

            }
        }, 50, TimeUnit.MILLISECONDS);
    }

    /**
     * Copies every map entry into a fresh SVGADynamicEntity under the entry's key. For texts, the
     * pair's first value is the text and its second is the TextPaint. A null map adds nothing, and
     * the result is never null.
     */
    private SVGADynamicEntity getDynamicEntity(HashMap<String, Bitmap> dynamicImageMap, HashMap<String, Pair<String, TextPaint>> dynamicTextMap) {
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        if (dynamicImageMap != null) {
            for (Map.Entry<String, Bitmap> tempItem : dynamicImageMap.entrySet()) {
                dynamicEntity.setDynamicImage(tempItem.getValue(), tempItem.getKey());
            }
        }

        if (dynamicTextMap != null) {
            for (Map.Entry<String, Pair<String, TextPaint>> tempItem : dynamicTextMap.entrySet()) {
                dynamicEntity.setDynamicText(tempItem.getValue().first, tempItem.getValue().second, tempItem.getKey());
            }
        }

        return dynamicEntity;
    }

    //通过本地名称得到资源id
    private int getLocalSVGAResouse(String svgaName) {
        // Looks the name up as a raw resource in this app's package; a result of 0 means no such
        // resource.
        int resouseId = context.getResources().getIdentifier(svgaName, "raw", context.getPackageName());
        return resouseId;
    }

    /**
     * Reads and writes lock videoCache because the add tasks use it on the executor while stopSvga
     * can clear it from the caller's thread.
     */
    private SVGAVideoEntity getCachedVideo(String key) {
        synchronized (videoCache) {
            return videoCache.get(key);
        }
    }

    private void putCachedVideo(String key, SVGAVideoEntity videoItem) {
        synchronized (videoCache) {
            videoCache.put(key, videoItem);
        }
    }

    ///////////////////////////////////////////////////////////////
    /* 队列动画播放 */
    ///////////////////////////////////////////////////////////////
    private void addSvgaItem(SVGAVideoEntity videoItem, Object ext, int showPriority) {
        addSvgaItem(videoItem, null, ext, showPriority);
    }

    //priority: 数字大的是优先级别高的
    private void addSvgaItem(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicEntity, Object ext, int showPriority) {
        SvgaItem item = new SvgaItem(videoItem, dynamicEntity, ext);
        // Only 2 and 1 are separate levels; any other value, whether negative or larger, goes to
        // the lowest deque.
        if (showPriority == 2) {
            deuqe2.offer(item);
        } else if (showPriority == 1) {
            deque1.offer(item);
        } else {
            deque.offer(item);
        }

        // While an item is current, the onFinished chain will reach the new item, so no extra
        // start is posted. The start is posted because startPlay touches the view and must run on
        // the view's thread.
        if (currentItem == null) {
            svgaImageView.post(new Runnable() {
                @Override
                public void run() {
                    startPlay();
                }
            });
        }
    }

    /**
     * Polls from the highest deque down, so a priority-2 item queued during playback plays before
     * lower items queued earlier. Items within one level play in arrival order. When every deque
     * is empty, currentItem becomes null, which lets the next addSvgaItem post a start again.
     */
    private void startPlay() {
        //如果当前正在播放,则返回
        if (isPlaying.get()) return;

        //先播放优先级别最高的
        currentItem = deuqe2.pollFirst();
        if (currentItem == null) {
            //优先级次之
            currentItem = deque1.pollFirst();
        }
        if (currentItem == null) {
            currentItem = deque.pollFirst();
        }
        if (currentItem != null) {
            if (currentItem.getVideoEntity() != null) {
                // Set before the animation starts, so any second startPlay posted meanwhile
                // returns at the guard above.
                isPlaying.set(true);

                SVGADrawable secondDrawable = null;
                if (currentItem.getDynamicEntity() != null) {
                    secondDrawable = new SVGADrawable(currentItem.getVideoEntity(), currentItem.getDynamicEntity());
                } else {
                    secondDrawable = new SVGADrawable(currentItem.getVideoEntity());
                }

                svgaImageView.setImageDrawable(secondDrawable);
                svgaImageView.startAnimation();
                if (callback != null) {
                    callback.onPlayerStart(currentItem.getExt());
                }
            }
        }
    }

    @Override
    public void onFinished() {
        // isPlaying is cleared so the delayed startPlay can proceed. currentItem stays set until
        // that startPlay replaces it, so items added during the 600 ms gap do not post another
        // start and are picked up by this chain.
        if (currentItem != null) {
            isPlaying.set(false);
            if (callback != null) {
                callback.onPlayerFinish(currentItem.getExt(), type);
            }
            svgaImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlay();
                }
            }, 600);
        }
    }

    @Override
    public void onPause() {
        // Pause is forwarded only while an item is current.
        if (callback != null && currentItem != null) {
            callback.onPlayerPause();
        }
    }

    /**
     * Repeats are ignored; only onFinished advances the queue.
     */
    @Override
    public void onRepeat() {

    }

    @Override
    public void onStep(int i, double v) {
        // Each step is forwarded together with the current item's ext, so the owner can tell which
        // queued animation is advancing.
        if (callback != null && currentItem != null) {
            callback.onStepToFrame(i, v, currentItem.ext);
        }
    }

    /**
     * SVGA当前播放回调
     */
    public interface SvgaPlayerCallback {
        //当前开始播放回调
        void onPlayerStart(Object ext);

        //当前动画播放完成回调
        void onPlayerFinish(Object ext, int type);

        //暂停播放回调
        void onPlayerPause();

        //动画播放，多次回调
        void onStepToFrame(int i, double v, Object ext);
    }
}
