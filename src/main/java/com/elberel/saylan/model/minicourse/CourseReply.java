/*
 * Data holder for one reply to a course, holding audio or text according to type. It also keeps
 * per-reply counters, a set of mark fields, and links to its user, its course and its comment
 * list. The constructor gives each scalar a 0, empty-string or TYPE_TEXT default and sets myding
 * to -1, leaving user, course and commentobj null. The only setter is setMyding; every other field
 * is exposed through a getter alone.
 */
package com.elberel.saylan.model.minicourse;

import com.elberel.saylan.model.user.UserEntity;

import java.util.List;

/**
 * 微课分享
 */
public class CourseReply {

	/**
	 * These are the same values, 10 and 20, as the constants in CourseComment, so one numeric
	 * check on type works for either class.
	 */
	public final static short TYPE_AUDIO = 10; // 类型：音频
	public final static short TYPE_TEXT = 20; // 类型：文本

	private long replyid; // 回复ID
	private long courseid; // 课程ID
	private int userid; // 用户ID
	private String fileid; // 音频文件
	private int seconds; // 秒
	private long plays; // 播放数
	private short type; // 类型’10=语音’,’20=文字’
	private long comments; // 评论数
	private long dings; // 点赞数
	private long hots; // 人气

	private int pressmarks; // 看点
	private long pressmarktime; // 看点时间
	private int markscore; // 看点评分

	/**
	 * The three mark scores start at 0 here; the -10 in these field comments is not applied
	 * anywhere in this class.
	 */
	private int markvoice; // 发音 -10给滑块配一个负数(看点评分/发音)
	private int marktone; // 语调 -10给滑块配一个负数(看点评分/语调)
	private int marklink; // 连读 -10给滑块配一个负数(看点评分/连读)
	private String markfileid; // 看点语音
	private String content; // 文本内容
	private int markseconds; // 看点标时
	private long marktime; // 看点时间
	private String markaddr; // 看点地址
	private long createtime; // 创建时间
	private String clientaddr; // 客户端地址

	private int myding; // 我的点赞

	private UserEntity user; // 用户对象
	private CourseRecord course; // 课程对象
	/**
	 * Null until filled from outside this class. getCommentobj returns the list reference itself,
	 * so callers that change it change this reply's list.
	 */
	private List<CourseComment> commentobj; // 评论列表

	public CourseReply() {
		super();
		this.replyid = 0;
		this.courseid = 0;
		this.userid = 0;
		this.fileid = "";
		this.seconds = 0;
		this.plays = 0;
		this.type = TYPE_TEXT;
		this.comments = 0;
		this.dings = 0;
		this.hots = 0;
		this.pressmarks = 0;
		this.pressmarktime = 0;
		this.markscore = 0;
		this.markvoice = 0;
		this.marktone = 0;
		this.marklink = 0;
		this.markfileid = "";
		this.content = "";
		this.markseconds = 0;
		this.marktime = 0;
		this.markaddr = "";
		this.createtime = 0;
		this.clientaddr = "";
		this.myding = -1;
	}
	
	public long getReplyid() {
		return replyid;
	}

	public long getCourseid() {
		return courseid;
	}

	public int getUserid() {
		return userid;
	}

	public String getFileid() {
		return fileid;
	}

	public int getSeconds() {
		return seconds;
	}

	public long getPlays() {
		return plays;
	}

	public short getType() {
		return type;
	}

	public long getComments() {
		return comments;
	}

	public long getDings() {
		return dings;
	}

	public long getHots() {
		return hots;
	}

	public int getPressmarks() {
		return pressmarks;
	}

	public long getPressmarktime() {
		return pressmarktime;
	}

	public int getMarkscore() {
		return markscore;
	}

	public int getMarkvoice() {
		return markvoice;
	}

	public int getMarktone() {
		return marktone;
	}

	public int getMarklink() {
		return marklink;
	}

	public String getMarkfileid() {
		return markfileid;
	}

	public String getContent() {
		return content;
	}

	public int getMarkseconds() {
		return markseconds;
	}

	public long getMarktime() {
		return marktime;
	}

	public String getMarkaddr() {
		return markaddr;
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

	public CourseRecord getCourse() {
		return course;
	}

	public List<CourseComment> getCommentobj() {
		return commentobj;
	}

	public int getMyding() {
		return myding;
	}
	
	/**
	 * Accepts any int, so a caller can overwrite the -1 default after this reply is built.
	 */
	public void setMyding(int myding) {
		this.myding = myding;
	}

}
