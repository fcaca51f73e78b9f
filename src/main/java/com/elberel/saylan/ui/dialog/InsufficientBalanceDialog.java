/*
 * Shows a modal, untitled, translucent dialog with a hint text and two buttons. Cancel closes it,
 * and the go-to-pay button shows a custom toast without closing it. The constructor sets the
 * style, and onCreateDialog adds the enter/exit animation and blocks outside-tap closing.
 * onCreateView inflates the layout, injects the fields and wires the buttons, in that order.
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
 * 余额不足
 */
public class InsufficientBalanceDialog extends DialogFragment implements View.OnClickListener{

    @ViewInject(id = R.id.tv_hint)
    private TextView tv_hint;

    @ViewInject(id = R.id.bt_cancel)
    private Button bt_cancel;

    @ViewInject(id = R.id.bt_goto_pay)
    private Button bt_goto_pay;

    public InsufficientBalanceDialog(){
        setStyle(STYLE_NO_TITLE,
                android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_insufficent_balance,container);
        // Must run before initView, which calls setOnClickListener on the injected buttons; they
        // are null until this call.
        InjectUtility.initInjectedView(this,rootView);
        initView();
        return rootView;
    }

    private void initView(){
            bt_cancel.setOnClickListener(this);
            bt_goto_pay.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.dialog_model_in_out);
        // Outside taps no longer close the dialog. The cancel button or the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_cancel:
                dismiss();
                break;
            case R.id.bt_goto_pay:
                // Only shows a toast: the dialog stays open and no screen is started.
                ToastUtil.showCustomToast(getActivity(), "跳转待付款页面");
                break;
        }
    }
}
