/*
 * Shows a full-screen dialog after an echo recording upload. It fills in the upload count with a
 * highlighted span and, when present, an English and Chinese motto from the EchoResult. Each
 * show() builds a new Dialog and stores it for getDialog(). The Next button dismisses it and then
 * notifies the caller's listener, if one was given.
 */
package com.elberel.saylan.ui.widget.followsay;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.model.EchoResult;

public class EchoUploadOkDialog{
    private Dialog dialog;
    private Context context;
    private OnNextClickListener listener;
    private EchoResult echoResult;
    public EchoUploadOkDialog(Context context,EchoResult echoResult,OnNextClickListener clickListener){
        this.context=context;
        this.echoResult=echoResult;
        this.listener=clickListener;
    }
    /**
     * Returns the dialog made by the latest show() call, or null if show() has not run yet.
     */
    public Dialog getDialog(){
        return dialog;
    }
    public void show(){
        final Dialog dialog=new Dialog(context, R.style.FullScreenDialog);
        this.dialog=dialog;
        dialog.setContentView(R.layout.dialog_record_upload_ok);
        dialog.show();
        // Stretches the window to the display's full pixel width and height, and clears the decor
        // padding so the layout reaches every edge.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height= context.getResources().getDisplayMetrics().heightPixels;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().getDecorView().setPadding(0,0,0,0);

        TextView studyOrals= (TextView) dialog.findViewById(R.id.times_of_upload);
        String text= context.getString(R.string.the_times_of_upload_record,echoResult.studyorals);
        SpannableString msp = new SpannableString(text);
        // Colors and enlarges by 1.7 the characters from index 4 up to seven before the end, so a
        // 20-character text gets indices 4 to 12. The text must be at least 11 characters long, or
        // setSpan throws.
        msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_F66969)), 4, text.length()-7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new RelativeSizeSpan(1.7f),4,text.length()-7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        studyOrals.setText(msp);
        dialog.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(listener!=null){
                    listener.onNextButtonClick();
                }
            }
        });
        if (echoResult.motto!=null) {
            ((TextView)dialog.findViewById(R.id.motto_en)).setText(echoResult.motto.enmotto);
            ((TextView)dialog.findViewById(R.id.motto_zh)).setText(echoResult.motto.zhmotto);
        }
    }
    public interface OnNextClickListener{
        void onNextButtonClick();
    }
}
