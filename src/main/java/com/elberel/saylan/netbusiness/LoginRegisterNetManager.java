/*
 * Static wrappers send account calls (password and third-party login, SMS codes, registration,
 * photo upload, password change, logout, teaching audit, user detail) to paths under Url_Base
 * through NetUtil, and turn each text reply into a typed value for the caller's ResponseHandler.
 * Each method builds RequestParams, often with a JSON string named bean that GsonUtil makes from a
 * string map, and hands an anonymous TextHttpResponseHandler to NetUtil's get or post. A transport
 * failure calls onFailue. Reply headers go through HeaderFilter.filtHander before the body is
 * used, and a HeaderException comes back as the second argument of onSuccess with a null value.
 * Where a string retcode is checked, only "0" yields a parsed object and any other code yields
 * onSuccess(null, null). The class keeps no fields, so no call here depends on state left by an
 * earlier one.
 */
package com.elberel.saylan.netbusiness;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.CommonUtil;
import com.elberel.saylan.model.TeachAuditRecord;
import com.elberel.saylan.model.user.UserDetail;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.model.user.UserEntity;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class LoginRegisterNetManager {
    /**
     * Logs in with an account and password, and userName must be non-null because its length is
     * read first. Example: a 10-digit "4155550123" becomes "14155550123", an 11-digit number gets
     * "86" in front and becomes 13 digits, and a name of any other length is sent unchanged.
     */
    public static void login(Context context,String userName,String password,final ResponseHandler<UserEntity> responseHandler){
        // Prefix a country code chosen by the number's length
        if(userName.length()==10){
            userName = "1" + userName;
        }else if(userName.length()==11){
            userName = "86"+userName;
        }
        Map<String,String> map = new HashMap<>();
        map.put("account",userName);
        // The bean carries the CommonUtil.md5 result of the password rather than the typed text.
        map.put("password", CommonUtil.md5(password));
        map.put("cacheday","10000");
        // Serialized as one JSON object with the keys account, password and cacheday; HashMap
        // gives no fixed key order in the JSON.
        String bean = GsonUtil.getInstance().getGson().toJson(map);
        RequestParams params = new RequestParams();
        // The whole JSON travels as a single form field named bean, not as separate fields.
        params.add("bean",bean);
        NetUtil.getInstance().post(context,Url_Base + "/pipes/user/login", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network and HTTP-status failures take this path, and neither a value nor an
                // exception is passed.
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("tag_talk",responseString);
                    // Checked before parsing, so a HeaderException skips the body entirely and
                    // lands in the catch below.
                    HeaderFilter.filtHander(headers);
                    JsonElement jsonElement = new JsonParser().parse(responseString);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // retcode is read as a string and compared with "0", so a numeric 0 in the
                    // JSON matches too, because Gson's getAsString renders it as "0".
                    String retcode = jsonObject.get("retcode").getAsString();
                    if("0".equals(retcode)){
                        Gson gson = GsonUtil.getInstance().getGson();
                        UserEntity userEntity;
                        // Only the result member is mapped to UserEntity, and the surrounding
                        // retcode is not kept.
                        userEntity = gson.fromJson(jsonObject.get("result"), UserEntity.class);
                        responseHandler.onSuccess(userEntity,null);
                    }else{
                        // A non-zero retcode is reported through onSuccess with both arguments
                        // null, so callers must treat a null entity as a rejected login.
                        responseHandler.onSuccess(null,null);
                    }
                } catch (HeaderException e) {
                    // The header problem goes in the second argument, so the caller can tell it
                    // apart from a plain rejection with both arguments null.
                    responseHandler.onSuccess(null,e);
                }
            }
        });
    }

    /**
     * Logs in with a token from an outside platform. openID and access_token are always sent, and
     * state decides both the extra field and the endpoint.
     */
    public static void loginByThirdPlatform(Context context,String openID,String state,String access_token,final ResponseHandler<UserEntity> responseHandler){
        RequestParams params = new RequestParams();
        params.add("openid",openID);
        params.add("access_token",access_token);
        String url;
        // A state value marks a WeChat login, otherwise it is a QQ login
        if(state!=null){
            params.add("state", state);
            url = Url_Base + "/pipes/user/wxlogin";
        }else{
            url = Url_Base + "/pipes/user/qqlogin";
        }
        NetUtil.getInstance().post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.e("------loginByThirdPlatform------responseString------->" + responseString);
                    JsonElement jsonElement = new JsonParser().parse(responseString);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    String retcode = jsonObject.get("retcode").getAsString();
                    if ("0".equals(retcode)) {
                        Gson gson = GsonUtil.getInstance().getGson();
                        UserEntity userEntity;
                        userEntity = gson.fromJson(jsonObject.get("result"), UserEntity.class);
                        // Same result handling as login: on retcode "0" the result member becomes
                        // the UserEntity.
                        responseHandler.onSuccess(userEntity, null);
                    } else {
                        responseHandler.onSuccess(null,null);
                    }
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Requests a registration SMS code by GET, so mobile and locale go in the query string.
     */
    public static void smsRegCode(Context context,String mobile, String locale, final ResponseHandler<Integer> responseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.add("mobile",mobile);
        requestParams.add("locale",locale);
        NetUtil.getInstance().get(context,Url_Base + "/pipes/user/smsregcode", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.i("requestValidateCode--->"+responseString);
                    JsonElement jsonElement = new JsonParser().parse(responseString);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // The numeric retcode is handed back without a check, so the caller decides
                    // what 0 and the other codes mean.
                    int retcode = jsonObject.get("retcode").getAsInt();
                    responseHandler.onSuccess(retcode,null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null,e);
                }
            }
        });
    }

    /**
     * Posts the mobile number and the code the user typed; the reply's retcode comes back as an
     * Integer and is not judged here.
     */
    public static void checkCode(Context context,String mobile, String vercode, final ResponseHandler<Integer> responseHandler) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("mobile",mobile);
        requestParams.add("vercode",vercode);
        NetUtil.getInstance().post(context,Url_Base + "/pipes/user/checkcode", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    JsonElement jsonElement = new JsonParser().parse(responseString);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    int retcode = jsonObject.get("retcode").getAsInt();
                    responseHandler.onSuccess(retcode,null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Registers a new account from an SMS code. The profile goes into the bean while mobile and
     * vercode travel as their own fields, so mobile appears twice in the request.
     */
    public static void regBySms(Context context,String mobile,String nickName,String vercode,String password,String sex,String speciality,String curricula, final ResponseHandler<UserEntity> responseHandler) {
        Gson gson = GsonUtil.getInstance().getGson();
        Map<String,String> bean = new HashMap<>();
        bean.put("mobile",mobile);
        // Parameter names map to server keys: nickName to username, sex to gender, speciality to
        // teachlevel and curricula to studylevel.
        bean.put("username",nickName);
        // As in login, only the md5 digest of the password is sent.
        bean.put("password", CommonUtil.md5(password));
        bean.put("gender",sex);
        bean.put("teachlevel",speciality);
        bean.put("studylevel",curricula);
        RequestParams requestParams = new RequestParams();
        requestParams.add("mobile",mobile);
        requestParams.add("vercode",vercode);
        requestParams.add("bean",gson.toJson(bean));
        NetUtil.getInstance().post(context,Url_Base + "/pipes/user/regbysms", requestParams,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    JsonElement jsonElement = new JsonParser().parse(responseString);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    String retcode = jsonObject.get("retcode").getAsString();
                    if ("0".equals(retcode)) {
                        Gson gson = GsonUtil.getInstance().getGson();
                        UserEntity user;
                        // On retcode "0" the result member is returned as a UserEntity, the same
                        // type that login returns.
                        user = gson.fromJson(jsonObject.get("result"), UserEntity.class);
                        responseHandler.onSuccess(user,null);
                    } else {
                        responseHandler.onSuccess(null,null);
                    }
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Uploads a file as multipart under the field name the caller chooses. RequestParams.put
     * throws FileNotFoundException when the file cannot be opened, before any request is made,
     * which is why the method declares it.
     */
    public static void uploadPhoto(Context context,String name, File file, final ResponseHandler<String> responseHandler) throws FileNotFoundException {
        RequestParams requestParams = new RequestParams();
        requestParams.put(name,file);
        NetUtil.getInstance().post(context,Url_Base + "/pipes/upload/face", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    JsonElement jsonElement = new JsonParser().parse(responseString);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // success must be true and retcode must be "0"; if either fails the caller
                    // gets a null id.
                    boolean isSuccess = jsonObject.get("success").getAsBoolean();
                    String retcode = jsonObject.get("retcode").getAsString();
                    if (isSuccess && "0".equals(retcode)) {
                        // fileid is read from the top level of the reply, not from a result member
                        // as in the login calls.
                        String fileid = jsonObject.get("fileid").getAsString();
                        responseHandler.onSuccess(fileid,null);
                    } else {
                        responseHandler.onSuccess(null,null);
                    }
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Requests an SMS code for a password change, by GET with mobile and locale as query fields.
     */
    public static void smsPwdCode(Context context, String mobile,String locale,final ResponseHandler<Integer> responseHandler){
        RequestParams params = new RequestParams();
        params.add("mobile",mobile);
        params.add("locale",locale);
        NetUtil.getInstance().get(context,Url_Base + "/pipes/user/smspwdcode/",params,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("-----smsPwdCode--------responseString------"+responseString);
                    HeaderFilter.filtHander(headers);
                    // The body is only logged, and the handler always gets a null value here: with
                    // a null exception, or with the HeaderException when the header check throws.
                    responseHandler.onSuccess(null,null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Changes the password with an SMS code; the bean holds the md5 of new_password and holds
     * mobile_code under the key randomcode.
     */
    public static void updatePwd(Context context,String old_password,String new_password,String mobile_code,final ResponseHandler<Integer> responseHandler){
        Map<String,String> map = new HashMap<>();
        map.put("newpwd", CommonUtil.md5(new_password));
        map.put("randomcode",mobile_code);
        RequestParams params = new RequestParams();
        params.add("bean",GsonUtil.getInstance().getGson().toJson(map));
        NetUtil.getInstance().post(context,Url_Base + "/pipes/user/updatepwd/",params,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("------updatePwd------responseString-------------"+responseString);
                    HeaderFilter.filtHander(headers);
                    JsonElement jsonElement = new JsonParser().parse(responseString);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if( jsonObject != null){
                        // retcode comes back as an Integer for the caller to judge, as in
                        // smsRegCode.
                        int retcode = jsonObject.get("retcode").getAsInt();
                        responseHandler.onSuccess(retcode,null);
                    }
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Logs out by GET with no parameters. The handler receives the reply's success flag as a
     * Boolean through its Object type parameter.
     */
    public static void loginOut(Context context,final ResponseHandler<Object> responseHandler){
        NetUtil.getInstance().get(context,Url_Base + "/pipes/user/logout",null,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("tag_talk","loginOut---->"+responseString);
                    HeaderFilter.filtHander(headers);
                    JsonElement jsonElement = new JsonParser().parse(responseString);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    boolean isSuccess = jsonObject.get("success").getAsBoolean();
                    AppLogger.i("tag_talk","---------isSuccess----->"+isSuccess);
                    responseHandler.onSuccess(isSuccess, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Sends fileid and seconds in the bean. seconds+"" turns an int such as 90 into the string
     * "90", so every bean value is a string.
     */
    public static void createteachaudit(Context context,String fileid,int seconds,final ResponseHandler<Object> responseHandler){
        HashMap<String,String> bean = new HashMap<>();
        bean.put("fileid", fileid);
        bean.put("seconds",seconds+"");
        RequestParams requestParams = new RequestParams();
        requestParams.add("bean", GsonUtil.getInstance().getGson().toJson(bean));
        NetUtil.getInstance().post(context,Url_Base + "/pipes/user/createteachaudit",requestParams,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    // The reply goes back as the raw string, with no parsing and no retcode check.
                    responseHandler.onSuccess(responseString,null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Fetches the current user's audit record by GET. The whole reply object, not a result member,
     * is mapped to TeachAuditRecord.
     */
    public static void myteachaudit(Context context,final ResponseHandler<Object> responseHandler){
        NetUtil.getInstance().get(context,Url_Base + "/pipes/user/myteachaudit",null,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    // A null body skips parsing and reports a null record with no exception.
                    if (responseString != null) {
                        JsonElement jsonElement = new JsonParser().parse(responseString);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        Gson gson = GsonUtil.getInstance().getGson();
                        TeachAuditRecord teachAuditRecord = gson.fromJson(jsonObject, TeachAuditRecord.class);
                        responseHandler.onSuccess(teachAuditRecord,null);
                    }else{
                        responseHandler.onSuccess(null,null);
                    }
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Reads the same mydetail endpoint as getUserDetailEntity, but maps the whole reply to
     * UserDetail and hands it back through an Object-typed handler, so callers must cast.
     */
    public static void getUserDetail(Context context,final ResponseHandler<Object> responseHandler){
        NetUtil.getInstance().get(context,Url_Base + "/pipes/user/mydetail",null,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    JsonElement jsonElement = new JsonParser().parse(responseString);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    Gson gson = GsonUtil.getInstance().getGson();
                    UserDetail userDetail = gson.fromJson(jsonObject,UserDetail.class);
                    responseHandler.onSuccess(userDetail,null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Same request as getUserDetail. Only the target class differs, UserDetailEntity, and the
     * handler is typed for it, so callers need no cast.
     */
    public static void getUserDetailEntity(Context context,final ResponseHandler<UserDetailEntity> responseHandler){
        NetUtil.getInstance().get(context,Url_Base + "/pipes/user/mydetail",null,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    JsonElement jsonElement = new JsonParser().parse(responseString);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    Gson gson = GsonUtil.getInstance().getGson();
                    UserDetailEntity userDetail = gson.fromJson(jsonObject,UserDetailEntity.class);
                    responseHandler.onSuccess(userDetail,null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }
}
