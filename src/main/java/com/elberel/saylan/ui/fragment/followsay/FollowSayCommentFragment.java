/*
 * Slides a comment input panel over a container as a fragment on the back stack; the thing id,
 * target user id and target name are kept in the arguments. When touserid is non-zero and touser
 * is non-null, the field starts with a grey reply prefix. Text, key, click and long-click
 * listeners then keep edits and the caret out of that prefix. In the other mode, publish is
 * enabled once at least one character is typed. Publish sends the text through
 * FollowSayNetManager.createTxtComment and reports the outcome to the listener. exitInput hides
 * the keyboard, animates the panel out and pops the back stack. The host must be
 * ChallagerCommentActivity, which also serves as the listener when none was set.
 */
package com.elberel.saylan.ui.fragment.followsay;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.netbusiness.FollowSayNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.followsay.ChallagerCommentActivity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;

public class FollowSayCommentFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = FollowSayCommentFragment.class.getName();
    /**
     * Minimum length for publish in the plain mode; the reply mode compares against the prefix
     * length instead.
     */
    private static final int INPUT_COMMENT_MIN = 1;
    private static final int TASK_CODE_PUBLISH_COMMENT = 10;
    private long thingid;
    private int touserid;
    private String touser;
    private View inputBack;
    private View inputParent;
    private EditText input;
    /**
     * Lower end of the last known selection, used to put the caret back when a tap lands inside
     * the prefix.
     */
    private int inputSel;
    /**
     * Set in onActivityCreated; publishComment uses it as the request context and to show error
     * toasts.
     */
    private ChallagerCommentActivity mActivity;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return null;
    }

    public interface OnCommentInputListener {
        void onCommentCompleted(boolean isSuccess);
    }

    private OnCommentInputListener listener;

    private static Fragment create(long thingid, int touserid, String touser, OnCommentInputListener l) {
        FollowSayCommentFragment f = new FollowSayCommentFragment();
        f.thingid = thingid;
        f.touserid = touserid;
        f.touser = touser;
        f.listener = l;
        // The values also go into arguments, so a fragment recreated by the system reads them back
        // and takes its host as the listener.
        Bundle args = new Bundle();
        args.putLong("thingid", thingid);
        args.putInt("touserid", touserid);
        args.putString("touser", touser);
        f.setArguments(args);
        return f;
    }

    public static void show(FragmentManager fm, int containerid, long thingid, int touserid, String touser, OnCommentInputListener l) {
        fm.beginTransaction()
                .add(containerid, create(thingid, touserid, touser, l), TAG)
                .addToBackStack(null)
                .commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_say_challenger_comment_input, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Fields are always reloaded from the arguments, so a fragment recreated by the system has
        // the same values as one built by create.
        thingid = getArguments().getLong("thingid");
        touserid = getArguments().getInt("touserid");
        touser = getArguments().getString("touser");
        inputBack = view.findViewById(R.id.input_background);
        inputParent = view.findViewById(R.id.comment_input_parent);

        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        final View publish = view.findViewById(R.id.publish);
        publish.setOnClickListener(this);
        input = (EditText) view.findViewById(R.id.comment_content);

        if (touserid != 0 && touser != null) {
            // text is the reply prefix. Any selection position below text.length() lies inside the
            // prefix, and that length is the boundary used by every listener below.
            final CharSequence text = getString(R.string.send_to_someone, touser);
            SpannableString s = new SpannableString(text);
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            input.setText(s);
            // The caret starts right after the prefix, and inputSel records that position.
            input.setSelection(text.length(), text.length());
            inputSel = Math.min(input.getSelectionStart(), input.getSelectionEnd());
            input.addTextChangedListener(new TextWatcher() {

                // A snapshot of the whole text taken before an edit that starts inside the prefix;
                // when it is non-null, afterTextChanged restores it.
                private String oldstr;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // A snapshot is taken only when none is pending. The restoring setText in
                    // afterTextChanged causes a nested call here with start 0; oldstr is then
                    // non-null, so this branch clears it. The nested afterTextChanged then only
                    // updates publish, and the outer call moves the caret to the end of the
                    // prefix.
                    if (oldstr == null && start < text.length()) {
                        oldstr = s.toString();
                    } else {
                        oldstr = null;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                    inputSel = Math.min(input.getSelectionStart(), input.getSelectionEnd());
                    if (oldstr != null) {
                        SpannableString s1 = new SpannableString(oldstr);
                        s1.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Puts back the snapshot with the prefix grey again, which drops the whole
                        // edit, including any characters typed outside the prefix.
                        input.setText(s1);
                        input.setSelection(text.length(), text.length());

                    } else {
                        // Publish is enabled only when something follows the prefix; for example,
                        // with an 8-character prefix, 9 characters enable it and 8 disable it.
                        if (s.length() > text.length())
                            publish.setEnabled(true);
                        else
                            publish.setEnabled(false);
                    }


                }
            });

            input.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Consumes delete and left-arrow keys while both selection ends are inside or
                    // right at the end of the prefix. For example, with the caret at 8 after an
                    // 8-character prefix, delete would remove the last prefix character, so it is
                    // blocked.
                    if (input.getSelectionStart() <= text.length() &&
                            input.getSelectionEnd() <= text.length() && (KeyEvent.KEYCODE_DEL == keyCode || KeyEvent.KEYCODE_DPAD_LEFT == keyCode)) {
                        return true;
                    } else {
                        inputSel = Math.min(input.getSelectionStart(), input.getSelectionEnd());
                    }
                    return false;
                }
            });

            input.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A tap that puts either selection end inside the prefix moves the caret back
                    // to the last position recorded outside it.
                    if (input.getSelectionStart() < text.length() || input.getSelectionEnd() < text.length()) {
                        input.setSelection(inputSel, inputSel);
                    }
                    inputSel = Math.min(input.getSelectionStart(), input.getSelectionEnd());
                }
            });

            input.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // A long press with the selection in the prefix moves the caret to the end of
                    // the prefix and consumes the event, so no selection inside the prefix starts.
                    if (input.getSelectionStart() < text.length() || input.getSelectionEnd() < text.length()) {
                        input.setSelection(text.length(), text.length());
                        return true;
                    }
                    return false;
                }
            });

        } else {
            // Plain mode: there is no prefix to protect, so only the publish state follows the
            // length.
            input.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (s.length() >= INPUT_COMMENT_MIN)
                        publish.setEnabled(true);
                    else
                        publish.setEnabled(false);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires a ChallagerCommentActivity host. It becomes the listener when none was
        // set, as after recreation, when the listener from create is lost.
        mActivity = (ChallagerCommentActivity) getActivity();
        if (listener == null)
            listener = mActivity;
        AnimationSet backin = new AnimationSet(true);
        AlphaAnimation back = new AlphaAnimation(0, 1);
        backin.addAnimation(back);
        backin.setDuration(500);
        inputBack.startAnimation(backin);
        inputBack.setVisibility(View.VISIBLE);

        // The panel slides up from one of its own heights below, and the keyboard is requested
        // only when that slide ends.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showHideSoftInput(true);
            }
        });
        trans.setDuration(500);
        inputParent.startAnimation(trans);
        inputParent.setVisibility(View.VISIBLE);

    }


    /**
     * Can be called safely after detach, since it does nothing when there is no activity.
     */
    public void hideSoftInput() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    /**
     * Returns early once detached. It then hides the keyboard and waits 100 ms before fading the
     * backdrop and sliding the panel out. The back stack is popped when the slide ends.
     */
    private void exitInput() {
        if (getActivity() == null)
            return;

        showHideSoftInput(false);
        inputBack.postDelayed(new Runnable() {
            @Override
            public void run() {

                AnimationSet backin = new AnimationSet(true);
                AlphaAnimation back = new AlphaAnimation(1, 0);
                backin.addAnimation(back);
                backin.setDuration(500);
                inputBack.startAnimation(backin);
                inputBack.setVisibility(View.GONE);

                TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getFragmentManager().popBackStack();
                    }
                });
                trans.setDuration(500);

                inputParent.startAnimation(trans);
                inputParent.setVisibility(View.GONE);
            }
        }, 100);
    }

    /**
     * Meant to be called by the host. It reports a failure before exiting, which the cancel button
     * does not do, and returns true to mark the back press as handled.
     */
    public boolean onBackPressed() {
        if (listener != null)
            listener.onCommentCompleted(false);
        exitInput();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                exitInput();
                break;
            case R.id.publish:

                // The field stays disabled while the request runs; both callbacks then close the
                // panel through exitInput.
                input.setEnabled(false);
                publishComment();
                break;
            default:
                break;
        }
    }


    private void publishComment() {
        AppLogger.i("----发布评论---------publishComment-");
        // The ids are sent as decimal strings and the text is trimmed; in the reply mode the sent
        // text includes the prefix.
        FollowSayNetManager.createTxtComment(mActivity, thingid + "", input.getText().toString().trim()
                , touserid + "", new ResponseHandler<Void>() {
                    @Override
                    public void onSuccess(Void data, HeaderException e) {
                        exitInput();
                        if ( e != null) {
                            mActivity.showToast(e.getErrorMsg());
                            if (listener != null)
                                listener.onCommentCompleted(false);
                        } else {
                            if (listener != null)
                                listener.onCommentCompleted(true);
                        }
                    }

                    @Override
                    public void onFailue() {
                        exitInput();
                        if (listener != null)
                            listener.onCommentCompleted(false);
                    }
                });


    }


    /**
     * Needs an attached activity; it is called from the entry-slide end and from exitInput after
     * that method's own activity check.
     */
    private void showHideSoftInput(boolean show) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
