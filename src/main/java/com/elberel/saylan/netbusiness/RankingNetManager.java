/*
 * Fetches paged ranking lists and per-user records from the server and passes the results to a
 * ResponseHandler. Each method issues a GET through the shared NetUtil instance on a path built
 * from Url_Base, an optional user id and a page suffix of the form page:N. On a 2xx reply each
 * callback first runs HeaderFilter, so a non-zero retcode header becomes onSuccess(null,
 * exception), while network or status failures become onFailue. Three methods decode the body into
 * model objects (lists of UserDetail or OralThing, or one UserDetail). The rest hand back the raw
 * body string, and the caller must cast the Object result and parse it.
 */
package com.elberel.saylan.netbusiness;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.model.oral.OralThing;
import com.elberel.saylan.model.user.UserDetail;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * @ClassName: RankingNetManager
 * @Description: 排行
 */
public class RankingNetManager {

    /**
     * 优秀口语老师
     *
     * @param context
     * @param page
     * @param responseHandler
     */
    public static void getTopnativers(Context context, Integer page, final ResponseHandler<Object> responseHandler) {
        // The page goes into the path as page:N, not as a query parameter: page 2 requests
        // .../topnativers/page:2, and no request parameters are sent.
        NetUtil.getInstance().get(context, Url_Base + "/pipes/oral/topnativers/page:" + page, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorString, Throwable throwable) {
                // Both non-2xx statuses and connection errors end here, and no detail is passed
                // on.
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The header check comes before parsing, so a non-zero retcode is reported
                    // even when the body is not the expected JSON object.
                    HeaderFilter.filtHander(headers);
                    JsonParser jsonParser = new JsonParser();
                    // getAsJsonObject accepts only a top-level JSON object and throws if the body
                    // is an array or a primitive.
                    JsonObject jb = jsonParser.parse(responseString).getAsJsonObject();
                    AppLogger.i("-----------" + responseString);
                    // The server marks an empty page with a boolean empty field, and when it is
                    // true the rows array is never read.
                    boolean empty = jb.get("empty").getAsBoolean();
                    // The list starts empty, so an empty page reaches the caller as a list with no
                    // elements rather than null.
                    ArrayList<UserDetail> userlist = new ArrayList<>();
                    if (!empty) {
                        //就是说后台有信息被返回可以显示

                        userlist = GsonUtil.getInstance().getGson().fromJson(jb.get("rows").getAsJsonArray(),
                                new TypeToken<ArrayList<UserDetail>>() {
                                }.getType());

                    }
                    // The value is an ArrayList<UserDetail> but is delivered through
                    // ResponseHandler<Object>, so the caller must cast it.
                    responseHandler.onSuccess(userlist, null);
                } catch (HeaderException e) {
                    // Only HeaderException is caught here, and the exception itself goes to the
                    // caller in place of the list.
                    responseHandler.onSuccess(null, e);
                }

            }
        });
    }

    /**
     * 优秀口语学生
     *
     * @param context
     * @param page
     * @param responseHandler
     */
    public static void getTopstudents(Context context, Integer page, final ResponseHandler<Object> responseHandler) {
        // Follows the same flow as getTopnativers against the topstudents path, and the decoded
        // rows are again UserDetail objects.
        NetUtil.getInstance().get(context, Url_Base + "/pipes/oral/topstudents/page:" + page, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The body is logged before the header check, so it appears in the log even
                    // when the retcode header later rejects it.
                    AppLogger.i("---------getTopstudents------------onSuccess------" + responseString);
                    HeaderFilter.filtHander(headers);
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jb = jsonParser.parse(responseString).getAsJsonObject();
                    AppLogger.i("-----------" + responseString);
                    boolean empty = jb.get("empty").getAsBoolean();

                    ArrayList<UserDetail> userlist = new ArrayList<>();
                    if (!empty) {
                        //就是说后台有信息被返回可以显示

                        userlist = GsonUtil.getInstance().getGson().fromJson(jb.get("rows").getAsJsonArray(),
                                new TypeToken<ArrayList<UserDetail>>() {
                                }.getType());
                    }
                    responseHandler.onSuccess(userlist, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }

            }
        });
    }

    /**
     * 获取用户的个人信息
     *
     * @param context
     * @param user36Id
     * @param responseHandler
     */
    public static void getUserDetail(Context context, String user36Id, final ResponseHandler<Object> responseHandler) {
        // The user id goes straight into the path with no page suffix, because the reply is a
        // single object, not a paged list.
        NetUtil.getInstance().get(context, Url_Base + "/pipes/user/userdetail/" + user36Id, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("-------getUserDetail------onSuccess------" + responseString);
                    HeaderFilter.filtHander(headers);
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(responseString).getAsJsonObject();
                    // The whole top-level object is decoded as one UserDetail, without the
                    // empty/rows wrapper that the list endpoints use.
                    UserDetail userDetail = GsonUtil.getInstance().getGson().fromJson(jsonObject, UserDetail.class);
                    responseHandler.onSuccess(userDetail, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    responseHandler.onFailue();
                }
            }
        });
    }

    /**
     * 获取学习日记
     *
     * @param context
     * @param user36Id
     * @param page
     * @param responseHandler
     */
    public static void getStudyThings(Context context, String user36Id, Integer page,
                                      final ResponseHandler<Object> responseHandler) {
        // The path combines the user id and the page: user abc on page 3 requests
        // .../studythings/abc/page:3.
        NetUtil.getInstance().get(context, Url_Base + "/pipes/oral/studythings/" + user36Id + "/page:" + page, null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorString, Throwable throwable) {
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            HeaderFilter.filtHander(headers);
                            // The body is passed on unparsed as a String, and the caller decodes
                            // it.
                            responseHandler.onSuccess(responseString, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }
                    }
                });
    }

    /**
     * 获取口语分享
     *
     * @param context
     * @param user36Id
     * @param page
     * @param responseHandler
     */
    public static void getOralmarks(Context context, String user36Id, Integer page,
                                    final ResponseHandler<Object> responseHandler) {
        // Uses the same user-and-page path shape as getStudyThings, but this reply is decoded here
        // rather than passed on raw.
        NetUtil.getInstance().get(context, Url_Base + "/pipes/oral/oralmarks/" + user36Id + "/page:" + page, null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorString, Throwable throwable) {
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            AppLogger.i("------getOralmarks-------onSuccess------" + responseString);
                            HeaderFilter.filtHander(headers);
                            JsonParser jsonParser = new JsonParser();
                            JsonObject jb = jsonParser.parse(responseString).getAsJsonObject();
                            // Decoding follows the same empty/rows convention as the ranking lists
                            // but yields OralThing items.
                            boolean empty = jb.get("empty").getAsBoolean();
                            ArrayList<OralThing> oralthings = new ArrayList<>();
                            if (!empty) {
                                //就是说后台有信息被返回可以显示

                                oralthings = GsonUtil.getInstance().getGson().fromJson(jb.get("rows").getAsJsonArray(),
                                        new TypeToken<ArrayList<OralThing>>() {
                                        }.getType());
                            }
                            // An empty page delivers an empty ArrayList<OralThing> rather than
                            // null.
                            responseHandler.onSuccess(oralthings, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }

                    }
                });
    }

    /**
     * 获取聊天记录
     *
     * @param context
     * @param user36Id
     * @param page
     * @param responseHandler
     */
    public static void getTalkeRecords(Context context, String user36Id, Integer page,
                                       final ResponseHandler<Object> responseHandler) {
        // This endpoint returns the raw string like getStudyThings, and the body is logged before
        // the header check.
        NetUtil.getInstance().get(context, Url_Base + "/pipes/oral/talkerecords/" + user36Id + "/page:" + page, null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorString, Throwable throwable) {
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            AppLogger.i("-------getTalkeRecords------------" + responseString);
                            HeaderFilter.filtHander(headers);
                            responseHandler.onSuccess(responseString, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }
                    }
                });
    }

    /**
     * 获取微课记录
     *
     * @param context
     * @param user36Id
     * @param page
     * @param responseHandler
     */
    public static void getWeikeRecords(Context context, String user36Id, Integer page,
                                       final ResponseHandler<Object> responseHandler) {
        // Uses a course path rather than the oral paths of its neighbours, with the same
        // user-and-page suffix, and returns the raw body.
        NetUtil.getInstance().get(context, Url_Base + "/pipes/course/record/sheet/" + user36Id + "/page:" + page, null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorString, Throwable throwable) {

                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            AppLogger.i("-------getWeikeRecords------------" + responseString);
                            HeaderFilter.filtHander(headers);
                            responseHandler.onSuccess(responseString, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }
                    }
                });
    }

    /**
     * 获取点赞用户列表
     *
     * @param context
     * @param user36Id
     * @param page
     * @param responseHandler
     */
    public static void getlaudusers(Context context, String user36Id, Integer page,
                                    final ResponseHandler<Object> responseHandler) {
        // Also returns the raw body string, with the header check after the log line as in
        // getTalkeRecords.
        NetUtil.getInstance().get(context, Url_Base + "/pipes/oral/laudusers/" + user36Id + "/page:" + page, null,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorString, Throwable throwable) {
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            AppLogger.i("------getlaudusers--------" + responseString);
                            HeaderFilter.filtHander(headers);
                            responseHandler.onSuccess(responseString, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }

                    }
                });
    }

}
