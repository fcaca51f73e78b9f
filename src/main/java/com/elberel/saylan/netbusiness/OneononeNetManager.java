/*
 * Wraps the app's one-to-one course, teacher, purchase and wallet endpoints as static methods that
 * each send one asynchronous HTTP GET through the NetUtil singleton to Url_Base plus a fixed path.
 * Paging goes into the path as "page:N/size:M" segments, and filter criteria go into a single
 * "bean" query parameter holding a JSON object whose values are all strings. Every response passes
 * through HeaderFilter.filtHander before anything reaches the caller's ResponseHandler. A header
 * check that throws HeaderException is usually reported as onSuccess(null, exception), and a
 * transport or HTTP error becomes onFailue(). Most methods hand back the raw body text; coursePay,
 * requestCourseDetail and requestUserDetail parse it first.
 */
package com.elberel.saylan.netbusiness;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Has no fields and keeps no state between calls, so requests are independent of each other.
 * Results never come back as return values; they arrive later through the ResponseHandler
 * callbacks.
 */
public class OneononeNetManager {
	/**
	 * Fetches one page of category data for a top category. The ints are turned into text by
	 * string concatenation, so the bean carries a JSON string rather than a number. For example,
	 * buyerpage=2, buyersize=10 and topcatid=5 request ".../getbytopcomplex/page:2/size:10" with
	 * bean {"topcatid":"5"}.
	 */
	public static void getByTopComplex(Context context,int buyerpage,int buyersize,int topcatid, final ResponseHandler<String> responseHandler){
		HashMap<String, String> beanMap = new HashMap<String, String>();
		beanMap.put("topcatid", topcatid+"");
		
		RequestParams rp = new RequestParams();
		rp.add("bean", new Gson().toJson(beanMap));
		NetUtil.getInstance().get(context, Url_Base + "/pipes/category/getbytopcomplex/page:"+buyerpage+"/size:"+buyersize, rp, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// Headers are checked before the body is passed on. If the check throws, the
					// handler gets a null result with the exception, so callers must test the
					// second argument before they use the first.
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The status code, the body and the throwable are all dropped here; the caller
				// only learns that the request failed.
				responseHandler.onFailue();
				
			}
		});
	}
	
	/**
	 * Asks for teachers under a top category, using the same {"topcatid":"<n>"} bean as
	 * getByTopComplex and the caller's page numbers in the path.
	 */
	public static void queryTeacherByTopic(Context context,int pageNumber,int pageSize,int topcatid, final ResponseHandler<String> responseHandler){
		HashMap<String, String> beanMap = new HashMap<String, String>();
		beanMap.put("topcatid", topcatid+"");
		
		String beanJson = new Gson().toJson(beanMap);
		RequestParams rp = new RequestParams();
		rp.add("bean", beanJson);
		NetUtil.getInstance().get(context, Url_Base + "/pipes/user/queryTeaByTopic//page:"+pageNumber+"/size:"+pageSize, rp, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}
		});
	}
	
	/**
	 * Sends no query parameters. The topic id is appended as the last path segment after the
	 * paging, so pageNumber=1, pageSize=20 and topcat36id "x1" give
	 * ".../fbytop/page:1/size:20/x1".
	 */
	public static void topicFByTop(Context context,int pageNumber,int pageSize,String topcat36id, final ResponseHandler<String> responseHandler){
		NetUtil.getInstance().get(context, Url_Base + "/pipes/topic/fbytop/page:"+pageNumber+"/size:"+pageSize+"/"+topcat36id, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}
		});
	}
	
	/**
	 * Only paging is sent, and nothing in the request names a user or a filter.
	 */
	public static void walletTauditQuery(Context context,int pageNumber,int pageSize, final ResponseHandler<String> responseHandler){
		NetUtil.getInstance().get(context, Url_Base + "/pipes/welletaudit/query/page:"+pageNumber+"/size:"+pageSize, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					// The stack trace is only logged; the caller is still told through onSuccess
					// with the exception as its second argument.
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
				
			}
		});
	}
	
	public static void withdrawQuery(Context context,String userid,int pageNumber,int pageSize, final ResponseHandler<String> responseHandler){
		Map<String, String> bean = new HashMap<>();
		bean.put("userid", userid);
		String beanjson = new Gson().toJson(bean);
		RequestParams rParams = new RequestParams();
		rParams.add("bean", beanjson);
		// The path carries only the paging, as "page:N/size:M". The result is delivered the same
		// way as in the other list methods: the raw body, or null with the header exception.
		NetUtil.getInstance().get(context, Url_Base + "/pipes/withdraw/query/page:"+pageNumber+"/size:"+pageSize, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
				
			}
		});
	}
	
	/**
	 * 购买小班预约教师
	 * @param context
	 * @param purchase36id
	 * @param responseHandler
	 */
	public static void coursePreCall(Context context,String purchase36id, final ResponseHandler<String> responseHandler){ 
		// The purchase id is the last path segment and no query parameters go with it. The handler
		// receives the raw response text.
		NetUtil.getInstance().get(context, Url_Base + "/pipes/user/courseprecall/"+purchase36id, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}
		});
	}
	/**
	 * 教师列表接口
	 * @param context
	 * @param page
	 * @param size
	 * @param responseHandler
	 */
	public static void queryUser(Context context,int page,int size, final ResponseHandler<String> responseHandler){
		// The bean is always {"teachlevel":"1"} whatever the caller passes, so only page and size
		// change between calls.
		Map<String, String> bean=new HashMap<>();
		bean.put("teachlevel", "1");
		String beanJson = new Gson().toJson(bean);
		RequestParams params = new RequestParams();
		params.add("bean", beanJson);
		NetUtil.getInstance().get(context, Url_Base + "/pipes/user/queryuser/page:"+page+"/size:"+size, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
				responseHandler.onFailue();
			}
		});
	}
	/**
	 * 查询课程订单
	 * @param context
	 * @param status 课程状态 0为没有条件的查询
	 * @param page
	 * @param size
	 * @param responseHandler
	 */
	public static void coursePurchase(Context context,int status,int page,int size , final ResponseHandler<String> responseHandler){
		// rp stays null unless status is nonzero, so status 0 sends no bean at all and the server
		// applies no status filter. With status=2 the bean is {"status":"2"}.
		RequestParams rp=null;
			if(status!=0){
			Map<String, String> bean = new HashMap<>();
			bean.put("status", Integer.toString(status));
			String beanjson = new Gson().toJson(bean);
			 rp= new RequestParams();
			rp.add("bean", beanjson);
			}
		
		// The paging segments follow the same "page:N/size:M" form as the other list requests.
		NetUtil.getInstance().get(context, Url_Base + "/pipes/purchase/buycourses/page:"+page+"/size:"+size, rp,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					// The handler is notified before the stack trace is printed; the order only
					// changes when the log line appears.
					responseHandler.onSuccess(null, e);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
				
			}
		});
}
	
	public static void otoTalkQuery(Context context,int pageNumber,int pageSize,final ResponseHandler<String> responseHandler){
		// This is a plain paged query with no bean; the body is handed over unparsed.
		NetUtil.getInstance().get(context, Url_Base + "/pipes/ototalk/query/page:"+pageNumber+"/size:"+pageSize, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
				
			}
		});
	}
	
	
	/**
	 * 课程申请确认
	 * @param responseHandler
	 */
	public static void courseReapply(Context context,int courseid,final ResponseHandler<Object> responseHandler){ 
		// The course id goes straight into the path. The handler is typed Object, but what it
		// receives on success is the response String.
		NetUtil.getInstance().get(context, Url_Base + "/pipes/otocourse/reply/"+courseid, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
				
			}
		});
		
	}
	
	/**
	 * 获得我的课程信息
	 */
	public static void queryPurchase(Context context,int page,int size,final ResponseHandler<Object> responseHandler){
		// Only the paging is sent. As in courseReapply, the Object-typed handler receives the raw
		// String body.
		NetUtil.getInstance().get(context, Url_Base + "/pipes/purchase/query/page:"+page+"/size:"+size, null,	new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
				
			}
		});
}
	
	/**
	 * 创建小班课
	 * @param context
	 * @param courseinfoid
	 * @param responseHandler
	 */
	public static void createOtoCourse(Context context,int courseinfoid,final ResponseHandler<Object> responseHandler){
		// Creation is still sent as a GET. The course-info id travels as the bean
		// {"courseinfoid":"<n>"}, and the JSON is built with the Gson instance from GsonUtil.
		Map<String, String> bean = new HashMap<>();
		bean.put("courseinfoid", courseinfoid+"");
		String beanjson = GsonUtil.getInstance().getGson().toJson(bean);
		RequestParams rp = new RequestParams();
		rp.add("bean", beanjson);
		NetUtil.getInstance().get(context, Url_Base + "/pipes/otocourse/create", rp, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}
		});
	}
	
	/**
	 * 获得小班课信息及学习者列表信息
	 */
	public static void queryCourseDetailBuyers(Context context,int buyerpage,int buyersize,String courseid,final ResponseHandler<Object> responseHandler){
		HashMap<String,String> bean = new HashMap<>();
		bean.put("courseid", courseid);
		String beanjson =GsonUtil.getInstance().getGson().toJson(bean);
		RequestParams rp = new RequestParams();
		rp.add("bean", beanjson);
		// The outer page and size are fixed at 1, so a single course record comes back and only
		// its buyer list is paged. For example, buyerpage=3 and buyersize=15 give
		// ".../complexquery/page:1/size:1/buyerpage:3/buyersize:15".
		NetUtil.getInstance().get(context, Url_Base + "/pipes/otocourse/complexquery/page:1/size:1/buyerpage:"+buyerpage+"/buyersize:"+buyersize, rp, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
				
			}
		});
	}
	
	/**
	 * 查询我的课程信息
	 * @param context
	 * @param userId
	 * @param page
	 * @param size
	 * @param buyerPage
	 * @param buyerSize
	 * @param responseHandler
	 */
	public static void queryMyCourseComplex(Context context,String userId,int page,int size,int buyerPage,int buyerSize,final ResponseHandler<Object> responseHandler){
		// Uses the same complexquery endpoint as queryCourseDetailBuyers but filters by userid.
		// The caller pages both the course list and each course's buyer list.
		HashMap<String, String> bean = new HashMap<>();
		bean.put("userid", userId);
		RequestParams rp = new RequestParams();
		String beannjson = GsonUtil.getInstance().getGson().toJson(bean);
		rp.add("bean", beannjson);
		NetUtil.getInstance().get(context, Url_Base + "/pipes/otocourse/complexquery/page:"+page+"/size:"+size+"/buyerpage:"+buyerPage+"/buyersize:"+buyerSize, rp, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
				
			}
		});
	}
		
    /**
     * 获得课程信息列表
     * @param responseHandler
     */
	public static void  queryCourseInfos(Context context,int page,int size,final ResponseHandler<Object> responseHandler){
		
		// Requests a page of course info records with no filter bean.
		NetUtil.getInstance().get(context, Url_Base + "/pipes/courseinfo/query/page:"+page+"/size:"+size, null,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}
		});
		
	}
	/**
	 * 支付课程，返回是否支付成功
	 */
	
	public static void coursePay(Context context,String purchaseid,final ResponseHandler<Boolean> responseHandler){
		
		
		// The purchase id is placed in the path. The body is not handed back; only its top-level
		// boolean "success" field is delivered.
		NetUtil.getInstance().get(context, Url_Base + "/pipes/purchase/coursepay/"+purchaseid, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					// A body of {"success":true} results in onSuccess(true, null). If the headers
					// are rejected, the Boolean handler gets null with the exception instead.
					JsonParser parser = new JsonParser();
					JsonObject jo = parser.parse(responseString).getAsJsonObject();
					boolean success = jo.get("success").getAsBoolean();
					responseHandler.onSuccess(success, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
				
			}
		});
	}
	
	/**
	 * 创建小班课购买单
	 * @param context
	 * @param courseid
	 * @param update_at
	 * @param responseHandler
	 */
	public static void createOtoCourseRecord(Context context,String courseid,String update_at,final ResponseHandler<Object> responseHandler){
		// Both values are put into the bean exactly as given, so a null courseid or update_at goes
		// into the JSON as given.
		HashMap<String, String> bean = new HashMap<>();
		
		bean.put("courseid", courseid);
		bean.put("update_at", update_at);
		String beanjson = GsonUtil.getInstance().getGson().toJson(bean);
		RequestParams rp = new RequestParams();
		rp.add("bean", beanjson);
		// The purchase record is created through a GET, with the bean as its only parameter.
		NetUtil.getInstance().get(context, Url_Base + "/pipes/purchase/create", rp, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
				
			}
		});
	}
	/**
	 * 查询课程的状态
	 * @param context
	 * @param courseid
	 * @param stuid
	 * @param responseHandler
	 */
	public static void queryCourseStatus(Context context,int courseid,int stuid,final ResponseHandler<Object> responseHandler){
		// notstatus is fixed at "40" on every call; only courseid and stuid come from the caller.
		// For example, courseid=8 and stuid=3 give {"courseid":"8","stuid":"3","notstatus":"40"}.
		HashMap<String, String> bean = new HashMap<>();
		bean.put("courseid", Integer.toString(courseid));
		bean.put("stuid", Integer.toString(stuid));
		bean.put("notstatus", "40");
		String beanjson  = GsonUtil.getInstance().getGson().toJson(bean);
		RequestParams rParams = new RequestParams();
	    rParams.add("bean", beanjson);
	    // The path has no paging or id segments; all of the criteria travel in the bean.
	    NetUtil.getInstance().get(context, Url_Base + "/pipes/otocourse/getstatus", rParams, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
				responseHandler.onFailue();
			}
		});
	}
	
	/**
	 * 获得课程信息
	 * @param context
	 * @param courseid
	 * @param responseHandler
	 */
	public static void requestCourseDetail(Context context, int courseid, final ResponseHandler<OtoCourseEntity> responseHandler){
		// Looks the course up by id through the bean, then turns the response into an
		// OtoCourseEntity instead of passing the text on.
		HashMap<String, String> bean = new HashMap<>();
		bean.put("courseid", Integer.toString(courseid));
		String beanjson = GsonUtil.getInstance().getGson().toJson(bean);
		RequestParams rp = new RequestParams();
		rp.add("bean", beanjson);
		NetUtil.getInstance().get(context, Url_Base + "/pipes/otocourse/findcourse", rp, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					JsonParser parser = new JsonParser();
					JsonObject jo = parser.parse(responseString).getAsJsonObject();
					// The whole top-level JSON object is mapped onto OtoCourseEntity, so the
					// entity's fields have to match the response's top-level keys rather than some
					// nested object.
					OtoCourseEntity detailEntity = GsonUtil.getInstance().getGson().fromJson(jo, OtoCourseEntity.class);
					responseHandler.onSuccess(detailEntity, null);
				} catch (HeaderException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}
		});
	}
	/**
	 * 获得小班课记录
	 * @param context
	 * @param page
	 * @param size
	 * @param user36Id
	 * @param responseHandler
	 */
	public static void requestMiniCourse(Context context,int page,int size,String user36Id ,final ResponseHandler<Object> responseHandler){
		// The user id comes before the paging in this path. For example, user36Id "u7" with page 1
		// and size 10 gives ".../course/record/sheet/u7/page:1/size:10".
		NetUtil.getInstance().get(context, Url_Base + "/pipes/course/record/sheet/"+user36Id+"/page:"+page+"/size:"+size, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}
		});
	}
	
	/**
	 * 请求用户信息
	 * @param context
	 * @param user36Id
	 * @param responseHander
	 */
	public static  void requestUserDetail(Context context,String user36Id,final ResponseHandler<UserDetailEntity> responseHander){
		// Fetches a user by id in the path and delivers the body as a UserDetailEntity built with
		// the shared Gson.
		NetUtil.getInstance().get(context, Url_Base + "/pipes/user/userdetail/"+user36Id, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					JsonParser parser = new JsonParser();
					JsonObject object = parser.parse(responseString).getAsJsonObject();
					UserDetailEntity userDetailEntity = GsonUtil.getInstance().getGson().fromJson(object, UserDetailEntity.class);
					
					responseHander.onSuccess(userDetailEntity, null);
					
				} catch (HeaderException e) {
					
					responseHander.onSuccess(null, e);
				} catch (RuntimeException e) {
					e.printStackTrace();
					responseHander.onFailue();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHander.onFailue();
			}
		});
	}
	
	/**
	 * 请求录音列表
	 * @param context
	 * @param user36Id
	 * @param page
	 * @param size
	 * @param responseHandler
	 */
	public static void requesttalkerRecords(Context context, String user36Id,int page,int size, final ResponseHandler<Object> responseHandler){
		// The user id comes first in the path, followed by the paging segments, in the same way as
		// requestMiniCourse.
		NetUtil.getInstance().get(context, Url_Base + "/pipes/oral/talkerecords/"+user36Id+"/page:"+page+"/size:"+size, null, new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The success marker and the raw body are logged before the header check, so a
				// response with rejected headers still shows up in the log.
				AppLogger.i("TAG_ONEONONE", "requesttalkerRecords--->onSuccess");
				AppLogger.i("TAG_ONEONONE", responseString);
				try {
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The failure path logs the marker and whatever body the server returned before it
				// notifies the handler.
				AppLogger.i("TAG_ONEONONE", "requesttalkerRecords--->onFailure");
				AppLogger.i("TAG_ONEONONE", responseString);
				responseHandler.onFailue();
				
			}});
	}
	
	/**
	 * 查询一对一培训班
	 * @param context
	 * @param status 0为不限状态
	 * @param page
	 * @param size
	 * @param userId
	 * @param responseHandler
	 */
	public static void queryOtoCourse(Context context,  int status, int page, int size, int userId, final ResponseHandler<Object> responseHandler){
		// userid is always sent. status is added only when it is nonzero, so userId=12 with status
		// 0 sends {"userid":"12"}, and with status 3 sends {"userid":"12","status":"3"}.
		HashMap<String, String> bean = new HashMap<>();
		
		bean.put("userid", Integer.toString(userId));
		if (status!=0) {
			bean.put("status", Integer.toString(status));
		}
		
		
		// The two-argument RequestParams constructor creates the params with the single "bean"
		// entry already set, doing the same job as the add calls in the other methods.
		RequestParams rp = new RequestParams("bean", GsonUtil.getInstance().getGson().toJson(bean));
		NetUtil.getInstance().get(context, Url_Base + "/pipes/otocourse/query/page:"+page+"/size:"+size, rp, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// Logging comes first inside the try block, so the body is recorded even when
					// filtHander then rejects the headers.
					AppLogger.i("TAG_ONEONONE", "queryOtoCourse--->onSuccess");
					AppLogger.i("TAG_ONEONONE", responseString);
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				AppLogger.i("TAG_ONEONONE", "queryOtoCourse--->onFailure");
				AppLogger.i("TAG_ONEONONE", responseString);
				responseHandler.onFailue();
			}
		});
	}
}
