/*
 * Declares asynchronous operations on oral-practice material: paged category and theme listings,
 * the records of one theme, creating a record and looking up a theme. Each call takes a Context
 * and returns nothing, delivering its result later through a ResponseHandler; cancelRequest takes
 * a Context too.
 */
package com.elberel.saylan.business.materialhouse;

import android.content.Context;

import com.elberel.saylan.business.ResponseHandler;
import com.elberel.saylan.model.oral.OralCategory;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralTheme;

import java.util.ArrayList;

public interface IMaterialHouseApi {

    public void getCategorys(Context context, int page, ResponseHandler<ArrayList<OralCategory>> responseHandler) ;

    public void getCatrythemes(Context context, int categoryid, int page, ResponseHandler<ArrayList<OralTheme>> responseHandler);

    public void getThemerecords(Context context, int themeid, ResponseHandler<ArrayList<OralRecord>> responseHandler);

    /**
     * themeid is a boxed Integer here, so callers may pass null, unlike the int ids of the listing
     * calls.
     */
    public void createOralRecord(Context context,String fileid,long seconds,Integer themeid, ResponseHandler<Boolean> responseHandler);

    public void findThemeById(Context context,Integer themeid,ResponseHandler<OralTheme> responseHandler);

    void cancelRequest(Context context);

}
