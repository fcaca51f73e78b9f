/*
 * Sends a top-up amount to one of two server endpoints and hands the raw reply back to the caller.
 * Both methods wrap the amount in a one-field JSON object passed as the query parameter bean and
 * issue a GET through the shared NetUtil instance. The reply is routed through HeaderFilter, so a
 * non-zero retcode header reaches the caller as a HeaderException instead of data. Neither method
 * parses the body; the caller receives it as a String.
 */
package com.elberel.saylan.netbusiness;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * @ClassName: PayNetManager
 * @Description: 充值请求
 */
public class PayNetManager {

    public static void wxpay(Context context, int amount, final ResponseHandler<String> responseHandler) {

        // The map is String to String, so the amount is serialized as a JSON string: an amount of
        // 50 yields bean={"amount":"50"} rather than a number.
        HashMap<String, String> bean = new HashMap<>();
        bean.put("amount", Integer.toString(amount));
        Gson gson = new Gson();
        String beanstr = gson.toJson(bean);
        RequestParams params = new RequestParams();
        params.add("bean",beanstr);

        NetUtil.getInstance().get(context, Url_Base + "/pipes/topup/wxpay",
        params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Non-2xx statuses and transport errors both end here, and the status, body and
                // cause are dropped, so the caller only learns that the call failed.
                responseHandler.onFailue();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                try {
                    // This check runs before the body is handed over, so a 2xx reply with a
                    // non-zero retcode header is delivered as onSuccess(null, exception) instead
                    // of data.
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString, null);
                } catch (HeaderException e) {
                    e.printStackTrace();
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Builds the same request as wxpay and only the endpoint path differs.
     */
    public static void alcreate(Context context,int  amount, final ResponseHandler<String> responseHandler) {

        HashMap<String, String> bean = new HashMap<>();
        bean.put("amount", Integer.toString(amount));
        Gson gson = new Gson();
        String beanstr = gson.toJson(bean);
        RequestParams params = new RequestParams();
        params.add("bean",beanstr);

        NetUtil.getInstance().get(context, Url_Base + "/pipes/topup/alicreate",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        responseHandler.onFailue();
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        try {
                            HeaderFilter.filtHander(headers);
                            responseHandler.onSuccess(responseString, null);
                        } catch (HeaderException e) {
                            e.printStackTrace();
                            responseHandler.onSuccess(null, e);
                        }
                    }
                });
    }

}
