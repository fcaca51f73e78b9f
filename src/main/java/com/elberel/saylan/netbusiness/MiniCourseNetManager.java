/*
 * Wraps the server calls for mini courses: listing, fetching and creating course records, their
 * replies and the comments on replies, plus likes, deletions and poster upload. Each static method
 * builds a URL under Url_Base and sends it through NetUtil as GET or POST. Create calls pack their
 * fields into a JSON "bean" form field. In every success path HeaderFilter.filtHander checks the
 * headers first; a HeaderException becomes onSuccess(null, e), and a transport failure becomes
 * onFailue(). List calls parse the "rows" array with Gson or org.json, while the write calls pass
 * the raw response text back to the caller unparsed.
 */
package com.elberel.saylan.netbusiness;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.model.minicourse.CourseComment;
import com.elberel.saylan.model.minicourse.CourseRecord;
import com.elberel.saylan.model.minicourse.CourseReply;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class MiniCourseNetManager {

    /**
     * 获取所有小课堂
     *
     * @param mContext
     * @param page
     * @param size
     * @param responseHandler
     */
    public static void getAllMiniCourse(Context mContext, final int page,  final int size, final ResponseHandler<ArrayList<CourseRecord>> responseHandler) {

        // Page and size go into the path; page 1 with size 20 gives Url_Base +
        // "/pipes/course/record/all//page:1/size:20", exactly as concatenated here.
        NetUtil.getInstance().get(mContext, Url_Base + "/pipes/course/record/all//page:" + page + "/size:" + size, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    JsonParser parse = new JsonParser();
                    JsonObject jsonobject = parse.parse(responseString).getAsJsonObject();
                    boolean isEmpty = jsonobject.get("empty").getAsBoolean();
                    // An empty result is delivered as a new empty list rather than null, so the
                    // caller can bind it directly. "rows" is read only when the server says the
                    // result is not empty.
                    if (isEmpty) {
                        responseHandler.onSuccess(new ArrayList<CourseRecord>(), null);
                    } else {

                        ArrayList<CourseRecord> mCourseRecord = GsonUtil.getInstance().getGson().fromJson(jsonobject.get("rows").getAsJsonArray(), new TypeToken<ArrayList<CourseRecord>>() {
                        }.getType());
                        responseHandler.onSuccess(mCourseRecord, null);
                    }


                } catch (HeaderException e) {
                    responseHandler.onSuccess(null,e );
                }
            }
        });
    }


    /**
     * Same endpoint without a size segment. This overload parses with org.json and fills each
     * CourseRecord through its own fromJson method, instead of mapping the rows with Gson.
     */
    public static void getAllMiniCourse(final Context mContext, final int page, final ResponseHandler<ArrayList<CourseRecord>> responseHandler) {

        NetUtil.getInstance().get(mContext, Url_Base + "/pipes/course/record/all//page:" + page, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                 responseHandler.onFailue();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.i(responseString);
                    ArrayList<CourseRecord> mcourseRecords = new ArrayList<CourseRecord>();
                    // A JSONException anywhere in this block is caught and printed, and the list
                    // built so far is still delivered with no error. If the third of five rows is
                    // not an object, the caller receives a two-item list. If "empty" cannot be
                    // read, the caller receives an empty list.
                    try {
                        JSONObject json = new JSONObject(responseString);
                        boolean isEmpty = json.getBoolean("empty");

                        if (!isEmpty) {
                            JSONArray jsons = json.getJSONArray("rows");
                            for (int i = 0; i < jsons.length(); i++) {

                                CourseRecord mcourseRecord = new CourseRecord();

                                mcourseRecord.fromJson(jsons.getJSONObject(i));

                                mcourseRecords.add(mcourseRecord);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    responseHandler.onSuccess(mcourseRecords, null);
                } catch (HeaderException e) {

                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }


    public static void postMiniCourse(final Context mContext, String fileId, int seconds, String title, String intro,String poster, final ResponseHandler<String> responseHandler) {

        // Values are stored as Objects, so Gson writes the numbers as JSON numbers: seconds 90
        // becomes 90 rather than "90". The oral-record create call, by contrast, sends strings.
        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("fileid", fileId);
        bodyParams.put("seconds", seconds);
        bodyParams.put("title", title);
        bodyParams.put("intro", intro);
        bodyParams.put("poster", poster);
        RequestParams params = new RequestParams();
        params.add("bean", GsonUtil.getInstance().getGson().toJson(bodyParams));

        AppLogger.i("-----------bean---------" +GsonUtil.getInstance().getGson().toJson(bodyParams));


        NetUtil.getInstance().post(mContext, Url_Base + "/pipes/course/record/create", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // The body is logged before the header check, so rejected responses are logged
                // too.
                AppLogger.i(s);
                try {

                    HeaderFilter.filtHander(headers);
                    // The raw response text is returned unparsed; interpreting it is left to the
                    // caller.
                    responseHandler.onSuccess(s, null);
                } catch (HeaderException e) {

                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    public static void deleteMiniCourse(Context mContext, String courseID, final ResponseHandler<String> responseHandler) {
        // Deletion of a course record uses GET. The courseID is appended to the path exactly as
        // given, with no id conversion.
        NetUtil.getInstance().get(mContext, Url_Base + "/pipes/course/record/delete/" + courseID, null, new TextHttpResponseHandler() {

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

    public static void agreeMiniCourse(Context mContext, String courseID, final ResponseHandler<String> responseHandler) {
        // A like is sent as a POST with null params, so only the course id in the path identifies
        // the target.
        NetUtil.getInstance().post(mContext, Url_Base + "/pipes/course/record/laud/" + courseID, null, new TextHttpResponseHandler() {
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

    public static void uploadPoster(Context context, File fileImg, final ResponseHandler<String> responseHandler) {
        RequestParams params = new RequestParams();
        try {
            // The image is attached as the multipart part named "photo". The server's reply text
            // is handed back raw on success.
            params.put("photo", fileImg);
        } catch (FileNotFoundException e1) {
         }

        NetUtil.getInstance().post(context, Url_Base + "/pipes/upload/poster", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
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

    public static void queryCourseDetail(Context context, String courseID, final ResponseHandler<CourseRecord> responseHandler) {

        NetUtil.getInstance().get(context, Url_Base + "/pipes/course/record/find/" + courseID, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    HeaderFilter.filtHander(headers);
                    // A body of the literal text "null" is treated as "not found" and reported as
                    // onSuccess(null, null) before parsing. Gson would parse it to JsonNull, and
                    // getAsJsonObject would then throw.
                    if (responseString.equals("null")) {
                        responseHandler.onSuccess(null, null);

                    } else {
                        AppLogger.i("------------" + responseString);
                        JsonParser parse = new JsonParser();
                        JsonObject jsonobject = parse.parse(responseString).getAsJsonObject();
                        AppLogger.i("--------topLevel--------" + jsonobject);
                        // The whole top-level object maps onto CourseRecord, with no "rows"
                        // wrapper.
                        CourseRecord mCorseDetail = GsonUtil.getInstance().getGson().fromJson(jsonobject, CourseRecord.class);
                        responseHandler.onSuccess(mCorseDetail, null);
                    }

                } catch (HeaderException e) {

                    responseHandler.onSuccess(null, e);

                }
            }

        });
    }

    public static void getMiniCourseSheet(Context mContext, String courseID, final int page, final ResponseHandler<ArrayList<CourseReply>> responseHandler) {

        // Replies for one course, paged; courseID "12" with page 2 gives
        // ".../course/reply/sheet/12/page:2".
        NetUtil.getInstance().get(mContext, Url_Base + "/pipes/course/reply/sheet/" + courseID + "/page:" + page, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.i("------------" + responseString);
                    JsonParser parse = new JsonParser();
                    JsonObject jsonobject = parse.parse(responseString).getAsJsonObject();
                    boolean isEmpty = jsonobject.get("empty").getAsBoolean();
                    // The list starts out empty and is replaced only when "empty" is false, so an
                    // empty result reaches the caller as an empty list, not null.
                    ArrayList<CourseReply> mCourseReplys = new ArrayList<CourseReply>();
                    if (!isEmpty) {

                        mCourseReplys = GsonUtil.getInstance().getGson().fromJson(jsonobject.get("rows").getAsJsonArray(), new TypeToken<List<CourseReply>>() {
                        }.getType());

                    }

                    responseHandler.onSuccess(mCourseReplys, null);

                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }

        });
    }

    public static void queryReplyDetail(Context mContext, String id, final ResponseHandler<ArrayList<CourseComment>> responseHandler) {

        NetUtil.getInstance().get(mContext, Url_Base + "/pipes/course/reply/find/" + id, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.i("------------" + responseString);
                    JsonParser parse = new JsonParser();
                    JsonObject jsonobject = parse.parse(responseString).getAsJsonObject();
                    // The comments for a reply are read from the "commentobj" array of the
                    // response object, not from "rows".
                    ArrayList<CourseComment> mComments = GsonUtil.getInstance().getGson().fromJson(jsonobject.get("commentobj").getAsJsonArray(), new TypeToken<List<CourseComment>>() {
                    }.getType());
                    responseHandler.onSuccess(mComments, null);

                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }

        });
    }

    /**
     * Builds the reply bean from the course id, a type code, the text content, a file id and a
     * duration. The long courseid and the int values are written as JSON numbers, and the bean is
     * posted as the "bean" form field.
     */
    public static void createReply(Context mContext, long courseid, int type, String text, String fileid, int seconds, final ResponseHandler<String> responseHandler) {
        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("courseid", courseid);
        bodyParams.put("type", type);
        bodyParams.put("content", text);
        bodyParams.put("fileid", fileid);
        bodyParams.put("seconds", seconds);

        RequestParams params = new RequestParams();
        params.add("bean", GsonUtil.getInstance().getGson().toJson(bodyParams));
        AppLogger.i("-----------bean---------" + GsonUtil.getInstance().getGson().toJson(bodyParams));

        NetUtil.getInstance().post(mContext, Url_Base + "/pipes/course/reply/create", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only this failure handler logs the error body before notifying the caller.
                AppLogger.i(responseString);
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i(responseString);
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }

        });
    }

    public static void deleteReply(Context mContext, String replyid, final ResponseHandler<String> responseHandler) {
        // Reply deletion is a POST with no params, unlike course deletion, which uses GET.
        NetUtil.getInstance().post(mContext, Url_Base + "/pipes/course/reply/delete/" + replyid, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(s, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    public static void agreeReply(Context mContext, String replyid, final ResponseHandler<String> responseHandler) {
        NetUtil.getInstance().post(mContext, Url_Base + "/pipes/course/reply/ding/" + replyid, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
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
     * Builds the same kind of bean as createReply, but keyed by "replyid" and with an extra
     * "touserid" number, then posts it to the comment-create endpoint.
     */
    public static void createComment(Context mContext, long replyID, int type, String text, String id, int seconds, long touserid,final ResponseHandler<String> responseHandler) {
        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("replyid", replyID);
        bodyParams.put("type", type);
        bodyParams.put("content", text);
        bodyParams.put("fileid", id);
        bodyParams.put("seconds", seconds);
        bodyParams.put("touserid", touserid);

        RequestParams params = new RequestParams();
        params.add("bean", GsonUtil.getInstance().getGson().toJson(bodyParams));

        AppLogger.i("-----------bean---------" + GsonUtil.getInstance().getGson().toJson(bodyParams));
        NetUtil.getInstance().post(mContext,  Url_Base + "/pipes/course/comment/create", params, new TextHttpResponseHandler() {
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

    public static void deleteComment(Context mContext, String commentID,final ResponseHandler<String> responseHandler) {

        // Comment deletion is a POST with null params; the comment id in the path is the only
        // input.
        NetUtil.getInstance().post(mContext, Url_Base + "/pipes/course/comment/delete/" + commentID, null, new TextHttpResponseHandler() {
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


}
