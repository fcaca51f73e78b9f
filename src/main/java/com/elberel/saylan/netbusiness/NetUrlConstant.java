/*
 * Each address is a string built by joining Url_Base to a fixed path. Because Url_Base is read at
 * run time, these are not compile-time constants, and their values are set once when the class is
 * first used; the system property must be set before any address is read. Some endings also expect
 * text after them: "channelname:" takes a value, "/oral/topic-" takes a suffix, and "/?" opens a
 * query string. Url_greate_comment_lab has its id built in. A few paths appear under two names,
 * such as talkerecords, theme/find, dir/poster, dir/tres and course/record/sheet, and each copy
 * must be edited on its own.
 */
package com.elberel.saylan.netbusiness;

/**
 * Url_Base comes from NetUrlConstantBase, so every constant built from it moves when that base
 * changes. Constants ending in "/" expect an id, page or other path part appended by the
 * caller.
 */
public class NetUrlConstant implements NetUrlConstantBase {


    /**
     * This is mutable and not final. NetUtil reads it only once, in its constructor, when it sets
     * the client's user agent. A value set here after the first NetUtil.getInstance() call does
     * not reach the shared client, so it must be assigned before then.
     */
    public static String User_Agent="null";

    /**
     * 端口号
     */
    public static int SERVER_PORT=5050;


    /**
     * 用户登录
     */
    public static final String Url_login = Url_Base+"/pipes/user/login";

    /**
     * 获取我的信息
     */
    public static final String Url_get_myInfo = Url_Base+"/pipes/user/myinfo";

    /**
     * 登出
     */
    public static final String Url_login_out = Url_Base+"/pipes/user/logout";

    /**
     * 获取验证码
     */
    public static final String Url_get_validate_code = Url_Base+"/pipes/user/smsregcode";
    /**
     * 验证
     */
    public static final String Url_Check_validate_code = Url_Base+"/pipes/user/checkcode";

    /**
     * 注册
     */
    public static final String Url_register = Url_Base+"/pipes/user/regbysms";

    /**
     * 用户详情
     */
    public static final String Url_user_detail = Url_Base+"/pipes/user/detail/";

    /**
     * 获取用户信息
     */
    public static final String Url_user_info = Url_Base+"/pipes/user/info/";


    /**
     * 重置密码
     */
    public static final String Url_reset_psw = Url_Base+"/pipes/user/updatepwd/";

    /**
     * 获取短信密码
     */
    public static final String Url_sms_get = Url_Base+"/pipes/user/smspwdcode/";

    /**
     * 换肖像
     */
    public static final String Url_upload_photo = Url_Base+"/pipes/upload/face";

    /**
     * 获取用户详细信息
     */
    public static final String Url_user_mydetail = Url_Base+"/pipes/user/mydetail";

    /**
     * 话题下所有的图片
     */
    public static final String Url_all_record =Url_Base+"/pipes/oral/records/";

    /**
     * 图像头像地址
     */
    public static final String Url_image_face =Url_Base+"/dir/face/";

    /**
     * 老师题材图像地址
     */
    public static final String Url_image_tres =Url_Base+"/dir/tres/";

    /**
     * 跟读新闻图像地址
     */
    public static final String Url_img_poster =Url_Base+"/dir/poster/";


    /**
     * 多媒体文件上传
     */
    public static final String Url_talk_file_upload =Url_Base+"/pipes/upload/talk";

    /**
     * 多媒体文件更新
     */
    public static final String Url_talk_file_update =Url_Base+"/pipes/user/updateintro";

    /**
     * 多媒体文件下载
     */
    public static final String Url_media_file_dowload = Url_Base+"/dir/talk/";

    /**
     * 跟读新闻
     */
    public static final String Url_followSay_oralThing =Url_Base+"/pipes/oral/recordthings/";
    /**
     * 阅读秀-阅读单
     */
    public static final String Url_studythings =Url_Base + "/pipes/oral/studythings/";



    /**
     * 通过多媒体id获取多媒体内容
     */
    public static final String Url_followSay_find_record_byId =Url_Base+"/pipes/oral/record/find/";

    /**
     * 	话题下所有的对话
     */
    public static final String Url_talkerecords =Url_Base+"/pipes/oral/talkerecords/";

    /**
     * 回音动态创建
     */
    public static final String Url_record_echo =Url_Base+"/pipes/oral/record/echo";

    /**
     * 图片点赞功能
     */
    public static final String Url_record_laud =Url_Base+"/pipes/oral/record/laud/";

    /**
     * 图片建议
     */
    public static final String Url_record_advice =Url_Base+"/pipes/oral/record/advise/";

    /**
     * 动态分析
     */
    public static final String Url_record_pressmark =Url_Base+"/pipes/oral/record/pressmark/";

    /**
     * 消息列表的屏蔽
     */
    public static final String Url_message_set =Url_Base+"/pipes/user/updatenoticerule/";

    /**
     * 更新用户名
     */
    public static final String Url_user_name_update =Url_Base+"/pipes/user/updateusername/?";

    /**
     * 获取消息历史记录
     */
    public static final String Url_user_noticerecord_history =Url_Base+"/pipes/notice/query/";



    /**
     * 用户选择追听或者不追听
     */
    public static final String Url_user_honor_update =Url_Base+"/pipes/user/updatehonor";

    /**
     * 设置性别
     */
    public static final String Url_user_gender_update =Url_Base+"/pipes/user/updategender/";

    /**
     * 查看是否有系统新消息
     */
    public static final String Url_notification_info =Url_Base+"/pipes/ws/listen";

    /**
     * 主页菜单
     */
    public static final String Url_hometopcategorys =Url_Base+"/pipes/oral/hometopcategorys";
    /**
     * 微信登录
     */
    public static final String Url_login_wechat =Url_Base+"/pipes/user/wxlogin";

    /**
     *  快问快答
     */
    public static final String  URL_ORALTOPIC_QUERY =Url_Base+"/pipes/oraltopic/query/";

    /**
     * 麦圈
     */
    public static final String  URL_MYCOURSE_COMPLEX =Url_Base+"/pipes/otocourse/complexquery/";

    /**
     * 用户中心-学习课程
     */
    public static final String  URL_COURSEINFO_QUERY =Url_Base + "/pipes/courseinfo/query/";
    /**
     * qq登录
     */
    public static final String Url_login_qq =Url_Base+"/pipes/user/qqlogin";


    /**
     * This ends in a file name, not in "/" or a prefix such as "page:", so the address is complete
     * as written and is used without anything appended.
     */
    public static final String Url_hometop =Url_Base+"/dyn/hometop.json";


  /*
    *消息商谈
    */

   /**
    * 语音/图像/消息 
    */
  public static final String Url_im_message_send =Url_Base+"/pipes/chat/send/";

    /**
     *消息读取确认
     */
    public static final String Url_im_message_read =Url_Base+"/pipes/chat/read/";

    /**
     * 创建老师申请任务
     *
     */
    public static final String Url_createteachaudit =Url_Base+"/pipes/user/createteachaudit";

    /**
     * 查看老师认证结果
     */
    public static final String Url_myteachaudit =Url_Base+"/pipes/user/myteachaudit";

    /**
     * 用户列表老师详情
     */
    public static final String URL_QUERY_TEA_BY_TOPIC =Url_Base+"/pipes/user/queryTeaByTopic/";


    /**
     * 课程排麦 新
     */
    public static final String URL_PURCHASE_QUERY =Url_Base + "/pipes/purchase/query/";


    /**
     * 调起支付宝SDK
     */
    public static final String URL_ALCREATE = Url_Base+"/pipes/topup/alicreate";

    /**
     * 获取API的充值
     */
    public static final String URL_WX_PAY =Url_Base+"/pipes/topup/wxpay";

    /**
     * 调起课程详情
     */
    public static final String URL_COURSE_QUERY =Url_Base+"/pipes/otocourse/query/";

    /**
     * 创建1v1课程
     */
    public static final String URL_CEATE_OTOCOURSE =Url_Base+"/pipes/otocourse/create";

    /**
     * 重新申请取消课程
     */
    public static final String URL_COURSE_REAPPLY =Url_Base+"/pipes/otocourse/reply/";

    /**
     * 判断openfire账户
     */
    public static final String URL_OTOCOURSE_STATUE =Url_Base+"/pipes/otocourse/getstatus";

    /**
     * 课程排麦 旧
     */
    public static final String URL_COURSES_PURCHASE =Url_Base+"/pipes/purchase/buycourses/";

    /**
     * 生成课程name后判断是否被删除
     */
    public static final String URL_OTOCOURSE_DETAIL =Url_Base+"/pipes/otocourse/findcourse";

    /**
     * 规划课程详情去排麦
     */
    public static final String URL_COURSE_PAY =Url_Base + "/pipes/purchase/coursepay/";
    /**
     * 用户id本月排麦卷详情
     */
    public static final String URL_COURSE_PRECALL =Url_Base+"/pipes/user/courseprecall/";

    /**
     * 查询用户本月免费麦卷
     */
    public static final String URL_MINI_COURSE_SHEET =Url_Base+"/pipes/course/record/sheet/";

    /**
     * 课程排麦
     */
    public static final String URL_CREATE_COURSE_RECORD =Url_Base+"/pipes/purchase/create";

    /**
     * 通话扣费
     */
    public static final String URL_CALL =Url_Base+"/pipes/ws/studentsend";

    /**
     * 开始通话
     */
    public static final String URL_USER_CALL =Url_Base+"/pipes/user/call/";
    /**
     * 课程通话扣费接口
     */
    public static final String URL_COURSE_CHAT_COST =Url_Base + "/pipes/user/coursechatcost/channelname:";

    /**
     * chat通话扣费接口
     */
    public static final String URL_CHAT_COST =Url_Base + "/pipes/user/cost/channelname:";

    /**
     * 所有老师的口语订单频道
     */
    public static final String URL_TALKER_RECORDS =Url_Base+"/pipes/oral/talkerecords/";

    /**
     * 用户查询
     */
    public static final String URL_USER_QUERY =Url_Base+"/pipes/user/queryuser/";

    /**
     * 对话查询
     */
    public static final String URL_OTOTALK_QUERY =Url_Base+"/pipes/ototalk/query/";

    /**
     * 顶级编目查询
     */
    public static final String URL_TOPCAT_QUERY =Url_Base+"/pipes/topcat/query/";

    /**
     * 依据顶级编目获取话题
     */
    public static final String URL_TOPIC_fbytop =Url_Base+"/pipes/topic/fbytop/";

    /**
     * 依据顶级编目获取分类
     */
    public static final String URL_GET_TOP_COMPLEX =Url_Base+"/pipes/category/getbytopcomplex/";

    /**
     * 口语话题页面
     */
    public static final String URL_ORAL_TOPIC =Url_Base+"/oral/topic-";

    /**
     * 钱包审核查询
     */
    public static final String URL_WALLET_TAUDIT_QUERY =Url_Base+"/pipes/welletaudit/query/";

    /**
     * 提现查询
     */
    public static final String URL_WITHDRAW_QUERY =Url_Base+"/pipes/withdraw/query/";

    /*
      *巨星课程
      */
    /**
     * 获取话题
     * /pipes/oral/theme/find/{themeid}
     */
    public static final String Url_get_theme_ById =Url_Base+"/pipes/oral/theme/find/";

    /**
     * 获取话题下的记录
     * /pipes/oral/themerecords/
     */
    public static final String Url_get_themerecords =Url_Base+"/pipes/oral/themerecords/";

    /**
     * 点赞栏目
     * pipes/oral/comment/ding/{commentId}
     */
    public static final String Url_followSay_find_commentding_ById =Url_Base+"/pipes/oral/comment/ding/";

    /**
     * 获取评论的点赞用户列表
     * /pipes/oral/laudusers/{commentId}
     */
    public static final String Url_laudusers =Url_Base+"/pipes/oral/laudusers/";

    /**
     * 获取某一条评论的明细
     * /pipes/oral/comment/find/{commentId}
     */
    public static final String Url_comment_find =Url_Base+"/pipes/oral/comment/find/";


    /*
     *巨星评论
     */
    /**
     * 界面内显示巨星访谈评论数据
     */
    public static final String Url_followSay_find_thingcomments_ById =Url_Base + "/pipes/oral/thingcomments/";


    /*
      *巨星评论标签
      */
    /**
     * 返回描述的词条（可以作为日常评论，也可以运用于留学成真评论）
     * /pipes/oral/oralcode/find/{policyId}
     */
    public static final String Url_greate_comment_lab =Url_Base+"/pipes/oral/oralcode/find/20";

    /**
     * 点击提交被评论的一级评论时候调用评论创建接口
     * /pipes/oral/comment/create
     */
    public static final String Url_Create_comment =Url_Base+"/pipes/oral/comment/create";

    /**
     * 删除自己的评论(界面有删除按钮的)
     * /pipes/oral/comment/delete/{commentId}
     */
    public static final String Url_followSay_delete_comment_ByID =Url_Base+"/pipes/oral/comment/delete/";

    /**
     * 对对评论点击创建评论框来评论,留学和日常评论界面都可以
     * /pipes/oral/currentcomment/js
     */
    public static final String Url_greate_comment =Url_Base+"/pipes/oral/currentcomment/js";


    /*
     *巨星话题
     */
    /**
     * Q02 获取某个频道的所有话题
     * /pipes/oral/catrythemes/{categoryId}
     */
    public static final String Url_material_channel =Url_Base + "/pipes/oral/catrythemes/";

    /**
     * 频道图片获取
     * /dir/poster/{file}
     */
    public static final String Url_material_channel_img =Url_Base+"/dir/poster/";
    /**
     * 获取话题 (重复)
     * /pipes/oral/theme/find/{themeid}
     */
    public static final String Url_material_detail =Url_Base+"/pipes/oral/theme/find/";

    /**
     * Q01 获取巨星课堂左边编目数据
     * /pipes/oral/categorys
     */
    public static final String Url_material_house =Url_Base+"/pipes/oral/categorys";

    /**
     * 获取编目图片
     * /dir/tres/{file}
     */
    public static final String Url_material_house_img =Url_Base+"/dir/tres/";

    /**
     * 获取老师id查看详情
     * /pipes/user/userdetail/{userId}
     */
    public static final String URL_USER_DETAIL = Url_Base+"/pipes/user/userdetail/";

    /*
     *巨星访谈
     */
    /**
     * 获取访谈内容
     * /pipes/oral/thing/find/{thingId}
     */
    public static final String Url_followSay_find_thing_byId =Url_Base+"/pipes/oral/thing/find/";

    /**
     * 点赞
     * /pipes/oral/thing/mark
     */
    public static final String Url_thing_mark =Url_Base+"/pipes/oral/thing/mark";


    /**
     * 多轮对话
     * /pipes/oral/thing/stuthings/{userId}
     */
    public static final String Url_stuthings =Url_Base+"/pipes/oral/thing/stuthings/";


    /*
      *巨星风采
      */
    /**
     * 获取排行榜
     * /pipes/oral/topstudents/{fromdate}/{todate}
     */
    public static final String Url_topStudents =Url_Base+"/pipes/oral/topstudents/";

    /**
     * 获取该用户的pk详情
     * /pipes/oral/topnativers/{userId}
     */
    public static final String Url_topnativers =Url_Base+"/pipes/oral/topnativers/";
    /*
      *跟读主题
      */
    /**
     * 获取跟读主播
     * /pipes/oral/oralmarks/{recordId}
     */
    public static final String Url_oralmarks =Url_Base + "/pipes/oral/oralmarks/";

    /**
     * 获取巨星跟读首页最新话题
     * /pipes/oral/hometoprecords/{page}
     */
    public static final String Url_hometoprecords =Url_Base+"/pipes/oral/hometoprecords/";


    /**
     * 留学成真峰会
     */
    public static final String Url_queryactive =Url_Base+"/pipes/oral/tech/queryactive/";


    /**
     * PK Game Url
     */
    public static final String Url_pk_game =Url_Base+"/oral/pk.html";

    /**
     * 创建语音记录,目前主要用于新闻朗读的
     * /pipes/oral/record/create
     */
    public static final String Url_create_record =Url_Base+"/pipes/oral/record/create";


    /*
     *微课
     */
    /**
     * 微课列表
     */
    public static final String Url_minicourse_all =Url_Base+"/pipes/course/record/all/";

    /**
     * 微课分页
     */
    public static final String Url_minicourse_sheet =Url_Base+"/pipes/course/record/sheet/";

    /**
     * 微课详情
     */
    public static final String Url_minicourse_detail =Url_Base+"/pipes/course/record/find/";

    /**
     * 发布微课
     */
    public static final String Url_minicourse_post =Url_Base+"/pipes/course/record/create";

    /**
     * 删除微课
     */
    public static final String Url_minicourse_delete =Url_Base+"/pipes/course/record/delete/";

    /**
     * 微课点赞
     */
    public static final String Url_minicourse_laud =Url_Base+"/pipes/course/record/laud/";

    /**
     * 微课海报上传
     */
    public static final String Url_minicourse_poster =Url_Base+"/pipes/upload/poster";

    /**
     * 创建微课评论
     */
    public static final String Url_minicourse_comment_create =Url_Base+"/pipes/course/comment/create";

    /**
     * 删除微课评论
     */
    public static final String Url_minicourse_comment_delete =Url_Base+"/pipes/course/comment/delete/";

    /**
     * 微课评论点赞
     */
    public static final String Url_minicourse_comment_ding =Url_Base+"/pipes/course/comment/ding/";

    /**
     * 创建微课回复
     */
    public static final String Url_minicourse_reply_create =Url_Base+"/pipes/course/reply/create";

    /**
     * 删除微课回复
     */
    public static final String Url_minicourse_reply_delete =Url_Base+"/pipes/course/reply/delete/";

    /**
     * 微课回复详情
     */
    public static final String Url_minicourse_reply_detail =Url_Base+"/pipes/course/reply/find/";

    /**
     * 微课回复点赞
     */
    public static final String Url_minicourse_reply_ding =Url_Base+"/pipes/course/reply/ding/";

    /**
     * 微课回复分页
     */
    public static final String Url_minicourse_reply_sheet =Url_Base+"/pipes/course/reply/sheet/";


    /**
     * 检查最新版本
     */
    public static final String Url_versionCheck=Url_Base+"//app/latest.json";

    /**
     * 关于我们的Url
     */
    public static final String Url_about_us=Url_Base+"/static/about.html";
    /**
     * 关于我们的Url
     */
    public static final String Url_about_us_en=Url_Base+"/en/static/about.html";

    /**
     * 意见反馈Url
     */
    public static final String Url_feed_back=Url_Base+"/user/complain.html";
    /**
     * 意见反馈Url
     */
    public static final String Url_feed_back_en=Url_Base+"/en/user/complain.html";

    /**
     * App用户协议
     */
    public static final String Url_App_Protocal=Url_Base+"/static/protocol.html";
    /**
     * App用户协议en
     */
    public static final String Url_App_Protocal_en=Url_Base+"/en/static/protocol.html";

    /**
     * 每日晨读的地址
     */
    public static final String Url_moring_reading=Url_Base+"/oral/reading.html";

}
