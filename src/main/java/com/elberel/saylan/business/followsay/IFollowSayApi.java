/*
 * Declares the asynchronous calls implemented by FollowSayApi. Every method returns void and
 * reports back through its ResponseHandler: onFailue for transport errors, and onSuccess(data,
 * exception) once a reply arrives, where a non-null exception means the server's retcode rejected
 * the request. Some methods take numeric ids and others take ids already in string form, and the
 * implementation appends the string forms to paths unchanged.
 */
package com.elberel.saylan.business.followsay;

import android.content.Context;

import com.elberel.saylan.business.ResponseHandler;
import com.elberel.saylan.model.EchoResult;
import com.elberel.saylan.model.oral.OralComment;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralThing;
import com.elberel.saylan.ui.activity.followsay.TeacherEvaluateActivity;

import java.io.File;
import java.util.ArrayList;

public interface IFollowSayApi {

	/**
	 * 根据口语ID获取录音信息
	 */
	void findRecordByOralId(Context context, long oral36Id, ResponseHandler<OralRecord> responseHander);

	/**
	 * 根据主题获取分数
	 */
	void getRecordGrade(Context context, int themeid, ResponseHandler<Integer> responseHandler);

	/**
	 * 根据口语ID查询所有作品
	 */
	void findRecordThingByOralId(Context context, long oralid, ResponseHandler<ArrayList<OralThing>> responseHandler);

	/**
	 * 根据作品ID查询作品
	 */
	void findThingByThingId(Context context, long thingid, ResponseHandler<OralThing> responseHandler);

	/**
	 * 根据作品ID查询所有评论
	 */
	void findThingCommentsByThingId(Context context, long thingid, ResponseHandler<ArrayList<OralComment>> responseHandler);

	/**
	 * 评分和点评
	 * 
	 * @param context
	 * @param tm
	 * @param responseHandler
	 */
	void evaluateMark(Context context, TeacherEvaluateActivity.ThingMark tm, ResponseHandler<String> responseHandler);

	/**
	 * 创建文件或回复
	 */
	void createOralRecordEcho(Context context, String fileid, long seconds, long oralid, ResponseHandler<EchoResult> responseHandler);

	/**
	 * 下载文件
	 * 
	 * @param context
	 * @param fileid
	 * @param file
	 * @param responseHandler
	 */
	void downloadTalkFile(Context context, final String fileid, File file, ResponseHandler<File> responseHandler);

	/**
	 * 创建文本评论
	 * 
	 * @param context
	 * @param thingid
	 * @param content
	 * @param touserid
	 */
	void createTxtComment(Context context, final String thingid, String content, String touserid, ResponseHandler<Void> responseHandler);

	/**
	 * 删除评论
	 * 
	 * @param context
	 * @param comment36id
	 * @param responseHandler
	 */
	void deleteCommentById(Context context, String comment36id, ResponseHandler<Void> responseHandler);

	/**
	 * 赞同或点赞
	 * 
	 * @param context
	 * @param comment36Id
	 * @param responseHandler
	 */
	void commentDing(Context context, String comment36Id, ResponseHandler<Void> responseHandler);

	/**
	 * FollowSayApi sends this as a GET with the oral id appended to the path unchanged and reports
	 * completion only, with no data.
	 */
	void pressMark(Context context, String oral36Id, ResponseHandler<Void> responseHandler);

	/**
	 * Same contract as pressMark: a GET with the raw id in the path, and null data on success.
	 */
	void recordLaud(Context context, String oral36Id, ResponseHandler<Void> responseHandler);

	/**
	 * 分页获取口语记录
	 * 
	 * @param context
	 * @param responseHandler
	 */
	void getAllOralRecords(Context context, Integer num, ResponseHandler<Object> responseHandler);

	/**
	 * Takes no id or paging; FollowSayApi delivers a HomeTop object typed as Object.
	 */
	void getHomeTopBanner(Context context, ResponseHandler<Object> responseHandler);

	/**
	 * num is the page number and type is a second path value; FollowSayApi returns an ArrayList of
	 * Stuthing typed as Object, empty rather than null when the server reports no rows.
	 */
	void getOralThingsByType(Context context, Integer num,Integer type, ResponseHandler<Object> responseHandler);

	/**
	 * FollowSayApi forwards this to NetUtil, keyed by the same Context the other calls were
	 * started with.
	 */
	void cancelRequest(Context context);
}
