package com.elberel.saylan.ui.adapter.followsay;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.DateUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.common.utils.ToastUtil;
import com.elberel.saylan.model.oral.OralComment;
import com.elberel.saylan.netbusiness.FollowSayNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.Date;
import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Text comments under a challenge: author, time, content and like count. Reply, delete and report
 * are offered by the activity on a row tap; the like button is handled here.
 */
public class ChallegerCommentAdapter extends CommonAdapter<OralComment> {

    public ChallegerCommentAdapter(Context context) {
        super(context);
    }

    public ChallegerCommentAdapter(Context context, List<OralComment> datas) {
        super(context, datas);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        TextView tv_username = holder.getView(R.id.tv_username);
        TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_content = holder.getView(R.id.tv_content);
        TextView tv_ding = holder.getView(R.id.tv_ding);
        // Final so the click listener and the request callback update this same comment object.
        final OralComment oralComment = mDatas.get(position);

        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(oralComment.userid), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        tv_username.setText(oralComment.user != null ? oralComment.user.username : "");
        tv_time.setText(oralComment.createtime != null ? DateUtil.getTimestampString(new Date(oralComment.createtime)) : "");
        // A reply already starts with its "reply to X" prefix, which was typed into the content.
        tv_content.setText(oralComment.content);

        // A null like count shows as 0.
        tv_ding.setText((oralComment.dings != null ? oralComment.dings : 0) + "");
        // myding 1 means this user already liked the comment; a like cannot be taken back.
        final boolean dinged = oralComment.myding != null && oralComment.myding == 1;
        tv_ding.setSelected(dinged);
        // Set on every bind because a recycled row may have belonged to another comment.
        tv_ding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dinged) {
                    dingComment(oralComment);
                }
            }
        });
    }

    /**
     * Likes the comment; on success the count and state are updated locally without reloading.
     */
    private void dingComment(final OralComment oralComment) {
        FollowSayNetManager.commentDing(mContext, StringUtil.get36idFromId(oralComment.commentid), new ResponseHandler<Void>() {
            @Override
            public void onSuccess(Void data, HeaderException e) {
                // A reply with a header error is not a like: the server's message is shown and the
                // comment stays unchanged.
                if (e != null) {
                    ToastUtil.showCustomToast(mContext, e.getErrorMsg());
                } else {
                    oralComment.myding = 1;
                    // The count is updated locally, e.g. 4 becomes 5, and null becomes 1.
                    oralComment.dings = (oralComment.dings != null ? oralComment.dings : 0) + 1;
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailue() {
                // On a network failure only a toast is shown; the like stays open, so tapping
                // again retries.
                ToastUtil.showCustomToast(mContext, mContext.getString(R.string.tx_net_exception));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_challeger_comment;
    }
}
