/*
 * Shows a modal, untitled, translucent dialog with the current user's avatar and an OK button that
 * closes it. The constructor sets the style, and onCreateDialog adds the window animation and
 * blocks closing by outside taps. onCreateView inflates the layout, fills the @ViewInject fields
 * and only then runs initView.
 */
package com.elberel.saylan.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class CallComplitedDialog extends DialogFragment implements View.OnClickListener{

    @ViewInject(id = R.id.riv_profile)
    private RoundImageView riv_profile;

    @ViewInject(id = R.id.tv_username)
    private TextView tv_username;

    @ViewInject(id = R.id.tv_call_duration)
    private TextView tv_call_duration;

    @ViewInject(id = R.id.tv_call_pay)
    private TextView tv_call_pay;

    @ViewInject(id = R.id.tv_call_complited)
    private TextView tv_call_complited;

    @ViewInject(id = R.id.bt_ok)
    private Button bt_ok;

    public CallComplitedDialog(){
        setStyle(STYLE_NO_TITLE,
                android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_call_complited,container);
        // Injection has to come before initView, which reads the annotated fields. Until this call
        // they are still null.
        InjectUtility.initInjectedView(this,rootView);
        initView();
        return rootView;
    }

    private void initView(){
        // The avatar id is the value stored under "USER36ID" through SPUtil, not an id from a list
        // row. It is appended to Url_Base + "/dir/face/".
        String user36Id = SPUtil.getInstance().getStringValueByKey("USER36ID");
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + user36Id, riv_profile,
                ImageLoaderUtil.getAvatarDisplayOptions());

        bt_ok.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.dialog_model_in_out);
        // Only outside taps are blocked. Cancelling with the back key is not changed by this call.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_ok:
                dismiss();
                break;
        }
    }
}
