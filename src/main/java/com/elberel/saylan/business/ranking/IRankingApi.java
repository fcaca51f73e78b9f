/*
 * Declares the asynchronous ranking and user-profile queries. Each call takes a Context and
 * answers through the given ResponseHandler instead of a return value, and cancelRequest takes a
 * Context of the same kind.
 */
package com.elberel.saylan.business.ranking;

import android.content.Context;

import com.elberel.saylan.business.ResponseHandler;

public interface IRankingApi {
    /**
     * The page argument picks which page of a paged listing to fetch.
     */
    void getTopnativers(Context context, Integer page, final ResponseHandler<Object> callback);

    void getTopstudents(Context context, Integer page, final ResponseHandler<Object> callback);


    void getUserDetail(Context context,String user36Id ,final ResponseHandler<Object> callback);

    void getStudyThings(Context context,String user36Id,Integer page ,final ResponseHandler<Object> callback);

    void getOralmarks(Context context,String user36Id,Integer page ,final ResponseHandler<Object> callback);

    void getTalkeRecords(Context context,String user36Id,Integer page ,final ResponseHandler<Object> callback);

    void getWeikeRecords(Context context,String user36Id,Integer page ,final ResponseHandler<Object> callback);

    void getlaudusers(Context context,String user36Id,Integer page ,final ResponseHandler<Object> callback);



    void cancelRequest(Context context);
}
