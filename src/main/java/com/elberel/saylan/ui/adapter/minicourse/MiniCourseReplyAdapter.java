/*
 * Binds each CourseReply row and passes its taps to the OnReplyActionListener given at
 * construction, so the adapter itself changes no data. bindData fills the avatar, name and time,
 * then shows either the text or a voice player, rebuilds the comment lines and wires the ding,
 * comment and delete buttons. bindAudio points the player at the reply's talk cache file and
 * starts a FollowSayNetManager download when the player begins loading. bindComments empties and
 * refills the comment container on every bind.
 */
package com.elberel.saylan.ui.adapter.minicourse;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.DateUtil;
import com.elberel.saylan.common.utils.FileCacheUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.minicourse.CourseComment;
import com.elberel.saylan.model.minicourse.CourseReply;
import com.elberel.saylan.netbusiness.FollowSayNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RecordPlayView;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.io.File;
import java.util.Date;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Replies to a mini course: author, time, text or voice, the reply's comments, and the ding /
 * comment / delete actions, which the activity carries out.
 */
public class MiniCourseReplyAdapter extends CommonAdapter<CourseReply> {

    /**
     * Each method is called from a view click handler, so on the UI thread, with the reply of the
     * tapped row.
     */
    public interface OnReplyActionListener {
        void onReplyDing(CourseReply reply);

        /**
         * comment is null for a comment on the reply itself, else the comment that was tapped.
         */
        void onReplyComment(CourseReply reply, CourseComment comment);

        void onReplyDelete(CourseReply reply);
    }

    /**
     * Must be non-null: every click handler below calls it without a check.
     */
    private OnReplyActionListener listener;

    public MiniCourseReplyAdapter(Context context, OnReplyActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        TextView tv_username = holder.getView(R.id.tv_username);
        TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_content = holder.getView(R.id.tv_content);
        RecordPlayView rpv_audio = holder.getView(R.id.rpv_audio);
        LinearLayout ll_comments = holder.getView(R.id.ll_comments);
        TextView tv_ding = holder.getView(R.id.tv_ding);
        TextView tv_comment = holder.getView(R.id.tv_comment);
        TextView tv_delete = holder.getView(R.id.tv_delete);
        // reply is final so the listeners created below keep this position's reply; the next bind
        // of a recycled row replaces them through setOnClickListener.
        final CourseReply reply = mDatas.get(position);

        // The avatar path is built from the user id after StringUtil.get36idFromId converts it.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(reply.getUserid()), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        // A reply without a user object shows an empty name instead of failing.
        tv_username.setText(reply.getUser() != null ? reply.getUser().username : "");
        // createtime is handed to new Date, which reads it as milliseconds since the epoch.
        tv_time.setText(DateUtil.getTimestampString(new Date(reply.getCreatetime())));

        // Both views get their visibility in each branch because a recycled row may have shown the
        // other kind of reply.
        if (reply.getType() == CourseReply.TYPE_AUDIO) {
            tv_content.setVisibility(View.GONE);
            rpv_audio.setVisibility(View.VISIBLE);
            bindAudio(rpv_audio, reply.getFileid(), reply.getSeconds());
        } else {
            rpv_audio.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(reply.getContent());
        }

        bindComments(ll_comments, reply);

        tv_ding.setText(mContext.getString(R.string.minicourse_detail_ding_count, reply.getDings()));
        // myding 1: already dinged, which cannot be taken back
        final boolean dinged = reply.getMyding() == 1;
        // The selected state marks a reply this user has already dinged.
        tv_ding.setSelected(dinged);
        tv_ding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dinged is captured at bind time, so the button stays tappable after a ding until
                // the data changes and the row is bound again.
                if (!dinged) {
                    listener.onReplyDing(reply);
                }
            }
        });
        tv_comment.setText(mContext.getString(R.string.minicourse_detail_comment_count, reply.getComments()));
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyComment(reply, null);
            }
        });
        // Only the author may delete a reply
        if (SPUtil.getInstance().getIntValueByKey("USERID").equals(reply.getUserid())) {
            // The listener is attached only when the button is shown; a GONE view cannot be
            // tapped.
            tv_delete.setVisibility(View.VISIBLE);
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReplyDelete(reply);
                }
            });
        } else {
            tv_delete.setVisibility(View.GONE);
        }
    }

    /**
     * The voice plays from the talk cache; a missing file is downloaded on the first tap.
     */
    private void bindAudio(final RecordPlayView rpv_audio, final String fileid, int seconds) {
        // Precondition: mContext is a BaseActivity, or this cast throws ClassCastException.
        rpv_audio.setFragmentManager(((BaseActivity) mContext).getSupportFragmentManager());
        rpv_audio.setPlaySeconds(seconds);
        // The same cache file is the place checked for an existing voice and the target of the
        // download below.
        final File file = FileCacheUtil.getTalkCacheFile(mContext, fileid);
        // A recycled row must not keep the previous reply's file
        rpv_audio.setAudioSrc(file != null && file.exists() ? file : null);
        // RecordPlayView calls this listener when it begins loading; each call starts a download
        // into file.
        rpv_audio.setAudioFileid(fileid, new RecordPlayView.OnAudioStartLoadListener() {
            @Override
            public void onAudioLoadStart() {
                FollowSayNetManager.downloadTalkFile(mContext, fileid, file, new ResponseHandler<File>() {
                    @Override
                    public void onSuccess(File data, HeaderException e) {
                        rpv_audio.setAudioSrc(data);
                    }

                    @Override
                    public void onFailue() {
                        // On failure the source is cleared, so the player has nothing to play.
                        rpv_audio.setAudioSrc(null);
                    }
                });
            }
        });
    }

    /**
     * One line per comment: "name: text", or "name reply name: text" when it answers someone.
     */
    private void bindComments(LinearLayout ll_comments, final CourseReply reply) {
        // Cleared first so that a recycled row does not add lines after another reply's lines.
        ll_comments.removeAllViews();
        // A null list and an empty list both hide the container.
        if (reply.getCommentobj() == null || reply.getCommentobj().isEmpty()) {
            ll_comments.setVisibility(View.GONE);
            return;
        }
        ll_comments.setVisibility(View.VISIBLE);
        for (final CourseComment comment : reply.getCommentobj()) {
            // Each line is a plain TextView built in code, with no layout resource.
            TextView tv_line = new TextView(mContext);
            String username = comment.getUser() != null ? comment.getUser().username : "";
            // A voice comment shows a label with its length in seconds instead of its text.
            String content = comment.getType() == CourseComment.TYPE_AUDIO
                    ? mContext.getString(R.string.minicourse_detail_voice, comment.getSeconds()) : comment.getContent();
            // A comment on the reply itself is addressed to the reply's author
            if (comment.getTouser() != null && comment.getTouserid() != reply.getUserid()) {
                tv_line.setText(mContext.getString(R.string.minicourse_detail_comment_reply_line, username, comment.getTouser().username, content));
            } else {
                tv_line.setText(mContext.getString(R.string.minicourse_detail_comment_line, username, content));
            }
            // setPadding takes raw pixels: 4 above and 4 below.
            tv_line.setPadding(0, 4, 0, 4);
            tv_line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // comment is final, so each line's handler passes its own comment.
                    listener.onReplyComment(reply, comment);
                }
            });
            ll_comments.addView(tv_line);
        }
    }

    @Override
    public int getLayoutId() {
        // Row layout; it must hold every id that bindData looks up.
        return R.layout.item_minicourse_reply;
    }
}
