package com.elberel.saylan.business.loginregister;

import android.content.Context;

import com.elberel.saylan.business.ResponseHandler;
import com.elberel.saylan.model.user.UserEntity;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Function: dao interface for login and register module
 *
 */
public interface ILoginRegisterApi {
    /**
     * 登录
     * @param context
     * @param phoneNum
     * @param password
     * @param handler
     */
    public void login(Context context, String phoneNum, String password, ResponseHandler<UserEntity> handler);
    /**
     * 第三方登录（state 不为空时微信登录，否则QQ登录）
     * @param context
     * @param openid
     * @param state
     * @param access_token
     * @param handler
     */
    public void loginByThirdPlatform(Context context, String openid,String state, String access_token, ResponseHandler<UserEntity> handler);
    /**
     * 注册时获取手机验证码
     * @param context
     * @param mobile
     * @param locale
     * @param handler
     */
    public void smsRegCode(Context context, String mobile, String locale, ResponseHandler<Integer> handler);
    
    /**
     * 检验验证码
     * @param context
     * @param mobile
     * @param vercode
     * @param handler
     */
    public void checkCode(Context context, String mobile, String vercode, ResponseHandler<Integer> handler);
    
    /**
     * 用手机注册
     * @param context
     * @param mobile
     * @param vercode
     * @param password
     * @param gender
     * @param teachlevel
     * @param studylevel
     * @param handler
     */
    public void regBySms(Context context, String mobile, String vercode, String password, String gender, String teachlevel, String studylevel, ResponseHandler<UserEntity> handler);
    /**
     * 上传用户头像
     * @param context
     * @param fileName
     * @param photoFile
     * @param handler
     * @throws FileNotFoundException
     */
    public void uploadPhoto(Context context,String fileName, File photoFile,ResponseHandler<String> handler) throws FileNotFoundException;

    /**
     * 获取修改密码的手机验证码
     * @param context
     * @param mobile
     * @param locale
     * @param handler
     */
    public void smsPwdCode(Context context,String mobile,String locale,ResponseHandler<Integer> handler);
    
    /**
     * 修改密码
     * @param context
     * @param oldpwd
     * @param newpwd
     * @param mobile_code
     * @param handler
     */
    public void updatePwd(Context context, String oldpwd,String newpwd,String mobile_code,ResponseHandler<Integer> handler);
    /**
     * Implementations report a transport-level failure through handler.onFailue() and every other
     * outcome through onSuccess(value, exception). Here a null value with a null exception means
     * the server answered without a usable result, and a non-null exception means the response
     * headers were rejected. cancelRequest hands its Context to NetUtil, so pass the same Context
     * that the requests were started with.
     */
    public void cancelRequest(Context context);
}
