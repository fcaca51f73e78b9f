/*
 * Loads the current user's courses in a single request and fills fl_container with either a course
 * list fragment or a no-course fragment. onCreate shows the loading view and then calls
 * courseQuery. When "total" is positive, the rows are parsed into an ArrayList and passed to
 * NativeMyCourseFragment through its arguments. Otherwise NativeNoCourseFragment is shown. There
 * is no paging or refresh; the list is fetched once per onCreate.
 */
package com.elberel.saylan.ui.activity.oneonone;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.fragment.oneonone.NativeMyCourseFragment;
import com.elberel.saylan.ui.fragment.oneonone.NativeNoCourseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程
 * 
 */
public class NativeMyCourseActivty extends BaseActivity {

	@ViewInject(id = R.id.layout_content)
	private BaseContentLayout layout_content;
	/**
	 * Bundle key under which the parsed course list is put into NativeMyCourseFragment's
	 * arguments.
	 */
	public static final String TAG_COURSE_ENTITIES = "TAG_COURSE_ENTITIES";

	public static void openThis(BaseActivity mActivity) {
		Intent intent = new Intent(mActivity, NativeMyCourseActivty.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_my_course_teacher_activty;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is available here only after super.onCreate, which is why the loading view is
		// shown afterwards.
		layout_content.showLoading();
		courseQuery();
	}

	private void courseQuery() {
		// The stored int user id is turned into its decimal string, for example 42 becomes "42".
		String dbid = "" + SPUtil.getInstance().getIntValueByKey("USERID");
		// The paging and other numeric arguments are fixed, so only this one response is ever
		// shown.
		OneononeNetManager.queryMyCourseComplex(this, dbid, 1, 20,1,6, new ResponseHandler<Object>() {
			@Override
			public void onSuccess(Object data, HeaderException e) {
				if (e != null) {
					showToast(e.getErrorMsg());
					layout_content.showError();
				} else {
					if (data != null) {
						String responseStr=(String) data;
						JsonObject returnData = new JsonParser().parse(responseStr).getAsJsonObject();
						int total = returnData.get("total").getAsInt();
						if (total > 0) {
							JsonArray rows = returnData.get("rows").getAsJsonArray();
							// transfer
							ArrayList<OtoCourseEntity> otoCourseEntities = GsonUtil
									.getInstance().getGson().fromJson(rows, new TypeToken<List<OtoCourseEntity>>(){}.getType());
							HandlerData(otoCourseEntities);
						}else{
							//没有数据
							getSupportFragmentManager().beginTransaction()
							.replace(R.id.fl_container, new NativeNoCourseFragment()).commit();
							layout_content.showContent();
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
	 * Wraps the courses in a Bundle, attaches it as the fragment's arguments, swaps the fragment
	 * into fl_container and only then reveals the content.
	 */
	private void HandlerData(ArrayList<OtoCourseEntity> otoCourseEntities) {
		NativeMyCourseFragment contentFragment = new NativeMyCourseFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(TAG_COURSE_ENTITIES, otoCourseEntities);
		contentFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
		layout_content.showContent();
	}
}
