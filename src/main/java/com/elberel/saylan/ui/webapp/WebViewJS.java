/*
 * Bridge object that CommonWebappActivity exposes to page JavaScript. Each @JavascriptInterface
 * method opens a native screen for the id the page passes. Screens are opened from mActivity. Only
 * the single-Context constructor sets it, and only when that context is a CommonWebappActivity.
 * releaseContext clears it when the activity is destroyed.
 */
package com.elberel.saylan.ui.webapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.ui.activity.followsay.ChallagerCommentActivity;
import com.elberel.saylan.ui.activity.followsay.RankingDetailActivity;
import com.elberel.saylan.ui.activity.loginregister.LoginActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageActivity;

public class WebViewJS {
	private Context mContext;
	private Handler handler;
	private Bundle bundle;
	private CommonWebappActivity mActivity;

	public WebViewJS(Context context) {
		this.mContext = context;
		if(mContext instanceof  CommonWebappActivity){
			mActivity= (CommonWebappActivity) mContext;
		}

	}

	public void releaseContext(){
		if(mContext!=null){
			mContext=null;
		}
		if(mActivity!=null){
			mActivity=null;
		}
	}

	public WebViewJS(Context context, Bundle bundle) {
		this.mContext = context;
		this.bundle = bundle;
	}

	public WebViewJS(Context context, Handler handler) {
		this.mContext = context;
		this.handler = handler;
	}
	
	@JavascriptInterface
	public void linkRecord(int recordid){
		// The int id reaches the long parameter by formatting it as decimal text and parsing it
		// back.
		RankingDetailActivity.openThis(mActivity, Long.parseLong(""+recordid), null);
	}
	
	@JavascriptInterface
	public void linkThing(long thingid){
		AppLogger.i("TALK_PAGE.linkThing(thingid);//跳转到学生跟读页------------"+thingid);
		ChallagerCommentActivity.openThis(mActivity,thingid,true,false);
	}
	
	@JavascriptInterface
	public void linkUser(int userid){
		PersonalPageActivity.openThis(mActivity,userid);
	}

	public void linkLogin(){
		LoginActivity.openThis(mActivity);
	}
}
