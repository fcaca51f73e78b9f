/*
 * Implements the login, third-party login, SMS code, registration, avatar upload and password
 * calls as asynchronous HTTP requests through the NetUtil singleton, each passed the caller's
 * Context. Each method builds RequestParams, sometimes with a Gson-serialized "bean" map and an
 * MD5-hashed password, then hands NetUtil an anonymous TextHttpResponseHandler that reports back
 * through the caller's ResponseHandler. Transport failures go to onFailue(). On an HTTP success
 * the response headers are first run through HeaderFilter, and any HeaderException it throws is
 * delivered as onSuccess(null, e). Otherwise the JSON body's retcode decides between a parsed
 * value and onSuccess(null, null).
 */
package com.elberel.saylan.business.loginregister;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.business.GsonUtil;
import com.elberel.saylan.business.NetUtil;
import com.elberel.saylan.business.ResponseHandler;
import com.elberel.saylan.business.filter.HeaderException;
import com.elberel.saylan.business.filter.HeaderFilter;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.CommonUtil;
import com.elberel.saylan.model.user.UserEntity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields, so one instance can serve many calls at once; the only per-request state is
 * captured by the anonymous handlers.
 */
public class LoginRegisterApi implements ILoginRegisterApi{
    @Override
    public void login(Context context, String phoneNum, final String password, final ResponseHandler<UserEntity> responseHandler) {
    	// Normalizes the account by length alone. A 10-character number gets "1" prefixed, so
    	// "5551234567" becomes "15551234567". An 11-character one gets "86", so "13800000000"
    	// becomes "8613800000000". Any other length, including an already prefixed number, passes
    	// unchanged. A null phoneNum throws here, before any request is made.
    	if(phoneNum.length()==10){
    		phoneNum = "1" + phoneNum;
    	}else if(phoneNum.length()==11){
    		phoneNum = "86" + phoneNum;
    	}
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("account", phoneNum);
        // The password is sent as its CommonUtil.md5 digest, the same hashing regBySms and
        // updatePwd apply, so the value registered and the value logged in with are hashed alike.
        map.put("password", CommonUtil.md5(password));
        // The cacheday value is sent verbatim as a string inside the bean.
        map.put("cacheday", "10000");
        // Account, hashed password and cacheday travel as one JSON string in the single "bean"
        // form field rather than as separate parameters.
        String bean = GsonUtil.getInstance().getGson().toJson(map);
        RequestParams params = new RequestParams();
        params.add("bean", bean);
        NetUtil.getInstance().post(context, "https://api.server.example/pipes/user/login", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Reached on network errors and non-2xx responses; the caller receives only the
                // failure signal, not the status code or body.
                responseHandler.onFailue();
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The header check runs before the body is parsed; if it throws, the body is
                    // ignored and the exception becomes onSuccess's second argument.
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(responseString).getAsJsonObject();
                    // retcode is read as a string and compared with "0", so a JSON number 0 also
                    // matches, because getAsString renders it as "0".
                    String retcode = jsonObject.get("retcode").getAsString();
                    if("0".equals(retcode)){
                        // The "result" object is mapped straight onto UserEntity by the shared
                        // Gson instance.
                        UserEntity userEntity = GsonUtil.getInstance().getGson().fromJson(jsonObject.get("result"), UserEntity.class);
                        responseHandler.onSuccess(userEntity, null);
                    }else{
                        // A non-zero retcode gives onSuccess(null, null), so callers must treat a
                        // null user with no exception as a rejected login; the retcode itself is
                        // not passed on.
                        responseHandler.onSuccess(null, null);
                    }
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }
    
    @Override
    public void loginByThirdPlatform(Context context, String openid,String state, String access_token, final ResponseHandler<UserEntity> responseHandler) {
        RequestParams params = new RequestParams();
        params.add("openid", openid);
        String loginUrl;
        params.add("access_token", access_token);
        // A non-null state selects the wxlogin endpoint and is sent along with openid and
        // access_token; null selects qqlogin without it. An empty string is still non-null and
        // takes the wxlogin path.
        if(state != null){
            loginUrl = "https://api.server.example/pipes/user/wxlogin";
            params.add("state", state);
        }else{
            loginUrl = "https://api.server.example/pipes/user/qqlogin";
        }
        NetUtil.getInstance().post(context, loginUrl, params, new TextHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    // The raw response is logged at error level after the header check and before
                    // parsing.
                    AppLogger.e("------loginByThirdPlatform------responseString------->"+responseString);
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(responseString).getAsJsonObject();
                    String retcode = jsonObject.get("retcode").getAsString();
                    if("0".equals(retcode)){
                        UserEntity userEntity = GsonUtil.getInstance().getGson().fromJson(jsonObject.get("result"), UserEntity.class);
                        responseHandler.onSuccess(userEntity, null);
                    }else{
                        responseHandler.onSuccess(null, null);
                    }
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }
        });
    }
    
    
    @Override
    public void smsRegCode(Context context, String mobile, String locale, final ResponseHandler<Integer> responseHandler) {
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("locale", locale);
        // Sent as GET, so mobile and locale go into the query string.
        NetUtil.getInstance().get(context, "https://api.server.example/pipes/user/smsregcode", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                 responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.i("requestValidateCode--->" + responseString);
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(responseString).getAsJsonObject();
                    // Unlike login, retcode is read as an int and passed through unchanged,
                    // leaving the caller to interpret each code.
                    int retcode = jsonObject.get("retcode").getAsInt();
                    responseHandler.onSuccess(retcode, null);
                } catch (HeaderException e) {
                    // On a header failure the Integer result is null, which keeps it apart from
                    // any real retcode.
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    @Override
    public void checkCode(Context context, String mobile, String vercode, final ResponseHandler<Integer> responseHandler) {
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("vercode", vercode);
        // Verifies the code for the mobile number by POST; the numeric retcode is the only result,
        // for example a body with retcode 0 yields onSuccess(0, null).
        NetUtil.getInstance().post(context, "https://api.server.example/pipes/user/checkcode", params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            HeaderFilter.filtHander(headers);
                            JsonParser parser = new JsonParser();
                            JsonObject jsonObject = parser.parse(responseString).getAsJsonObject();
                            int retcode = jsonObject.get("retcode").getAsInt();
                            responseHandler.onSuccess(retcode, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }
                    }
                });
    }

    @Override
    public void regBySms(Context context, String mobile, String vercode, String password, String gender, String teachlevel, String studylevel, final ResponseHandler<UserEntity> responseHandler) {
        // Profile fields and the hashed password go into a JSON bean, while mobile and vercode are
        // sent as plain form fields beside it, so mobile appears in both places.
        Map<String, String> bean = new HashMap<String, String>();
        bean.put("mobile", mobile);
        bean.put("password", CommonUtil.md5(password));
        bean.put("gender", gender);
        bean.put("teachlevel", teachlevel);
        bean.put("studylevel", studylevel);
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("vercode", vercode);
        params.add("bean", GsonUtil.getInstance().getGson().toJson(bean));
        NetUtil.getInstance().post(context, "https://api.server.example/pipes/user/regbysms", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    responseHandler.onFailue();
                }
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        HeaderFilter.filtHander(headers);
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(responseString).getAsJsonObject();
                        String retcode = jsonObject.get("retcode").getAsString();
                        if("0".equals(retcode)){
                            // On retcode "0" the new account comes back as a UserEntity parsed
                            // from "result", the same way login builds it.
                            UserEntity user = GsonUtil.getInstance().getGson().fromJson(jsonObject.get("result"), UserEntity.class);
                            responseHandler.onSuccess(user, null);
                        }else{
                            responseHandler.onSuccess(null, null);
                        }
                    } catch (HeaderException e) {
                        responseHandler.onSuccess(null, e);
                    }
                    
                }
            });
    }

    @Override
    public void uploadPhoto(Context context, String fileName, File photoFile, final ResponseHandler<String> responseHandler) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        // The file is stored under the caller-chosen form field name. RequestParams.put(String,
        // File) throws FileNotFoundException when the file does not exist, which is why this
        // method declares it; in that case the exception reaches the caller and no request is
        // sent.
        params.put(fileName, photoFile);
        NetUtil.getInstance().post(context, "https://api.server.example/pipes/upload/face", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(responseString).getAsJsonObject();
                    boolean success = jsonObject.get("success").getAsBoolean();
                    String retcode = jsonObject.get("retcode").getAsString();
                    // Both success=true and retcode "0" are required; only then is the "fileid"
                    // string returned, otherwise the caller gets onSuccess(null, null).
                    if(success && "0".equals(retcode)){
                        String fileid = jsonObject.get("fileid").getAsString();
                        responseHandler.onSuccess(fileid,null);
                    }else{
                        responseHandler.onSuccess(null, null);
                    }
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
                
            }
        });
    }

    @Override
    public void smsPwdCode(Context context, String mobile, String locale, final ResponseHandler<Integer> responseHandler) {
        RequestParams rp = new RequestParams();
        rp.add("mobile", mobile);
        rp.add("locale", locale);
        // Sent as GET with mobile and locale in the query string, like smsRegCode.
        NetUtil.getInstance().get(context, "https://api.server.example/pipes/user/smspwdcode/", rp, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    responseHandler.onFailue();
                }
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        // The body is logged, even when the header check then fails, but never
                        // parsed. Any 2xx response with accepted headers yields onSuccess(null,
                        // null), so for this call a null Integer without an exception stands for
                        // success.
                        AppLogger.i("-----smsPwdCode--------responseString------"+responseString);
                        HeaderFilter.filtHander(headers);
                        responseHandler.onSuccess(null, null);
                    } catch (HeaderException e) {
                        responseHandler.onSuccess(null, e);
                    }
                    
                }
            });
    }

    @Override
    public void updatePwd(Context context, String oldpwd, String newpwd, String mobile_code, final ResponseHandler<Integer> responseHandler) {
        // The bean pairs the MD5 of the new password with the SMS code, which is sent under the
        // key "randomcode".
        Map<String, String> map = new HashMap<String,String>();
        map.put("newpwd", CommonUtil.md5(newpwd));
        map.put("randomcode", mobile_code);
        RequestParams rp = new RequestParams();
        rp.add("bean", GsonUtil.getInstance().getGson().toJson(map));
        // Sent as GET, so the JSON bean ends up URL-encoded in the query string.
        NetUtil.getInstance().get(context, "https://api.server.example/pipes/user/updatepwd/", rp, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    responseHandler.onFailue();
                }
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        AppLogger.i("------updatePwd------responseString-------------"+responseString);
                        HeaderFilter.filtHander(headers);
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(responseString).getAsJsonObject();
                        if(jsonObject != null){
                            // The int retcode is passed to the caller unchanged, as in smsRegCode
                            // and checkCode.
                            int retcode = jsonObject.get("retcode").getAsInt();
                            responseHandler.onSuccess(retcode, null);
                        }
                        
                    } catch (HeaderException e) {
                        responseHandler.onSuccess(null, e);
                    }
                    
                }
            });
    }

	@Override
	public void cancelRequest(Context context) {
		// Delegates to NetUtil.cancelRequest with a Context, the same kind of value every method
		// above gives to get or post.
		NetUtil.getInstance().cancelRequest(context);
	}
}
