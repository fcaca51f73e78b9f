/*
 * Implements IFollowSayApi by starting asynchronous GET or POST requests through the shared
 * NetUtil instance and reporting each reply through a ResponseHandler. A transport or HTTP error
 * becomes onFailue() with no detail. A received reply first goes through HeaderFilter, and a
 * non-zero retcode header is reported as onSuccess(null, exception) instead of data. Otherwise the
 * body is parsed with JsonParser and mapped by the shared GsonUtil Gson into a model object or a
 * list, or the call only signals completion. Numeric ids go through StringUtil.get36idFromId
 * before joining the path, String ids are appended as given, and POST bodies carry one form field
 * named bean that holds a JSON string.
 */
package com.elberel.saylan.business.followsay;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.business.GsonUtil;
import com.elberel.saylan.business.NetUtil;
import com.elberel.saylan.business.ResponseHandler;
import com.elberel.saylan.business.filter.HeaderException;
import com.elberel.saylan.business.filter.HeaderFilter;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.EchoResult;
import com.elberel.saylan.model.HomeTop;
import com.elberel.saylan.model.Stuthing;
import com.elberel.saylan.model.oral.OralComment;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralThing;
import com.elberel.saylan.ui.activity.followsay.TeacherEvaluateActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowSayApi implements IFollowSayApi {

	public FollowSayApi()
	{
	}

	/**
	 * 根据口语ID获取录音信息
	 */
	@Override
	public void findRecordByOralId(Context context, long oral36Id, final ResponseHandler<OralRecord> responseHander) {
		// The long id is converted by get36idFromId and becomes the last path segment; null is
		// passed as the request params.
		NetUtil.getInstance().get(context, "https://app-server.example/pipes/oral/record/find/" + StringUtil.get36idFromId(oral36Id), null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Status code, body and throwable are all dropped, so callers can only tell that
				// the request failed, not why.
				responseHander.onFailue();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// Must come before parsing: a rejected retcode jumps straight to the catch
					// block, so no body is read.
					HeaderFilter.filtHander(headers);
					AppLogger.i("------------" + responseString);

					JsonParser jp = new JsonParser();
					JsonObject topLevel = jp.parse(responseString).getAsJsonObject();
					AppLogger.i("--------topLevel--------" + topLevel);
					// The whole top-level object is mapped onto OralRecord, so the body's field
					// names must match that class for Gson to fill it.
					OralRecord oralRecord = GsonUtil.getInstance().getGson().fromJson(topLevel, OralRecord.class);
					responseHander.onSuccess(oralRecord, null);
				} catch (HeaderException e) {
					// A rejected retcode still arrives through onSuccess, with null data and the
					// exception as the second argument; callers must check that argument before
					// using the data.
					responseHander.onSuccess(null, e);
				}
			}

		});
	}

	/**
	 * 根据主题获取分数
	 */
	@Override
	public void getRecordGrade(Context context, int themeid, final ResponseHandler<Integer> responseHandler) {
		NetUtil.getInstance().get(context, "https://app-server.example/pipes/oral/theme/find/" + StringUtil.get36idFromId(themeid), null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					JsonParser jp = new JsonParser();
					JsonObject topLevel = jp.parse(responseString).getAsJsonObject();

					// Only the grade field is read, and it must be present and numeric; for
					// example, a body {"grade": 85} gives onSuccess(85, null).
					int grade = topLevel.get("grade").getAsInt();
					responseHandler.onSuccess(grade, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}
			}

		});
	}

	/**
	 * 根据口语ID查询所有作品
	 */
	@Override
	public void findRecordThingByOralId(Context context, long oralid, final ResponseHandler<ArrayList<OralThing>> responseHandler) {
		NetUtil.getInstance().get(context, "https://app-server.example/pipes/oral/recordthings/" + StringUtil.get36idFromId(oralid), null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					JsonParser jp = new JsonParser();
					JsonObject topLevel = jp.parse(responseString).getAsJsonObject();
					// The empty flag alone decides whether rows is read; total is read but plays
					// no part in the result.
					boolean empty = topLevel.get("empty").getAsBoolean();
					int total = topLevel.get("total").getAsInt();
					// Starts as an empty list, so when empty is true the caller still gets a
					// non-null list rather than null.
					ArrayList<OralThing> oralthings = new ArrayList<OralThing>();
					if (!empty) {
						JsonArray jArray = topLevel.get("rows").getAsJsonArray();
						// Gson builds the list from rows through the TypeToken and, by its
						// default, creates an ArrayList for the List type, which the ArrayList
						// variable relies on.
						oralthings = GsonUtil.getInstance().getGson().fromJson(jArray, new TypeToken<List<OralThing>>() {
						}.getType());
					}
					responseHandler.onSuccess(oralthings, null);

				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}
			}

		});
	}

	/**
	 * 根据作品ID查询作品
	 */
	@Override
	public void findThingByThingId(Context context, long thingid, final ResponseHandler<OralThing> responseHandler) {
		AppLogger.i("-------------StringUtil.get36idFromId(thingid)-------"+StringUtil.get36idFromId(thingid));
		NetUtil.getInstance().get(context, "https://app-server.example/pipes/oral/thing/find/" + StringUtil.get36idFromId(thingid), null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					AppLogger.i("----findOralThingByID---------responseString-------" + responseString);
					// An empty body or the literal text null means no thing was found and is
					// reported as onSuccess(null, null), so null data with no exception means
					// absent rather than failed.
					if (!TextUtils.isEmpty(responseString) && !"null".equals(responseString)) {
						AppLogger.e("----findOralThingByID---------responseString------->" + responseString);
						JsonParser jp = new JsonParser();
						JsonObject topLevel = jp.parse(responseString).getAsJsonObject();
						OralThing oralThing = GsonUtil.getInstance().getGson().fromJson(topLevel, OralThing.class);
						responseHandler.onSuccess(oralThing, null);
					} else {
						AppLogger.e("----findOralThingByID---------responseString------->" + responseString);
						responseHandler.onSuccess(null, null);
					}
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}
			}

		});
	}

	/**
	 * 根据作品ID查询所有评论
	 */
	@Override
	public void findThingCommentsByThingId(Context context, long thingid, final ResponseHandler<ArrayList<OralComment>> responseHandler) {
		NetUtil.getInstance().get(context, "https://app-server.example/pipes/oral/thingcomments/" + StringUtil.get36idFromId(thingid), null, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					JsonParser jp = new JsonParser();
					JsonObject topLevel = jp.parse(responseString).getAsJsonObject();
					int total = topLevel.get("total").getAsInt();
					boolean empty = topLevel.get("empty").getAsBoolean();
					// Either flag alone ends with onSuccess(null, null); unlike
					// findRecordThingByOralId, an empty result here yields null rather than an
					// empty list.
					if (empty || total == 0) {
						responseHandler.onSuccess(null, null);
					} else {
						JsonArray jArray = topLevel.get("rows").getAsJsonArray();
						// The rows array is deserialized straight into ArrayList<OralComment>
						// through the TypeToken.
						ArrayList<OralComment> comments = GsonUtil.getInstance().getGson().fromJson(topLevel.get("rows").getAsJsonArray(), new TypeToken<ArrayList<OralComment>>() {
						}.getType());
						responseHandler.onSuccess(comments, null);
					}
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
	 * 评分和点评
	 * 
	 * @param context
	 * @param tm
	 * @param responseHandler
	 */
	@Override
	public void evaluateMark(Context context, TeacherEvaluateActivity.ThingMark tm, final ResponseHandler<String> responseHandler) {
		// The ThingMark is serialized whole with the shared Gson, and that JSON text becomes the
		// value of the bean form field.
		String bean = GsonUtil.getInstance().getGson().toJson(tm);
		AppLogger.i("-------evaluateMark-----------bean------------>" + bean);
		RequestParams params = new RequestParams();
		params.add("bean", bean);
		NetUtil.getInstance().post(context, "https://app-server.example/pipes/oral/thing/mark", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					AppLogger.i("----evaluateMark-----onSuccess-----" + responseString);
					// The reply body is passed back as raw text without parsing, so its format is
					// left to the caller.
					responseHandler.onSuccess(responseString, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}
			}
		});
	}

	/**
	 * 创建文件或回复
	 */
	@Override
	public void createOralRecordEcho(Context context, String fileid, long seconds, long oralid, final ResponseHandler<EchoResult> responseHandler) {
		// All three values go into the JSON as strings; for example, seconds 12 and oralid 34
		// produce "seconds":"12" and "oralid":"34", and the key order follows HashMap iteration.
		Map<String, String> bean = new HashMap<>();
		bean.put("fileid", fileid);
		bean.put("seconds", seconds + "");
		bean.put("oralid", oralid + "");

		RequestParams params = new RequestParams();
		params.add("bean", GsonUtil.getInstance().getGson().toJson(bean));

		NetUtil.getInstance().post(context, "https://app-server.example/pipes/oral/record/echo", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					AppLogger.i("---------createOralRecordEcho-------onSuccess--------" + responseString);
					HeaderFilter.filtHander(headers);
					JsonParser jp = new JsonParser();
					JsonObject topLevel = jp.parse(responseString).getAsJsonObject();
					// The EchoResult sits nested under result, which must be a JSON object; the
					// top level itself is not mapped.
					JsonObject resultObj = topLevel.get("result").getAsJsonObject();
					EchoResult echoResult = GsonUtil.getInstance().getGson().fromJson(resultObj, EchoResult.class);

					responseHandler.onSuccess(echoResult, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}
			}

		});
	}

	/**
	 * 下载文件
	 * 
	 * @param context
	 * @param fileid
	 * @param file
	 * @param responseHandler
	 */
	@Override
	public void downloadTalkFile(Context context, final String fileid, File file, final ResponseHandler<File> responseHandler) {
		// fileid is appended without id conversion; FileAsyncHttpResponseHandler writes the
		// downloaded body into the given file, and that File is what the success path passes on.
		NetUtil.getInstance().get(context, "https://app-server.example/dir/talk/" + fileid, null, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				responseHandler.onFailue();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				try {
					// By this point the body has already been written to the file, so a rejected
					// retcode gives the caller null even though the file was filled.
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(file, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}
			}

		});
	}

	/**
	 * 创建文本评论
	 * 
	 * @param context
	 * @param thingid
	 * @param content
	 * @param touserid
	 */
	@Override
	public void createTxtComment(Context context, final String thingid, String content, String touserid, final ResponseHandler<Void> responseHandler) {

		Map<String, String> bean = new HashMap<String, String>();
		bean.put("thingid", thingid);
		bean.put("content", content);
		// TextUtils.isEmpty treats null as empty, so a comment with no target user sends only
		// thingid and content in the JSON.
		if (!TextUtils.isEmpty(touserid))
			bean.put("touserid", touserid);

		RequestParams params = new RequestParams();
		params.add("bean", GsonUtil.getInstance().getGson().toJson(bean));
		AppLogger.i("-----------bean---------"+GsonUtil.getInstance().getGson().toJson(bean));
		AppLogger.i("----------NetConstant.Url_Create_comment--------------https://app-server.example/pipes/oral/comment/create");
		NetUtil.getInstance().post(context, "https://app-server.example/pipes/oral/comment/create", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					AppLogger.i("--------createTxtComment------onSuccess--------" + responseString);
					HeaderFilter.filtHander(headers);
					// No body is parsed; success is signalled only by null data together with a
					// null exception.
					responseHandler.onSuccess(null, null);
				} catch (HeaderException e) {
					e.printStackTrace();
					responseHandler.onSuccess(null, e);
				}

			}

		});
	}

	/**
	 * 删除评论
	 * 
	 * @param context
	 * @param comment36id
	 * @param responseHandler
	 */
	@Override
	public void deleteCommentById(Context context, String comment36id, final ResponseHandler<Void> responseHandler) {
		// The String id is appended as given, and the POST carries no form params.
		NetUtil.getInstance().post(context, "https://app-server.example/pipes/oral/comment/delete/" + comment36id, null, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					// Completion is the only result: null data with a null exception means the
					// deletion was accepted.
					responseHandler.onSuccess(null, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}

			}

		});
	}

	/**
	 * 赞同或点赞
	 * 
	 * @param context
	 * @param comment36Id
	 * @param responseHandler
	 */
	@Override
	public void commentDing(Context context, String comment36Id, final ResponseHandler<Void> responseHandler) {
		// Same shape as deleteCommentById: a POST with the raw String id in the path and null
		// params.
		NetUtil.getInstance().post(context, "https://app-server.example/pipes/oral/comment/ding/" + comment36Id, null, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					AppLogger.i("--------commentDing------onSuccess--------------" + responseString);
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(null, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}

			}

		});
	}

	@Override
	public void pressMark(Context context, String oral36Id, final ResponseHandler<Void> responseHandler) {
		// Unlike the comment actions, this uses GET, with the String id appended as given.
		NetUtil.getInstance().get(context, "https://app-server.example/pipes/oral/record/pressmark/" + oral36Id, null, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					AppLogger.i("---------pressMark------" + responseString);
					// The body is only logged; the caller learns only that the request completed.
					responseHandler.onSuccess(null, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}

			}

		});
	}

	@Override
	public void recordLaud(Context context, String oral36Id, final ResponseHandler<Void> responseHandler) {
		// GET with the raw String id appended; like pressMark, it reports completion only.
		NetUtil.getInstance().get(context, "https://app-server.example/pipes/oral/record/laud/" + oral36Id, null, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					AppLogger.i("--------------recordLaud------------" + responseString);
					HeaderFilter.filtHander(headers);
					responseHandler.onSuccess(null, null);
				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}

			}

		});
	}

	@Override
	public void cancelRequest(Context context) {
		// Hands the same Context the other methods pass when sending to NetUtil.cancelRequest;
		// this class keeps no request list itself.
		NetUtil.getInstance().cancelRequest(context);
	}

	@Override
	public void getAllOralRecords(Context context, Integer page, final ResponseHandler<Object> responseHandler) {
		// The page is joined by string concatenation, so page 2 gives a path ending in page:2, and
		// a null Integer would become the text null.
		String url= "https://app-server.example/pipes/oral/records/page:"+page;
		NetUtil.getInstance().get(context, url, null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					AppLogger.i("-----getAllOralRecords------" + responseString);
					HeaderFilter.filtHander(headers);
					JsonParser jp = new JsonParser();
					JsonObject topLevel = jp.parse(responseString).getAsJsonObject();
					boolean empty = topLevel.get("empty").getAsBoolean();
					// As in findRecordThingByOralId, empty true yields an empty list; since the
					// handler is typed Object, callers must cast the result to
					// ArrayList<OralRecord>.
					ArrayList<OralRecord> oralRecords = new ArrayList<OralRecord>();
					if (!empty) {
						JsonArray jArray = topLevel.get("rows").getAsJsonArray();
						oralRecords = GsonUtil.getInstance().getGson().fromJson(jArray, new TypeToken<List<OralRecord>>() {
						}.getType());
					}
					responseHandler.onSuccess(oralRecords, null);

				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}
			}

		});
	}

	@Override
	public void getHomeTopBanner(Context context, final ResponseHandler<Object> responseHandler) {
		// Fetches one fixed JSON document with no id or params; the whole top-level object maps to
		// HomeTop and is delivered as Object.
		NetUtil.getInstance().get(context, "https://app-server.example/dyn/hometop.json", null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				responseHandler.onFailue();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					AppLogger.i("--getHomeTopBanner-->" + responseString);
					JsonParser jp = new JsonParser();
					JsonObject topLevel = jp.parse(responseString).getAsJsonObject();
					HomeTop homeTop = GsonUtil.getInstance().getGson().fromJson(topLevel, HomeTop.class);
					responseHandler.onSuccess(homeTop, null);

				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}
			}

		});
		
	}
	@Override
	public void getOralThingsByType(Context context, Integer page, Integer type, final ResponseHandler<Object> responseHandler) {

		// Both values are concatenated into the path; for example, page 1 and type 3 give a path
		// ending in page:1/type:3.
		String url= "https://app-server.example/pipes/oral/thing/stuthings/page:"+page+"/type:"+type;
		NetUtil.getInstance().get(context, url, null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				AppLogger.i("followsay", statusCode+"错误码");
				responseHandler.onFailue();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					HeaderFilter.filtHander(headers);
					AppLogger.i("followsay", responseString);
					JsonParser jp = new JsonParser();
					JsonObject topLevel = jp.parse(responseString).getAsJsonObject();
					// Unlike the other list calls, the rows array sits inside a result object,
					// which must be present and be a JSON object.
					JsonObject secLevel= topLevel.get("result").getAsJsonObject();
					// "empty" is read from inside "result" when present, else from the top level;
					// "rows" is read from inside "result".
					boolean empty = (secLevel.has("empty") ? secLevel : topLevel).get("empty").getAsBoolean();
					// Stays an empty list when empty is true, so the caller never gets null on
					// this path.
					ArrayList<Stuthing> stuthings = new ArrayList<Stuthing>();
					if (!empty) {
						JsonArray jArray = secLevel.get("rows").getAsJsonArray();
						stuthings = (ArrayList<Stuthing>) GsonUtil.getInstance().getGson().fromJson(jArray, new TypeToken<ArrayList<Stuthing>>() {
						}.getType());
					}
					
					// Delivered as Object, so callers must cast it to ArrayList<Stuthing>.
					responseHandler.onSuccess(stuthings, null);

				} catch (HeaderException e) {
					responseHandler.onSuccess(null, e);
				}
			}

		});
	
		
		
	}
	
}
