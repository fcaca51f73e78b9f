/*
 * Runs a student-only bonus flow made of GET requests through NetUtil. startBonus creates a
 * manager that calls the findactivity endpoint. If that returns success, a findrecord request
 * follows, and its answer either shows a BonusDialog or sets AppConstant.BONUSHASJOIN. updataTalk
 * stands alone: it calls updatetalk and opens BonusReadingCompleteActivity with the returned
 * talkdays, or it hands one specific header error code to a BonusInter callback.
 */
package com.elberel.saylan.common.manager;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.business.NetUtil;
import com.elberel.saylan.business.filter.HeaderException;
import com.elberel.saylan.business.filter.HeaderFilter;
import com.elberel.saylan.common.AppConstant;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.bonus.BonusReadingCompleteActivity;
import com.elberel.saylan.ui.widget.dialog.BonusDialog;

import cz.msebera.android.httpclient.Header;

public class BonusManager {
    /**
     * This is set only by showBonusDialog, so it stays null unless the record check returned the
     * literal text null.
     */
    private BonusDialog bonusDialog ;
    /**
     * Returns null for non-students without making any request, so callers must check the result.
     * For students the checks start before the manager is returned and finish asynchronously.
     */
    public static BonusManager startBonus(BaseActivity mActivity){
        if(SPUtil.getInstance().isStudent()){
            BonusManager bonusManager = new BonusManager();
            bonusManager.checkBonusIsBegin(mActivity) ;
            return bonusManager ;
        }
         return null ;
    }

    /**
     * This may be null while the requests are still running, or if no dialog was shown.
     */
    public BonusDialog getBonusDialog() {
        return bonusDialog;
    }

    public void checkBonusIsBegin(final BaseActivity mActivity){
        NetUtil.getInstance().get(mActivity,
                "https://api.service.example/pipes/springfestival/findactivity",
                null , new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                        try {
                            AppLogger.i("-----checkBonusIsBegin-----"+responseString);
                            // 检查网络请求Header
                            HeaderFilter.filtHander(headers);
                            JsonParser parser = new JsonParser();

                            JsonObject result = parser.parse(responseString).getAsJsonObject();

                            // Only a true success field leads to the second request; false ends
                            // the flow silently.
                            boolean success = result.get("success").getAsBoolean() ;
                            if(success){
                                checkHasJoin(mActivity) ;
                            }
                        } catch (HeaderException e) {
                            // A header error here is only printed, while checkHasJoin shows its
                            // message as a toast.
                            e.printStackTrace();
                        }
                    }
                }
        );
    }
    private void checkHasJoin(final BaseActivity mActivity){
        NetUtil.getInstance().get(mActivity,
                "https://api.service.example/pipes/springfestival/findrecord",
                null , new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                        try {
                            AppLogger.i("-----checkHasJoin-----"+responseString);

                            // 检查网络请求Header
                            HeaderFilter.filtHander(headers);

                            // A body of literal null, with spaces trimmed (for example " null "),
                            // opens the dialog. Any other body, including an empty one, counts as
                            // already joined.
                            if(!TextUtils.isEmpty(responseString) && "null".equals(responseString.trim())){
                                showBonusDialog(mActivity);
                            } else {
                                // 已经加入阅读
                                AppConstant.BONUSHASJOIN = true;
                            }
                        } catch (HeaderException e) {
                            mActivity.showToast(e.getErrorMsg());
                        }
                    }
                }
        );
    }

    public static void updataTalk(final BaseActivity activity , final BonusInter bonusInter){

        NetUtil.getInstance().get(activity, "https://api.service.example/pipes/springfestival/updatetalk", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AppLogger.i("------statusCode-----"+statusCode);
                AppLogger.i("-----updataTalk------"+responseString);
                // A network failure shows a generic toast, and bonusInter is not called.
                activity.showToast(BaseApp.getGlobleContext().getString(R.string.tx_net_exception));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AppLogger.i("------statusCode-----"+statusCode);
                AppLogger.i("-----updataTalk------"+responseString);
                try {

                    // 检查网络请求Header
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    JsonObject response = parser.parse(responseString).getAsJsonObject();
                    // If "result" is missing or not an object, result stays null and nothing opens.
                    JsonObject result = response.has("result") && response.get("result").isJsonObject()
                            ? response.get("result").getAsJsonObject() : null ;
                    if(result!=null){
                        // talkdays is read as an int and passed to
                        // BonusReadingCompleteActivity.openThis.
                        int talkdays = result.get("talkdays").getAsInt() ;
                        BonusReadingCompleteActivity.openThis(activity,talkdays);
                    }
                }catch (HeaderException e){

                    // This one error code is routed to the caller through bonusInter, and every
                    // other header error is shown as a toast.
                    if("20110103".equals(e.getErrorCode())){
                        bonusInter.onSuccess();
                    } else {
                        activity.showToast(e.getErrorMsg());
                    }
                }
            }
        });
    }

    private void showBonusDialog(BaseActivity mActivity){
         // Each call creates a new dialog that replaces any earlier one in the field, shown under
         // the tag bonusdialog.
         bonusDialog = new BonusDialog() ;
         bonusDialog.show(mActivity.getSupportFragmentManager(),"bonusdialog");
    }
    /**
     * This is the callback for updataTalk, invoked only for the single header error code checked
     * there.
     */
    public interface BonusInter{
        public void onSuccess() ;
    }

}
