/*
 * Draws four line charts of a user's oral marks, fetched once for page 1 through the netApi of the
 * hosting PersonalPageActivity. The user id comes from create or, after the system recreates the
 * fragment, from the arguments Bundle, and the host activity becomes the listener when none was
 * set. Each success, server error or failure tells that listener to end its refresh with true and
 * a delay of 400. handleData shows the empty text for a null or empty list; otherwise it sizes
 * each chart from its measured width and fills it with marks divided by 20 so they fit a 0 to 5
 * axis.
 */
package com.elberel.saylan.ui.fragment.ranking;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.LineChartView;
import com.db.chart.view.animation.Animation;
import com.elberel.saylan.R;
import com.elberel.saylan.model.oral.OralThing;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.ranking.PersonalPageActivity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;

import java.util.List;

public class PersonalStudentLevelFragment extends BaseFragment {

    public static final String TAG = PersonalStudentLevelFragment.class.getName();

    @ViewInject(id = R.id.line_chart_pronounce)
    private LineChartView line_chart_pronounce;

    @ViewInject(id = R.id.line_chart_tone)
    private LineChartView line_chart_tone;

    @ViewInject(id = R.id.line_chart_express)
    private LineChartView line_chart_express;

    @ViewInject(id = R.id.line_chart_score)
    private LineChartView line_chart_score;

    @ViewInject(id = R.id.tv_empty)
    private TextView tv_empty;

    @ViewInject(id = R.id.ll_charts_parent)
    private LinearLayout ll_charts_parent;

    /**
     * Id string sent with the marks request.
     */
    private String user36id;

    /**
     * Last fetched marks; replaced on each successful response and read by handleData.
     */
    private List<OralThing> thingList;

    /**
     * Told when loading ends; afterView falls back to the host activity, which must then implement
     * the interface or the cast throws ClassCastException.
     */
    private IPersonalPageFragmentListener refreshOffListener;

    /**
     * The id also goes into a Bundle, so a fragment recreated by the system reads it back and takes
     * its host as the listener.
     */
    public static Fragment create(String user36id, IPersonalPageFragmentListener refreshOffListener){
        PersonalStudentLevelFragment levelFragment = new PersonalStudentLevelFragment();
        levelFragment.user36id = user36id;
        Bundle args = new Bundle();
        args.putString("user36id", user36id);
        levelFragment.setArguments(args);
        levelFragment.refreshOffListener = refreshOffListener;
        return levelFragment;
    }

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_personal_student_level, null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        super.afterView(view, savedInstanceState);
        // A fragment built by the system has no field value, so the id is read from the Bundle.
        if (user36id == null && getArguments() != null){
            user36id = getArguments().getString("user36id");
        }
        if (refreshOffListener == null){
            refreshOffListener = (IPersonalPageFragmentListener) mActivity;
        }
        requestData();
    }

    /**
     * Needs the host to be PersonalPageActivity, whose netApi makes the call; only page 1 is
     * requested.
     */
    private void requestData() {
        ((PersonalPageActivity)mActivity).netApi.getOralmarks(mActivity, user36id, 1, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object obj, HeaderException exception) {
                // The refresh is ended before the exception check, so the host stops its indicator
                // on server errors too, always with true and 400.
                refreshOffListener.onCompleteRefresh(true, 400);
                if (exception != null){
                    mActivity.showToast(exception.getErrorMsg());
                    // A server error shows the empty text and hides the charts, leaving thingList
                    // as it was.
                    tv_empty.setVisibility(View.VISIBLE);
                    ll_charts_parent.setVisibility(View.GONE);
                }else {
                    // Cast to a list of OralThing before handleData renders it.
                    thingList = (List<OralThing>) obj;
                    handleData();
                }
            }

            @Override
            public void onFailue() {
                // A failure looks the same as no data, and the host's refresh is ended with the
                // same values as on success.
                tv_empty.setVisibility(View.VISIBLE);
                ll_charts_parent.setVisibility(View.GONE);
                refreshOffListener.onCompleteRefresh(true, 400);
            }
        });
    }

    private void handleData() {
        // A null list and an empty list both show the empty text; only a non-empty list sizes and
        // fills the charts.
        if (thingList != null){
            if (thingList.size() == 0){
                tv_empty.setVisibility(View.VISIBLE);
                ll_charts_parent.setVisibility(View.GONE);
            }else {
                tv_empty.setVisibility(View.GONE);
                ll_charts_parent.setVisibility(View.VISIBLE);
                initChartsUi();
                // The array has exactly the list's size, so it is filled in list order and passed
                // on.
                addChartsData(thingList.toArray(new OralThing[thingList.size()]));
            }
        }else {
            tv_empty.setVisibility(View.VISIBLE);
            ll_charts_parent.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化图表UI
     */
    private void initChartsUi() {
        // Each chart gets a height of its measured width divided by 2.5, e.g. 1000 px wide gives
        // 400 px high, truncated by the int cast; a chart not yet measured reports width 0 and
        // gets height 0.
        ViewGroup.LayoutParams lp1 = line_chart_pronounce.getLayoutParams();
        lp1.height = (int)(line_chart_pronounce.getMeasuredWidth()/2.5F);
        line_chart_pronounce.setLayoutParams(lp1);

        ViewGroup.LayoutParams lp2 = line_chart_tone.getLayoutParams();
        lp2.height = (int)(line_chart_tone.getMeasuredWidth()/2.5F);
        line_chart_tone.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = line_chart_express.getLayoutParams();
        lp3.height = (int)(line_chart_express.getMeasuredWidth()/2.5F);
        line_chart_express.setLayoutParams(lp3);

        ViewGroup.LayoutParams lp4 = line_chart_score.getLayoutParams();
        lp4.height = (int)(line_chart_score.getMeasuredWidth()/2.5F);
        line_chart_score.setLayoutParams(lp4);
    }

    private void addChartsData(OralThing[] oralThings){
        // Labels are the 1-based positions of the items, so three items are labelled 1, 2 and 3.
        String[] mLabels = new String[oralThings.length];
        // Row 0 holds voice marks, row 1 tone, row 2 link and row 3 score, one column per item.
        float[][] mValues = new float[][]{
                new float[oralThings.length],   //语音
                new float[oralThings.length],   //语调
                new float[oralThings.length],   //连贯
                new float[oralThings.length],   //得分
        };
        for (int index = 0; index < oralThings.length; index++){
            mLabels[index] = (index + 1) + "";
            // Dividing by 20 maps marks onto the 0 to 5 axis set below, e.g. a markvoice of 80
            // plots at 4.0 and 100 at the top.
            mValues[0][index] = oralThings[index].markvoice / 20f;
            mValues[1][index] = oralThings[index].marktone / 20f;
            mValues[2][index] = oralThings[index].marklink / 20f;
            mValues[3][index] = oralThings[index].markscore / 20f;
        }

        //填充得分折线图数据
        LineSet scoreSet = new LineSet(mLabels, mValues[3]);
        // White line and dot outlines 1.5 dp thick, converted to pixels, with a gradient fill
        // under the line; beginAt(0) starts the line at the first point.
        scoreSet.setColor(Color.WHITE)
                .setThickness(Tools.fromDpToPx(1.5F))
                .setDotsStrokeThickness(Tools.fromDpToPx(1.5F))
                .setDotsStrokeColor(Color.WHITE)
                .setDotsColor(Color.parseColor("#1A9B80"))
                .setGradientFill(new int[]{Color.parseColor("#F2BA2A"), Color.parseColor("#2C9D77")}, null)
                .beginAt(0);
        // The score chart takes row 3.
        line_chart_score.addData(scoreSet);

        // Both axes with outside labels, step 1 and a y-range of 0 to 5 in steps of 1, matching
        // marks scaled by 20, plus dp-based spacing converted to pixels.
        line_chart_score.setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setXAxis(true)
                .setYAxis(true)
                .setStep(1)
                .setAxisBorderValues(0, 5, 1)
                .setAxisLabelsSpacing(Tools.fromDpToPx(9))
                .setBorderSpacing(Tools.fromDpToPx(15));

        // A default Animation is passed to show, which draws the set added above.
        Animation scoreAnim = new Animation();
        line_chart_score.show(scoreAnim);

        //填充发音折线图数据
        LineSet pronounceSet = new LineSet(mLabels, mValues[0]);
        pronounceSet.setColor(Color.WHITE)
                .setThickness(Tools.fromDpToPx(1.5F))
                .setDotsStrokeThickness(Tools.fromDpToPx(1.5F))
                .setDotsStrokeColor(Color.WHITE)
                .setDotsColor(Color.parseColor("#FC5150"))
                .setGradientFill(new int[]{Color.parseColor("#F59821"), Color.parseColor("#FB584C")}, null)
                .beginAt(0);
        // The pronounce chart takes row 0, the voice marks, styled like the score chart apart from
        // its colours.
        line_chart_pronounce.addData(pronounceSet);

        // Same axis setup as the score chart, including the 0 to 5 range.
        line_chart_pronounce.setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setXAxis(true)
                .setYAxis(true)
                .setStep(1)
                .setAxisBorderValues(0, 5, 1)
                .setAxisLabelsSpacing(Tools.fromDpToPx(9))
                .setBorderSpacing(Tools.fromDpToPx(15));

        Animation pAnim = new Animation();
        line_chart_pronounce.show(pAnim);

        //填充语调折线图数据
        LineSet toneSet = new LineSet(mLabels, mValues[1]);
        toneSet.setColor(Color.WHITE)
                .setThickness(Tools.fromDpToPx(1.5F))
                .setDotsStrokeThickness(Tools.fromDpToPx(1.5F))
                .setDotsStrokeColor(Color.WHITE)
                .setDotsColor(Color.parseColor("#53A8F4"))
                .setGradientFill(new int[]{Color.parseColor("#23F8B3"), Color.parseColor("#4CB4EC")}, null)
                .beginAt(0);
        // The tone chart takes row 1, the tone marks.
        line_chart_tone.addData(toneSet);

        // Of the four charts, only this one is configured without setAxisBorderValues(0, 5, 1).
        line_chart_tone.setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setXAxis(true)
                .setYAxis(true)
                .setStep(1)
                .setAxisLabelsSpacing(Tools.fromDpToPx(9))
                .setBorderSpacing(Tools.fromDpToPx(15));

        Animation tAnim = new Animation();
        line_chart_tone.show(tAnim);

        //填充连贯折线图数据
        LineSet expressSet = new LineSet(mLabels, mValues[2]);
        expressSet.setColor(Color.WHITE)
                .setThickness(Tools.fromDpToPx(1.5F))
                .setDotsStrokeThickness(Tools.fromDpToPx(1.5F))
                .setDotsStrokeColor(Color.WHITE)
                .setDotsColor(Color.parseColor("#6D33D8"))
                .setGradientFill(new int[]{Color.parseColor("#588AF6"), Color.parseColor("#6C39D9")}, null)
                .beginAt(0);
        // The express chart takes row 2, the link marks.
        line_chart_express.addData(expressSet);

        // Same axes and 0 to 5 range as the score and pronounce charts.
        line_chart_express.setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setXAxis(true)
                .setYAxis(true)
                .setStep(1)
                .setAxisBorderValues(0, 5, 1)
                .setAxisLabelsSpacing(Tools.fromDpToPx(9))
                .setBorderSpacing(Tools.fromDpToPx(15));

        // All four charts end with show after their data and axes are set.
        Animation eAnim = new Animation();
        line_chart_express.show(eAnim);
    }
}
