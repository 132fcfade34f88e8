/*
 * Wraps each account-related server call as a static helper: every method packs its arguments into
 * a fresh BaseParams, posts it through the shared GeekHttp client with request id 0, and hands the
 * response to the caller's OnResponseListener. No state is kept between calls, so any ordering,
 * such as fetching a code before register or login, is left to the caller.
 */
package com.garvorix.banmazhu.bo;

import com.manggeek.android.geek.cache.StringCache;
import com.manggeek.android.geek.http.GeekHttp;
import com.garvorix.banmazhu.entity.BaseParams;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.rest.OnResponseListener;

import java.io.File;

public class UserBo {

    /**
     * 获取验证码
     * mobile 手机号
     */
    public static void gainCode(String mobile, OnResponseListener callback) {
        BaseParams params = new BaseParams();
        params.put("mobile", mobile);
        GeekHttp.getHttp().post(0, URL.URL_GAIN_CODE, params, callback);
    }

    /**
     * 注册
     * cityCode
     * companyName 公司名
     * mobile 手机号
     * code 验证码
     */
    public static void register(String cityCode, String companyName, String mobile, String code, OnResponseListener callback) {
        BaseParams params = new BaseParams();
        params.put("cityCode", cityCode);
        params.put("companyName", companyName);
        params.put("mobile", mobile);
        params.put("code", code);
        GeekHttp.getHttp().post(0, URL.URL_REGISTER, params, callback);
    }

    /**
     * 登录
     * mobile 手机号
     * code 验证码
     */
    public static void login(String mobile, String code, OnResponseListener callback){
        BaseParams params = new BaseParams();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("type", "android");
        // The value cached under CLIENTID is sent as drivertoken, next to the fixed platform tag
        // android; if nothing has been stored under that key yet, whatever StringCache.get returns
        // for it is posted instead.
        params.put("drivertoken", StringCache.get("CLIENTID"));
        GeekHttp.getHttp().post(0, URL.URL_LOG_IN, params, callback);
    }

    /**
     * 上传图片
     * String pic
     */
    public static void uploadPic(String pic, OnUploadListener uploadListener, OnResponseListener callback){
        BaseParams params = new BaseParams();
        // The path is wrapped as a multipart file body, and the upload listener is registered with
        // id 0, the same value used as the request id, so progress reports reach the caller's
        // listener while the response still goes to callback.
        FileBinary fileBinary = new FileBinary(new File(pic));
        fileBinary.setUploadListener(0, uploadListener);
        params.put("file", fileBinary);
        GeekHttp.getHttp().post(0, URL.URL_LOG_IN, params, callback);
    }

    /**
     * 获取版本
     */
    public static void gainVersion(OnResponseListener callback){
        BaseParams params = new BaseParams();
        params.put("type", "android");
        GeekHttp.getHttp().post(0, URL.URL_GAIN_VERSION, params, callback);
    }

    /**
     * 获取消息推送地址
     * userId String
     */
    public static void gainSocket(String userId, OnResponseListener callback){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        GeekHttp.getHttp().post(0, URL.URL_GAIN_MESSAGE_SOCKET, params, callback);
    }

    /**
     * Counterpart to gainSocket: posts the socket value chosen by the caller for this user to
     * URL_SET_MESSAGE_SOCKET.
     */
    public static void setSocket(String userId, String socket, OnResponseListener callback) {
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("socket", socket);
        GeekHttp.getHttp().post(0, URL.URL_SET_MESSAGE_SOCKET, params, callback);
    }

    /*
   请求类型：post
   参数：userId
   organizationId
    */
    public static void gainVIPInfo(String userId, String organizationId, OnResponseListener callback) {
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        GeekHttp.getHttp().post(0, URL.URL_GAIN_VIP_INFO, params, callback);
    }

    /**
     * Only the userId is posted; clearing locally cached user data, for example through
     * UserCache.clean, is left to the caller.
     */
    public static void logout(String userId, OnResponseListener callback) {
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        GeekHttp.getHttp().post(0, URL.URL_LOG_OUT, params, callback);
    }
}
