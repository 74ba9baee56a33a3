/*
 * Checks outgoing text against a keyword seeker and keeps its word list in sync with the server.
 * One shared instance owns a single worker HandlerThread. initialize posts a delayed task that
 * loads the list from a file in external Documents storage, copying the bundled asset there on
 * first run, then builds the default seeker and marks the instance ready. Until then canSendText
 * lets every text through, and any updateWordMap call made earlier is deferred until loading ends.
 * Server updates add words to the live seeker and append them to the same file, so the next load
 * includes them.
 */
package com.dorlemex.sensitive;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.RestService;
import com.talrevo.mm.util.CommonPref;
import com.talrevo.mm.util.FP;
import com.talrevo.mm.util.OkHttpClientUtil;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;

public class SimpleKWSeekerProcessor extends KWSeekerManage {
    private static final String DEFAULT_MODE_NAME = "default";
    private static final String LAST_UPDATE_TIME = "last_update_key_word_time";
    /**
     * volatile so the double-checked lock in newInstance hands other threads a fully constructed
     * object.
     */
    private static volatile SimpleKWSeekerProcessor instance;
    /**
     * Set only after the default seeker is stored, so a true value guarantees getDefaultSeeker
     * returns the seeker for canSendText and updates.
     */
    private AtomicBoolean mIsInit = new AtomicBoolean(false);
    /**
     * Records an updateWordMap request that arrived before loading finished; it is cleared with
     * compareAndSet so the deferred update runs once.
     */
    private AtomicBoolean mNeedUpdateAfterInitDone = new AtomicBoolean(false);
    /**
     * Time of the last accepted send; only accepted texts move it, so rejected or throttled
     * attempts do not extend the wait.
     */
    private long lastSendTime = 0;
    /**
     * Loading, request dispatch and response handling all run on this one thread, so file reads
     * and appends do not overlap.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * Despite the name, returns the one shared instance and creates it only on the first call.
     */
    public static SimpleKWSeekerProcessor newInstance() {
        if (instance == null) {
            synchronized (SimpleKWSeekerProcessor.class) {
                if (instance == null) {
                    instance = new SimpleKWSeekerProcessor();
                }
            }
        }
        return instance;
    }

    private SimpleKWSeekerProcessor() {
        mWorkThread = new HandlerThread(this.getClass().getSimpleName());
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    public void initialize(Context context) {
        // The load runs 5000 ms after this call on the worker thread, so texts checked before then
        // pass without filtering.
        mWorkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                Set<KeyWord> keyWordSet = new HashSet<>();
                AssetManager assetManager = context.getAssets();
                // This is the same path that onUpdateResponse appends new words to.
                String keyWordFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "defaultKeyWord.txt";
                Log.d("SimpleKWSeekerProcessor", "keyWordFilePath = " + keyWordFilePath);
                File file = new File(keyWordFilePath);
                List<String> words = new ArrayList<>();
                // first run: copy the bundled word list out of the assets
                if (!file.exists()) {
                    try {
                        // Once the file exists, every later run reads it instead of the asset, so
                        // it must hold the whole list plus appended updates.
                        file.createNewFile();
                        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open("defaultkeyword.txt")));
                             FileOutputStream outputStream = new FileOutputStream(file)) {
                            String word;
                            while ((word = bufferedReader.readLine()) != null) {
                                words.add(word);
                                // Each word ends with a newline so the readLine loop in the else
                                // branch splits the file back into the same entries.
                                outputStream.write(word.getBytes());
                                outputStream.write("\n".getBytes());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                        String word;
                        while ((word = bufferedReader.readLine()) != null) {
                            words.add(word);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for (String w : words) {
                    keyWordSet.add(new KeyWord(w));
                }
                seekers.put(DEFAULT_MODE_NAME, new KWSeeker(keyWordSet));
                mIsInit.set(true);
                // By now mIsInit is true, so this call posts the fetch instead of deferring it
                // again.
                if (mNeedUpdateAfterInitDone.compareAndSet(true, false))
                    updateWordMap();
                Log.d("SimpleKWSeekerProcessor", "init time = " + (System.currentTimeMillis() - start));
            }
        }, 5000);
    }

    public KWSeeker getDefaultSeeker() {
        return seekers.get(DEFAULT_MODE_NAME);
    }

    /**
     * Returns (true, "") before loading finishes. After that a 3000 ms throttle applies: if the
     * last accepted send was at t=10000, a call at t=12500 is refused with the rate message, while
     * a call at t=13001 is checked against the seeker. The second value is the content message
     * even when the text passes, so callers should read it only when the first value is false.
     */
    public Pair<Boolean, String> canSendText(String text) {
        if (!mIsInit.get())
            return new Pair<>(true, "");

        if (System.currentTimeMillis() - lastSendTime > 3000) {
            boolean canSend = FP.empty(getDefaultSeeker().findWords(text));
            if (canSend)
                lastSendTime = System.currentTimeMillis();
            return new Pair<>(canSend, "发送文本中有违规文案，发送失败");
        } else {
            return new Pair<>(false, "你发送太快了");
        }
    }

    public void updateWordMap() {
        if (!mIsInit.get()) {
            mNeedUpdateAfterInitDone.set(true);
            return;
        }
        // Read on the calling thread before posting, so the request carries the server time saved
        // by the last successful response, or 0 if none was saved.
        final long lastUpdateTime = CommonPref.instance(VactorApplication.getInstance().getBaseContext()).getLong(LAST_UPDATE_TIME, 0);

        // Posted 1000 ms later on the worker thread. The callback's thread is decided by
        // OkHttpClientUtil, so the success path posts back to the worker.
        mWorkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FormBody body = new FormBody.Builder()
                        .add("updateTime", String.valueOf(lastUpdateTime))
                        .add("count", "500")
                        .build();
                OkHttpClientUtil.doPost(RestService.REST_SERVER + "sensitivekeywords/loadnew", body, new RestRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onUpdateResponse(jsonObject);
                    }

                    @Override
                    public void onFailure(IOException e) {
                    }
                });
            }
        }, 1000);
    }

    private void onUpdateResponse(final JSONObject responseBody) {
        // Posting again keeps seeker changes, preference writes and file appends on the worker
        // thread, alongside loading.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.json(responseBody.toJSONString());
                if (responseBody.getIntValue("code") == 200) {
                    final long updateTime = responseBody.getLongValue("updateTime");
                    // The server's updateTime becomes the starting point sent by the next
                    // updateWordMap request.
                    CommonPref.instance(VactorApplication.getInstance().getBaseContext()).put(LAST_UPDATE_TIME, updateTime);

                    JSONArray words = responseBody.getJSONObject("data").getJSONArray("keywords");
                    List<String> kws = new ArrayList<>();
                    // kws keeps the raw strings for the file append, while kkkws passes all the
                    // words to the seeker in a single addWord call.
                    KeyWord[] kkkws = new KeyWord[words.size()];
                    for (int i = 0; i < words.size(); i++) {
                        String word = words.getString(i);
                        kws.add(word);
                        kkkws[i] = new KeyWord(word);
                    }
                    getDefaultSeeker().addWord(kkkws);

                    // append the new words to the local word list file
                    String keyWordFilePath = VactorApplication.getInstance().getBaseContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "defaultKeyWord.txt";
                    File file = new File(keyWordFilePath);
                    // Words are appended only if the file exists; otherwise they live in memory
                    // only until the next start.
                    if (file.exists()) {
                        try {
                            // Append mode keeps the earlier list, and one word per line matches
                            // the format initialize reads.
                            FileWriter fileWriter = new FileWriter(file, true);
                            for (String s : kws) {
                                fileWriter.write(s);
                                fileWriter.write("\n");
                            }
                            fileWriter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.d("updateWordMap done");
                }
            }
        });
    }
}
