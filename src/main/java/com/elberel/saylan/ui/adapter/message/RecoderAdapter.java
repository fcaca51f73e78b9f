package com.elberel.saylan.ui.adapter.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.DateUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.message.BaseMessage;
import com.elberel.saylan.model.message.Message;
import com.elberel.saylan.model.message.MessageSelf;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Voice messages of one chat, in time order. Rows read the activity's sorted set directly, so its
 * changes show after notifyDataSetChanged(). Messages from the other user (Message) sit on the
 * left with an unread mark; own messages (MessageSelf) sit on the right. Playing and marking as
 * read are done by the activity on a row tap.
 */
public class RecoderAdapter extends CommonAdapter<BaseMessage> {

    private static final int TYPE_OTHER = 0;
    private static final int TYPE_ME = 1;

    /**
     * Rows come only from this set; the inherited mDatas stays empty.
     */
    private TreeSet<BaseMessage> mMessages;

    public RecoderAdapter(Context context, TreeSet<BaseMessage> messages) {
        super(context);
        mMessages = messages;
    }

    @Override
    public int getCount() {
        // Counts the set, not mDatas.
        return mMessages.size();
    }

    /**
     * The message at this place in time order: a Message or a MessageSelf.
     */
    @Override
    public BaseMessage getItem(int position) {
        // A TreeSet has no index, so the element is reached by walking from the first one; each
        // call takes position + 1 steps. A position at or beyond getCount() makes next() throw
        // NoSuchElementException.
        Iterator<BaseMessage> iterator = mMessages.iterator();
        for (int i = 0; i < position; i++) {
            iterator.next();
        }
        return iterator.next();
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so the list keeps separate recycled rows for own and received messages.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a MessageSelf gets the received layout, and bindData then casts it
        // to Message.
        return getItem(position) instanceof MessageSelf ? TYPE_ME : TYPE_OTHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list recycles rows per view type, so convertView always has the matching layout.
        int layoutId = getItemViewType(position) == TYPE_ME ? R.layout.item_chat_me : R.layout.item_chat_other;
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId);
        bindData(position, holder);
        return holder.getConvertView();
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        BaseMessage baseMessage = getItem(position);
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        TextView tv_chat_seconds = holder.getView(R.id.tv_chat_seconds);
        TextView tv_chat_time = holder.getView(R.id.tv_chat_time);

        tv_chat_seconds.setText(mContext.getString(R.string.tx_seconds_format_num, baseMessage.getSeconds()));
        tv_chat_time.setText(DateUtil.getTimestampString(new Date(baseMessage.getCreatetime())));

        if (baseMessage instanceof MessageSelf) {
            // The own avatar uses the 36 id stored in preferences instead of converting a numeric
            // id.
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + SPUtil.getInstance().getStringValueByKey("USER36ID"), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        } else {
            Message message = (Message) baseMessage;
            // The avatar of a received message comes from its sender's id.
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(message.getSendid()), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
            // Status 1 is set once the message was played; anything else is still unheard.
            TextView txt_chat_status = holder.getView(R.id.txt_chat_status);
            txt_chat_status.setVisibility(message.getStatus() == 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Layout of a received message; own messages use item_chat_me (see getView).
     */
    @Override
    public int getLayoutId() {
        // Used only by the inherited getView, which this class overrides.
        return R.layout.item_chat_other;
    }
}
