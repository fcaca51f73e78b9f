/*
 * Mutable model of one course, filled either through its setters or in one pass by fromJson from a
 * JSONObject. The constructor sets every scalar to a neutral default: display 1000, the three my*
 * fields -1, and the rest 0 or empty. fromJson then overwrites those defaults key by key. The
 * nested user and the three reply objects are separate references: fromJson builds only user,
 * while reply1 to reply3 are filled only through their setters.
 */
package com.elberel.saylan.model.minicourse;

import com.elberel.saylan.model.user.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微课列表
 */
public class CourseRecord {

	private long courseid; // 课程ID
	private int userid; // 老师ID
	private short status; // 状态'-1=未通过审核','0=待审核','1=有效'
	private int display; // 显示ID/排序
	private String title; // 标题
	private int categoryid; // 课程分类ID
	private String fileid; // 音频地址
	private int seconds; // 音频时长(秒)
	private short grade; // 分级(级别)
	/**
	 * replyid1 to replyid3 each pair with the replyscore of the same number, and fromJson reads
	 * all six as required keys.
	 */
	private long replyid1; // 分享ID
	private int replyscore1; // 评分
	private long replyid2; // 分享ID
	private int replyscore2; // 评分
	private long replyid3; // 分享ID
	private int replyscore3; // 评分
	private long lauds; // 点赞数
	private long replys; // 分享数
	private long plays; // 播放数
	private long hots; // 人气
	private String poster; // 海报
	private String intro; // 介绍
	private long createtime; // 创建时间
	private String clientaddr; // 客户端地址

	private UserEntity user; // 微课老师
	/**
	 * myreply, mylaud and mypressmarks default to -1, but fromJson reads them with optInt, which
	 * yields 0 when a key is absent. After parsing, -1 remains only if the JSON itself carries it.
	 */
	private int myreply; // 我的分享
	private int mylaud; // 我的点赞
	private int mypressmarks; // 我的看点
	
	/**
	 * fromJson does not set these; they stay null until setReply1 to setReply3 are called.
	 */
	private CourseReply reply1;// 精彩分享
	private CourseReply reply2;// 精彩分享
	private CourseReply reply3;// 精彩分享

	private int hometop; // 首页头条 0=普通，1=头条，9=创播精选

	public CourseRecord() {
		super();
		this.courseid = 0;
		this.userid = 0;
		this.status = 0;
		// display starts at 1000, while every other int field starts at 0.
		this.display = 1000;
		this.title = "";
		this.categoryid = 0;
		this.fileid = "";
		this.seconds = 0;
		this.grade = 0;
		this.replyid1 = 0;
		this.replyscore1 = 0;
		this.replyid2 = 0;
		this.replyscore2 = 0;
		this.replyid3 = 0;
		this.replyscore3 = 0;
		this.lauds = 0;
		this.replys = 0;
		this.plays = 0;
		this.hots = 0;
		this.poster = "";
		this.intro = "";
		this.createtime = 0;
		this.clientaddr = "";

		this.myreply = -1;
		this.mylaud = -1;
		this.mypressmarks = -1;
		this.hometop = 0;
	}

	/**
	 * Returns false only for a null argument; for any non-null object it returns true, even when
	 * parsing stopped early.
	 */
	public boolean fromJson(JSONObject jsonObject) {
		boolean result = false;
		if (jsonObject != null) {
			try {
				// Required keys use get*, which throws JSONException when a key is missing or has
				// the wrong type. The throw ends the block at that key, so fields assigned before
				// it keep their new values and those after it keep their previous ones.
				this.courseid = jsonObject.getLong("courseid");
				this.userid = jsonObject.getInt("userid");
				// The cast keeps only the low 16 bits, so a JSON value such as 70000 becomes 4464;
				// grade is narrowed the same way.
				this.status = (short) jsonObject.getInt("status");
				this.display = jsonObject.getInt("display");
				this.title = jsonObject.getString("title");
				this.categoryid = jsonObject.getInt("categoryid");
				this.fileid = jsonObject.getString("fileid");
				this.seconds = jsonObject.getInt("seconds");
				this.grade = (short) jsonObject.getInt("grade");
				this.replyid1 = jsonObject.getLong("replyid1");
				this.replyscore1 = jsonObject.getInt("replyscore1");
				this.replyid2 = jsonObject.getLong("replyid2");
				this.replyscore2 = jsonObject.getInt("replyscore2");
				this.replyid3 = jsonObject.getLong("replyid3");
				this.replyscore3 = jsonObject.getInt("replyscore3");
				this.lauds = jsonObject.getLong("lauds");
				this.replys = jsonObject.getLong("replys");
				this.plays = jsonObject.getLong("plays");
				this.hots = jsonObject.getLong("hots");
				this.poster = jsonObject.getString("poster");
				this.intro = jsonObject.getString("intro");
				this.createtime = jsonObject.getLong("createtime");
				this.clientaddr = jsonObject.getString("clientaddr");

				// A missing user key throws here, so user keeps its earlier value and neither the
				// my* fields nor hometop is read.
				JSONObject userObject = jsonObject.getJSONObject("user");
				this.user = new UserEntity();
				// Each successful read of the user key replaces any earlier user object with a new
				// UserEntity.
				this.user.fromJson(userObject);

				this.myreply = jsonObject.optInt("myreply");
				this.mylaud = jsonObject.optInt("mylaud");
				this.mypressmarks = jsonObject.optInt("mypressmarks");
				// optInt returns 0 for an absent key, so a missing hometop ends up at 0, the same
				// as the constructor default.
				this.hometop = jsonObject.optInt("hometop");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = true;
		}
		return result;
	}

	public long getCourseid() {
		return courseid;
	}

	/**
	 * Setters assign without checks, so any value, including null for the string fields, replaces
	 * the default.
	 */
	public void setCourseid(long courseid) {
		this.courseid = courseid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public short getGrade() {
		return grade;
	}

	public void setGrade(short grade) {
		this.grade = grade;
	}

	public long getReplyid1() {
		return replyid1;
	}

	public void setReplyid1(long replyid1) {
		this.replyid1 = replyid1;
	}

	public int getReplyscore1() {
		return replyscore1;
	}

	public void setReplyscore1(int replyscore1) {
		this.replyscore1 = replyscore1;
	}

	public long getReplyid2() {
		return replyid2;
	}

	public void setReplyid2(long replyid2) {
		this.replyid2 = replyid2;
	}

	public int getReplyscore2() {
		return replyscore2;
	}

	public void setReplyscore2(int replyscore2) {
		this.replyscore2 = replyscore2;
	}

	public long getReplyid3() {
		return replyid3;
	}

	public void setReplyid3(long replyid3) {
		this.replyid3 = replyid3;
	}

	public int getReplyscore3() {
		return replyscore3;
	}

	public void setReplyscore3(int replyscore3) {
		this.replyscore3 = replyscore3;
	}

	public long getLauds() {
		return lauds;
	}

	public void setLauds(long lauds) {
		this.lauds = lauds;
	}

	public long getReplys() {
		return replys;
	}

	public void setReplys(long replys) {
		this.replys = replys;
	}

	public long getPlays() {
		return plays;
	}

	public void setPlays(long plays) {
		this.plays = plays;
	}

	public long getHots() {
		return hots;
	}

	public void setHots(long hots) {
		this.hots = hots;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getClientaddr() {
		return clientaddr;
	}

	public void setClientaddr(String clientaddr) {
		this.clientaddr = clientaddr;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public int getMyreply() {
		return myreply;
	}

	public void setMyreply(int myreply) {
		this.myreply = myreply;
	}

	public int getMylaud() {
		return mylaud;
	}

	public void setMylaud(int mylaud) {
		this.mylaud = mylaud;
	}

	public int getMypressmarks() {
		return mypressmarks;
	}

	public void setMypressmarks(int mypressmarks) {
		this.mypressmarks = mypressmarks;
	}

	public CourseReply getReply1() {
		return reply1;
	}

	public void setReply1(CourseReply reply1) {
		this.reply1 = reply1;
	}

	public CourseReply getReply2() {
		return reply2;
	}

	public void setReply2(CourseReply reply2) {
		this.reply2 = reply2;
	}

	public CourseReply getReply3() {
		return reply3;
	}

	public void setReply3(CourseReply reply3) {
		this.reply3 = reply3;
	}

	/**
	 * Any int is accepted here; the setter does not limit it to the values listed in the field
	 * comment.
	 */
	public int getHometop() {
		return hometop;
	}

	public void setHometop(int hometop) {
		this.hometop = hometop;
	}

}
