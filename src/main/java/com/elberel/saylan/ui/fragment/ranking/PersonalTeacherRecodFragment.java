/*
 * Loads one page of a user's recordings from RankingNetManager.getTalkeRecords and shows each one
 * as a poster card. The cards are spread across two LinearLayout columns, ll_line1 and ll_line2,
 * whose child counts never differ by more than one. afterView computes the card width from the
 * screen and the columns' margins, restores the user id, display name and listener, then requests
 * the current page. A non-empty response is parsed into oralRecords, and handleData passes them to
 * addOralRecordViews. onCompleteRefresh gets true when the cards in both columns match the server
 * total, when the total is zero, or when the request fails. Tapping a card opens
 * RankingDetailActivity.
 */
package com.elberel.saylan.ui.fragment.ranking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.RankingNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.followsay.RankingDetailActivity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.ArrayList;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 老师的录音列表
 */

public class PersonalTeacherRecodFragment extends BaseFragment {
    public static final String TAG = PersonalTeacherRecodFragment.class.getName();

    @ViewInject(id = R.id.ll_line1)private LinearLayout ll_line1;
    @ViewInject(id = R.id.ll_line2)private LinearLayout ll_line2;
    @ViewInject(id = R.id.tv_empty)
    private TextView tv_empty;

    /**
     * Half of the screen width left after both columns' horizontal margins; set once in afterView
     * before any card is built.
     */
    int width;  //每个View的宽度

    /**
     * Server-reported number of records; zero switches the screen to the empty text.
     */
    private int total;
    private String user36id;
    /**
     * Put on every card, while each record's own userid is used only for the avatar.
     */
    private String username;
    /**
     * Holds only the latest response's rows; the columns keep the cards from earlier responses.
     */
    private ArrayList<OralRecord> oralRecords = new ArrayList<>();

    private IPersonalPageFragmentListener listener;


    public int page = 1;  //初始化一个page值为1

    /**
     * The values also go into the arguments so afterView can restore them when the system
     * recreates the fragment without this factory.
     */
    public static Fragment create(String user36id, String username, IPersonalPageFragmentListener listener) {
        PersonalTeacherRecodFragment fragment = new PersonalTeacherRecodFragment();
        fragment.user36id = user36id;
        fragment.username = username;
        Bundle args = new Bundle();
        args.putString("user36id", user36id);
        args.putString("username", username);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_personal_teacher_recod, null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        super.afterView(view, savedInstanceState);
        // ll_line1 and ll_line2 must already be bound here, because computeLineWidth reads their
        // layout parameters.
        width = computeLineWidth();
        // Both values are restored only when user36id is missing, which happens after the system
        // recreates the fragment.
        if (user36id == null && getArguments() != null){
            user36id = getArguments().getString("user36id");
            username = getArguments().getString("username");
        }
        if (listener == null){
            // The host activity must implement IPersonalPageFragmentListener, or this cast throws
            // ClassCastException.
            listener = (IPersonalPageFragmentListener) mActivity;
        }
        requestData(page);
    }

    //请求数据
    public void requestData(int page) {
        // The page parameter shadows the field; only the argument is sent with the request.
        RankingNetManager.getTalkeRecords(mActivity, user36id, page, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object obj, HeaderException e) {
                if (e != null) {
                    mActivity.showToast(e.getErrorMsg());
                    // An error carried in the header shows its message and ends the refresh as
                    // complete.
                    listener.onCompleteRefresh(true, 100);
                } else {
                    String json = (String) obj;
                    // An empty body skips parsing and leaves both the views and the listener
                    // untouched.
                    if (!TextUtils.isEmpty(json)) {
                        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();

                        // The response must carry total and empty, and also rows when empty is
                        // false; a missing key makes get return null and the chained call throw.
                        total = jsonObject.get("total").getAsInt();
                        boolean empty = jsonObject.get("empty").getAsBoolean();

                        // When "empty" is true no records are kept for addOralRecordViews.
                        if (empty == false) {
                            oralRecords = GsonUtil.getInstance().getGson().fromJson(
                                    jsonObject.get("rows").getAsJsonArray(), new TypeToken<ArrayList<OralRecord>>() {
                                    }.getType()
                            );
                        } else {
                            oralRecords = new ArrayList<>();
                        }

                        handleData();
                    }
                }
            }

            @Override
            public void onFailue() {
                listener.onCompleteRefresh(true, 100);
            }
        });
    }

    private void handleData() {
        // A zero total hides both columns, including any cards they already hold.
        if (total == 0) {
            ll_line1.setVisibility(View.GONE);
            ll_line2.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
            listener.onCompleteRefresh(true, 100);
        } else {
            tv_empty.setVisibility(View.GONE);
            ll_line1.setVisibility(View.VISIBLE);
            ll_line2.setVisibility(View.VISIBLE);
            // lineCount counts the cards in both columns together, so it grows across calls. With
            // total 12, a first page of 10 reports more to load, and a second page of 2 reaches 12
            // and reports complete.
            int lineCount = addOralRecordViews();
            if (lineCount == total) {
                listener.onCompleteRefresh(true, 100);
            } else {
                listener.onCompleteRefresh(false, 100);
            }
        }
    }

    //将录音条目放入ll_line1 ,ll_line2
    private int addOralRecordViews() {
        for (OralRecord oralRecord : oralRecords) {
            ViewGroup lineTemp;
            if (ll_line1.getChildCount() <= ll_line2.getChildCount()) {
                lineTemp = ll_line1;
            } else {
                lineTemp = ll_line2;
            }
            // attachToRoot is false, so the card is attached only by the addView call below.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_personal_page_teacher_record_item_layout, lineTemp, false);

            //设置海报
            ImageView iv_poster = (ImageView) view.findViewById(R.id.poster_image);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_poster.getLayoutParams();
            // The poster is 4 px narrower than the column and half as tall; a width of 520 gives a
            // 516 by 258 poster.
            lp.width = width - 4;
            lp.height = lp.width / 2;
            iv_poster.setLayoutParams(lp);
            ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + oralRecord.poster, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());  //海报

            //设置用户名
            TextView tv_username = (TextView) view.findViewById(R.id.record_username);
            tv_username.setText(username);

            //设置回复数量
            TextView tv_record_num = (TextView) view.findViewById(R.id.record_num);
            // The empty-string prefix turns the count into text; TextView.setText with an int
            // would look the value up as a string resource id.
            tv_record_num.setText("" + oralRecord.replys);

            //设置标题
            TextView tv_title = (TextView) view.findViewById(R.id.record_title);
            tv_title.setText(oralRecord.title);

            RoundImageView riv_profile = (RoundImageView) view.findViewById(R.id.profile_image);
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(oralRecord.userid), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());

            //放入ViewGroup
            lineTemp.addView(view);

            view.setOnClickListener(new ItemClickListener(oralRecord));
        }
        return ll_line1.getChildCount() + ll_line2.getChildCount();
    }

    //每行宽度,计出每个View的宽度
    private int computeLineWidth() {

        // The margins come from the layout parameters in pixels. The cast requires the columns'
        // parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_line1.getLayoutParams();
        int width = lp.leftMargin + lp.rightMargin;
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ll_line2.getLayoutParams();
        width += lp1.leftMargin + lp1.rightMargin;

        // Example: a 1080 px screen with four margins of 10 px gives (1080 - 40) / 2 = 520.
        return (getResources().getDisplayMetrics().widthPixels - width) / 2;
    }

    /**
     * Each card gets its own listener bound to its record, so a tap opens RankingDetailActivity
     * with that record's oralid and title.
     */
    private class ItemClickListener implements View.OnClickListener {
        private OralRecord oralRecord;

        public ItemClickListener(OralRecord oralRecord) {
            this.oralRecord = oralRecord;
        }

        @Override
        public void onClick(View v) {
            if (oralRecord != null) {
                RankingDetailActivity.openThis(mActivity, oralRecord.oralid, oralRecord.title);
            }
        }
    }
}
