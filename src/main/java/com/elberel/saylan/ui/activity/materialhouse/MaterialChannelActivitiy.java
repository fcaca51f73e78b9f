/*
 * Lists the themes of one material category as a paged, pull-to-refresh list and opens a theme's
 * detail screen when a row is tapped. Either openThis overload starts it, passing a parcelable
 * category or only an int id. afterViewCreated reads whichever was sent, sets the title, wires the
 * list and adapter through initListView, shows the loading state and asks for page 1. requestData
 * sends the page request, and a successful response goes to handleData, which clears the adapter
 * on page 1, appends the items and shows the content. The page field is shared by refresh,
 * load-more and handleData.
 */
package com.elberel.saylan.ui.activity.materialhouse;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.event.UmengAnalysisUtil;
import com.elberel.saylan.model.oral.OralCategory;
import com.elberel.saylan.model.oral.OralTheme;
import com.elberel.saylan.netbusiness.MaterialNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.adapter.materialhouse.MaterialChannelApdater;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材频道终极页面
 *
 */

public class MaterialChannelActivitiy extends ABasePtrListActivity<OralTheme> implements
        BaseContentLayout.OnRetryCallback, AdapterView.OnItemClickListener {

    /**
     * Intent extra keys; which one is present depends on the openThis overload that started the
     * screen.
     */
    public static final String OralCategory = "OralCategory";
    public static final String CategoryId = "categoryId";
    @ViewInject(id = R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    TextView tv_title;
    @ViewInject(id = R.id.ptr_material_channel)
    PtrClassicFrameLayout ptr_material_channel;
    @ViewInject(id = R.id.listview_material_channel)
    ListView listview_material_channel;
    @ViewInject(id = R.id.layout_content)
    BaseContentLayout layout_content;

    private OralCategory oralCategory;
    private int categoryId;

    private List<OralTheme> mList = new ArrayList<OralTheme>();

    /**
     * Page currently being requested, starting at 1; onRefresh resets it, onLoadMore
     * pre-increments it, and handleData reads it to decide whether to clear the adapter.
     */
    private int page = 1;

    public static void openThis(BaseActivity mActivity, OralCategory oralCategory) {
        Intent it = new Intent(mActivity, MaterialChannelActivitiy.class);
        it.putExtra(OralCategory, oralCategory);
        mActivity.startActivity(it);
    }

    public static void openThis(BaseActivity mActivity, int categoryid) {
        Intent it = new Intent(mActivity, MaterialChannelActivitiy.class);
        it.putExtra(CategoryId, categoryid);
        mActivity.startActivity(it);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_marerial_chanel_activitiy;
    }


    @Override
    public void afterViewCreated() {

        MobclickAgent.onEvent(this, "material_channel_show");

        Intent it = getIntent();
        // When opened through the int overload this extra is absent and oralCategory is null, so
        // the title is left empty and requestData falls back to categoryId.
        oralCategory = (OralCategory) it.getParcelableExtra(OralCategory);

        // Defaults to 0 when the category object was passed instead.
        categoryId = it.getIntExtra(CategoryId, 0);

        //初始化操作条
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setTitle("");
        if (oralCategory != null) {
            // Students see zhtitle, other users see entitle.
            if (isStudent()) {
                tv_title.setText(oralCategory.zhtitle);
            } else {
                tv_title.setText(oralCategory.entitle);
            }
        } else {
            tv_title.setText("");
        }
        toolbar.setOverflowIcon(null);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listview_material_channel.setOnItemClickListener(this);

        MaterialChannelApdater adapter = new MaterialChannelApdater(this, mList);
        initListView(ptr_material_channel, listview_material_channel, adapter);
        layout_content.setOnRetryCallback(this);
        layout_content.showLoading();

        requestData(page);
        if (tv_title != null) {
            // A second event with the same name carries a map built from the title text just set.
            MobclickAgent.onEvent(this, "material_channel_show", UmengAnalysisUtil.getMateralChannalMap((String)tv_title.getText()));
        }
    }


    private void requestData(int page) {
        // The category object wins over the int extra: with a category whose categoryid is 7, 7 is
        // sent even if categoryId holds another value.
        int oralCatId = 0;
        if (oralCategory == null) {
            oralCatId = categoryId;
        } else {
            oralCatId = oralCategory.categoryid;
        }
        MaterialNetManager.getCatrythemes(this, oralCatId,
                page, new ResponseHandler<ArrayList<OralTheme>>() {

                    @Override
                    public void onSuccess(ArrayList<OralTheme> data, HeaderException e) {
                        if (e != null) {
                            showToast(e.getErrorMsg());
                            layout_content.showError();
                        } else {
                            // mList is replaced by the response list, and handleData then appends
                            // that same list to the adapter.
                            mList = data;
                            handleData(mList);
                        }

                    }

                    @Override
                    public void onFailue() {
                        layout_content.showError();
                    }
                });

    }

    private void handleData(List<OralTheme> oralThemes) {

        // A page shorter than 20 is taken as the last one, so the load-more footer is removed;
        // e.g. 12 themes on page 3 ends paging. A null list skips this check.
        if (oralThemes != null && oralThemes.size() < 20) {
            removeFootView();
        }
        // On page 1 the old rows are cleared, so a refresh replaces the list instead of appending
        // to it.
        if(page == 1){
            mAdapter.clearData();
        }
        mAdapter.addData(mList);
        layout_content.showContent();
    }


    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {
        page = 1;
        requestData(page);
        // The refresh indicator is closed after a fixed 2 seconds, whether or not the response has
        // arrived.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr_material_channel.refreshComplete();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: after page 1, the first load-more asks for page 2.
        requestData(++page);
    }

    @Override
    public void OnRetry() {
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the network requests that were started with this activity as their context.
        NetUtil.getInstance().cancelRequest(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // getItemAtPosition is used instead of indexing mList; the null check skips rows that
        // carry no theme.
        OralTheme oralTheme = (OralTheme) parent.getItemAtPosition(position);
        if (oralTheme != null) {
            MaterialDetailActivity.openThis(this, oralTheme.themeid, oralTheme.title);
        }
    }
}
