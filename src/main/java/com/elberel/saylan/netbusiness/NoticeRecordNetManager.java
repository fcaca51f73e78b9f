/*
 * One page of notice history is requested from the notice query address, with a fixed "bean" JSON
 * filter, and the text body is parsed with Gson into NoticeRecord objects. The caller's
 * ResponseHandler gets one of three results: a list (empty when the server marks the page empty),
 * null along with a HeaderException when the header check fails, or onFailue when the network call
 * fails or the body can't be parsed.
 */
package com.elberel.saylan.netbusiness;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.model.message.NoticeRecord;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NoticeRecordNetManager {

    /**
     * The page number is appended after "page:". For example, page 3 gives
     * Url_user_noticerecord_history + "page:3".
     */
    public static void getNoticeRecordHistory(Context context,int page,final ResponseHandler<Object> responseHandler){
        RequestParams params=new RequestParams();
        // The result is the literal JSON text {"noteventids":[20010]}, sent as the single "bean"
        // request parameter.
        String bean="{\"noteventids\":"+"[20010]"+"}";
        params.add("bean",bean);

        // A text handler is used so the raw body can be checked and parsed by hand below.
        NetUtil.getInstance().get(context, NetUrlConstant.Url_user_noticerecord_history + "page:" + page, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network or HTTP failures reach the caller with no status or detail.
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The header check runs before any parsing. If it throws HeaderException, the
                    // body is skipped and the exception goes to the caller.
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(responseString).getAsJsonObject();
                    // If the "empty" field is missing, get returns null and this throws
                    // NullPointerException. Malformed JSON throws JsonSyntaxException. Both are
                    // RuntimeExceptions and end in onFailue.
                    boolean isEmpty = json.get("empty").getAsBoolean();
                    AppLogger.i(responseString);
                    if (!isEmpty) {
                        JsonArray list = json.get("rows").getAsJsonArray();
                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // NoticeRecord elements rather than plain maps.
                        Type type = new TypeToken<ArrayList<NoticeRecord>>(){}.getType();
                        List<NoticeRecord> recordList = GsonUtil.getInstance().getGson().fromJson(list, type);
                        responseHandler.onSuccess(recordList, null);
                    } else {
                        // An empty page gives a new empty list, not null, so null in onSuccess
                        // only ever signals the header error.
                        responseHandler.onSuccess(new ArrayList<NoticeRecord>(), null);
                    }
                } catch (HeaderException e) {
                    // A header problem is reported through onSuccess, with a null result and the
                    // exception as the second argument, not through onFailue.
                    responseHandler.onSuccess(null, e);
                } catch (RuntimeException e) {
                    AppLogger.i(responseString);
                    responseHandler.onFailue();
                }
            }
        });
    }
}
