/*
 * Loads one page of users from RankingNetManager.getlaudusers for a given user id and shows each
 * user as an avatar-and-name cell in a four-column GridLayout. Tapping a cell opens
 * ChallagerCommentActivity. afterView sizes the cells from the screen width, restores the user id
 * and listener, then requests the current page. The response is parsed into laudUsersList, and
 * handleData draws it through addMedalUserItems and createMedalUserItem. After each parsed
 * response or failed request, the IPersonalPageFragmentListener gets onCompleteRefresh, where true
 * means no more items are expected.
 */
package com.elberel.saylan.ui.fragment.ranking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.LaudUser;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.RankingNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.followsay.ChallagerCommentActivity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 老师的勋章界面
 */

public class PersonalTeacherMedalFragment extends BaseFragment{
    public static final String TAG = PersonalTeacherMedalFragment.class.getName();

    @ViewInject(id = R.id.gridlayout)
    private GridLayout gridlayout;
    @ViewInject(id = R.id.tv_empty)
    private TextView tv_empty;

    private int cellWidth;    //GridLayout中每个View的宽
    private int cellHeight;   //GridLayout中每个View的高

    /**
     * Item count reported by the server in the last response; handleData compares it with the
     * grid's child count to decide whether loading has finished.
     */
    private int total;
    /**
     * Id sent with every request; it is set by create or, after the system recreates the fragment,
     * read back from the arguments in afterView.
     */
    private String user36id;
    /**
     * Holds only the rows of the latest response, because each response replaces the list; the
     * grid keeps the cells drawn from earlier responses.
     */
    private List<LaudUser> laudUsersList = new ArrayList<>();

    /**
     * handleData reads this field, not the argument given to requestData, to decide whether to
     * clear the grid and show the empty text.
     */
    public int page = 1;  //初始化一个page值为1
    /**
     * Receives onCompleteRefresh after each response; set by create or taken from the host
     * activity in afterView.
     */
    private IPersonalPageFragmentListener listener;

    /**
     * The user id also goes into arguments, so a fragment recreated by the system reads it back and
     * takes its host as the listener.
     */
    public static Fragment create(String userId, IPersonalPageFragmentListener listener) {
        PersonalTeacherMedalFragment fragment = new PersonalTeacherMedalFragment();
        fragment.user36id = userId;
        Bundle args = new Bundle();
        args.putString("user36id", userId);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    protected View initRootView(LayoutInflater inflater) {
        // Passing null as the parent means the layout_ attributes of the root element in the XML
        // are not applied.
        return inflater.inflate(R.layout.fragment_personal_teacher_medal, null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        super.afterView(view, savedInstanceState);
        // Cell sizes are computed before any request because addMedalUserItems reads them. With a
        // 1080 px wide screen and dimen_6dp at 18 px, width is (1080 - 36) / 4 = 261 and height is
        // 261 * 5 / 4 = 326.
        cellWidth = getCellWidth();
        cellHeight = getCellHeight();
        // A fragment rebuilt by the system has only its arguments, so the id comes back from the
        // Bundle written in create.
        if (user36id == null && getArguments() != null){
            user36id = getArguments().getString("user36id");
        }
        // The host activity must implement IPersonalPageFragmentListener, or this cast throws
        // ClassCastException.
        if (listener == null){
            listener = (IPersonalPageFragmentListener) mActivity;
        }

        requestData(page);
    }

    //请求数据
    public void requestData(int page) {
        // The page parameter shadows the field; only the argument is sent with the request.
        RankingNetManager.getlaudusers(mActivity, user36id, page, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object obj, HeaderException e) {
                // An error carried in the response header is shown as a toast and nothing is
                // drawn.
                if (e != null) {
                    mActivity.showToast(e.getErrorMsg());
                } else {
                    // When "empty" is true the list is cleared, so handleData does not draw the
                    // previous page again.
                    String json = (String) obj;
                    JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();

                    // The response must carry total and empty, and also rows when empty is false;
                    // a missing key makes get return null and the chained call throw.
                    total = jsonObject.get("total").getAsInt();
                    boolean empty = jsonObject.get("empty").getAsBoolean();

                    if (empty == false) {
                        laudUsersList = GsonUtil.getInstance().getGson().fromJson(
                                jsonObject.get("rows").getAsJsonArray(), new TypeToken<ArrayList<LaudUser>>() {
                                }.getType()
                        );
                    } else {
                        laudUsersList = new ArrayList<>();
                    }

                    handleData();
                }
            }

            @Override
            public void onFailue() {
                // A failed request ends the refresh as complete, with the same 200 value that
                // handleData passes.
                listener.onCompleteRefresh(true, 200);
            }
        });
    }

    private void handleData() {
        // An empty or null list ends the refresh. On the first page it also shows tv_empty.
        if (laudUsersList != null && laudUsersList.size() > 0) {
            // On the first page the grid is cleared so a refresh does not duplicate cells; on
            // later pages new cells are appended after the existing ones.
            if (page == 1) {
                gridlayout.removeAllViews();
            }
            // A non-empty list that arrives with a total of zero is still shown as no data.
            if (total > 0) {
                tv_empty.setVisibility(View.GONE);
                gridlayout.setVisibility(View.VISIBLE);
                // itemCount is the grid's whole child count, not the size of this page. With total
                // 10, a first page of 8 gives 8 and reports more to load; a second page of 2 gives
                // 10 and reports complete.
                int itemCount = addMedalUserItems(laudUsersList);
                if (itemCount == total) {
                    listener.onCompleteRefresh(true, 200);
                } else {
                    listener.onCompleteRefresh(false, 200);
                }

            } else {
                listener.onCompleteRefresh(true, 200);
                tv_empty.setVisibility(View.VISIBLE);
                gridlayout.setVisibility(View.GONE);
            }
        } else {
            listener.onCompleteRefresh(true, 200);
            if (page == 1) {
                tv_empty.setVisibility(View.VISIBLE);
                gridlayout.setVisibility(View.GONE);
            }
        }
    }

    //添加View显示,每4个View为一行.
    private int addMedalUserItems(List<LaudUser> laudUsers) {
        // Positions continue from the current child count, so appended pages fill the grid in
        // order. Position 7 lands at row 7 / 4 = 1 and column 7 % 4 = 3.
        int initIndex = gridlayout.getChildCount();

        for (int index = 0; index < laudUsers.size(); index ++) {
            GridLayout.LayoutParams param = new GridLayout.LayoutParams(
                    GridLayout.spec((initIndex + index) / 4, 1),
                    GridLayout.spec((initIndex + index) % 4, 1));
            param.width = cellWidth;
            param.height = cellHeight;

            gridlayout.addView(createMedalUserItem(laudUsers.get(index), param.width), param);
        }
        return gridlayout.getChildCount();
    }

    private View createMedalUserItem(LaudUser laudUser, int width) {
        // Giving the grid as parent with attachToRoot false keeps the item's layout parameters
        // without attaching it; addMedalUserItems adds it with its own GridLayout parameters.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_personal_page_teacher_medal_item_layout, gridlayout, false);
        //设置头像的尺寸
        RoundImageView riv_profile = (RoundImageView) view.findViewById(R.id.profile_image);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) riv_profile.getLayoutParams();
        // The avatar is a square four fifths of the cell width, for example 261 * 4 / 5 = 208 px.
        // The cast requires the avatar's parent in the item layout to be a LinearLayout.
        lp.width = lp.height = width * 4 / 5;
        riv_profile.setLayoutParams(lp);
        // The avatar URL ends with the user id as converted by StringUtil.get36idFromId.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(laudUser.userid), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());

        //设置姓名
        TextView tv_username = (TextView) view.findViewById(R.id.user_name);
        tv_username.setText(laudUser.username);

        view.setOnClickListener(new ItemClickListener(laudUser));
        return view;
    }

    //GridLayout中View的宽度
    private int getCellWidth() {
        // Integer division drops the leftover pixels, so four cells can be up to 3 px narrower
        // than the space they share.
        int width = (getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.dimen_6dp) * 2) / 4;
        return width;
    }

    //GridLayout中View的高度--通过宽度计算
    public int getCellHeight() {
        // Recomputes the width instead of reading cellWidth, so the result does not depend on
        // cellWidth having been set first.
        int height = getCellWidth() * 5 / 4;
        return height;
    }

    /**
     * Bound to one cell's user, so a tap opens ChallagerCommentActivity for that user's thingid; a
     * null user makes the tap do nothing.
     */
    private class ItemClickListener implements View.OnClickListener {
        private LaudUser laudUser;

        public ItemClickListener(LaudUser laudUser) {
            this.laudUser = laudUser;
        }

        @Override
        public void onClick(View v) {
            if (laudUser != null) {
                ChallagerCommentActivity.openThis(mActivity, laudUser.thingid, true, false);
            }
        }
    }
    
}
