/*
 * Callback contract receiving a websocket connection result or its failure exception.
 */
package com.elberel.saylan.netbusiness;

import com.koushikdutta.async.http.WebSocket;

public interface CallBackHandler {
    public void onComplete(Exception e, WebSocket webSocket);
}
