/*
 * Shows a paged, pull-to-refresh list of course info entries, 20 per request, and opens a course
 * detail screen for the tapped entry. afterViewCreated sets up the toolbar, the loading view and
 * the adapter, then requests page 1. onRefresh resets mPageNum to 1, and onLoadMore advances it,
 * before each request. The response callback reads "total" and "rows" from a JSON object, converts
 * the rows with Gson and passes them to handleData. handleData reads the mPageNum field, not the
 * page that was requested, to decide whether to clear before appending.
 */
package com.elberel.saylan.ui.activity.oneonone;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.R;
import com.elberel.saylan.model.oto.OtoCourseInfoEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.adapter.oneonone.CourseListNativeAdapter;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 教材列表
 * 
 */
public class CourseListNativeActivity extends ABasePtrListActivity<OtoCourseInfoEntity>
		implements BaseContentLayout.OnRetryCallback, AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(id = R.id.tv_title)
	private TextView tv_title;
	@ViewInject(id = R.id.lv_content)
	private ListView lv_content;
	@ViewInject(id = R.id.fl_ptr)
	private PtrClassicFrameLayout fl_ptr;
	@ViewInject(id = R.id.layout_content)
	private BaseContentLayout layout_content;
	
	/**
	 * Current page number, starting at 1. It is reset to 1 on refresh, incremented before each
	 * load-more request, and read by handleData to choose between replacing and appending.
	 */
	private int mPageNum=1;
	private CourseListNativeAdapter adapter;

	/**
	 * Starts this screen from the given activity with no extras.
	 */
	public static void openThis(BaseActivity mActivity) {
		Intent intent = new Intent(mActivity, CourseListNativeActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_course_list_native;
	}

	@Override
	public void afterViewCreated() {
		initToolbar(toolbar, tv_title, getString(R.string.tx_course_list), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The loading view stays until a response switches the layout to content, error or
		// no-network.
		layout_content.showLoading();
		layout_content.setOnRetryCallback(this);

		adapter = new CourseListNativeAdapter(this);
		lv_content.setOnItemClickListener(this);
		initListView(fl_ptr, lv_content, adapter);
		
		requestData(mPageNum);
	}

	/**
	 * Fetches one page of 20 entries. An error header shows a toast and the error view, null data
	 * shows the error view, and a network failure shows the no-network view. Only a positive
	 * "total" leads to rows being parsed and displayed.
	 */
	private void requestData(final int pageNum) {
		
		OneononeNetManager.queryCourseInfos(this, pageNum, 20, new ResponseHandler<Object>() {
			@Override
			public void onSuccess(Object data, HeaderException e) {
				if (e != null) {
					showToast(e.getErrorMsg());
					layout_content.showError();
				} else {
					if (data != null) {
						// The payload arrives as Object and is cast to String before JSON parsing.
						String responseStr=(String) data;
						JsonObject returnData = new JsonParser().parse(responseStr).getAsJsonObject();
						int total = returnData.get("total").getAsInt();
						if (total > 0) {
							JsonArray rows = returnData.get("rows").getAsJsonArray();
							List<OtoCourseInfoEntity> courseInfoList = GsonUtil.getInstance().getGson()
									.fromJson(rows, new TypeToken<List<OtoCourseInfoEntity>>() {
									}.getType());
							handleData(courseInfoList);
						} else {  //没数据显示错误页面
							// With no data on page 1 there is nothing to list, so the error view
							// is shown. On a later page the content view is shown, which keeps the
							// rows already loaded.
							if (pageNum ==1) {
								layout_content.showError();
							} else {
								layout_content.showContent();
							}
						}
					} else {
						layout_content.showError();
					}
				}
			}

			@Override
			public void onFailue() {
				layout_content.showNonet();
			}
		});
	}

	/**
	 * On page 1 the adapter is cleared so a refresh replaces the list. For example, after a first
	 * page of 20 rows, loading page 2 with 20 more leaves 40 rows.
	 */
	private void handleData(List<OtoCourseInfoEntity> courseInfoList) {
		if (mPageNum==1) {
			adapter.clearData();
		}
		adapter.addData(courseInfoList);
		
		layout_content.showContent();
	}

	@Override
	public void onRefresh(final PtrFrameLayout ptrFrameLayout) {

		// The refresh indicator is dismissed after a fixed 2000 ms, whether or not the request has
		// returned.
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

		// The prefix increment makes the counter the new page before the request goes out, for
		// example 1 becomes 2. handleData then sees a value other than 1 and appends.
		requestData(++mPageNum);
	}

	@Override
	public void OnRetry() {
		// The retry button on the error or no-network view hands off to the base class reload.
		reload();
	}

	/**
	 * A null item does nothing. An entry with an otoCourse opens the detail screen by status and
	 * course id. Otherwise the whole entry is passed to the detail screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parentView, final View v, int position, long id) {
		OtoCourseInfoEntity courseInfoEntity = (OtoCourseInfoEntity) parentView.getItemAtPosition(position);
		if (courseInfoEntity != null) {
			if (courseInfoEntity.otoCourse!=null) {
				CourseDetailNativeActivity.openThis(this, courseInfoEntity.otoCourse.status, courseInfoEntity.otoCourse.courseid);
			}else{
				CourseDetailNativeActivity.openThis(this, courseInfoEntity);
			}
		}
	}
}
