/*
 * Read-only holder for one comment record that is either audio or text, marked by type. The
 * constructor gives every scalar field a zero, empty-string or TYPE_TEXT default and sets myding
 * to -1, while user and touser stay null. Only getters are declared, so any value other than these
 * defaults must be placed by code outside this class.
 */
package com.elberel.saylan.model.minicourse;

import com.elberel.saylan.model.user.UserEntity;

public class CourseComment {

	/**
	 * Codes stored in type; the same two values, 10 and 20, are also declared in CourseReply.
	 */
	public final static short TYPE_AUDIO = 10; // 类型：音频
	public final static short TYPE_TEXT = 20; // 类型：文本

	private long commentid; // 评论ID
	private long replyid; // 回复ID
	private int userid; // 用户ID
	private int touserid; // 被回复用户ID
	private short type; // 类型’10=语音’,’20=文字’
	private String content; // 文本内容
	private String fileid; // 音频文件
	private int seconds; // 秒
	private long dings; // 点赞次数
	private long createtime; // 评论时间
	private String clientaddr; // 客户端地址

	private int myding; // 我的点赞

	private UserEntity user; // 用户
	private UserEntity touser; // 被回复用户

	public CourseComment() {
		super();
		this.commentid = 0;
		this.replyid = 0;
		this.userid = 0;
		this.touserid = 0;
		this.type = TYPE_TEXT;
		this.content = "";
		this.fileid = "";
		this.seconds = 0;
		this.dings = 0;
		this.createtime = 0;
		this.clientaddr = "";
		// Starts at -1, not at 0 like the other numeric fields.
		this.myding = -1;
	}

	public int getMyding() {
		return myding;
	}

	public long getCommentid() {
		return commentid;
	}

	public long getReplyid() {
		return replyid;
	}

	public int getUserid() {
		return userid;
	}

	public int getTouserid() {
		return touserid;
	}

	public short getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getFileid() {
		return fileid;
	}

	public int getSeconds() {
		return seconds;
	}

	public long getDings() {
		return dings;
	}

	public long getCreatetime() {
		return createtime;
	}

	public String getClientaddr() {
		return clientaddr;
	}

	public UserEntity getUser() {
		return user;
	}

	public UserEntity getTouser() {
		return touser;
	}
}
