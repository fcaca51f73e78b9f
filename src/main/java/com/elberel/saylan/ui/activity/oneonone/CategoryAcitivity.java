/*
 * Shows one top-level category's screen: a list of sub-categories under a header that also carries
 * teachers and the category tag. openThis puts the launch data into the intent, and
 * afterViewCreated reads it back, builds the adapter and header builder, and starts a chain of two
 * requests. queryTeacherByTopic puts teachers into the shared builder and only then calls
 * getByTopComplex. getByTopComplex adds the categories, builds the header and fills the list, so
 * the header is built only once both parts are set. Server errors show a toast and the error
 * state, and only the end of the chain shows content.
 */
package com.elberel.saylan.ui.activity.oneonone;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.OralCategoryEntity;
import com.elberel.saylan.model.oto.OtoTopic;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.adapter.oneonone.CategoryAdapter;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.oneonone.CategoryHeaderView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class CategoryAcitivity extends ABasePtrListActivity<OralCategoryEntity> {

	/**
	 * Values passed to openThis as tagCategory; this class only hands the value on to the header
	 * builder and never branches on it.
	 */
	public static final int TAG_CHILDREN = 1;// 一级分类
	public static final int TAG_CARRER = 2;// 二级职场
	public static final int TAG_OBOARD = 3;// 二级入学
	public static final int TAG_CALTURE = 4;// 二级文化
	public static final int TAG_INTERVIEW = 5;// 二级求职
	private static final String TAG_TOPCATID = "TAG_TOPCATID";
	private static final String TAG_TITLE = "TAG_TITLE";
	/**
	 * Intent key for tagCategory; afterViewCreated reads it with a default of 0 when absent.
	 */
	public static final String TAG_CATEGORY = "TAG_CHILDREN";
	@ViewInject(id = R.id.layout_content)
	private BaseContentLayout layout_content;
	@ViewInject(id = R.id.fl_ptr)
	private PtrClassicFrameLayout fl_ptr;
	@ViewInject(id = R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(id = R.id.tv_title)
	private TextView tv_title;
	@ViewInject(id = R.id.lv_content)
	private ListView lv_content;
	private String title;
	private CategoryAdapter adapter;
	private int topcatid;
	private int tagCategory;
	/**
	 * Shared by both requests in the chain: the teacher request adds its rows, and the category
	 * request adds its rows and then builds the header from it.
	 */
	private CategoryHeaderView.Builder builder;

	/**
	 * Page number sent with every request in this class; it starts at 1.
	 */
	private int mPageNum = 1;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_category_acitivity;
	}

	/**
	 * Writes title, category id and tag under the keys afterViewCreated reads; an intent without
	 * them yields id 0, tag 0 and a null title.
	 */
	public static void openThis(BaseActivity mActivity, String title,
			int topcatid, int tagCategory) {
		Intent intent = new Intent(mActivity, CategoryAcitivity.class);
		intent.putExtra(TAG_TITLE, title);
		intent.putExtra(TAG_TOPCATID, topcatid);
		intent.putExtra(TAG_CATEGORY, tagCategory);
		mActivity.startActivity(intent);
	}

	@Override
	public void afterViewCreated() {
		topcatid = getIntent().getIntExtra(TAG_TOPCATID, 0);
		title = getIntent().getStringExtra(TAG_TITLE);
		tagCategory = getIntent().getIntExtra(TAG_CATEGORY, 0);
		initToolbar(toolbar, tv_title, title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loading stays visible until getByTopComplex shows content, or until a failure swaps in
		// the error or no-network state.
		layout_content.showLoading();
		adapter = new CategoryAdapter(this);
		builder = new CategoryHeaderView.Builder(this);
		builder.setCategoryTag(tagCategory);
		// The list is wired to the adapter before any data arrives; rows are added later in
		// getByTopComplex.
		initListView(fl_ptr, lv_content, adapter);
		// Starts the request chain; the category request runs only after this one succeeds.
		queryTeacherByTopic();
	}

	private void topicFByTop() {
		// Requests topics for the category with a count argument of 20, converting the id with
		// get36idFromId instead of sending the raw int. It hands the parsed rows to the header
		// builder but neither builds the header nor shows content.
		OneononeNetManager.topicFByTop(this, mPageNum, 20,
				StringUtil.get36idFromId(topcatid), new ResponseHandler<String>() {
					@Override
					public void onSuccess(String data, HeaderException e) {
						if (e != null) {
							CategoryAcitivity.this.showToast(e.getErrorMsg());
							layout_content.showError();
						} else {
							// The body must be a JSON object whose rows member is an array; the
							// TypeToken tells Gson the element type of the list.
							JsonObject topLevel = new JsonParser().parse(data)
									.getAsJsonObject();
							List<OtoTopic> otoTopics = new Gson().fromJson(
									topLevel.get("rows").getAsJsonArray(),
									new TypeToken<List<OtoTopic>>() {
									}.getType());
							builder.setOtoTopic(otoTopics);
						}
					}

					@Override
					public void onFailue() {
						CategoryAcitivity.this.layout_content.showNonet();
					}
				});
	}

	private void queryTeacherByTopic() {
		// Requested with a count argument of 3. A network failure here shows the error state,
		// whereas the other two requests show the no-network state.
		OneononeNetManager.queryTeacherByTopic(CategoryAcitivity.this,
				mPageNum, 3, topcatid, new ResponseHandler<String>() {
					@Override
					public void onSuccess(String data, HeaderException e) {
						if (e != null) {
							CategoryAcitivity.this.showToast(e.getErrorMsg());
							layout_content.showError();
						} else {
							JsonObject topLevel = new JsonParser().parse(data)
									.getAsJsonObject();
							List<UserDetailEntity> userDetailEntities = new Gson()
									.fromJson(topLevel.get("rows")
											.getAsJsonArray(),
											new TypeToken<List<UserDetailEntity>>() {
											}.getType());
							// Teachers must be in the builder before getByTopComplex builds the
							// header, so the next request starts only from this point.
							builder.serUserDetails(userDetailEntities);
							getByTopComplex();
						}
					}

					@Override
					public void onFailue() {
						CategoryAcitivity.this.layout_content.showError();
					}
				});
	}

	private void getByTopComplex() {
		// Last step of the chain: it uses a count argument of 20 and the raw category id, not a
		// converted one.
		OneononeNetManager.getByTopComplex(this, mPageNum, 20, topcatid,
				new ResponseHandler<String>() {
					@Override
					public void onSuccess(String data, HeaderException e) {
						if (e != null) {
							CategoryAcitivity.this.showToast(e.getErrorMsg());
							layout_content.showError();
						} else {
							JsonObject topLevel = new JsonParser().parse(data)
									.getAsJsonObject();
							List<OralCategoryEntity> oralCategories = new Gson()
									.fromJson(topLevel.get("rows")
											.getAsJsonArray(),
											new TypeToken<List<OralCategoryEntity>>() {
											}.getType());
							// The same category rows feed both the header and the list adapter
							// below.
							builder.setCategories(oralCategories);
							CategoryHeaderView headerView = builder
									.build(lv_content);
							lv_content.addHeaderView(headerView);
							adapter.addData(oralCategories);
							// This is the only place in the class that switches from loading to
							// content.
							layout_content.showContent();
						}
					}

					@Override
					public void onFailue() {
						CategoryAcitivity.this.layout_content.showNonet();
					}

				});
	}

	@Override
	public void onRefresh(final PtrFrameLayout ptrFrameLayout) {
		// Pull-to-refresh sends no request; it only ends the refresh indicator after 2000 ms.
		ptrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrameLayout.refreshComplete();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

	}
}
