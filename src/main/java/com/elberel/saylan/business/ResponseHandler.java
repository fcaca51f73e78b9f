package com.elberel.saylan.business;

import com.elberel.saylan.business.filter.HeaderException;

/**
 * 统一的网络请求响应接口回调
 */
public interface ResponseHandler<T> {
	/**
	 * 网络请求成功,根据返回的httpCode，判断该请求的响应状态
	 * @param t 请求到的结果
	 * @param httpCode 根据httpCode中的成员进行类型判断
	 */
    void onSuccess(T t ,HeaderException httpCode);
	
	/**
	 * 网络请求失败，不响应状态问题
	 */
	 void onFailue();
}
