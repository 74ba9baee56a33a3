/*
 * Static wrappers that turn user-related calls into HTTP requests against paths under REST_SERVER,
 * which the class takes from the RestService interface. Most methods build an OkHttp FormBody from
 * their arguments and pass it with the caller's RestRequestCallback to OkHttpClientUtil.doPost, so
 * results arrive through that callback, where one is given, rather than as a return value. Methods
 * that upload a file wrap it in a multipart body instead, one lookup uses a GET with a query
 * string, and two methods call doPostSync and return the response or its text directly. The class
 * has no fields, so the methods can be called in any order.
 */
package com.talrevo.mm.remote;

import android.net.Uri;
import android.util.Log;

import com.talrevo.mm.util.DigestUtil;
import com.talrevo.mm.util.FileUtil;
import com.talrevo.mm.util.OkHttpClientUtil;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Description: <用户Rest服务>
 */
public class UserService implements RestService {

    /**
     * 查询某个用户的详细信息
     *
     * @param targetUid
     * @param withAlbum
     * @param callback
     */
    public static void getUserInfo(String targetUid, boolean withAlbum, RestRequestCallback callback) {
        // withAlbum is sent as the text "true" or "false", and both fields go in a form-encoded
        // POST whose reply reaches callback.
        FormBody formBody = new FormBody.Builder().add("targetUid", targetUid).add("withAlbum", String.valueOf(withAlbum)).build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/userInfo", formBody, callback);
    }

    /**
     * 同步查询某个用户的信息
     *
     * @param targetUid
     * @return 响应内容，出错时为null
     */
    public static String getUserInfo(String targetUid) {
        // Unlike the callback overload, only targetUid is sent here, with no withAlbum field.
        FormBody formBody = new FormBody.Builder().add("targetUid", targetUid).build();
        String result = null;
        try {
            // doPostSync gets no callback and its Response is read at once, so this call blocks
            // the calling thread until the whole body has been read into a String.
            result = OkHttpClientUtil.doPostSync(REST_SERVER + "user/userInfo", formBody, null).body().string();
        } catch (Exception e) {
            // Any failure, whether from the request, a missing body or reading the body, is caught
            // here and logged under the tag UserService, and result stays null.
            Log.e("UserService", "getUserInfo error.", e);
        }
        // Callers must treat null as the error case. A successful reply comes back as raw text and
        // is not parsed.
        return result;
    }

    public static void getUserCard(boolean withAlbum, RestRequestCallback callback) {
        // No target user id is sent, only the album flag.
        FormBody formBody = new FormBody.Builder().add("withAlbum", String.valueOf(withAlbum)).build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/userCard", formBody, callback);
    }

    public static void getTags(RestRequestCallback callback) {
        // The form is empty but still gives the POST a body, which OkHttp requires for that
        // method.
        FormBody formBody = new FormBody.Builder().build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/tags", formBody, callback);
    }

    /**
     * 根据key，修改用户指定的信息。一次只能改一个信息
     *
     * @param key
     * @param value
     * @param callback
     */
    public static void updateUserInfo(String key, String value, RestRequestCallback callback) {
        // key becomes the form field name exactly as given. For example, key "nick" with value
        // "abc" sends nick=abc, and that single field is the only one in the request.
        FormBody formBody = new FormBody.Builder().add(key, value).build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/userEdit", formBody, callback);
    }

    /**
     * 修改用户信息
     */
    public static void batchUpdateUserInfo(Map<String, String> userInfo, RestRequestCallback callback) {
        final FormBody.Builder builder = new FormBody.Builder();
        // Each map entry becomes one form field, in the map's iteration order. An empty map sends
        // an empty form to the same userEdit path that updateUserInfo uses.
        for (Map.Entry<String, String> entry : userInfo.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        OkHttpClientUtil.doPost(REST_SERVER + "user/userEdit", builder.build(), callback);
    }

    /**
     * 修改密码
     *
     * @param oldPassword
     * @param newPassword
     * @param callback
     */
    public static void updateUserPassword(String oldPassword, String newPassword, RestRequestCallback callback) {
        // Both passwords are replaced by their DigestUtil.getMD5 digests before the form is built,
        // so this request carries only the digests.
        oldPassword = DigestUtil.getMD5(oldPassword);
        newPassword = DigestUtil.getMD5(newPassword);
        FormBody formBody = new FormBody.Builder().add("oldPassword", oldPassword).add("newPassword", newPassword).build();
        // This uses the same userEdit path as the profile edits. Only the field names oldPassword
        // and newPassword mark the request as a password change.
        OkHttpClientUtil.doPost(REST_SERVER + "user/userEdit", formBody, callback);
    }

    /**
     * 上传头像图片
     *
     * @param imgUri   头像图片，文件路径
     * @param callback
     */
    @Deprecated
    public static void uploadAvatar(Uri imgUri, RestRequestCallback callback) {
        // Only imgUri.getPath() is used to find the file, so the Uri must carry a path on the
        // local file system.
        File file = new File(imgUri.getPath());
        // FileUtil.judgeTypeByPath picks the part's media type from the file name. OkHttp reads
        // the file's bytes when the request body is written.
        RequestBody fileBody = RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file);
        // The file goes in a single multipart/form-data part named fileData, with the file's name
        // as its filename.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileData", file.getName(), fileBody)
                .build();
        // This is the same endpoint as the picId overload below, which sends a form field instead
        // of file data.
        OkHttpClientUtil.doPost(REST_SERVER + "user/uploadAvatar", multipartBody, callback);
    }

    /**
     * 用相册中的照片设置头像
     *
     * @param picId
     * @param callback
     */
    public static void uploadAvatar(int picId, RestRequestCallback callback) {
        // The id is sent as decimal text and no file is uploaded.
        FormBody formBody = new FormBody.Builder().add("picId", String.valueOf(picId)).build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/uploadAvatar", formBody, callback);
    }

    /**
     * 上传相册图片
     *
     * @param imgUri   相册图片，文件路径
     * @param callback
     */
    public static void uploadPicture(Uri imgUri, RestRequestCallback callback) {
        // This builds the same fileData multipart body as uploadAvatar. Only the target path
        // differs.
        File file = new File(imgUri.getPath());
        RequestBody fileBody = RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileData", file.getName(), fileBody)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/uploadPicture", multipartBody, callback);
    }

    /**
     * 同步上传相册图片
     *
     * @param imgUri 相册图片，文件路径
     */
    public static Response uploadPicture(Uri imgUri) {
        File file = new File(imgUri.getPath());
        RequestBody fileBody = RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileData", file.getName(), fileBody)
                .build();
        // The call runs with no callback and returns the raw Response, whose body the caller must
        // read and close. Nothing here catches exceptions from doPostSync.
        return OkHttpClientUtil.doPostSync(REST_SERVER + "user/uploadPicture", multipartBody, null);
    }

    /**
     * 删除相册图片
     *
     * @param picId    需要删除的相册图片id
     * @param callback
     */
    public static void deletePicture(String picId, RestRequestCallback callback) {
        // picId is taken as a String here, while the avatar overload takes an int.
        FormBody formBody = new FormBody.Builder().add("picId", picId).build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/deletePicture", formBody, callback);
    }


    /**
     * 上传普通图片
     *
     * @param imgUri   需要上传的图片，文件路径
     * @param callback
     */
    public static void uploadCommonImage(Uri imgUri, RestRequestCallback callback) {
        File file = new File(imgUri.getPath());
        RequestBody fileBody = RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileData", file.getName(), fileBody)
                .build();
        // This posts to upload directly under REST_SERVER, outside the user/ paths that the other
        // uploads use.
        OkHttpClientUtil.doPost(REST_SERVER + "upload", multipartBody, callback);
    }

    /**
     * 发送心跳包
     */
    public static void heartBeat() {
        FormBody formBody = new FormBody.Builder().build();
        // A null callback is passed, so the caller gets neither a result nor an error from this
        // call.
        OkHttpClientUtil.doPost(REST_SERVER + "user/heartBeat", formBody, null);
    }

    /**
     * 打招呼
     *
     * @param fromUid
     */
    public static void sayHello(String fromUid) {
        FormBody formBody = new FormBody.Builder().add("fromUid", fromUid).build();
        // As with the heartbeat, no callback is passed, so the outcome is not reported.
        OkHttpClientUtil.doPost(REST_SERVER + "user/sayHello", formBody, null);
    }


    /**
     * 向主播机器人发送消息
     *
     * @param toUid 接受消息方的用户
     * @param data  消息内容
     */
    public static void sayToVactorRobot(String toUid, String messageType, String data) {
        // data is sent under the field name content. No callback is passed, so delivery is not
        // reported to the caller.
        FormBody formBody = new FormBody.Builder().add("toUid", toUid).add("content", data).add("messageType", messageType).build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/sayToVactorRobot", formBody, null);
    }


    /**
     * 向普通用户发送消息
     *
     * @param fromId   发送者id
     * @param toUid    接受消息方用户
     * @param messages 消息内容
     */
    public static void sayToNormalUser(String fromId, String toUid, String messageType, String messages) {
        // fromId is sent under the field name fromUid, messages under content, and there is no
        // callback.
        FormBody formBody = new FormBody.Builder().add("fromUid", fromId).add("toUid", toUid).add("content", messages).add("messageType", messageType).build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/sayToNormalUser", formBody, null);
    }

    /**
     * 将某个用户拉入黑名单
     *
     * @param blockId  指定要拉入黑名单的用户id
     * @param callback
     */
    public static void addToBlacklist(String blockId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder().add("blockId", blockId).build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/addToBlacklist", formBody, callback);
    }


    /**
     * 举报主播
     */

    public static void reportVactor(String vactorId, String typeId, RestRequestCallback callback) {
        // typeId travels in the content field rather than in a field of its own.
        FormBody formBody = new FormBody.Builder().add("vactorId", vactorId).add("content", typeId).build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/report", formBody, callback);
    }


    /**
     * 将某个用户（已经在黑名单中的），移除黑名单
     *
     * @param blockId
     * @param callback
     */
    public static void removeFromBlacklist(String blockId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder().add("blockId", blockId).build();
        // This sends the same blockId field as addToBlacklist, so a value added there can be
        // removed here unchanged.
        OkHttpClientUtil.doPost(REST_SERVER + "user/removeFromBlacklist", formBody, callback);
    }

    /**
     * 查询是否在对方的黑名单中
     *
     * @param targetId
     * @param callback
     */
    public static void checkBlacklist(String targetId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder().add("targetId", targetId).build();
        // This uses the field name targetId, not the blockId used when adding or removing.
        OkHttpClientUtil.doPost(REST_SERVER + "user/checkBlacklist", formBody, callback);
    }


    /**
     * 当前用户的黑名单列表
     *
     * @param callback
     */
    public static void getBlacklist(RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder().build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/getBlacklist", formBody, callback);
    }


    /**
     * 修改用户的信息
     *
     * @param nick
     * @param sex
     * @param callback
     */
    public static void editUser(String nick, String sex, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder().add("nick", nick).add("sex", sex).build();
        // nick and sex are always sent together to the shared userEdit path, whereas
        // updateUserInfo sends one field chosen by the caller.
        OkHttpClientUtil.doPost(REST_SERVER + "user/userEdit", formBody, callback);
    }

    /**
     * 我的钻石，余额
     *
     * @param callback
     */
    public static void myMoney(RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder().build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/myMoney", formBody, callback);
    }

    /**
     * 白钻余额
     *
     * @param callback
     */
    public static void whiteDiamonBalance(RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder().build();
        // This queries user/myFreeCoin, a separate path from the myMoney query above.
        OkHttpClientUtil.doPost(REST_SERVER + "user/myFreeCoin", formBody, callback);
    }


    /**
     * 查询某个用户的详细信息
     *
     * @param targetUid
     * @param withAlbum
     * @param callback
     */
    public static void getUserDetailInfo(String targetUid, boolean withAlbum, RestRequestCallback callback) {
        // This is the only GET in the class, and its arguments are joined into the query string by
        // plain concatenation. For example, targetUid 42 with withAlbum true gives
        // user/userDetailInfo?targetUid=42&withAlbum=true.
        OkHttpClientUtil.doGet(REST_SERVER + "user/userDetailInfo?targetUid=" + targetUid + "&withAlbum=" + withAlbum, callback);
    }

    /**
     * 关注某个用户
     *
     * @param toUid    需要关注的用户id
     * @param callback
     */
    public static void followUser(String toUid, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder().add("toUid", toUid).build();
        // Following and unfollowing use paths under follow/ rather than user/.
        OkHttpClientUtil.doPost(REST_SERVER + "follow/follow", formBody, callback);
    }

    /**
     * 取关某个用户
     *
     * @param toUid    需要取关的用户id
     * @param callback
     */
    public static void unfollowUser(String toUid, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder().add("toUid", toUid).build();
        OkHttpClientUtil.doPost(REST_SERVER + "follow/unfollow", formBody, callback);
    }

    /**
     * 查看我的银行卡信息
     *
     * @param callback
     */
    public static void getMyBankInfo(RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder().build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/getMyBank", formBody, callback);
    }

    /**
     * 设置银行卡信息
     *
     * @param account
     * @param userName
     * @param bankName
     * @param subBankName
     * @param province
     * @param city
     * @param code
     * @param callback
     */
    public static void saveMyBankInfo(String account, String userName, String bankName, String subBankName, String province, String city, String code, RestRequestCallback callback) {
        // All seven bank fields go in one form, so the whole record is sent in a single request.
        FormBody formBody = new FormBody.Builder()
                .add("account", account)
                .add("userName", userName)
                .add("bankName", bankName)
                .add("subBankName", subBankName)
                .add("province", province)
                .add("city", city)
                .add("code", code)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/saveMyBank", formBody, callback);
    }

    /**
     * 查询用户主页的特权信息
     */
    public static void queryUserPagePrivilegeInfo(long uid, RestRequestCallback callback) {
        // The long uid is sent as decimal text, so 1001 becomes "1001".
        FormBody formBody = new FormBody.Builder().add("uid", String.valueOf(uid)).build();
        OkHttpClientUtil.doPost(REST_SERVER + "userprivilege/userPagePrivilegeInfo", formBody, callback);
    }

    /**
     * 设置特权使用状态
     */
    public static void setPrivilegeUse(int pid, boolean useStatus, RestRequestCallback callback) {
        // pid is sent as decimal text and useStatus as "true" or "false".
        FormBody formBody = new FormBody.Builder().add("pid", String.valueOf(pid)).add("useStatus", String.valueOf(useStatus)).build();
        OkHttpClientUtil.doPost(REST_SERVER + "userprivilege/setPrivilegeUse", formBody, callback);
    }

    /**
     * 根据用户编号搜索用户
     */
    public static void searchByUserNum(long userNum, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder().add("userNum", String.valueOf(userNum)).build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/searchByUserNum", formBody, callback);
    }


    /**
     * 按分组查询已启用的特权
     */
    public static void listMyInUsePrivilegesByGroupIds(int[] groupIds, RestRequestCallback callback) {
        FormBody.Builder formBody = new FormBody.Builder();
        // Each id is added as a separate field that repeats the name groupIds, so {3, 7} gives
        // groupIds=3&groupIds=7. An empty array sends an empty form.
        for (int id : groupIds) {
            formBody.add("groupIds", String.valueOf(id));
        }
        OkHttpClientUtil.doPost(REST_SERVER + "userprivilege/listMyInUsePrivilegesByGroupIds", formBody.build(), callback);
    }


    /**
     * 查询登录手机号
     */
    public static void getMyLoginMobile(RestRequestCallback callback) {
        FormBody.Builder formBody = new FormBody.Builder();
        OkHttpClientUtil.doPost(REST_SERVER + "user/getMyLoginMobile", formBody.build(), callback);
    }

    /**
     * 绑定登录手机号
     *
     * @param mobile
     * @param code
     * @param version
     * @param callback
     */
    public static void bindLoginPhone(String mobile, String code, String version, RestRequestCallback callback) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("mobile", mobile);
        formBody.add("code", code);
        // os is always the fixed value "1". The other three fields come from the caller.
        formBody.add("os", "1");
        formBody.add("version", version);
        OkHttpClientUtil.doPost(REST_SERVER + "user/bindLoginMobile", formBody.build(), callback);
    }
}
