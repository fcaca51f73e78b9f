/*
 * Handles text frames arriving on a WebSocket: each frame is parsed as JSON into a
 * CallMessageEntitiy. When its type is the incoming-call code, the handler opens CallActivity from
 * whichever Activity or Service it was built with. Frames of any other type are parsed and then
 * dropped.
 */
package com.elberel.saylan.netbusiness;

import android.app.Service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.http.WebSocket;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.model.oto.CallMessageEntitiy;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.oneonone.CallActivity;

public class NativieWsCallBack implements WebSocket.StringCallback {
    /**
     * Only the field matching the constructor that was used is set; the other stays null. That
     * null check picks the launch context below.
     */
    private BaseActivity mActivity;
    private Service mService;

    public NativieWsCallBack(BaseActivity mActivity) {
        this.mActivity=mActivity;
    }

    public NativieWsCallBack(Service mService) {
        this.mService=mService;
    }

    @Override
    public void onStringAvailable(String s) {
        AppLogger.w("TAG_ONEONONE","-CallService--handleWsData---->"+s);
        JsonParser jsonParser = new JsonParser();
        JsonObject root = jsonParser.parse(s).getAsJsonObject();
        final CallMessageEntitiy receiveCallMsg= new Gson().fromJson(root, CallMessageEntitiy.class);
        // 10010: incoming call message
        if (receiveCallMsg.type==10010){
            if (mActivity != null) {
            CallActivity.openThis(mActivity, CallActivity.TYPE_CALL_COMMING, receiveCallMsg);
        } else if (mService != null) {
            CallActivity.openThis(mService, CallActivity.TYPE_CALL_COMMING, receiveCallMsg);
            }
        }
    }


}
