/*
 * Shows a user's study records as cards split between two columns and reports load progress to an
 * IPersonalPageFragmentListener. afterView computes the column width, recovers the user id and
 * listener, then requests page 1 through RankingNetManager.getStudyThings. The response is a JSON
 * string whose total, empty and rows members set recordNumber and studyThings. handleData then
 * shows the empty text or appends cards, and tells the listener whether the cards on screen have
 * reached the total. Cards from later requests join the existing columns, since nothing here
 * removes them.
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
import com.elberel.saylan.model.StudyThing;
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

public class PersonalStudentRecordFragment extends BaseFragment {

    public static final String TAG = PersonalStudentRecordFragment.class.getName();

    @ViewInject(id = R.id.ll_line1)
    private LinearLayout ll_line1;

    @ViewInject(id = R.id.ll_line2)
    private LinearLayout ll_line2;

    @ViewInject(id = R.id.tv_empty)
    private TextView tv_empty;

    /**
     * Column width in pixels from computeLineWidth, used to size each poster.
     */
    private int width;
    private String user36id;
    /**
     * Public and starting at 1; nothing in this class changes it.
     */
    public int page = 1;

    /**
     * Only the latest batch; each response replaces it.
     */
    private List<StudyThing> studyThings = new ArrayList<>();
    /**
     * Total reported by the server, compared with the number of cards shown.
     */
    private int recordNumber;

    private IPersonalPageFragmentListener pageRefreshOffListener;

    public static Fragment create(String user36id, IPersonalPageFragmentListener pageRefreshOffListener) {
        PersonalStudentRecordFragment fragment = new PersonalStudentRecordFragment();
        fragment.user36id = user36id;
        Bundle args = new Bundle();
        args.putString("user36id", user36id);
        fragment.setArguments(args);
        fragment.pageRefreshOffListener = pageRefreshOffListener;
        return fragment;
    }

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_personal_student_record, null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        super.afterView(view, savedInstanceState);
        // Computed before any request, so card sizes are known when the first batch arrives.
        width = computeLineWidth();
        // Without create's field value, the id is read back from the arguments Bundle.
        if (user36id == null && getArguments() != null){
            user36id = getArguments().getString("user36id");
        }
        if (pageRefreshOffListener == null){
            // The host activity must implement the interface when no listener was given, or the
            // cast throws ClassCastException.
            pageRefreshOffListener = (IPersonalPageFragmentListener) mActivity;
        }
        requestData(page);
    }

    public void requestData(int page) {
        RankingNetManager.getStudyThings(mActivity, user36id, page, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object obj, HeaderException exception) {
                // A server error only shows a toast; the listener is not told and the views stay
                // as they were.
                if (exception != null) {
                    mActivity.showToast(exception.getErrorMsg());
                } else {
                    String responseString = (String) obj;
                    // An empty body is ignored, with no view or listener change.
                    if (!TextUtils.isEmpty(responseString)) {
                        // A missing total or empty member makes get return null and the following
                        // call throw NullPointerException.
                        JsonObject jsonObject = new JsonParser().parse(responseString).getAsJsonObject();
                        recordNumber = jsonObject.get("total").getAsInt();
                        boolean empty = jsonObject.get("empty").getAsBoolean();
                        // When empty is true, no new items are added.
                        if (!empty){
                            // rows is turned into a list of StudyThing with the shared Gson and
                            // replaces studyThings.
                            studyThings = GsonUtil.getInstance().getGson().fromJson(jsonObject.get("rows").getAsJsonArray(), new TypeToken<ArrayList<StudyThing>>() {
                            }.getType());
                        } else {
                            studyThings = new ArrayList<>();
                        }
                        handleData();
                    }
                }
            }

            // Failures leave the views as they were and end the host's refresh.
            @Override
            public void onFailue() {
                pageRefreshOffListener.onLoadingError();
            }
        });
    }

    private void handleData() {
        // A total of 0 hides both columns, shows the empty text and ends the refresh with true,
        // whatever studyThings holds.
        if (recordNumber == 0){
            ll_line1.setVisibility(View.GONE);
            ll_line2.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
            pageRefreshOffListener.onCompleteRefresh(true, 300);
        }else {
            ll_line1.setVisibility(View.VISIBLE);
            ll_line2.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
            // The count covers every card in both columns, earlier pages included, e.g. total 25
            // with 20 shown passes false and 25 of 25 passes true, each with a delay of 300.
            int lineNumber = addStudyThingViews();
            if (lineNumber == recordNumber) {
                pageRefreshOffListener.onCompleteRefresh(true, 300);
            }else {
                pageRefreshOffListener.onCompleteRefresh(false, 300);
            }
        }
    }

    private int addStudyThingViews() {
        for (StudyThing studyThing : studyThings) {
            ViewGroup lineTemp;
            // The card goes to column 1 when it has no more children than column 2, so cards
            // alternate: three items into empty columns put the first and third in column 1 and
            // the second in column 2.
            if ((ll_line1.getChildCount() <= ll_line2.getChildCount())){
                lineTemp = ll_line1;
            }else {
                lineTemp = ll_line2;
            }
            // Inflated with the column as parent but not attached, so the root gets that parent's
            // layout params; addView below attaches it.
            View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_personal_page_student_record_item_layout, lineTemp, false);
            //设置record_image
            ImageView iv_poster = (ImageView) itemLayout.findViewById(R.id.poster_image);
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)iv_poster.getLayoutParams();
            // Poster width is the column width minus 4 px at a 2:1 ratio, e.g. a width of 525
            // gives 521 by 260 through integer division.
            lp1.width = width - 4;
            lp1.height = lp1.width / 2;
            iv_poster.setLayoutParams(lp1);

            String uri = Url_Base + "/dir/poster/" + studyThing.record.poster;
            ImageLoaderUtil.displayImage(uri, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());

            TextView tv_username = (TextView)itemLayout.findViewById(R.id.record_username);
            tv_username.setText(studyThing.record.user.username);

            TextView tv_score = (TextView)itemLayout.findViewById(R.id.score);
            // A markscore of 0 or less hides the score; otherwise it shows divided by 20, e.g. 85
            // shows 4.25, with an audio icon on the right when marktime is positive.
            if (studyThing.markscore > 0){
                tv_score.setVisibility(View.VISIBLE);
                tv_score.setText(studyThing.markscore/20f + "");
                if (studyThing.marktime > 0){
                    tv_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.follow_say_ic_audio, 0);
                }else {
                    tv_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }else {
                tv_score.setVisibility(View.GONE);
            }

            TextView tv_title = (TextView)itemLayout.findViewById(R.id.record_title);
            tv_title.setText(studyThing.record.title);

            RoundImageView riv_profile = (RoundImageView)itemLayout.findViewById(R.id.profile_image);
            // The avatar path uses StringUtil.get36idFromId of the record's userid.
            uri = Url_Base + "/dir/face/" + StringUtil.get36idFromId(studyThing.record.userid);
            ImageLoaderUtil.displayImage(uri, riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());

            // Each card gets its own listener holding its StudyThing.
            itemLayout.setOnClickListener(new ItemClickListener(studyThing));

            lineTemp.addView(itemLayout);
        }
        return ll_line1.getChildCount() + ll_line2.getChildCount();
    }

    /**
     * Screen width minus the left and right margins of both columns, halved: 1080 px with margins
     * totalling 30 gives 525; both columns need LinearLayout.LayoutParams or the casts throw.
     */
    private int computeLineWidth(){
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)ll_line1.getLayoutParams();
        int interval = lp1.leftMargin + lp1.rightMargin;
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)ll_line2.getLayoutParams();
        interval += lp2.leftMargin + lp2.rightMargin;
        return (getResources().getDisplayMetrics().widthPixels - interval) / 2;
    }

    /**
     * Holds one card's StudyThing so a tap opens ChallagerCommentActivity for its thingid with
     * flags true and false; a null StudyThing opens nothing.
     */
    private class ItemClickListener implements View.OnClickListener{

        private StudyThing studyThing;

        public ItemClickListener(StudyThing studyThing){
            this.studyThing = studyThing;
        }

        @Override
        public void onClick(View v) {
            if (studyThing != null){
                ChallagerCommentActivity.openThis(mActivity, studyThing.thingid, true, false);
            }
        }
    }
}
