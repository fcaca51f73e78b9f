/*
 * Receives a network result: a failure signal, or data plus any retcode header error.
 */
package com.elberel.saylan.netbusiness;

import com.elberel.saylan.netbusiness.filter.HeaderException;

public interface ResponseHandler<T> {

    public void onFailue();

    public void onSuccess(T responseString,
            HeaderException tHeaderException);
    
}
