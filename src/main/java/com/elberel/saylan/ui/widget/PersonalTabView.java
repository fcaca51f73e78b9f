/*
 * A tab bar for a profile page: it inflates a RadioGroup of tabs together with a strip indicator,
 * and sends each check change in the group to a CheckedChanged callback. The counter setters build
 * each tab label from a localised prefix plus the value, and show or hide group children by index
 * (2 to 5), so they depend on the child order in the layout. setStripLineWidth sizes the strip to
 * a third or a half of the screen width, and animStripLine slides it by whole strip widths.
 * setCheckedChanged has to come before any tab is checked, because onCheckedChanged calls the
 * callback with no null check.
 */
package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.model.user.UserDetail;

/**
 * 个人主页Tab选项页View
 */
public class PersonalTabView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {
    
    RadioGroup personal_page_honor;
    RadioButton tab_record;
    RadioButton tab_weike;
    View separate_line;
    RadioButton tab_medal;
    RadioButton tab_learn_level;
    View strip_line;
    
    CheckedChanged checkedChanged;
    private Context context;
    /**
     * A caller that sets its own OnCheckedChangeListener on this group replaces this view, and
     * CheckedChanged then stops being called.
     */
    public RadioGroup getPersonalPageHonor() {
        if(personal_page_honor!=null){
            return personal_page_honor;
        }
        return null;
    }
    /**
     * 添加此个人主页回调
     * @param checkedChanged
     */
    public void setCheckedChanged(CheckedChanged checkedChanged) {
        this.checkedChanged = checkedChanged;
    }
    public PersonalTabView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    public PersonalTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs, defStyle);
        this.context = context;
        init();
    }

    public PersonalTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init(){
        // Passing this as the root attaches the layout under this view, so view is this view and
        // the lookups below search the inflated children.
        View view = View.inflate(context, R.layout.item_personal_page_tab, this);
        personal_page_honor = (RadioGroup) view.findViewById(R.id.personal_page_honor);
        tab_record = (RadioButton) view.findViewById(R.id.tab_record);
        tab_weike = (RadioButton) view.findViewById(R.id.tab_weike);
        separate_line = view.findViewById(R.id.view_separate);
        tab_medal = (RadioButton) view.findViewById(R.id.tab_medal);
        tab_learn_level = (RadioButton) view.findViewById(R.id.tab_learn_level);
        strip_line = view.findViewById(R.id.strip_line);
        // Because of this registration, checks made in code, such as setChooseTabRecord, also
        // reach onCheckedChanged.
        personal_page_honor.setOnCheckedChangeListener(this);
    }
    /**
     * 根据老师和学生设置条状线的长度
     * @param userDetail 个人详细信息
     */
    public void setStripLineWidth(UserDetail userDetail) {
        if(userDetail!=null){
            // The cast needs the strip's direct parent to be a RelativeLayout.
            LayoutParams lp = (LayoutParams) strip_line.getLayoutParams();
            //设置宽度
            if(userDetail.teachlevel>0){//老师: 三等分
                // On a 1080 px screen a user with teachlevel above 0 gets 360 and anyone else gets
                // 540; a null userDetail leaves the width as it is.
                lp.width = getResources().getDisplayMetrics().widthPixels/3;
            }else{//学生: 二等分
                lp.width = getResources().getDisplayMetrics().widthPixels/2;
            }
            strip_line.setLayoutParams(lp);
        }
    }
    /**中间条状带子线的动画*/
    public void animStripLine(int oldpos,int newpos){
        // The measured width is 0 until layout has run, and then the animation moves nothing.
        // Positions are slot indexes: width 360, old 0 and new 2 slide the strip from 0 to 720 px.
        int stripLineWidth = strip_line.getMeasuredWidth();
        TranslateAnimation moveAnimation = new TranslateAnimation(oldpos * stripLineWidth, newpos * stripLineWidth, 0, 0);
        moveAnimation.setInterpolator(new OvershootInterpolator());//插值器动画显示出来有一点回弹效果
        moveAnimation.setDuration(400);
        // The layout position never changes, only the drawn one, so each call has to pass the slot
        // where the last animation ended.
        moveAnimation.setFillAfter(true);
        strip_line.startAnimation(moveAnimation);
    }
    /**
     * 设置选择为记录
     */
    public void setChooseTabRecord(){
        // check fires onCheckedChanged, so the callback methods run as they would for a tap.
        personal_page_honor.check(R.id.tab_record);
    }
    /**
     * 设置TAB学度的数量
     * @param level 学度数量
     */
    public void setTabLearnLevelNum(String level){
        // Shows child 5 and hides child 4; setTabMedalNum does the reverse, so whichever was
        // called last decides which of the two is shown.
        personal_page_honor.getChildAt(4).setVisibility(View.GONE);
        personal_page_honor.getChildAt(5).setVisibility(View.VISIBLE);
        tab_learn_level.setText(BaseApp.getGlobleContext().getString(R.string.learn_level_colon) + level);
    }
    /**
     * 设置奖章墙上的数量
     * @param medalnum 奖章个数
     */
    public void setTabMedalNum(String medalnum){
        personal_page_honor.getChildAt(4).setVisibility(View.VISIBLE);
        personal_page_honor.getChildAt(5).setVisibility(View.GONE);
        tab_medal.setText(BaseApp.getGlobleContext().getString(R.string.teach_colon_medal) + medalnum);
    }
    /**
     * 设置TAB记录数量
     * @param recordnum 记录数量
     */
    public void setTabRecordNum(String  recordnum){
        // The count is joined as a string, so a null value appears as the text "null".
        tab_record.setText(BaseApp.getGlobleContext().getString(R.string.record_num_colon) + recordnum);
    }
    /**
     * 设置TAB微课数量
     * @param weikenum 微课数量
     */
    public void setTabWeikeNum(String weikenum){
        // Nothing in this class hides children 2 and 3 again once they are shown here.
        personal_page_honor.getChildAt(2).setVisibility(View.VISIBLE);
        personal_page_honor.getChildAt(3).setVisibility(View.VISIBLE);
        tab_weike.setText(BaseApp.getGlobleContext().getString(R.string.weike_num_colon) + weikenum);
    }
    /**
     * 回调个人主页TAB选项切换
     */
    public interface CheckedChanged{
        
        void tabRecordSelected(int checkedId);
        
        void tabWeikeSelected(int checkedId);
        
        void tabMedalSelected(int checkedId);
        
        void tabLearnLevelSelected(int checkedId);
        
        /**
         * Runs first on every change, including -1 when the group is cleared; afterTabSelected
         * runs last, even for an id that matches no tab.
         */
        void beforeTabSelected(int checkedId);
        
        void afterTabSelected(RadioGroup group, int checkedId);
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //checkId == -1 什么选项也没被选中
        checkedChanged.beforeTabSelected(checkedId);
        // Ids outside the four tabs, -1 among them, only reach the before and after callbacks.
        switch (checkedId) {
            case R.id.tab_record:
                checkedChanged.tabRecordSelected(checkedId);
                break;
            case R.id.tab_weike:
                checkedChanged.tabWeikeSelected(checkedId);
                break;
            case R.id.tab_medal:
                checkedChanged.tabMedalSelected(checkedId);
                break;
            case R.id.tab_learn_level:
                checkedChanged.tabLearnLevelSelected(checkedId);
                break;
            default:
                break;
        }
        checkedChanged.afterTabSelected(group,checkedId);
    }
}
