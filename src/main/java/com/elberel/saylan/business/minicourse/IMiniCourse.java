package com.elberel.saylan.business.minicourse;

import android.content.Context;

import com.elberel.saylan.business.ResponseHandler;
import com.elberel.saylan.model.minicourse.CourseComment;
import com.elberel.saylan.model.minicourse.CourseRecord;
import com.elberel.saylan.model.minicourse.CourseReply;

import java.io.File;
import java.util.ArrayList;

/**
 * Mini-course operations; results come back through ResponseHandler callbacks, many as raw
 * response strings.
 */
public interface IMiniCourse {

    /**
     * 上传课程封面
     * @param context
     * @param file
     * @param responseHandler
     */
    public void uploadPoster(Context context, File file,ResponseHandler<String> responseHandler);

    /**
     * 发布小课
     * @param context
     * @param name
     * @param catrogryId
     * @param tag
     * @param intro
     * @param content
     * @param responseHandler
     */
    public void postMiniCourse(Context context,String name,int catrogryId,String tag,String intro,String content,ResponseHandler<String> responseHandler);

    /**
     * 赞小课
     * @param context
     * @param recodeId
     * @param responseHandler
     */
    public void agreeMiniCourse(Context context,String recodeId,ResponseHandler<String> responseHandler);

    /**
     * 删除小课
     * @param context
     * @param recodeId
     * @param responseHandler
     */
    public void deleteMiniCourse(Context context,String recodeId,ResponseHandler<String> responseHandler);

    /**
     * 小课榜单
     * @param context
     * @param page
     * @param responseHandler
     */
    public void getAllMiniCourse(Context context,int page,ResponseHandler< ArrayList<CourseRecord> > responseHandler);

    /**
     *小课回复榜单
     * @param context
     * @param courseId
     * @param page
     * @param responseHandler
     */
    public void getMiniCourseSheet(Context context,String courseId , int page,ResponseHandler< ArrayList<CourseReply> > responseHandler);

    //----小课回复相关接口
    /**
     * 发送小课回复
     */
    void createReply(Context context,long courseId,int stype,String to,String tid,int tlevel,ResponseHandler<String> responseHandler);

    /**
     * 发送回复评论
     */
    void createComment(Context context,long courseId,int stype,String to,String replyId,int level,long commentId,ResponseHandler<String> responseHandler);

    /**
     * 查询小课主回复详细
     */
    void queryCourseDetail(  Context context,String courseId,ResponseHandler<CourseRecord> responseHandler);


    /**
     * 查询主回复详细
     */
    void queryReplyDetail( Context context,String replyId,ResponseHandler<ArrayList<CourseComment>> responseHandler);


    /**
     * 赞主回复通用
     */
    void agreeReply( Context context,String replyId,ResponseHandler<String> responseHandler);

    /**
     * 删除主回复通用
     */
    void deleteReply( Context context,String replyId,ResponseHandler<String> responseHandler);

    /**
     * 删除评论通用
     */
    void deleteComment( Context context,String commentId,ResponseHandler<String> responseHandler);



    /**
     * Drops requests started with this context; call it when the screen holding it goes away.
     */
    void cancelRequest(Context context);

}
