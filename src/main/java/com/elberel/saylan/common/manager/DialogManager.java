/*
 * Drives an inline recording indicator inside a given view: its panel, mic icon and hint text. It
 * switches between the normal hint and the release-to-cancel hint, hides the panel, and swaps the
 * mic image by volume level. A too-short recording is reported through a toast instead.
 */
package com.elberel.saylan.common.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;

public class DialogManager {

    private LinearLayout linear_dialog;
    private ImageView image_radio_notice;
    private TextView txt_dialog;
    private Context context;

    /**
     * The view passed in must contain linear_dialog, image_radio_notice and txt_dialog, or later
     * calls will fail on null views.
     */
    public DialogManager(View view, Context context) {

        this.linear_dialog = (LinearLayout) view.findViewById(R.id.linear_dialog);
        this.image_radio_notice = (ImageView) view.findViewById(R.id.image_radio_notice);
        this.txt_dialog = (TextView) view.findViewById(R.id.txt_dialog);
        this.context = context;

    }

    //显示录音状态
    public void showDialog() {
        linear_dialog.setVisibility(View.VISIBLE);
        image_radio_notice.setBackgroundResource(R.mipmap.im_conversation_ic_audio_mic_1);
        txt_dialog.setText(R.string.title_chat_cancel);
    }

    //取消录音
    public void wantToCancel() {
        linear_dialog.setVisibility(View.VISIBLE);
        image_radio_notice.setBackgroundResource(R.mipmap.im_conversation_ic_audio_mic_1);
        txt_dialog.setText(R.string.title_chat_cancel1);
    }

    //录音时间过短
    public void tooShort() {
        Toast.makeText(context, R.string.title_chat_short, Toast.LENGTH_SHORT).show();
    }

    //隐藏dialog
    public void disMissDialog() {
        // INVISIBLE hides the panel but keeps its layout space.
        linear_dialog.setVisibility(View.INVISIBLE);
    }

    //更新音量图标
    public void updateVoiceLevel(int level) {
        // The mipmap name is built from the level, so level 3 resolves
        // im_conversation_ic_audio_mic_3. An unknown level gives id 0, which clears the
        // background.
        int resId = context.getResources().getIdentifier("im_conversation_ic_audio_mic_" + level, "mipmap", context.getPackageName());
        AppLogger.d("updateVoiceLevel" + level);
        image_radio_notice.setBackgroundResource(resId);
    }
}
