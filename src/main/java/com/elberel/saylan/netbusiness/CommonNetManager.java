/*
 * Downloads a media file by id into a caller-supplied File and reports through ResponseHandler. A
 * transport failure calls onFailue, and success runs HeaderFilter.filtHander first, passing any
 * HeaderException as onSuccess's second argument.
 */
package com.elberel.saylan.netbusiness;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class CommonNetManager {
    public static void dowloadMediaFile(Context context, String fileid, File storeFile, final ResponseHandler<Object> responseHandler){
        // For fileid "42" the URL is Url_Base + "/dir/talk/42".
        NetUtil.getInstance().get(context,Url_Base + "/dir/talk/" + fileid, null, new FileAsyncHttpResponseHandler(storeFile) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                try {
                    HeaderFilter.filtHander(headers);
                    // No data is passed on success; the downloaded content is read from storeFile,
                    // where FileAsyncHttpResponseHandler writes the body.
                    responseHandler.onSuccess(null,null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null,e);
                }
            }
        });
    }
}
