/*
 * Shows a modal, untitled, translucent dialog with a money text and two buttons, both of which
 * show the same custom toast. Neither button closes the dialog, and onCreateDialog stops outside
 * taps from closing it. The constructor sets the style, and onCreateView inflates the layout,
 * injects the @ViewInject fields and then wires the clicks in initView.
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
import com.elberel.saylan.common.utils.ToastUtil;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;

/**
 * 支付成功
 */
public class PaySuccessDialog extends DialogFragment implements View.OnClickListener{

    @ViewInject(id = R.id.tv_pay_money)
    private TextView tv_pay_money;

    @ViewInject(id = R.id.bt_goto_oneonone)
    private Button bt_goto_oneonone;

    @ViewInject(id = R.id.bt_pratice_first)
    private Button bt_pratice_first;

    public PaySuccessDialog(){
        setStyle(STYLE_NO_TITLE,
                android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_pay_success,container);
        // Injection has to come before initView, which sets listeners on the annotated buttons;
        // they stay null until this call.
        InjectUtility.initInjectedView(this,rootView);
        initView();
        return rootView;
    }

    private void initView(){
        bt_goto_oneonone.setOnClickListener(this);
        bt_pratice_first.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.dialog_model_in_out);
        // Outside taps cannot close the dialog. The back key is not affected by this call.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Both cases make the same call with the same text, so the two buttons act alike and neither
     * dismisses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_goto_oneonone:
                ToastUtil.showCustomToast(getActivity(), "找个外教1对1");
                break;
            case R.id.bt_pratice_first:
                ToastUtil.showCustomToast(getActivity(), "找个外教1对1");
                break;
        }
    }
}
