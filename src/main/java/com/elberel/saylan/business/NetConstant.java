/*
 * Defines the app's server addresses as string constants, each built by joining one base address
 * with a path. Some point at .html or .json files, and others at paths with no extension. Paths
 * ending in "/" or "-" are prefixes that take appended text; the rest are complete addresses. The
 * base and every endpoint are static final strings built only from literals, so they are
 * compile-time constants copied into each class that uses them, and any class reading them must be
 * recompiled after a path changes. User_Agent is the one mutable field and is read at run time.
 */
package com.elberel.saylan.business;

public class NetConstant implements INetApi {
	/**
	 * Every other address in this class is built from this base, so changing it moves all
	 * endpoints at once, but only after the classes that use them are recompiled.
	 */
	private static final String Home_url="https://service.example";//正式地址

	/**
	 * Not final, so it is not inlined. NetUtil and NetUtil1 copy its value into their clients only
	 * when each client is first built, so a later assignment does not reach a client that already
	 * exists. It must be set before the first getInstance call to take effect.
	 */
	public static String User_Agent = "null";



    /**
     * Has no trailing slash, so it resolves to the full path Home_url + "/pipes/user/mydetail"
     * rather than a prefix.
     */
    public static final String Url_user_mydetail   = Home_url + "/pipes/user/mydetail";//用户信息
    //Dyn 专属url
	public static final String Url_hometop = Home_url + "/dyn/hometop.json";	//主页置顶信息
	//Dir 专属url
	public static final String Url_img_poster = Home_url + "/dir/poster/";
	//================================================================================
	//User专属url
	public static final String Url_App_Protocal     = Home_url + "/static/protocol.html";
	/**
	 * English variant of the line above: the same page with "/en" inserted right after the base
	 * address. The about and complaint pages below follow the same pattern.
	 */
	public static final String Url_App_Protocal_en  = Home_url + "/en/static/protocol.html";
	public static final String Url_about_us     = Home_url + "/static/about.html";
	public static final String Url_about_us_en  = Home_url + "/en/static/about.html";
	public static final String Url_pk_game      = Home_url + "/oral/pk.html";	// pk专属url
	public static final String Url_moring_reading       = Home_url+ "/oral/reading.html";//晨读链接
	public static final String Url_Check_validate_code  =Home_url+ "/pipes/user/checkcode";										//检验验证码
	public static final String Url_Create_comment       =Home_url+"/pipes/oral/comment/create";												//评论文章

	public static final String Url_get_myInfo           =Home_url+"/pipes/user/myinfo";									//我的信息
	public static final String Url_get_validate_code    =Home_url+"/pipes/user/smsregcode";


	public static final String  Url_notification_info   =Home_url+"/pipes/ws/listen";	//新的信息通知
	//消息已读
	public static final String  Url_im_message_read = Home_url +"/pipes/chat/read/";
	public static final String  Url_im_message_send = Home_url +"/pipes/chat/send/";
	public static final String Url_login                =Home_url+ "/pipes/user/login";								//登录
	public static final String Url_login_qq             =Home_url+ "/pipes/user/qqlogin";								//qq登录
	public static final String Url_login_wechat         =Home_url+ "/pipes/user/wxlogin";								//微信登录
	/**
	 * Also a prefix ending in "/", unlike Url_login and Url_register around it, which are complete
	 * paths.
	 */
	public static final String Url_reset_psw            =Home_url+"/pipes/user/updatepwd/";									//重设密码
	public static final String Url_sms_get              =Home_url+"/pipes/user/smspwdcode/";									//重设密码电话获取验证码
	public static final String Url_register             =Home_url+ "/pipes/user/regbysms";	//注册
	public static final String Url_user_detail          =Home_url+"/pipes/user/detail/";
	//重新设置性别
	public static final String Url_user_gender_update   =Home_url+"/pipes/user/updategender/";
	/**
	 * Holds the same string as Url_get_theme_ById further down.
	 */
	public static final String Url_material_detail      = Home_url + "/pipes/oral/theme/find/";										//主题明细信息
	//Thing专属url
	public static final String Url_followSay_oralThing = Home_url + "/pipes/oral/recordthings/";
	public static final String Url_followSay_find_record_byId = Home_url + "/pipes/oral/record/find/";
	public static final String Url_followSay_find_thing_byId = Home_url + "/pipes/oral/thing/find/";
	public static final String Url_followSay_find_thingcomments_ById = Home_url + "/pipes/oral/thingcomments/";
	public static final String Url_followSay_find_commentding_ById = Home_url + "/pipes/oral/comment/ding/";
	public static final String Url_followSay_delete_comment_ByID = Home_url + "/pipes/oral/comment/delete/";

	/**
	 * The minicourse group mixes prefixes ending in "/" (all, delete, find, sheet, laud, ding)
	 * with complete paths that have no slash (record create, comment create, reply create,
	 * poster).
	 */
	public static final String Url_minicourse_all              = Home_url + "/pipes/course/record/all/";
	public static final String Url_minicourse_delete           = Home_url + "/pipes/course/record/delete/";
	public static final String Url_minicourse_detail           = Home_url + "/pipes/course/record/find/";
	public static final String Url_minicourse_post             = Home_url + "/pipes/course/record/create";
	public static final String Url_minicourse_comment_create   =  Home_url + "/pipes/course/comment/create";
	public static final String Url_minicourse_comment_delete   = Home_url + "/pipes/course/comment/delete/";
	public static final String Url_minicourse_comment_ding     = Home_url + "/pipes/course/comment/ding/";
	/**
	 * Sits under /pipes/upload, alongside Url_upload_photo and Url_talk_file_upload further down.
	 */
	public static final String Url_minicourse_poster           = Home_url + "/pipes/upload/poster";
	public static final String Url_minicourse_sheet            = Home_url + "/pipes/course/record/sheet/";
	public static final String Url_minicourse_laud              = Home_url +"/pipes/course/record/laud/";
	public static final String Url_minicourse_reply_create      = Home_url + "/pipes/course/reply/create";

	public static final String Url_minicourse_reply_delete      = Home_url + "/pipes/course/reply/delete/";


	public static final String Url_minicourse_reply_detail      = Home_url + "/pipes/course/reply/find/";
	public static final String Url_minicourse_reply_ding        = Home_url + "/pipes/course/reply/ding/";
	public static final String Url_minicourse_reply_sheet       = Home_url + "/pipes/course/reply/sheet/";
	public static final String Url_record_pressmark       = Home_url +"/pipes/oral/record/pressmark/";
	public static final String Url_get_themerecords       = Home_url+"/pipes/oral/themerecords/";
    public static final String Url_create_record=Home_url+"/pipes/oral/record/create";
	public static final String Url_media_file_dowload = Home_url + "/dir/talk/";
	public static final String Url_versionCheck         = Home_url+ "//app/latest.json";											//检查版本
	//主页面
	public static final String Url_all_record       = Home_url+"/pipes/oral/records/";//主页面所有记录
	public static final String Url_comment_find       = Home_url+"/pipes/oral/comment/find/";
	public static final String Url_stuthings= Home_url+"/pipes/oral/thing/stuthings/";
	public static final String Url_user_name_update= Home_url+"/pipes/user/updateusername/?";//修改用户名

	/**
	 * Equal in value to Url_material_detail, so either constant yields the same address.
	 */
	public static final String Url_get_theme_ById= Home_url+"/pipes/oral/theme/find/";
	public static final String Url_laudusers= Home_url+"/pipes/oral/laudusers/";
	public static final String Url_studythings= Home_url+"/pipes/oral/studythings/";
	public static final String Url_oralmarks= Home_url+"/pipes/oral/oralmarks/";
	public static final String Url_topnativers= Home_url+"/pipes/oral/topnativers/";
	public static final String Url_topStudents= Home_url+"/pipes/oral/topstudents/";
	public static final String Url_talkerecords= Home_url+"/pipes/oral/talkerecords/";
	public static final String Url_user_honor_update= Home_url+"/pipes/user/updatehonor";
	public static final String Url_record_laud= Home_url+"/pipes/oral/record/laud/";//录音记录点赞

	public static final String Url_user_info  = Home_url+"/pipes/user/info/";//他人信息

	//bonus
	public static final String Url_bonus_mainpage = Home_url + "/oral/springfestival.html";
	public static final String Url_bonus_join = Home_url + "/pipes/springfestival/create";
	/**
	 * Ends in "-" rather than "/", so appended text joins the same path segment, e.g. appending
	 * "7" gives Home_url + "/oral/sfdownload-7".
	 */
	public static final String Url_bonus_share_jump = Home_url+"/oral/sfdownload-";
	public static final String Url_feed_back=Home_url+"/user/complain.html";
	public static final String Url_feed_back_en=Home_url+"/en/user/complain.html";
	public static final String Url_find_bonus=Home_url+"/pipes/springfestival/findactivity";
	public static final String Url_find_record=Home_url+"/pipes/springfestival/findrecord";
	public static final String Url_updatetalk=Home_url+"/pipes/springfestival/updatetalk";
	public static final String Url_thing_mark=Home_url+"/pipes/oral/thing/mark";//打分
	public static final String Url_record_echo=Home_url+"/pipes/oral/record/echo";
	//用户头像
	public static final String Url_image_face=Home_url+"/dir/face/";
	public static final String Url_image_tres=Home_url+"/dir/tres/";
	public static final String Url_material_house=Home_url+"/pipes/oral/categorys";//教材
	 public static final String Url_material_channel=Home_url+"/pipes/oral/catrythemes/";//教材频道
	/**
	 * Holds the same string as Url_img_poster near the top of the class.
	 */
	public static final String Url_material_channel_img = Home_url + "/dir/poster/";
	public static final String Url_material_talker= Home_url+"/pipes/oral/themetalkers/";//频道下人员
	/**
	 * Holds the same string as Url_image_tres.
	 */
	public static final String Url_material_house_img=Home_url+"/dir/tres/";//教材

	public static final String Url_upload_photo=Home_url+"/pipes/upload/face";//用户头像
	public static final String Url_myteachaudit=Home_url+"/pipes/user/myteachaudit";
	public static final String Url_createteachaudit=Home_url+"/pipes/user/createteachaudit";
	public static final String Url_talk_file_upload=Home_url+"/pipes/upload/talk";
	public static final String Url_talk_file_update=Home_url+"/pipes/user/updateintro";//修改简介
	/**
	 * Ends in "/" like the other prefixes, so text appended after it forms the final path segment.
	 */
	public static final String Url_message_set=Home_url+"/pipes/user/updatenoticerule/";//信息屏蔽
}
