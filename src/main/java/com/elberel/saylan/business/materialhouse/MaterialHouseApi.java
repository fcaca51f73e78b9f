/*
 * Implements IMaterialHouseApi over HTTP through the shared NetUtil instance: each method builds
 * an endpoint address, issues a GET or POST with the caller's Context, and answers through the
 * given ResponseHandler. Every success callback first runs HeaderFilter.filtHander on the response
 * headers; a HeaderException there is passed back as the second argument of onSuccess with null or
 * false data, while a transport failure only calls onFailue. Bodies are parsed with JsonParser and
 * mapped to model objects with the Gson from GsonUtil. The class keeps no state between calls.
 */
package com.elberel.saylan.business.materialhouse;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.business.GsonUtil;
import com.elberel.saylan.business.NetUtil;
import com.elberel.saylan.business.ResponseHandler;
import com.elberel.saylan.business.filter.HeaderException;
import com.elberel.saylan.business.filter.HeaderFilter;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oral.OralCategory;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralTheme;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaterialHouseApi implements IMaterialHouseApi {

    /**
     * There are no fields to set up; every call relies on the NetUtil and GsonUtil singletons
     * instead.
     */
    public MaterialHouseApi() {

    }


    @Override
    public void getCategorys(Context context, int page, final ResponseHandler<ArrayList<OralCategory>> responseHandler) {
        // The page number is appended after "page:", so page 2 gives a path ending in page:2; no
        // query parameters are sent.
        String url = "https://oral-api.example/pipes/oral/categorys/page:" + page;
        RequestParams params = null;
        NetUtil.getInstance().get(context, url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // Headers are checked before the body is parsed, so a response the filter
                    // rejects never reaches the parser and is reported through the catch below.
                    HeaderFilter.filtHander(headers);
                    AppLogger.i(s);
                    JsonParser parser = new JsonParser();
                    JsonObject jsonRecords = parser.parse(s).getAsJsonObject();
                    // Only the "rows" array of the top-level object is mapped; the TypeToken
                    // carries the element type List<OralCategory>, which erasure would otherwise
                    // lose.
                    ArrayList<OralCategory> categorys = GsonUtil.getInstance().getGson().fromJson(jsonRecords.get("rows").getAsJsonArray(), new TypeToken<List<OralCategory>>() {
                    }.getType());
                    responseHandler.onSuccess(categorys, null);
                } catch (HeaderException e) {
                    // The filter error travels as the second onSuccess argument with null data, so
                    // handlers must check the exception before using the list.
                    responseHandler.onSuccess(null, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Status code, body and throwable are all dropped; the handler learns only that
                // the request failed.
                responseHandler.onFailue();
            }
        });

    }

    @Override
    public void getCatrythemes (Context context, int categoryid, int page, final ResponseHandler<ArrayList<OralTheme>> responseHandler) {
        // The category id passes through StringUtil.get36idFromId before it becomes a path
        // segment, and the page number follows after "page:".
        String url = "https://oral-api.example/pipes/oral/catrythemes/"+StringUtil.get36idFromId(categoryid)+"/page:" + page;
        RequestParams params = null;
        NetUtil.getInstance().get(context, url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // Here the body is logged before the header check, unlike in getCategorys, so
                    // responses the filter rejects still reach the log.
                    AppLogger.i(s);
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    JsonObject jsonRecords = parser.parse(s).getAsJsonObject();
                    ArrayList<OralTheme> courseRecords = GsonUtil.getInstance().getGson().fromJson(jsonRecords.get("rows").getAsJsonArray(), new TypeToken<List<OralTheme>>() {}.getType());
                    responseHandler.onSuccess(courseRecords, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                responseHandler.onFailue();
            }
        });

    }

    @Override
    public void getThemerecords(Context context, int themeid, final ResponseHandler<ArrayList<OralRecord>> responseHandler) {
        // There is no page segment, so all of a theme's records are requested in one response.
        String url = "https://oral-api.example/pipes/oral/themerecords/"+ StringUtil.get36idFromId(themeid);
        RequestParams params = null;
        NetUtil.getInstance().get(context, url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.i("----------reuquestMateriaRecordList------------"+s);
                    JsonParser parser = new JsonParser();
                    JsonObject jsonRecords = parser.parse(s).getAsJsonObject();
                    // Both flags are read before "rows"; if empty is true or total is 0, the rows
                    // array is never touched and onSuccess gets null data with a null error, which
                    // callers must treat as an empty result rather than a failure.
                    boolean empty =jsonRecords.get("empty").getAsBoolean();
                    int total = jsonRecords.get("total").getAsInt();

                    if (!empty && total!=0) {
                        ArrayList<OralRecord> records = GsonUtil.getInstance().getGson().fromJson(jsonRecords.get("rows").getAsJsonArray(), new TypeToken<List<OralRecord>>() {
                        }.getType());
                        responseHandler.onSuccess(records,null);
                    }else {
                        responseHandler.onSuccess(null,null);
                    }
                } catch (HeaderException e) {
                    e.printStackTrace();
                    responseHandler.onSuccess(null,e);
                }
            }
        });


    }


    @Override
    public void createOralRecord(Context context, String fileid, long seconds, Integer themeid, final ResponseHandler<Boolean> responseHandler) {
        // All values are sent as strings: seconds 42 becomes "42", and a null themeid becomes the
        // text "null" through string concatenation.
        Map<String,String> map =new HashMap<>();
        map.put("fileid",fileid);
        map.put("seconds",seconds+"");
        map.put("themeid",themeid+"");

        String url = "https://oral-api.example/pipes/oral/record/create";
        RequestParams params = new RequestParams();
        // The map is serialized into one JSON object and posted as the single form field "bean",
        // not as separate fields.
        params.add("bean", GsonUtil.getInstance().getGson().toJson(map));
        NetUtil.getInstance().post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    AppLogger.i("----------createOralRecord---onSuccess-----"+s);
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    JsonObject jsonRecords = parser.parse(s).getAsJsonObject();
                    // The result is the server's own "success" flag, so a well-formed reply can
                    // still yield false with no error; a header rejection also yields false and
                    // differs only by its non-null exception.
                    boolean success =jsonRecords.get("success").getAsBoolean();
                    responseHandler.onSuccess(success,null);

                } catch (HeaderException e) {
                    responseHandler.onSuccess(false,e);
                }

            }
        });

    }


    @Override
    public void findThemeById(Context context, Integer themeid, final ResponseHandler<OralTheme> responseHandler) {
        String url = "https://oral-api.example/pipes/oral/theme/find/"+StringUtil.get36idFromId(themeid);
        NetUtil.getInstance().get(context, url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    AppLogger.i("-----------findThemeById-----------------"+s);
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(s).getAsJsonObject();
                    // Unlike the list calls, the whole top-level object is mapped to one
                    // OralTheme, with no "rows" wrapper.
                    OralTheme courseRecords = GsonUtil.getInstance().getGson().fromJson(json,OralTheme.class);
                    responseHandler.onSuccess(courseRecords,null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null,e);
                }
            }
        });


    }

    @Override
    public void cancelRequest(Context context) {
        // Every request above is issued with the caller's Context, so cancelling passes that same
        // object on to NetUtil.
        NetUtil.getInstance().cancelRequest(context);
    }

}
