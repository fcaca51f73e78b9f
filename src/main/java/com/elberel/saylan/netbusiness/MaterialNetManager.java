/*
 * Fetches spoken-practice material from the server (categories, themes, the records under a theme)
 * and creates new records. Each static method builds a URL from Url_Base, issues a request through
 * NetUtil, and handles the answer in an anonymous TextHttpResponseHandler. On success the headers
 * pass through HeaderFilter.filtHander before the body is parsed with Gson. The caller's
 * ResponseHandler receives one of three outcomes: onFailue() for a failed request, onSuccess(null
 * or false, exception) when the header check rejects the response, and onSuccess(data, null)
 * otherwise.
 */
package com.elberel.saylan.netbusiness;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oral.OralCategory;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralTheme;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class MaterialNetManager {

    /**
     * Requests one page of categories; for page 3 the URL is Url_Base +
     * "/pipes/oral/categorys/page:3". The body must be a JSON object with a "rows" array, because
     * no empty flag is checked first.
     */
    public static void getCategorys(Context mContext, int page, final ResponseHandler<ArrayList<OralCategory>> responseHandler) {
        NetUtil.getInstance().get(mContext, Url_Base + "/pipes/oral/categorys/page:" + page, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

               // onFailue takes no arguments, so the status code and error body never reach the
               // caller.
               responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The header check runs before any parsing. When it throws, the catch below
                    // still reports through onSuccess, with null data and the exception, so
                    // callers must test the second argument before using the list.
                    HeaderFilter.filtHander(headers);
                    AppLogger.i(responseString);
                    JsonParser parse = new JsonParser();
                    JsonObject jsonobject = parse.parse(responseString).getAsJsonObject();
                    // The TypeToken asks Gson for a List. Gson's default collection handling
                    // builds an ArrayList for that type, which this ArrayList assignment relies
                    // on.
                    ArrayList<OralCategory> oralCategories = GsonUtil.getInstance().getGson().fromJson(jsonobject.get("rows").getAsJsonArray(), new TypeToken<List<OralCategory>>() {
                    }.getType());
                    responseHandler.onSuccess(  oralCategories,null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });

    }

    public static void getCatrythemes(final Context mContext, final int categoryid, final int page, final ResponseHandler<ArrayList<OralTheme>> responseHandler) {
        // The numeric category id is passed through StringUtil.get36idFromId before it goes into
        // the path, followed by "/page:" and the page number.
        NetUtil.getInstance().get(mContext, Url_Base + "/pipes/oral/catrythemes/" + StringUtil.get36idFromId(categoryid) + "/page:" + page, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Here the body is logged before the header check, so responses the filter
                    // rejects are still written to the log.
                    AppLogger.i(responseString);
                    HeaderFilter.filtHander(headers);
                    JsonParser parse = new JsonParser();
                    JsonObject jsonobject = parse.parse(responseString).getAsJsonObject();
                    ArrayList<OralTheme> oralThemes = GsonUtil.getInstance().getGson().fromJson(jsonobject.get("rows").getAsJsonArray(), new TypeToken<List<OralTheme>>() {
                    }.getType());
                    responseHandler.onSuccess(oralThemes,null);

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

    public static void getThemerecords(final Context mContext, final int themeid, final ResponseHandler<ArrayList<OralRecord>> responseHandler) {
        NetUtil.getInstance().get(mContext, Url_Base + "/pipes/oral/themerecords/" + StringUtil.get36idFromId(themeid), null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.i("----------reuquestMateriaRecordList------------" + responseString);
                    JsonParser parse = new JsonParser();
                    JsonObject jsonobject = parse.parse(responseString).getAsJsonObject();
                    // Both the "empty" flag and the "total" count are read, and either one alone
                    // leads to the no-data branch. For example, empty=false with total=0 still
                    // yields onSuccess(null, null). Callers tell "no records" apart from a header
                    // rejection by the null second argument.
                    boolean isEmpty = jsonobject.get("empty").getAsBoolean();
                    int total = jsonobject.get("total").getAsInt();
                    if (isEmpty || total == 0) {
                        responseHandler.onSuccess(null, null); // 没有数据
                    } else {// 有数据
                        ArrayList<OralRecord> rows = GsonUtil.getInstance().getGson().fromJson(jsonobject.get("rows").getAsJsonArray(), new TypeToken<List<OralRecord>>() {
                        }.getType());

                        responseHandler.onSuccess(rows, null);
                    }

                } catch (HeaderException e) {
                    e.printStackTrace();
                    responseHandler.onSuccess(null, e);
                }

            }

        });

    }


    public static void createOralRecord(final Context mContext, final String fileid, final long seconds, final Integer themeid, final ResponseHandler<Boolean> responseHandler) {
        // Every value is turned into a String before serialization, so seconds=45 and themeid=7
        // become "45" and "7". A null themeid becomes the text "null" through string
        // concatenation.
        Map<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("fileid", fileid);
        bodyParams.put("seconds", seconds + "");
        bodyParams.put("themeid", themeid + "");
        RequestParams params = new RequestParams();
        // The whole map goes out as JSON in a single form field named "bean", not as separate form
        // fields.
        params.add("bean", GsonUtil.getInstance().getGson().toJson(bodyParams));

        NetUtil.getInstance().post(mContext, Url_Base + "/pipes/oral/record/create", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("----------createOralRecord---onSuccess-----" + responseString);
                    HeaderFilter.filtHander(headers);
                    JsonParser parse = new JsonParser();
                    JsonObject jsonobject = parse.parse(new String(responseString)).getAsJsonObject();
                    // The result is the server's "success" flag. A header rejection is reported as
                    // false together with the exception, so false alone does not say which case
                    // happened.
                    responseHandler.onSuccess(jsonobject.get("success").getAsBoolean(), null);

                } catch (HeaderException e) {
                    responseHandler.onSuccess(false, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }
        });
    }


    /**
     * Loads a theme by its id.
     */

    public static void findThemeById(final Context mContext, final Integer themeId, final ResponseHandler<OralTheme> responseHandler) {
        // The theme id is converted with StringUtil.get36idFromId. Unlike the list calls, the
        // entire response object is mapped directly onto OralTheme, with no "rows" wrapper.
        NetUtil.getInstance().get(mContext, Url_Base + "/pipes/oral/theme/find/" + StringUtil.get36idFromId(themeId.intValue()), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    AppLogger.i("-----------findThemeById-----------------"  + s);
                    HeaderFilter.filtHander(headers);
                    JsonParser parse = new JsonParser();
                    JsonObject jsonobject = parse.parse(new String(s)).getAsJsonObject();
                    OralTheme oralTheme = GsonUtil.getInstance().getGson().fromJson(jsonobject, OralTheme.class);
                    responseHandler.onSuccess(oralTheme, null);

                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }
}
