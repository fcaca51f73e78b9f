/*
 * Shows a red-packet dialog whose button sends a GET request with the device id. When the response
 * headers pass the check, it marks the bonus as joined and opens the festival web page. The close
 * icon only dismisses the dialog, and outside touches are ignored. The hosting activity must be a
 * BaseActivity, since its loading indicator and toast are used throughout the request.
 */
package com.elberel.saylan.ui.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.R;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;
import com.elberel.saylan.common.AppConstant;
import com.elberel.saylan.common.utils.SystemUtility;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.webapp.CommonWebappActivity;

import cz.msebera.android.httpclient.Header;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class BonusDialog extends DialogFragment implements View.OnClickListener {
    private BaseActivity mActivity;
    private View rootView;
    @ViewInject(id = R.id.bt_bonus_click)
    Button bt_bonus_click;
    @ViewInject(id = R.id.iv_bonus_close)
    ImageView iv_bonus_close;

    public BonusDialog() {
        // The style is set in the constructor so it is in place before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_bonus_theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (BaseActivity) getActivity();
        rootView = inflater.inflate(R.layout.dialog_frragment_bonus, container);
        // Injection must run before the listeners are attached, because it is what fills the
        // ViewInject fields from rootView.
        InjectUtility.initInjectedView(this, rootView);
        iv_bonus_close.setOnClickListener(this);
        bt_bonus_click.setOnClickListener(this);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.dialog_fragment_bonus_anim);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bonus_close:
                dismiss();
                break;
            case R.id.bt_bonus_click:
                openBonus();
                break;
        }
    }

    /**
     * 拆红包
     */
    private void openBonus() {
        RequestParams params = new RequestParams();
        params.add("deviceid", SystemUtility.getDeviceId());
        mActivity.showLoading(true);
        NetUtil.getInstance().get(mActivity, Url_Base + "/pipes/springfestival/create", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a network failure only the loading indicator is hidden. The dialog stays
                // open, so the button can be tapped again.
                mActivity.showLoading(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Loading is hidden first so it is cleared on both the success path and the
                    // HeaderException path.
                    mActivity.showLoading(false);
                    // A HeaderException here skips the flag and the page launch; its message is
                    // shown and the dialog closes.
                    HeaderFilter.filtHander(headers);
                    AppConstant.BONUSHASJOIN = true;
                    CommonWebappActivity.openThis(mActivity, Url_Base + "/oral/springfestival.html", "百万惊喜报车票", null, "TalkPage");
                    // If the dialog sits over a CommonWebappActivity, that activity is finished so
                    // the newly opened web page takes its place instead of stacking on it.
                    if (mActivity instanceof CommonWebappActivity) mActivity.finish();
                    dismiss();
                } catch (HeaderException e) {
                    mActivity.showToast(e.getErrorMsg());
                    dismiss();
                }
            }
        });
    }
}
