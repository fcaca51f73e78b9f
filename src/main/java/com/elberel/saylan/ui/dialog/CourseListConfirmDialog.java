/*
 * Shows a modal, untitled, translucent confirm dialog with two buttons. Cancel closes it, while
 * confirm only shows a "confirm" toast and leaves it open. onCreateView inflates the layout
 * without a parent, fills the @ViewInject button fields and then wires their clicks in initView,
 * which needs that injection to have run first.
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

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ToastUtil;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;

public class CourseListConfirmDialog extends DialogFragment implements View.OnClickListener {

    @ViewInject(id = R.id.bt_cancel)
    private Button bt_cancel;

    @ViewInject(id = R.id.bt_confirm)
    private Button bt_confirm;

    public CourseListConfirmDialog() {
        setStyle(STYLE_NO_TITLE,
                android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.dialog_fragment_course_list_confirm, null);
        InjectUtility.initInjectedView(this, rootview);
        initView();
        return rootview;
    }

    private void initView() {
        bt_cancel.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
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
        switch (v.getId()) {
            case R.id.bt_confirm:
                // No dismiss follows, so the dialog stays on screen after the toast.
                ToastUtil.showCustomToast(getActivity(), "confirm");
                break;
            case R.id.bt_cancel:
                dismiss();
                break;
        }
    }
}
