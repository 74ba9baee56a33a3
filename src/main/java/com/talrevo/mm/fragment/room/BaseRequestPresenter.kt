/*
 * Loads a bean of type D from a Java-serialized file in app-private storage or from RoomService,
 * and always delivers the result through a handler on the main looper. onCreate must run before
 * requestFromCache, because it starts the background HandlerThread that performs the file reads,
 * and onDestroy stops that thread. For server calls, a network failure or any response code other
 * than 200 becomes a createEmptyData() result, while a success is renamed and passed to onParse.
 * request applies the same check but hands back raw JSON or a message. saveCache writes
 * synchronously on the caller's thread.
 */
package com.talrevo.mm.fragment.room

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.bean.room.AbsBean
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import java.io.FileInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * 数据请求与解析的基类，逻辑如下：
 * 1. 从缓存 [BaseRequestPresenter.requestFromCache]
 *      -从缓存中读取数据，读取失败时返回[createEmptyData]生成的数据
 * 2. 从服务器[BaseRequestPresenter.requestFromServer]
 *      -返回错误时调用[createEmptyData]来展示提示语
 * 3. 数据解析[BaseRequestPresenter.onParse]
 *      -在调用[requestFromServer]时的请求成功回调中，当结果成功时对结果进行解析等
 *
 * 使用时需要注意 :
 * 1.界面销毁前调用 [onDestroy]
 */
abstract class BaseRequestPresenter<D : AbsBean>(open var context: Context) {

    /**
     * Log prefix built from the runtime subclass name, so a subclass named X logs as "X# ".
     */
    private var tagHear: String = ""

    /**
     * Both handler fields are lateinit and assigned only in onCreate, so calling requestFromCache
     * or onDestroy first throws UninitializedPropertyAccessException.
     */
    private lateinit var handlerThread: HandlerThread
    private lateinit var handler: Handler

    private var mainThreadHandle = Handler(Looper.getMainLooper())

    init {
        tagHear = "${this::class.java.simpleName}# "
    }


    open fun onCreate() {
        handlerThread = HandlerThread("$tagHear : Thread")
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }


    /**
     * The callback runs exactly once per call. Any exception (missing file, stream error, failed
     * cast) yields createEmptyData() with errorCode 444 and the exception text in desc.
     */
    fun requestFromCache(key: String, callback: ((data: D) -> Unit)?) {
        Log.i("BaseRequest", "$tagHear requestFromCache key=$key")
        handler.post {
            try {
                val ins: FileInputStream = context.openFileInput("$key.txt")
                // The cast to D is unchecked under erasure, so an object of the wrong bean type
                // may fail only later, where the callback uses it. Both streams are closed even if
                // readObject throws.
                val data = ins.use { ObjectInputStream(it).use { ois -> ois.readObject() as D } }
                mainThreadHandle.post {
                    callback?.invoke(data)
                }
                Log.i("BaseRequest", "$tagHear requestFromCache success")
            } catch (e: Exception) {
                e.printStackTrace()
                val data = createEmptyData()
                data.errorCode = 444
                data.desc = e.toString()
                mainThreadHandle.post {
                    callback?.invoke(data)
                }
                Log.i("BaseRequest", "$tagHear requestFromCache error: ${e.message}")
            }
        }
    }


    fun requestFromServer(url: String, callback: ((data: D) -> Unit)?) {
        Log.i("BaseRequest", "$tagHear requestFromServer param=$url")
        RoomService.request(url, object : RestRequestCallback {
            // Transport errors reach the caller as an empty bean with errorCode 444, not as an
            // exception.
            override fun onFailure(e: IOException?) {
                Log.i("BaseRequest", "$tagHear requestFromServer Failure $e")
                val d = createEmptyData()
                d.errorCode = 444
                d.desc = e.toString()
                mainThreadHandle.post {
                    callback?.invoke(d)
                }
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Log.i("BaseRequest", "$tagHear ${responseBody?.toJSONString()}")
                val jsonStr = responseBody?.toJSONString()
                // errorCode is null only when responseBody is null, since getIntValue yields 0 for
                // an absent key, and 0 then fails the 200 check.
                val errorCode: Int? = responseBody?.getIntValue("code")
                val msg: String? = responseBody?.getString("desc")
                // Plain text replacement renames every "code" key, nested ones included. For
                // example, {"code":200,"data":{"code":1}} becomes
                // {"errorCode":200,"data":{"errorCode":1}}.
                val replaceData = jsonStr?.replace("\"code\":", "\"errorCode\":")
                val jsonObj = JSONObject.parseObject(replaceData)
                // Only exactly 200 counts as success. Code 500 with desc "busy" gives an empty
                // bean with desc "busy" and errorCode 444. A missing desc falls back to "暂无数据".
                if (errorCode == null || errorCode != 200) {
                    Log.i("BaseRequest", "$tagHear requestFromServer error = $errorCode")
                    val d = createEmptyData()
                    d.desc = msg ?: "暂无数据"
                    d.errorCode = 444
                    mainThreadHandle.post {
                        callback?.invoke(d)
                    }
                } else {
                    Log.i("BaseRequest", "$tagHear requestFromServer success")
                    // onParse runs on whichever thread RoomService calls back on; only the
                    // callback is moved to the main thread.
                    val d = onParse(jsonObj)
                    mainThreadHandle.post {
                        callback?.invoke(d)
                    }
                }
            }

        })
    }

    /**
     * Same code-200 test as requestFromServer, but success receives the renamed JSON object and
     * failure receives only a message. A missing desc gives an empty string.
     */
    fun request(url: String, successCallback: ((data: JSONObject) -> Unit)?, errorCallback: ((msg: String) -> Unit)?) {
        Log.i("BaseRequest", "$tagHear requestFromServer param=$url")
        RoomService.request(url, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Log.i("BaseRequest", "$tagHear requestFromServer Failure $e")
                val d = createEmptyData()
                d.errorCode = 401
                d.desc = e.toString()
                mainThreadHandle.post {
                    errorCallback?.invoke(e.toString())
                }
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Log.i("BaseRequest", "json：${responseBody?.toJSONString()}")
                val jsonStr = responseBody?.toJSONString()
                val errorCode: Int? = responseBody?.getIntValue("code")
                val msg: String? = responseBody?.getString("desc")
                val replaceData = jsonStr?.replace("\"code\":", "\"errorCode\":")
                var jsonObj = JSONObject.parseObject(replaceData)
                if (errorCode == null || errorCode != 200) {
                    Log.i("BaseRequest", "$tagHear requestFromServer error = $errorCode")
                    mainThreadHandle.post {
                        errorCallback?.invoke(msg ?: "")
                    }
                } else {
                    Log.i("BaseRequest", "$tagHear requestFromServer success")
                    mainThreadHandle.post {
                        successCallback?.invoke(jsonObj)
                    }
                }
            }

        })
    }


    abstract fun onParse(responseBody: JSONObject): D

    /**
     * Every failure path overwrites errorCode and desc on the returned object, so it must be a
     * fresh instance each call.
     */
    abstract fun createEmptyData(): D

    /**
     * Uses the same "$key.txt" naming as requestFromCache, so data saved with key k is what
     * requestFromCache(k) reads back. MODE_PRIVATE replaces any earlier file, and errors are
     * logged and swallowed.
     */
    fun saveCache(key: String, data: D) {
        try {
            val ops = context.openFileOutput("$key.txt", Context.MODE_PRIVATE)
            val oos = ObjectOutputStream(ops)
            oos.writeObject(data)
            oos.close()
            Log.i("BaseRequest", "$tagHear saveCache success key = $key")
        } catch (e: Exception) {
            Log.i("BaseRequest", "$tagHear saveCache key = $key error = ${e.message} ")
            e.printStackTrace()
        }
    }

    /**
     * Returns the url unchanged; callers use it as the file name stem before ".txt".
     */
    fun generateKey(url: String): String {
        return url
    }

    /**
     * quitSafely still runs cache reads already posted. Their results may be posted to the main
     * thread after this returns.
     */
    open fun onDestroy() {
        handlerThread.quitSafely()
    }
}
