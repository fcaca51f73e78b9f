/*
 * Shows a pull-to-refresh, paged list of material categories loaded from the network, with a
 * header view above the rows. afterViewCreated sets up the toolbar, attaches the header and
 * adapter through initListView, shows the loading state and requests page 1. Each response passes
 * through requestData's handler into handleData, which replaces the rows for page 1 and appends
 * them otherwise. The page field is shared state: onRefresh resets it to 1 and onLoadMore
 * increments it before each request. Tapping a category row opens its channel screen, and requests
 * made with this activity are cancelled through NetUtil when it is destroyed.
 */
package com.elberel.saylan.ui.activity.materialhouse;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.model.oral.OralCategory;
import com.elberel.saylan.netbusiness.MaterialNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.adapter.materialhouse.MaterailHouseAdapter;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.minicourse.MaterialHouseHeaderView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Material Page
 */
public class MaterialHouseActivity extends ABasePtrListActivity<OralCategory> implements View.OnClickListener, BaseContentLayout.OnRetryCallback, AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(id = R.id.layout_content)
    BaseContentLayout layout_content;
    @ViewInject(id = R.id.tv_title)
    TextView tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    TextView tv_title_right;
    @ViewInject(id = R.id.listview_material_house)
    ListView listview_material_houser;
    @ViewInject(id = R.id.ptr_material_house)
    PtrClassicFrameLayout ptr_material_house;

    private MaterialHouseHeaderView header;
    private List<OralCategory> mList = new ArrayList<OralCategory>();
    /**
     * One-based number of the page most recently requested; handleData reads it to choose between
     * replacing and appending rows.
     */
    private int page = 1;

    /**
     * Starts this screen from any BaseActivity without extras.
     */
    public static void openThis(BaseActivity mActivity) {
        Intent i = new Intent(mActivity, MaterialHouseActivity.class);
        mActivity.startActivity(i);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_material_house;
    }


    @Override
    public void afterViewCreated() {
        MobclickAgent.onEvent(this,"material_house_show");
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setTitle("");
        tv_title.setText(getString(R.string.material_house));
        toolbar.setOverflowIcon(null);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2MainActivity();
            }
        });
        tv_title_right.setOnClickListener(this);

        header = new MaterialHouseHeaderView(this);
        listview_material_houser.addHeaderView(header);
        listview_material_houser.setOnItemClickListener(this);
        listview_material_houser.setOnItemClickListener(this);

        MaterailHouseAdapter houseAdapter = new MaterailHouseAdapter(this, mList);
        initListView(ptr_material_house, listview_material_houser, houseAdapter);
        layout_content.setOnRetryCallback(this);
        layout_content.showLoading();
        requestData(page);
        MobclickAgent.onEvent(this,"material_house_show");
    }

    private void requestData(int page) {
        // A non-null HeaderException means the server answered with an error, so the error layout
        // and its message are shown. Otherwise the list goes to handleData. A transport failure in
        // onFailue only switches to the error layout, without a toast.
        MaterialNetManager.getCategorys(this, page, new ResponseHandler<ArrayList<OralCategory>>() {
            @Override
            public void onSuccess(ArrayList<OralCategory> list, HeaderException e) {
                if (e != null) {
                    layout_content.showError();
                    showToast(e.getErrorMsg());
                } else {
                    mList = list;
                    handleData(mList);
                }
            }

            @Override
            public void onFailue() {
                layout_content.showError();
            }
        });
    }

    private void handleData(List<OralCategory> oralCategories) {
        // A page with fewer than 20 rows is taken as the last one. For example, if page 3 returns
        // 12 rows, the footer is removed so no further load-more occurs. A null list skips this
        // check.
        if (oralCategories != null && oralCategories.size() < 20) {
            removeFootView();
        }
        // Page 1 comes from the first load or a refresh, so the old rows are cleared first. Later
        // pages are appended to what is already shown.
        if (page == 1) {
            mAdapter.clearData();
        }
        mAdapter.addData(oralCategories);
        layout_content.showContent();
    }


    @Override
    public void onRefresh(final PtrFrameLayout ptrFrameLayout) {
        page = 1;
        requestData(page);
        // The refresh indicator is closed after a fixed 2000 ms, whether or not the request has
        // finished by then.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.refreshComplete();
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_right:
                go2FeedBackActivity();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetUtil.getInstance().cancelRequest(this);
    }

    @Override
    public void onLoadMore() {
        // The counter advances before the request. For example, after page 2 has loaded, the next
        // load-more asks for page 3.
        page = page + 1;
        requestData(page);
    }

    @Override
    public void OnRetry() {
        reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the header view as row 0. ListView returns null for that row because
        // the header was added without data, so the null check makes header taps do nothing.
        OralCategory oralCategory = (OralCategory) parent.getItemAtPosition(position);
        if (oralCategory != null)
            MaterialChannelActivitiy.openThis(this,oralCategory);
    }

}
