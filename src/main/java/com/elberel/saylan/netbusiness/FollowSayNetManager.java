/*
 * Static wrappers for the server's topic, oral record, thing, comment and mark endpoints. Each
 * method builds a URL from Url_Base plus path segments, sends a GET or POST through NetUtil's
 * single shared instance, and reports back through a caller-supplied ResponseHandler. The class
 * holds no fields, so calls share no state, and each method creates its own anonymous loopj
 * handler. A transport failure calls onFailue(). A response first has its headers passed to
 * HeaderFilter.filtHander, and a HeaderException there is delivered as onSuccess(null, e) instead
 * of data; otherwise the body is passed on raw, decoded with Gson into a model or a list, or
 * ignored with onSuccess(null, null). Only HeaderException is caught, so a body whose JSON shape
 * differs from what a method reads throws out of the callback without either callback running.
 */
package com.elberel.saylan.netbusiness;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.EchoResult;
import com.elberel.saylan.model.HomeTop;
import com.elberel.saylan.model.Stuthing;
import com.elberel.saylan.model.oral.OralCategory;
import com.elberel.saylan.model.oral.OralComment;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralThing;
import com.elberel.saylan.model.user.UserInfo;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;
import com.elberel.saylan.ui.activity.followsay.TeacherEvaluateActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Holds only static request methods and no fields, so concurrent requests share nothing here
 * beyond the NetUtil instance.
 */
public class FollowSayNetManager {

    /**
     * Requests one page of the topcat listing, with page and size placed in the path: for page 1
     * and size 20 the path ends in /query/page:1/size:20. The body is handed to the caller
     * unparsed, so decoding it is the caller's job.
     */
    public static void topcatQuery(Context context, int page, int size,
                                              final ResponseHandler<String>
                                                      responseHandler) {
        // The GET carries no request parameters. The anonymous handler reaches responseHandler
        // through the enclosing parameter, which is why that parameter is declared final.
        NetUtil.getInstance().get(context,
                Url_Base + "/pipes/topcat/query/" + "page:" +  page + "/size:" +  size, null, new
                        TextHttpResponseHandler() {

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString,

                                                  Throwable throwable) {
                                // Non-2xx statuses and transport errors both arrive here; the
                                // status, body and throwable are dropped, so the caller learns
                                // only that the request failed.
                                responseHandler.onFailue();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString)
                            {
                                try {
                                    // If filtHander throws, the caller receives a null value
                                    // together with the exception, so callers must check the
                                    // second argument before reading a null first one as an empty
                                    // reply.
                                    HeaderFilter.filtHander(headers);
                                    responseHandler.onSuccess(responseString, null);

                                } catch (HeaderException e) {
                                    e.printStackTrace();
                                    responseHandler.onSuccess(null, e);
                                }
                            }
                        });
    }

    /**
     * Follows the same request and reply pattern as topcatQuery against the oraltopic listing.
     * page and size go into the path with no range check, so zero or negative values are sent
     * exactly as written.
     */
    public static void oraltopicQuery(Context context,int page,
                                              int size, final ResponseHandler<String>
                                                      responseHandler) {
        NetUtil.getInstance().get(context,
                Url_Base + "/pipes/oraltopic/query/" + "page:"+ page +"/size:"+ size, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                responseHandler.onFailue();
            }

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
        });
    }


    /**
     * Pages through users using a fixed filter bean, so the caller chooses only page and size; the
     * reply text is passed back without parsing.
     */
    public static void queryUser(Context context,int page,
                                              int size, final ResponseHandler<String>
                                                      responseHandler) {
        // The filter map serializes to the JSON text {"teachlevel":"1"}, sent as the single
        // parameter named bean. On a GET the library appends it to the query string.
        HashMap<String, String> beanMap = new HashMap<String,String>();
        beanMap.put("teachlevel", "1");
        String bean = new Gson().toJson(beanMap);
        RequestParams pare = new RequestParams();
        pare.add("bean", bean);
        NetUtil.getInstance().get(context,
            Url_Base + "/pipes/user/queryuser/" + "page:" + page +
                "/size:" +   size, pare, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                responseHandler.onFailue();
            }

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
        });
    }


    /**
     * 获取口语存储记录对象
     */
    public static void findRecordByOralId(Context mContext, long oral36Id,
                                              final ResponseHandler<OralRecord>
                                                      responseHander) {
        // The long id is converted with StringUtil.get36idFromId before being appended to the find
        // path, so callers pass the numeric id and not the converted string.
        NetUtil.getInstance().get(mContext,
                Url_Base + "/pipes/oral/record/find/" + StringUtil.get36idFromId(oral36Id), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHander.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An empty body or the literal text "null" is reported as onSuccess(null, null).
                // Only HeaderException is caught here. Any other body that is not a JSON object
                // makes parse or getAsJsonObject throw an unchecked exception, which leaves this
                // handler without calling either callback.
                try {
                    HeaderFilter.filtHander(headers);
                    // Logging comes after the header check, so a response that the filter rejects
                    // is never logged here.
                    AppLogger.i("------------" + responseString);
                    if (TextUtils.isEmpty(responseString) || "null".equals(responseString)) {
                        responseHander.onSuccess(null, null);
                        return;
                    }
                    JsonParser parser = new JsonParser();
                    JsonObject topLevel = parser.parse(responseString).getAsJsonObject();
                    AppLogger.i("--------topLevel--------" + topLevel);
                    // The object is bound to OralRecord with the shared Gson from GsonUtil, so any
                    // adapters registered there apply. JSON keys with no matching field are
                    // ignored, and fields absent from the JSON keep the model's defaults.
                    OralRecord oralRecord = GsonUtil.getInstance().getGson().fromJson(topLevel,OralRecord.class);
                    responseHander.onSuccess(oralRecord, null);
                } catch (HeaderException e) {
                    responseHander.onSuccess(null, e);
                }
            }
        });
    }


    /**
     * 获取主题成绩
     */
    public static void getRecordGrade(Context mContext, int themeid,
                                              final ResponseHandler<Integer>
                                                      responseHandler) {
        // Fetches the theme object for themeid and keeps only its grade field; every other part of
        // the reply is discarded.
        NetUtil.getInstance().get(mContext,
                Url_Base + "/pipes/oral/theme/find/" +
                        StringUtil.get36idFromId(themeid), null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
               responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                int grade ;
                try {
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    JsonObject topLevel = parser.parse(responseString).getAsJsonObject();
                    // The reply must contain grade. getAsInt also accepts a numeric string, so
                    // both 85 and "85" yield 85; if the key is absent, get returns null and the
                    // next call throws before any callback runs.
                    grade = topLevel.get("grade").getAsInt();
                    // The int is autoboxed to Integer to match the ResponseHandler<Integer>
                    // callback type.
                    responseHandler.onSuccess(grade, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }

            }
        });
    }



    /**
     * 口语主题 题目回答 通过 口语主题id 查询口语作业列表
     */
    public static void  findRecordThingByOralId(Context mContext,long oralid,
                                               final ResponseHandler<ArrayList<OralThing>>
                                                       responseHandler) {
        // Lists the things recorded under one oral id. As in the other find calls, the id is
        // converted with StringUtil.get36idFromId before it goes into the path.
        NetUtil.getInstance().get(mContext,
                Url_Base + "/pipes/oral/recordthings/" +
                        StringUtil.get36idFromId(oralid), null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    JsonObject topLevel = parser.parse(responseString).getAsJsonObject();
                    // The server's empty flag, not the length of rows, decides whether rows is
                    // read. When empty is true, rows is never touched and may be absent from the
                    // reply, but empty and total must both be present.
                    boolean empty = topLevel.get("empty").getAsBoolean();
                    int total = topLevel.get("total").getAsInt();
                    // Initialised to an empty list, so an empty result reaches the caller as a
                    // zero-length list rather than null. findThingCommentsByThingId reports the
                    // empty case as null instead.
                    ArrayList<OralThing> oralthings = new ArrayList<OralThing>();
                    if(!empty) {
                        // Gson builds an ArrayList when asked for a List type, which is what lets
                        // the result be stored in an ArrayList variable. Element order follows the
                        // server's array.
                        oralthings = GsonUtil.getInstance().getGson().fromJson(topLevel.get("rows").getAsJsonArray(), new TypeToken<List<OralThing>>() {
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
     * 通过thingid 查询作业
     */
    public static void findThingByThingId(Context mContext,long thingid, final
        ResponseHandler<OralThing>responseHandler) {
        // The converted id is logged before the request, so the conversion runs twice: once for
        // this line and once for the URL.
        AppLogger.i("-------------StringUtil.get36idFromId(thingid)-------" + StringUtil
                .get36idFromId(thingid));
        NetUtil.getInstance().get(mContext,
                Url_Base + "/pipes/oral/thing/find/" + StringUtil.get36idFromId(thingid), null,
                new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    OralThing oralThing;
                    JsonObject topLevel;
                    AppLogger.i("----findOralThingByID---------responseString-------" + responseString);
                    // Uses the same guard as findRecordByOralId. An empty body or the text "null"
                    // goes to the else branch and yields onSuccess(null, null), meaning the server
                    // returned no object rather than that the request failed.
                    if (!TextUtils.isEmpty(responseString) && !"null".equals(responseString)) {
                        AppLogger.e("----findOralThingByID---------responseString------->" + responseString);
                        JsonParser parser = new JsonParser();
                        topLevel = parser.parse(responseString).getAsJsonObject();
                        oralThing = GsonUtil.getInstance().getGson().fromJson(topLevel,OralThing.class);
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
     * 口语主题 作业列表页 查询作业点评列表
     */
    public static void findThingCommentsByThingId(Context mContext, long thingid,
                                              final
                                              ResponseHandler<ArrayList<OralComment>>
                                                      responseHandler) {
        // Fetches the comments for one thing. This handler declares onSuccess before onFailure,
        // but each callback behaves as in the other methods.
        NetUtil.getInstance().get(mContext,
                Url_Base + "/pipes/oral/thingcomments/" +
                        StringUtil.get36idFromId(thingid), null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    JsonObject topLevel = parser.parse(s).getAsJsonObject();
                    // total and empty are both required keys; if either is absent, the handler
                    // throws before any callback runs.
                    int total = topLevel.get("total").getAsInt();
                    boolean empty = topLevel.get("empty").getAsBoolean();
                    // Both conditions must hold to build a list. For example, empty false with
                    // total 3 decodes three comments, while empty true, or total 0, gives
                    // onSuccess(null, null); callers must treat null as meaning no comments.
                    if (!empty&&total != 0) {
                        JsonArray  jsonArray = topLevel.get("rows").getAsJsonArray();
                        // rows is decoded straight into ArrayList<OralComment> through the
                        // TypeToken, so comments keep the server's order.
                        ArrayList<OralComment> comments = GsonUtil.getInstance().getGson().fromJson(topLevel.get("rows")
                                .getAsJsonArray(), new TypeToken<ArrayList<OralComment>>() {
                        }.getType());
                        responseHandler.onSuccess(comments,null);
                    }else {
                        responseHandler.onSuccess(null,null);
                    }
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                responseHandler.onFailue();
            }
        });
    }


    /**
     * 作业评分
     */
    public static void evaluateMark(Context mContext, TeacherEvaluateActivity.ThingMark
                                                thingMark,
                                              final ResponseHandler<String>
                                                      responseHandler) {
        // The whole ThingMark is serialized with the shared Gson, so each field it holds becomes a
        // key in the bean JSON under Gson's naming; renaming or adding a field changes what the
        // server receives.
        String bean = GsonUtil.getInstance().getGson().toJson(thingMark);
        AppLogger.i("-------evaluateMark-----------bean------------>" +bean);
        RequestParams pare = new RequestParams();
        pare.add("bean",bean);
        // Sent as a form-encoded POST whose only parameter is bean; the reply text is returned to
        // the caller unparsed.
        NetUtil.getInstance().post(mContext, Url_Base + "/pipes/oral/thing/mark",
                pare, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.i("----evaluateMark-----onSuccess-----"+s);
                    responseHandler.onSuccess(s, null);
                } catch (HeaderException e) {
                    e.printStackTrace();
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * 获取回音结果
     */
    public static void createOralRecordEcho(Context mContext, String fileid, long secondes,long oralid,
                                              final ResponseHandler<EchoResult>
                                                      responseHandler) {
        Map<String,String> map = new HashMap<>();
        map.put("fileid",fileid);
        // Numbers are turned into strings before serialization, so the bean carries text values:
        // secondes 12 and oralid 345 become "12" and "345", not JSON numbers.
        map.put("seconds",secondes+"");
        map.put("oralid",oralid+"");
        RequestParams pare = new RequestParams();
        String bean = GsonUtil.getInstance().getGson().toJson(map);
        // HashMap gives no fixed key order, so the order of fileid, seconds and oralid in the bean
        // text is not guaranteed.
        pare.add("bean",bean);
        NetUtil.getInstance().post(mContext,
                Url_Base + "/pipes/oral/record/echo", pare, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        JsonParser parser;
                        JsonObject topLevel;
                        EchoResult echoResult;
                        try {
                            AppLogger.i("---------createOralRecordEcho-------onSuccess--------" + s);
                            // Here the body is logged before the header check, so responses that
                            // the filter rejects are logged as well.
                            HeaderFilter.filtHander(headers);
                            parser = new JsonParser();
                            topLevel = parser.parse(s).getAsJsonObject();
                            // The EchoResult is read from the top-level result key, not from the
                            // root. A reply whose result is missing or is not an object throws
                            // before the caller hears anything.
                            JsonObject result = topLevel.get("result").getAsJsonObject();
                            echoResult = GsonUtil.getInstance().getGson().fromJson(result,
                                    EchoResult.class);
                            responseHandler.onSuccess(echoResult, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }
                    }
        });
    }

    /**
     * 下载评分文件
     */
    public static void downloadTalkFile(Context mContext, String markfileid,
                                File file, final ResponseHandler<File>
                                                  responseHandler) {
        // Downloads from the /dir/talk/ path instead of a /pipes endpoint, and
        // FileAsyncHttpResponseHandler streams the body into the File the caller supplies.
        // markfileid is appended exactly as given, without conversion.
        NetUtil.getInstance().get(mContext, Url_Base + "/dir/talk/" +
                markfileid, null, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                try {
                    // By the time headers are checked, the body has already been written to the
                    // file, so a HeaderException leaves the downloaded bytes on disk while the
                    // caller gets a null File.
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(file, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * 创建文字评论
     * @param content 文字内容
     * @param touserid 回复某个人的评论
     */
    public static void createTxtComment(Context mContext, String thingid, String content,String
                                                touserid,
                                                final ResponseHandler<Void>
                                                        responseHandler) {
        // thingid and content are always put in the bean. touserid is added only when it is
        // non-empty, so a null or "" value yields a bean without that key.
        Map<String,String> map = new HashMap<>();
        map.put("thingid",thingid);
        map.put("content",content);
        if (!TextUtils.isEmpty(touserid)){
            map.put("touserid", touserid);
        }
        RequestParams params = new RequestParams();
        params.add("bean", GsonUtil.getInstance().getGson().toJson(map));
        // The map is serialized a second time just for this log line.
        AppLogger.i("-----------bean---------" + GsonUtil.getInstance().getGson().toJson(map));
        NetUtil.getInstance().post(mContext,
                Url_Base + "/pipes/oral/comment/create", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    AppLogger.i("--------createTxtComment------onSuccess--------"+s);
                    HeaderFilter.filtHander(headers);
                    // The reply body is logged but never parsed; any response that passes the
                    // header filter counts as success and carries no value.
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
     */
    public static void deleteCommentById(Context mContext, final String comment36id,
                                             final ResponseHandler<Void>
                                                     responseHandler) {
        // The id string goes into the path as given; unlike the find calls, nothing converts it
        // here, so the caller supplies it in exactly the form the path needs. The POST carries no
        // parameters.
        NetUtil.getInstance().post(mContext,
                Url_Base + "/pipes/oral/comment/delete/" + comment36id, null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        try {
                            HeaderFilter.filtHander(headers);
                            responseHandler.onSuccess(null, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }
                    }
                });
    }

    /**
     * 点赞主题 作业列表页
     */
    public static void  commentDing(Context mContext, String comment36Id, final ResponseHandler<Void>
            responseHandler) {
        // Same shape as deleteCommentById: a POST with no parameters, the id string in the path,
        // and a reply that is checked only for header errors.
        NetUtil.getInstance().post(mContext,
                Url_Base + "/pipes/oral/comment/ding/" + comment36Id, null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        try {
                            AppLogger.i("--------commentDing------onSuccess--------------"+s);
                            HeaderFilter.filtHander(headers);
                            responseHandler.onSuccess(null, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }
                    }
                });
    }


    public static void pressMark(Context mContext, String oral36Id,
                                             final ResponseHandler<Void>
                                                     responseHandler) {
        // Sent as a GET. The id string goes into the path unconverted, and the body is only logged
        // after the header check, never returned.
        NetUtil.getInstance().get(mContext,
                Url_Base + "/pipes/oral/record/pressmark/" + oral36Id, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.i("---------pressMark------"+responseString);
                    responseHandler.onSuccess(null, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });

    }

    public static void recordLaud(Context mContext, String oral36Id,
                                             final ResponseHandler<Void> responseHandler) {
        // Mirrors pressMark against the laud path. Here the body is logged before the header
        // check, so rejected responses appear in the log too.
        NetUtil.getInstance().get(mContext,
                Url_Base + "/pipes/oral/record/laud/" + oral36Id, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    AppLogger.i("--------------recordLaud------------"+s);
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(null, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });

    }

    /**
     * 获取所有的口语记录
     */
    public static void getAllOralRecords(Context mContext, Integer page,
                                              final ResponseHandler<Object>
                                                      responseHandler) {
        // Only a page number is sent. Because page is an Integer, concatenation turns a null into
        // the text null, giving the segment page:null.
        NetUtil.getInstance().get(mContext, Url_Base + "/pipes/oral/records/" +
                "page:" + page, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLogger.i("-----getAllOralRecords------"+responseString);
                    HeaderFilter.filtHander(headers);
                    JsonParser parser = new JsonParser();
                    // rows is read without checking empty, so the reply must always include the
                    // array. The decoded ArrayList<OralRecord> is delivered through
                    // ResponseHandler<Object>, and callers cast it back.
                    JsonObject topLevel = parser.parse(responseString).getAsJsonObject();
                    ArrayList<OralRecord> oralRecords = GsonUtil
                            .getInstance()
                            .getGson()
                            .fromJson(topLevel.get("rows").getAsJsonArray(),
                                    new TypeToken<List<OralRecord>>() {
                                    }.getType());
                    responseHandler.onSuccess(oralRecords, null);
                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });

    }


    public static void getHomeTopBanner(Context mContext,
                                             final ResponseHandler<Object>
                                                     responseHandler) {
        // Fetches a static JSON document under /dyn rather than a /pipes endpoint, binds the whole
        // root object to HomeTop, and passes it to the caller as Object.
        NetUtil.getInstance().get(mContext,
                Url_Base + "/dyn/hometop.json", null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    AppLogger.i("--getHomeTopBanner-->" + responseString);
                    JsonParser parser = new JsonParser();
                    JsonObject topLevel = parser.parse(responseString).getAsJsonObject();
                    HomeTop homeTop = GsonUtil.getInstance().getGson().fromJson(topLevel,
                            HomeTop.class);
                    responseHandler.onSuccess(homeTop, null);

                } catch (HeaderException e) {
                    responseHandler.onSuccess(null, e);
                }
            }
        });

    }

    /**
     * 根据作业类型获取系统作业内容(listen listen and read)
     */
    public static void getOralThingsByType(Context mContext, Integer page, Integer type,
                                                final ResponseHandler<Object>
                                                        responseHandler) {
        // page and type both go into the path: for page 2 and type 1 the path ends in
        // /stuthings/page:2/type:1. Both are Integer, so a null appears as the text null.
        NetUtil.getInstance().get(mContext,
                Url_Base + "/pipes/oral/thing/stuthings/" + "page:" +
                        page + "/type:" + type,
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Only the status code is logged before the caller is told about the
                        // failure; the body and throwable are not.
                        AppLogger.i("followsay", statusCode + "错误码");
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            HeaderFilter.filtHander(headers);
                            AppLogger.i("followsay", responseString);
                            JsonParser parser = new JsonParser();
                            JsonObject topLevel = parser.parse(responseString).getAsJsonObject();
                            // Unlike the other list calls, the empty flag and rows sit one level
                            // down, inside the result object.
                            JsonObject secLevel = topLevel.get("result").getAsJsonObject();
                            boolean empty = secLevel.get("empty").getAsBoolean();
                            // As in findRecordThingByOralId, an empty result is delivered as a
                            // zero-length list, not null.
                            ArrayList<Stuthing> stuthings = new ArrayList<>();
                            if (!empty) {
                                stuthings = GsonUtil
                                        .getInstance()
                                        .getGson()
                                        .fromJson(secLevel.get("rows").getAsJsonArray(),
                                                new TypeToken<ArrayList<Stuthing>>() {
                                                }.getType());
                            }
                            responseHandler.onSuccess(stuthings, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }

                    }
                });

    }

    /**
     * 获取活跃原生用户对象列表
     */
    public static void getActiveNative(Context mContext, Integer page,
                                            final ResponseHandler<Object>
                                                    responseHandler) {
        // Queries one page of active users and decodes rows into UserInfo objects; the page number
        // is the only input beyond the context.
        NetUtil.getInstance().get(mContext,
                Url_Base + "/pipes/oral/tech/queryactive/" + "page:" + page,
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        AppLogger.i("tag_talk", "---getActiveNative---->" + statusCode);
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ArrayList<UserInfo> userEntities;
                        boolean empty;
                        JsonParser parser;
                        JsonObject topLevel;
                        try {
                            AppLogger.i("tag_talk", "---getActiveNative---->" + responseString);
                            HeaderFilter.filtHander(headers);
                            parser = new JsonParser();
                            topLevel = parser.parse(responseString).getAsJsonObject();
                            empty = topLevel.get("empty").getAsBoolean();
                            // An empty page is reported as onSuccess(null, null), so paging
                            // callers must treat a null value, not only a zero-length list, as
                            // having no rows.
                            if (empty) {
                                responseHandler.onSuccess(null, null);
                            } else {
                                userEntities = GsonUtil.getInstance().getGson().fromJson(topLevel.get("rows")
                                                .getAsJsonArray(),
                                        new TypeToken<ArrayList<UserInfo>>() {
                                        }.getType());
                                responseHandler.onSuccess(userEntities, null);
                            }
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }
                    }
                });
    }

    /**
     * 获取推荐阅读参数
     */
    public static void getRecommendReading(Context mContext, Integer page, Integer pageSize,
                                                final ResponseHandler<Object>
                                                        responseHandler) {
        // page and pageSize form the path: for page 1 and pageSize 10 it ends in
        // /advise/page:1/size:10.
        NetUtil.getInstance().get(mContext, Url_Base + "/pipes/oral/record/advise/" +
                        "page:" + page + "/size:" + pageSize,
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        ArrayList<OralRecord> oralRecords;
                        boolean empty;
                        JsonParser parser;
                        JsonObject topLevel;
                        try {
                            AppLogger.i("tag_talk", "---getRecommendReading--->" + responseString);
                            HeaderFilter.filtHander(headers);
                            parser = new JsonParser();
                            topLevel = parser.parse(responseString).getAsJsonObject();
                            empty = topLevel.get("empty").getAsBoolean();
                            // Empty handling matches getActiveNative: empty true yields a null
                            // value, otherwise rows is decoded into ArrayList<OralRecord>.
                            if (empty) {
                                responseHandler.onSuccess(null, null);
                            } else {
                                oralRecords = GsonUtil.getInstance().getGson()
                                        .fromJson(topLevel.get("rows").getAsJsonArray(),
                                                new TypeToken<ArrayList<OralRecord>>() {
                                                }.getType());
                                responseHandler.onSuccess(oralRecords, null);
                            }
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }
                    }
                });
    }

    /**
     * 获取首页主题推荐精华
     */
    public static void getHometoprecords(Context mContext, Integer category,
                                              final ResponseHandler<Object>
                                                      responseHandler) {
        // intValue() unboxes category while the URL is built, so a null category throws
        // NullPointerException in the calling thread before any request is sent.
        NetUtil.getInstance().get(mContext,
                Url_Base + "/pipes/oral/hometoprecords/" + StringUtil.get36idFromId(category.intValue()),
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ArrayList<OralRecord> oralRecords;
                        JsonParser parser;
                        JsonArray topLevel;
                        try {
                            AppLogger.i("tag_talk", "---getHometoprecords---->" + responseString);
                            HeaderFilter.filtHander(headers);
                            parser = new JsonParser();
                            // The body must be a bare JSON array rather than an object wrapping
                            // rows; for anything else getAsJsonArray throws IllegalStateException.
                            topLevel = parser.parse(responseString).getAsJsonArray();
                            oralRecords = GsonUtil.getInstance().getGson().fromJson(topLevel,
                                    new TypeToken<ArrayList<OralRecord>>() {
                                    }.getType());
                            responseHandler.onSuccess(oralRecords, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }

                    }

                });

    }

    /**
     * 获取首页主题 优秀作业 headerlist top评论
     */
    public static void getGreatComment(Context mContext,
                                            final ResponseHandler<Object>
                                                    responseHandler) {
        final String temUrl;
        // The oralcode URL is used only when Url_Base is the test server's address; otherwise
        // temUrl is the currentcomment URL.
        if (!TextUtils.isEmpty(Url_Base) && Url_Base.equals("http://test.oral.example")) {
            temUrl = Url_Base + "/pipes/oral/oralcode/find/" + "20";
        } else {
            temUrl = Url_Base + "/pipes/oral/currentcomment/js";
        }
        // Whichever URL was chosen, the reply is read as one JSON value rather than as an object
        // with fields.
        NetUtil.getInstance().get(mContext, temUrl,
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Long thingId;
                        JsonParser parser;
                        JsonElement topLevel;
                        try {
                            HeaderFilter.filtHander(headers);
                            AppLogger.i("tag_talk", "----getGreatComment--->" + responseString);
                            parser = new JsonParser();
                            topLevel = parser.parse(responseString);
                            // getAsLong accepts a number or a numeric string, so a body of 4821 or
                            // "4821" yields 4821L, while an object body throws. The Long is
                            // delivered as Object.
                            thingId = topLevel.getAsLong();
                            responseHandler.onSuccess(thingId, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }

                    }
                });
    }


    /**
     * 获取首页排行榜
     */
    public static void hometopCategorys(Context mContext, final ResponseHandler<Object>
            responseHandler) {

        // Takes nothing beyond the context. The reply must be a bare JSON array, which is decoded
        // into ArrayList<OralCategory> and passed on as Object.
        NetUtil.getInstance().get(mContext,
                Url_Base + "/pipes/oral/hometopcategorys",
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        responseHandler.onFailue();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ArrayList<OralCategory> oralCategorys;
                        JsonParser parser;
                        JsonArray topLevel;
                        try {
                            // Unlike the callers above, this handler logs neither the body nor the
                            // status, so a failed decode leaves no trace from this method.
                            HeaderFilter.filtHander(headers);
                            parser = new JsonParser();
                            topLevel = parser.parse(responseString).getAsJsonArray();
                            oralCategorys = GsonUtil.getInstance().getGson().fromJson(topLevel,
                                    new TypeToken<ArrayList<OralCategory>>() {
                                    }.getType());
                            responseHandler.onSuccess(oralCategorys, null);
                        } catch (HeaderException e) {
                            responseHandler.onSuccess(null, e);
                        }
                    }
                });
    }
}
