/*
 * Implements the ranking and user-profile queries as HTTP GETs through the shared NetUtil client,
 * building each URL by appending the user36Id and page to a fixed path. Every response first
 * passes HeaderFilter.filtHander; a HeaderException it throws reaches the caller as
 * onSuccess(null, e), a transport failure as onFailue(), and anything else as onSuccess(data,
 * null). The two ranking lists and getOralmarks are parsed into lists of UserDetail or OralThing,
 * and getUserDetail into a single UserDetail. The study, talk, course record and laud requests
 * hand the raw response text to the caller. cancelRequest passes its Context straight to
 * NetUtil.cancelRequest.
 */
package com.elberel.saylan.business.ranking;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.business.GsonUtil;
import com.elberel.saylan.business.NetUtil;
import com.elberel.saylan.business.ResponseHandler;
import com.elberel.saylan.business.filter.HeaderException;
import com.elberel.saylan.business.filter.HeaderFilter;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.model.oral.OralThing;
import com.elberel.saylan.model.user.UserDetail;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class RankingApi implements IRankingApi {



    @Override
    public void getTopnativers(Context context, Integer page ,final ResponseHandler<Object> responseHandler) {

        // The page is joined to the path as text, so page = 2 gives a URL ending in
        // /topnativers/page:2.
        NetUtil.getInstance().get(context , "https://api.service.example/pipes/oral/topnativers/page:"+page, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The status code, body and throwable are dropped, so the caller only learns that
                // the request failed.
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The header check runs before any parsing, so when it throws, parsing is skipped
                // and the caller gets onSuccess(null, e) instead of data.
                try {
                    // 检查网络请求Header
                    HeaderFilter.filtHander(headers);

                    JsonParser parser = new JsonParser();
                    JsonObject response = parser.parse(responseString).getAsJsonObject();
                    AppLogger.i("-----------"+responseString);
                    // The server's empty flag decides whether rows is read at all; when it is true
                    // the caller receives an empty list, not null.
                    boolean isempty = response.get("empty").getAsBoolean();
                    ArrayList<UserDetail> ranking = new ArrayList<>();
                    if(!isempty){
                        // The TypeToken keeps the generic element type, so Gson builds UserDetail
                        // objects rather than untyped maps.
                        ranking = GsonUtil.getInstance().getGson().fromJson(response.get("rows").getAsJsonArray(), new TypeToken<ArrayList<UserDetail>>(){}.getType());
                    }
                    // A null second argument marks a normal result; callers tell data from a
                    // header error by which of the two arguments is null.
                    responseHandler.onSuccess(ranking, null);

                }catch (HeaderException e){
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    @Override
    public void getTopstudents(Context context, Integer page ,final ResponseHandler<Object> responseHandler) {

        // Follows the same flow as getTopnativers against the top-students path, and the result is
        // also a list of UserDetail.
        NetUtil.getInstance().get(context , "https://api.service.example/pipes/oral/topstudents/page:"+page, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("---------getTopstudents------------onSuccess------"+responseString);
                    // 检查网络请求Header
                    HeaderFilter.filtHander(headers);

                    JsonParser parser = new JsonParser();
                    JsonObject response = parser.parse(responseString).getAsJsonObject();
                    AppLogger.i("-----------"+responseString);
                    boolean isempty = response.get("empty").getAsBoolean();
                    ArrayList<UserDetail> ranking = new ArrayList<>();
                    if(!isempty){
                        ranking = GsonUtil.getInstance().getGson().fromJson(response.get("rows").getAsJsonArray(), new TypeToken<ArrayList<UserDetail>>(){}.getType());
                    }
                    responseHandler.onSuccess(ranking, null);

                }catch (HeaderException e){
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    @Override
    public void getUserDetail(Context context, String user36Id, final ResponseHandler<Object> responseHandler) {
        // user36Id is appended as the last path segment as given, so ab12 gives /user/detail/ab12.
        NetUtil.getInstance().get(context , "https://api.service.example/pipes/user/detail/" + user36Id, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("-------getUserDetail------onSuccess------"+responseString);
                    // 检查网络请求Header
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    JsonObject response = parser.parse(responseString).getAsJsonObject();

                    // The whole response object, not a rows array, maps to one UserDetail, and
                    // this endpoint has no empty-flag check.
                    UserDetail userDetail = GsonUtil.getInstance().getGson().fromJson(response, UserDetail.class);
                    responseHandler.onSuccess(userDetail, null);

                }catch (HeaderException e){
                    responseHandler.onSuccess(null, e);
                }
            }
        });

    }

    @Override
    public void getStudyThings(Context context, String user36Id,Integer page , final ResponseHandler<Object> responseHandler) {
        // With user36Id ab12 and page 1 the path ends /studythings/ab12/page:1.
        NetUtil.getInstance().get(context , "https://api.service.example/pipes/oral/studythings/" + user36Id + "/page:"+page, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // 检查网络请求Header
                    HeaderFilter.filtHander(headers);
                    // The response text is passed on unparsed, so the caller does its own JSON
                    // handling for this endpoint.
                    responseHandler.onSuccess(responseString, null);

                }catch (HeaderException e){
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    @Override
    public void getOralmarks(Context context, String user36Id,Integer page , final ResponseHandler<Object> responseHandler) {
        NetUtil.getInstance().get(context,"https://api.service.example/pipes/oral/oralmarks/"+user36Id+"/page:"+page,null,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("------getOralmarks-------onSuccess------"+responseString);
                    // 检查网络请求Header
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    JsonObject response = parser.parse(responseString).getAsJsonObject();
                    // Uses the same empty-flag rule as the ranking lists, but the rows map to
                    // OralThing objects.
                    boolean isempty = response.get("empty").getAsBoolean();
                    ArrayList<OralThing> studyThings = new ArrayList<>();
                    if(!isempty){
                        studyThings = GsonUtil.getInstance().getGson().fromJson(response.get("rows").getAsJsonArray(), new TypeToken<ArrayList<OralThing>>(){}.getType());
                    }
                    responseHandler.onSuccess(studyThings, null);

                }catch (HeaderException e){
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    @Override
    public void getTalkeRecords(Context context, String user36Id,Integer page , final ResponseHandler<Object> responseHandler) {
        NetUtil.getInstance().get(context,"https://api.service.example/pipes/oral/talkerecords/"+user36Id+"/page:"+page,null,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("-------getTalkeRecords------------"+responseString);
                    // 检查网络请求Header
                    HeaderFilter.filtHander(headers);
                    // As in getStudyThings, the raw text is returned once the header check passes.
                    responseHandler.onSuccess(responseString, null);

                }catch (HeaderException e){
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    @Override
    public void getWeikeRecords(Context context, String user36Id,Integer page , final ResponseHandler<Object> responseHandler) {
        // This request goes to a course record path rather than the oral path used by the other
        // per-user lists.
        NetUtil.getInstance().get(context,"https://api.service.example/pipes/course/record/sheet/"+user36Id+"/page:"+page,null,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("-------getWeikeRecords------------"+responseString);
                    // 检查网络请求Header
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString,null);

                }catch (HeaderException e){
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    @Override
    public void getlaudusers(Context context, String user36Id,Integer page, final ResponseHandler<Object> responseHandler) {
        NetUtil.getInstance().get(context,"https://api.service.example/pipes/oral/laudusers/"+user36Id+"/page:"+page,null,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("------getlaudusers--------"+responseString);
                    // 检查网络请求Header
                    HeaderFilter.filtHander(headers);
                    // The raw text is passed on unparsed, as in getStudyThings.
                    responseHandler.onSuccess(responseString,null);

                }catch (HeaderException e){
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }







    @Override
    public void cancelRequest(Context context) {
        // Cancellation is left entirely to NetUtil, keyed by the Context passed in here.
        NetUtil.getInstance().cancelRequest( context);
    }
}
