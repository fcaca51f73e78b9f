/*
 * Shows a paged, pull-to-refresh list of users, 20 per request, and opens a user's personal page
 * when the user is tapped. afterViewCreated configures the toolbar by hand, registers retry and
 * item-click handling, and requests page 1. It also logs a "click_oneonone" analytics event
 * through MobclickAgent each time it runs. Responses are parsed straight from the String payload
 * and handed to handleData. handleData clears the adapter when mPageNum is 1 and always appends.
 * Refresh resets mPageNum to 1 and load-more advances it before each request.
 */
package com.elberel.saylan.ui.activity.oneonone;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.R;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.elberel.saylan.ui.adapter.oneonone.Native1on1Adapter;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 1对1
 * 
 */
public class NativeOneononeActivity extends ABasePtrListActivity<UserDetailEntity>
		implements AdapterView.OnItemClickListener, BaseContentLayout.OnRetryCallback {

	@ViewInject(id = R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(id = R.id.lv_content)
	private ListView lv_content;
	@ViewInject(id = R.id.fl_ptr)
	private PtrClassicFrameLayout fl_ptr;
	@ViewInject(id = R.id.layout_content)
	private BaseContentLayout layout_content;
	
	/**
	 * Page counter shared by the refresh and load-more callbacks and read by handleData.
	 */
	private int mPageNum=1;
	private Native1on1Adapter adapter;

	public static void openThis(BaseActivity mActivity) {
		Intent intent = new Intent(mActivity, NativeOneononeActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_native_oneonone;
	}

	@Override
	public void afterViewCreated() {
		toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Passing null removes the overflow menu icon from the toolbar.
		toolbar.setOverflowIcon(null);
		
		layout_content.setOnRetryCallback(this);
		layout_content.showLoading();
		lv_content.setOnItemClickListener(this);

		adapter = new Native1on1Adapter(this);
		initListView(fl_ptr, lv_content, adapter);
		
		requestData(mPageNum);
		// Records the analytics event after the first request has been started.
		MobclickAgent.onEvent(this, "click_oneonone");
	}

	private void requestData(final int pageNum) {
		OneononeNetManager.queryUser(this, pageNum, 20, new ResponseHandler<String>() {
			@Override
			public void onSuccess(String data, HeaderException e) {
				if (e != null) {//异常处理
					showToast(e.getErrorMsg());
					layout_content.showError();
				} else {
					// Unlike the other list screens, there is no "total" or empty check here. The
					// rows of every successful response are parsed and appended, so an empty later
					// page leaves the list unchanged and shows content.
					JsonObject returnData = new JsonParser().parse(data).getAsJsonObject();
					JsonArray rows = returnData.get("rows").getAsJsonArray();
					// transfer
					List<UserDetailEntity> userDetailEntities = GsonUtil.getInstance()
							.getGson().fromJson(rows, new TypeToken<List<UserDetailEntity>>() {}.getType());

					handleData(userDetailEntities);
				}
			}
			@Override
			public void onFailue() {
				layout_content.showNonet();
			}
		});
	}

	/**
	 * For example, a refresh sets mPageNum to 1, so the new users replace the list; page 2 adds
	 * its users after the existing ones.
	 */
	private void handleData(List<UserDetailEntity> userDetailEntities) {
		if (mPageNum ==1) {
			adapter.clearData();
		}
		adapter.addData(userDetailEntities);
		layout_content.showContent();
	}

	@Override
	public void onRefresh(final PtrFrameLayout ptrFrameLayout) {

		// The refresh indicator is closed after a fixed 2000 ms, whether or not the reload has
		// finished.
		ptrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {

				ptrFrameLayout.refreshComplete();
			}
		}, 2000);
		mPageNum = 1;
		requestData(mPageNum);
	}

	@Override
	public void onLoadMore() {

		// The counter is incremented first, so the request is for the next page and handleData
		// appends.
		requestData(++mPageNum);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, final View v, int position, long id) {
		UserDetailEntity userDetail = (UserDetailEntity) parentView.getItemAtPosition(position);
		if (userDetail!=null) {
			// A null item is ignored. Otherwise the personal page is opened by the user's id.
			PersonalPageNativeAcitivity.openThis(this, userDetail.userid);
		}
	}

	@Override
	public void OnRetry() {
		// The retry button on the error or no-network view hands off to the base class reload.
		reload();
	}
}
