package com.elberel.saylan.model;

/**
 * 上传音频后服务器返回的实体
 */
public class UploadResult {

    /**
     * 服务器上返回的文件名
     */
	public String fileid;
    /**
     * 文件名
     */
	public String filename;
	// retcode
	public Integer retcode;
	// filelength
	public Integer filelength;
	// success
	public Boolean success;
}
