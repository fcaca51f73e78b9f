/*
 * Shows a paged, pull-to-refresh list of courses for the user id passed in through the intent, 20
 * per request. A tapped course opens either the student or the native detail screen.
 * afterViewCreated reads the user id and requests page 1; refresh and load-more adjust mPageNum
 * before calling requestData again. Each response is turned into a list, possibly empty, and
 * handed to handleCourseData. handleCourseData clears the adapter when mPageNum is 1 and always
 * appends. No retry callback is registered on the content layout here.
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
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.adapter.oneonone.NativeAllCourseAdapter;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部课程
 *
 */
public class NativeAllCourseActivity extends ABasePtrListActivity<OtoCourseEntity> implements AdapterView.OnItemClickListener {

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
	 * Intent extra key that carries the user id from openThis to afterViewCreated.
	 */
	private static final String TAG_USERID="TAG_USERID";
	/**
	 * Taken from the intent, 0 when the extra is missing, and sent with every page request.
	 */
	private int mUserId;
	private int mPageNum=1;

	public static void openThis(BaseActivity mActivity,int userId) {
		Intent intent = new Intent(mActivity, NativeAllCourseActivity.class);
		intent.putExtra(TAG_USERID, userId);
		mActivity.startActivity(intent);
	}
	

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_native_all_course;
	}
	private NativeAllCourseAdapter adapter;

	@Override
	public void afterViewCreated() {
		initToolbar(toolbar, tv_title, getString(R.string.tx_all_course), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		layout_content.showLoading();
		
		adapter = new NativeAllCourseAdapter(this);
		initListView(fl_ptr, lv_content, adapter);
		lv_content.setOnItemClickListener(this);
		
		// This must be read before requestData, because every request passes mUserId.
		mUserId = getIntent().getIntExtra(TAG_USERID, 0);
		
		requestData(mPageNum);
	}

	private void requestData(final int pageNum) {
		// Requests the page for mUserId with a fixed size of 20. The error, null-data and
		// network-failure paths mirror the other list screens: toast plus error view, error view,
		// and no-network view.
		OneononeNetManager.queryOtoCourse(this, 0, pageNum, 20, mUserId, new ResponseHandler<Object>() {
			@Override
			public void onSuccess(Object data, HeaderException e) {
				if (e != null) {//异常处理
					showToast(e.getErrorMsg());
					layout_content.showError();
				} else {
					if (data != null) {
						String responseStr=(String) data;
						JsonObject returnData = new JsonParser().parse(responseStr).getAsJsonObject();
						int total = returnData.get("total").getAsInt();//总数
						// Rows are read only when "empty" is false; when it is true an empty
						// list is handed on so the loading view is replaced.
						boolean isEmpty = returnData.get("empty").getAsBoolean();// 是否是空
						if (!isEmpty) {
							JsonArray rows = returnData.get("rows").getAsJsonArray();
							//transfer
							List<OtoCourseEntity> otoCourseLists = GsonUtil.getInstance()
									.getGson().fromJson(rows, new  TypeToken<ArrayList<OtoCourseEntity>>() {}.getType());
							handleCourseData(otoCourseLists);
						} else {
							// The empty list still passes through handleCourseData. On page 1 this
							// clears the adapter and shows an empty content view. On a later page
							// the existing rows are left as they are.
							handleCourseData(new ArrayList<OtoCourseEntity>());
						}
					}else{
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
	 * The mPageNum field decides whether to clear. For example, a refresh sets it to 1, so the new
	 * rows replace the old ones.
	 */
	private void handleCourseData(List<OtoCourseEntity> otoCourseLists) {
		if (mPageNum ==1) {
			adapter.clearData();
		}
		adapter.addData(otoCourseLists);
		layout_content.showContent();
	}
	
	@Override
	public void onRefresh(final PtrFrameLayout ptrFrameLayout) {

		// The pull-to-refresh indicator closes after a fixed 2000 ms, separately from the request.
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

		// The page is advanced before the request, so handleCourseData appends.
		requestData(++mPageNum);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, final View v, int position, long id) {
		OtoCourseEntity otoCourseEntity = (OtoCourseEntity) parentView.getItemAtPosition(position);
		if (otoCourseEntity != null) {
			// Students go to the student detail screen by course id only. Everyone else goes to
			// the native detail screen, which is given both status and course id.
			if (isStudent()) {	
				CourseDetailStudentActivity.openThis(this,otoCourseEntity.courseid);
			}else{
				CourseDetailNativeActivity.openThis(this,otoCourseEntity.status, otoCourseEntity.courseid);
			}
		}
	}
}
