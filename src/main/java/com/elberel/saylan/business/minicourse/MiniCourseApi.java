/*
 * Wraps the mini-course HTTP endpoints (course records, replies, comments, likes and poster
 * upload) as asynchronous calls made through the NetUtil singleton. Each method builds either a
 * URL with an ID in its path or a form carrying one JSON field, sends it, and reports back through
 * the caller's ResponseHandler. In the anonymous TextHttpResponseHandlers, transport or HTTP
 * failures go to onFailue(). A successful response first passes HeaderFilter.filtHander, and a
 * HeaderException from it is delivered as onSuccess(null, e), so callers must check the second
 * argument before trusting the result. List endpoints read a wrapper object whose "empty" flag
 * decides whether "rows" is read, while the simple actions hand back the raw response string.
 */
package com.elberel.saylan.business.minicourse;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.business.GsonUtil;
import com.elberel.saylan.business.NetUtil;
import com.elberel.saylan.business.ResponseHandler;
import com.elberel.saylan.business.filter.HeaderException;
import com.elberel.saylan.business.filter.HeaderFilter;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.model.minicourse.CourseComment;
import com.elberel.saylan.model.minicourse.CourseRecord;
import com.elberel.saylan.model.minicourse.CourseReply;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so an instance carries no state between calls; every call builds its own
 * request and its own handler.
 */
public class MiniCourseApi implements IMiniCourse {
    /**
     * Fetches one page of course records and parses each row with CourseRecord.fromJson using
     * org.json, unlike the reply methods below, which map rows with Gson.
     */
    @Override
    public void getAllMiniCourse(Context context, int page, final ResponseHandler<ArrayList<CourseRecord>> responseHandler) {

        String url = "https://api.example/pipes/course/record/all//page:" + page;

        // Null params make this a plain GET. The loopj TextHttpResponseHandler decodes the body to
        // a String before either callback runs.
        NetUtil.getInstance().get(context, url, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // In loopj this fires on network errors and non-2xx statuses. The status, body and
                // throwable are dropped, so the caller learns only that the call failed.
                responseHandler.onFailue();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The header check runs before any parsing. If it throws, the outer catch
                    // delivers onSuccess(null, e) and the body is never read.
                    HeaderFilter.filtHander(headers);
                    AppLogger.i(responseString);
                    // Created before parsing so that a response passing the header check always
                    // yields a non-null list, empty when there are no records or parsing fails at
                    // once.
                    ArrayList<CourseRecord> courseRecords = new ArrayList<>();
                    try {
                        JSONObject json = new JSONObject(responseString);

                        //如果empty:true时 没有记录
                        boolean empty = json.getBoolean("empty");
                        // When "empty" is true, "rows" is never read, so the server may leave it
                        // out.
                        if (!empty) {
                            JSONArray jsons = json.getJSONArray("rows");
                            // List order follows the "rows" array order.
                            for (int j = 0; j < jsons.length(); j++) {
                                CourseRecord courseRecord = new CourseRecord();
                                courseRecord.fromJson(jsons.getJSONObject(j));
                                courseRecords.add(courseRecord);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException, whether from a missing "empty" key, a malformed body or
                        // a bad row, is only printed, and the rows added before it are still
                        // delivered. For example, if the third of five rows is not an object,
                        // getJSONObject throws and the list holds the first two.
                        e.printStackTrace();
                    }

                    // A null second argument marks a result that passed the header check.
                    responseHandler.onSuccess(courseRecords, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Creates a course record. The five fields go into a map that is serialized to one JSON string
     * and posted as the form field "bean", so the server receives one encoded parameter rather
     * than five.
     */
    @Override
    public void postMiniCourse(Context context, String fileid, int seconds, String title, String intro, String poster, final ResponseHandler<String> responseHandler) {

        Map<String, Object> bean = new HashMap<>();

        bean.put("fileid", fileid);
        // The int is boxed to Integer, so Gson writes it as a JSON number; 45 becomes
        // "seconds":45.
        bean.put("seconds", seconds);
        bean.put("title", title);
        bean.put("intro", intro);
        bean.put("poster", poster);

        RequestParams params = new RequestParams();
        params.add("bean", GsonUtil.getInstance().getGson().toJson(bean));

        // Serializes the map a second time, only for the log line.
        AppLogger.i("-----------bean---------" + GsonUtil.getInstance().getGson().toJson(bean));

        // The response body is passed back unparsed once the header check passes.
        NetUtil.getInstance().post(context, "https://api.example/pipes/course/record/create", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AppLogger.i(responseString);
                try {
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    @Override
    public void deleteMiniCourse(Context context, String courseID, final ResponseHandler<String> responseHandler) {

        // Deletes a course with a GET carrying the ID in the path; the reply and comment deletes
        // below use POST.
        String url = "https://api.example/pipes/course/record/delete/" + courseID;

        NetUtil.getInstance().get(context, url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    @Override
    public void agreeMiniCourse(Context context, String courseID, final ResponseHandler<String> responseHandler) {

        // A POST with no params; the course ID in the path under "laud" is all the server
        // receives.
        String url = "https://api.example/pipes/course/record/laud/" + courseID;

        NetUtil.getInstance().post(context, url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AppLogger.i(responseString);
                try {
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    @Override
    public void uploadPoster(Context context, File file, final ResponseHandler<String> responseHandler) {

        RequestParams params = new RequestParams();

        try {
            // Putting a File makes loopj send the request as multipart, with the file under the
            // field name "photo".
            params.put("photo", file);
        } catch (FileNotFoundException e) {
        }
        NetUtil.getInstance().post(context, "https://api.example/pipes/upload/poster", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                responseHandler.onFailue();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Logged at debug level, where the other methods log at info.
                AppLogger.d(responseString);
                try {
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    @Override
    public void queryCourseDetail(Context context, String courseID, final ResponseHandler<CourseRecord> responseHandler) {

        // Asks for one course record by ID; the result is a single CourseRecord, not a list.
        String url = "https://api.example/pipes/course/record/find/" + courseID;

        NetUtil.getInstance().get(context, url, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    // A body of exactly "null" means there is no record and yields onSuccess(null,
                    // null). Callers can tell this from a header rejection because the second
                    // argument is null here.
                    if (responseString.equals("null")) {

                        responseHandler.onSuccess(null, null);

                    } else {
                        /*JSON 数据解析*/
                        AppLogger.i("------------" + responseString);
                        // Parses into Gson's tree and then maps the whole object onto CourseRecord
                        // by field name, unlike getAllMiniCourse, which calls
                        // CourseRecord.fromJson.
                        JsonObject topLevel = new JsonParser().parse(responseString).getAsJsonObject();

                        AppLogger.i("--------topLevel--------" + topLevel);

                        CourseRecord courseRecord = GsonUtil.getInstance().getGson().fromJson(topLevel,CourseRecord.class);
                        responseHandler.onSuccess(courseRecord, null);
                    }

                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);

                }
            }
        });
    }

    @Override
    public void getMiniCourseSheet(Context context, String courseID, int page, final ResponseHandler<ArrayList<CourseReply>> responseHandler) {

        String url = "https://api.example/pipes/course/reply/sheet/" + courseID + "/page:" + page;

        NetUtil.getInstance().get(context, url, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.i("------------" + responseString);

                    JsonObject topLevel = new JsonParser().parse(responseString).getAsJsonObject();

                    // Same wrapper shape as the course list: "empty" decides whether "rows" is
                    // read.
                    boolean empty = topLevel.get("empty").getAsBoolean();

                    // Starts empty, so an empty:true response delivers an empty list rather than
                    // null.
                    ArrayList<CourseReply> courseReplys = new ArrayList<>();

                    //empty:true 时没有记录
                    if (!empty) {

                        JsonArray jsonArray = topLevel.get("rows").getAsJsonArray();

                        // The anonymous TypeToken subclass captures the generic List<CourseReply>
                        // type, which Gson needs to build CourseReply objects instead of plain
                        // maps.
                        Type type = new TypeToken<List<CourseReply>>() {
                        }.getType();

                        // The cast relies on the Gson instance building an ArrayList for a List
                        // type.
                        courseReplys = (ArrayList<CourseReply>) GsonUtil.getInstance().getGson().fromJson(jsonArray, type);

                    }
                    responseHandler.onSuccess(courseReplys, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    @Override
    public void queryReplyDetail(Context context, String replyID, final ResponseHandler<ArrayList<CourseComment>> responseHandler) {

        // Despite the reply lookup, only the reply's comments reach the caller.
        String url = "https://api.example/pipes/course/reply/find/" + replyID;

        NetUtil.getInstance().get(context, url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.i("------------" + responseString);

                    /*JSON 数据解析*/
                    JsonObject topLevel = new JsonParser().parse(responseString).getAsJsonObject();

                    /*使用JsonArray*/
                    JsonArray commentArrays = topLevel.get("commentobj").getAsJsonArray();

                    // Only the "commentobj" array of the reply object is mapped, and unlike the
                    // sheet there is no "empty" flag to check first; the TypeToken serves the same
                    // purpose as in getMiniCourseSheet.
                    Type type = new TypeToken<List<CourseComment>>() {
                    }.getType();
                    // The same ArrayList cast as in getMiniCourseSheet applies here.
                    ArrayList<CourseComment> courseComments = (ArrayList<CourseComment>) GsonUtil.getInstance().getGson().fromJson(commentArrays, type);

                    responseHandler.onSuccess(courseComments, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }

            }
        });

    }

    /**
     * Posts a reply to a course in the same single "bean" JSON field as postMiniCourse. Here the
     * course ID is a long and goes in under "courseid".
     */
    @Override
    public void createReply(Context context, long courseID, int type, String content, String fileid, int seconds, final ResponseHandler<String> responseHandler) {

        Map<String, Object> bean = new HashMap<>();

        // Gson writes the long as a JSON number, so 1024 becomes "courseid":1024 and not a string.
        bean.put("courseid", courseID);
        bean.put("type", type);
        bean.put("content", content);
        bean.put("fileid", fileid);
        bean.put("seconds", seconds);

        RequestParams params = new RequestParams();
        params.add("bean", GsonUtil.getInstance().getGson().toJson(bean));

        AppLogger.i("-----------bean---------" + GsonUtil.getInstance().getGson().toJson(bean));

        NetUtil.getInstance().post(context, "https://api.example/pipes/course/reply/create", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Unlike the other failure handlers, this one logs whatever body came with the
                // failure before reporting it.
                AppLogger.i(responseString);
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i(responseString);
                    // The body is logged before the header check, so rejected responses are logged
                    // too.
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });

    }

    @Override
    public void deleteReply(Context context, String replyID, final ResponseHandler<String> responseHandler) {

        // Deletes a reply by ID in the path; the request is a POST with null params.
        String url = "https://api.example/pipes/course/reply/delete/" + replyID;

        NetUtil.getInstance().post(context, url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });

    }

    @Override
    public void agreeReply(Context context, String replyID, final ResponseHandler<String> responseHandler) {

        // Likes a reply through the "ding" path, where a course like uses "laud".
        String url = "https://api.example/pipes/course/reply/ding/" + replyID;

        NetUtil.getInstance().post(context, url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Prefixing "" turns a null body into the text "null", so the logger always
                // receives a String.
                AppLogger.i("" + responseString);
                try {
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Posts a comment under a reply. It carries the same fields as createReply plus "touserid",
     * and sends them as one "bean" JSON field.
     */
    @Override
    public void createComment(Context context, long replyID, int type, String content, String fileid, int seconds, long touserid, final ResponseHandler<String> responseHandler) {

        Map<String, Object> bean = new HashMap<>();

        bean.put("replyid", replyID);
        bean.put("type", type);
        bean.put("content", content);
        bean.put("fileid", fileid);
        bean.put("seconds", seconds);
        // The long is written as a JSON number, like "replyid" above.
        bean.put("touserid", touserid);

        RequestParams params = new RequestParams();
        params.add("bean", GsonUtil.getInstance().getGson().toJson(bean));

        AppLogger.i("-----------bean---------" + GsonUtil.getInstance().getGson().toJson(bean));

        NetUtil.getInstance().post(context, "https://api.example/pipes/course/comment/create", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString, null);
                } catch (HeaderException e){
                    responseHandler.onSuccess(null,e);
                }

            }
        });

    }

    @Override
    public void deleteComment(Context context, String commentID, final ResponseHandler<String> responseHandler) {

        // Same shape as deleteReply: a POST with null params and the ID in the path.
        String url = "https://api.example/pipes/course/comment/delete/" + commentID;

        NetUtil.getInstance().post(context, url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }

            }
        });

    }

    @Override
    public void cancelRequest(Context context) {
        // Hands the context to NetUtil. The request methods above also pass their Context to
        // NetUtil, so the caller should use the same Context it used to start the requests.
        NetUtil.getInstance().cancelRequest(context);
    }
}
