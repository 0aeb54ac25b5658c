/*
 * Gathers the app's constants in one place: preference key names, the server base URL, request
 * paths, numeric request codes and two status strings. URL comes from the system property
 * obsalio.url with a built-in default. A few paths already carry URL as a prefix, while most are
 * relative and need it joined on; joining it to a prefixed one would repeat the base. Paths pair
 * with codes by name, as VERSION_REQ with VERSION_CODE, and because many paths share one endpoint,
 * the code is what tells their replies apart.
 */
package com.obsalio.config;

/**
 * The URL-prefixed paths are built at class initialisation, not at compile time, because URL comes
 * from System.getProperty; setting obsalio.url after Config is first used changes neither URL nor
 * them.
 */
public class Config {
	/********************************
	 * shard名称
	 ******************************/
	public static final String Setting = "Setting";// 一般设置
	/**
	 * MID and USERNAME_KEY are separate entries because their string values differ, so respelling
	 * either would read an empty slot for data saved under the old value.
	 */
	public static final String MID = "uesr_key";
	public static final String USERNAME_KEY = "user_key";
	public static final String TOKEN_KEY = "token_key";
	/**
	 * PWD_KEY and PASSWORD_KEY are two different keys ("pwd_key" and "password_key"); a value
	 * written under one is not visible under the other.
	 */
	public static final String PWD_KEY = "pwd_key";
	public static final String UID_KEY = "uid_key";
	public static final String SID_KEY = "sid_key";
	public static final String CHECK_KEY = "check_key";
	public static final String PASSWORD_KEY = "password_key";
	/**
	 * These values are stored key names, so renaming one leaves whatever was saved under the old
	 * name unreachable.
	 */
	public static final String USERSELECTCITY = "userselectcity";


	public static final String CLIENT = "android";

	/***********************************
	 * url
	 ******************************/
	public static final String URL = System.getProperty("obsalio.url", "https://www.shop.example");

	/***********************************
	 * RQUEST
	 ********************************/

	// 用户详细信息
	public static final String PERSONALINFO_REQ = "/app-api/?url=/user/editinfo";
	// 我的订单
	public static final String MYORDER_REQ = "/app-api/?url=/user/order_list";
	// 地址管理
	public static final String ADDRESSMANAGEER_REQ = "/app-api/?url=/address/list";
	// vip信息
	public static final String VIPINFO_REQ = "/app-api/?url=/user/info";
    //我的个人信息
	public static final String MYPROPERTY_REQ = "/app-api/?url=/user/myproperty";
	//积分商城
	public static final String JFSHIP_REQ = "/app-api/?url=/credit";
	//新增收获地址
	public static final String ADD_ADDRESS_REQ = "/app-api/?url=/address/add";
	//修改收获地址
	public static final String UPDATEADDRESS_REQ = "/app-api/?url=/address/update";
	//设置默认收货地址
	public static final String SETDEFALUT_REQ = "/app-api/?url=/address/setDefault";
	//删除地址
	public static final String DELETE_REQ = "/app-api/?url=/address/delete";
	//检查更新
	public static final String VERSION_REQ = "/app-api/?url=/check_version";
	//送货地址
	public static final String PEISONGDIZHI_REQ = "/app-api/?url=/inquire/available_cities";
	//查询指定地址
	public static final String READSINGEADDRESS_REQ = "/app-api/?url=/address/info";
	//查询所有城市
	public static final String SENDADDRESS_REQ = "/app-api/?url=/inquire/city";
	//手机号码查询
	public static final String CONFIGPHONE_REQ = "/app-api/?url=/inquire/mobile";

	//企业充值
	public static final String RECHANGE_REQ = "/app-api/?url=/user/recharge_card";
	//会员充值卡
	public static final String HYCZK_REQ = "/app-api/?url=/user/recharge_card";
	//积分兑换详情
	public static final String JFXQ_REQ = "/app-api/?url=/user/myExchange";
	//订单列表
	public static final String CONFORMMYORDER_REQ = "/app-api/?url=/user/myorder";
	/**
	 * Relative path with no comment of its own; by name it pairs with SCORE_CODE (1032).
	 */
	public static final String SCORE_REQ = "/app-api/?url=/singlepage";
	//查询订单
	public static final String SEARCH0RDER_REQ = "/app-api/?url=/distribution";

	//我的消息
	public static final String MESSAGE_REQ = "/app-api/?url=/user/mymessage";

	//我的积分详情
	public static final String SCOREDETAIL_REQ = "/app-api/?url=/credit";

	//订单详情
	public static final String ORDERDETAIL_REQ = "/app-api/?url=/user/myorder";

	//订单是否超时
	public static final String ORDERISOUTOFTIME_REQ = "/app-api/?url=/user/myorder";

	//上传GPS位置
	public static final String UPLOADGPS = "/app-api/?url=/gps";

	//推荐有奖
	public static final String TUIJIANYOUJIANG_REQ = "/app-api/?url=/activity";

	//退出登录
	public static final String EXIT_REQ = "/app-api/?url=/user/logout";

	//动态码登录
	public static final String DTLOGIN_REQ = "/app-api/?url=/user/dynamicLogin";

	//token登录
	public static final String TAKENLOGIN_REQ = "/app-api/?url=/user/loginByToken";

	//忘记密码
	public static final String FORGETPWD_REQ = "/app-api/?url=/user/pwd/forget_password";



	// 用于获取数据
	public static final String MEMBER_BALANCE = "/app-api/?url=/user/mymoney/";
	// 用于判断个人账号积分交易情况
	public static final String MEMBER_POINTS = "/app-api/?url=/user/mycredit/";
	// 重置密码
	public static final String RESET_PASSWORD = "/app-api/?url=/user/pwd/reset_password/";
	// 用于查询订单物流信息
	public static final String DElIVERY_ORDER = "/app-api/?url=/distribution";
	// 物流异常
	public static final String JOIN_ABNOMAL = "/app-api/?url=/distribution";
	// 确认收货
	public static final String AFFIRM_RECEIVE = "/app-api/?url=/distribution";
	// 用于查询活动接口
	public static final String GOODS_ORDER = "/app-api/?url=/activity";

	// 用于查询专题的接口
	public static final String THEME_DETAILS = "/app-api/?url=/home/theme";
	// 用于在线支付接口
	public static final String PAYMENT = "/app-api/?url=/onestepbuy/";
	// 用于选货取货时间接口
	public static final String SENDMENT = "/app-api/?url=/onestepbuy/";
	// 用于查询订单详情
	public static final String ORDERDETAIL = "/app-api/?url=/distribution";

	/****************************************
	 * 访问网络返回码
	 **************************************/

	public final static int FRESH = 3015;
	/**
	 * FRESH, LOAD, SELECT and SEARCH_ORDER continue the 3000 series at 3015 to 3018, above the
	 * highest entry declared further down (AFFIRM_CODE, 3014).
	 */
	public final static int LOAD = 3016;
	public final static int SELECT= 3017;
	/**
	 * SEARCH0RDER_REQ, DElIVERY_ORDER, JOIN_ABNOMAL, AFFIRM_RECEIVE and ORDERDETAIL all use
	 * /distribution, so this code and DELIVERY_CODE, JOINABNOMAL_CODE and AFFIRM_CODE are what
	 * separate those replies.
	 */
	public final static int SEARCH_ORDER = 3018;
	/**
	 * THEME_CODE (3009) sits here though the rest of the 3000 range is declared below; only the
	 * value matters, not its place in the file.
	 */
	public static final int THEME_CODE = 3009;
	/**
	 * The only negative code, so it cannot collide with the positive 1000, 2000, 3000 or 10001
	 * values.
	 */
	public static final int NETBAD_CODE = -1000;
	/**
	 * ORDERISOUTOFTIME_REQ, ORDERDETAIL_REQ, CONFORMMYORDER_REQ, COMMENT_REQ, DELETEORDER_REQ and
	 * WX_PAY_BACK all share the /user/myorder path, so their distinct codes are what separate the
	 * replies.
	 */
	public static final int ORDERISOUTOFTIME_CODD = 1042;
	/**
	 * Differs from ORDERDATAIL_CODE (1027) despite the near-identical name; the two compare
	 * unequal, so a check for one does not catch the other.
	 */
	public static final int ORDERDETAIL_CODE= 1041;
	public static final int UPLOADGPS_CODE = 1040;
	public static final int TUIJIANYOUJIANG_CODE = 1039;
	public static final int EXIT_CODE = 1038;
	/**
	 * JFSHIP_REQ and SCOREDETAIL_REQ are both /credit; JFSHIP_CODE 1017 and SCOREDETAIL_CODE 1037
	 * keep them apart.
	 */
	public static final int SCOREDETAIL_CODE = 1037;
	public static final int COMMENTECOMMIT_CODE = 1036;
	public static final int COMMENTE_CODE = 1035;
	public static final int MESSAGEDELETE_CODE = 1034;
	public static final int MESSAGE_CODE = 1033;
	public static final int SCORE_CODE = 1032;
	public static final int CONFORMMYORDER_CODE = 1031;
	public static final int VERSION_CODE = 1030;
	public static final int PEISONDIZHI_CODE = 1029;
	public static final int DELETEORDER_CODE = 1028;
	public static final int ORDERDATAIL_CODE = 1027;
	public static final int SENDADDRESS_CODE = 1026;
	/**
	 * RECHANGE_REQ and HYCZK_REQ are the same recharge_card path, so 1025 versus 1024 is the only
	 * thing that distinguishes the two requests.
	 */
	public static final int RECHANGE_CODE = 1025;
	public static final int HYCZK_CODE = 1024;
	public static final int JFXQ_CODE = 1023;
	public static final int TAKENLOGIN_CODE = 1022;
	public static final int ORDERSENDTIME_CODE = 1021;
	public static final int FORGETPWD_CODE = 1020;
	public static final int DTLOGIN_CODE = 1019;
	public static final int MYPROPERTY_CODE = 1018;
	public static final int JFSHIP_CODE = 1017;
	public static final int PERSONALINFO_CODE = 1016;
	public static final int READSINGADDRESS_CODE = 1015;
	public static final int UPDATEADDRESS_CODE = 1014;
	public static final int ADD_ADDRESS_CODE = 1013;
	public static final int SETDEFALUT_CODE = 1012;
	public static final int DELETE_CODE = 1011;
	public static final int VIPINFO_CODE = 1010;
	public static final int CANNELORDER_CODE = 1009;
	/**
	 * SENDMSG_REQ and CONFIG_CODE_REQ are both /sms; SENDMSG_CODE 1008 and CONFIG_CODE_CODE 1006
	 * keep them apart.
	 */
	public static final int SENDMSG_CODE = 1008;
	public static final int REGIST_CODE = 1007;
	public static final int CONFIG_CODE_CODE = 1006;
	public static final int CONFIGTUIJIANREN_CODE = 1005;
	public static final int CONFIGPHONE_CODE = 1004;
	/**
	 * The 1000 series covers every value from 1002 to 1042 exactly once; 1001 is not assigned, and
	 * 1002 and 1003 are declared out of order.
	 */
	public static final int ADDRESSMANAGER_CODE = 1002;
	public static final int MYORDER_CODE = 1003;

	/**
	 * The 2000 series counts down from 2022 to 2001 with each value used once, so 2023 is the next
	 * unused number in this group.
	 */
	public static final int ADD_COUPON_CODE = 2022;
	public static final int ALIPAY_CODE = 2021;
	/**
	 * TUIJIANYOUJIANG_REQ, GOODS_ORDER and INVITE_AWARD all use /activity; codes such as this one
	 * (2020) and TUIJIANYOUJIANG_CODE (1039) separate their replies.
	 */
	public static final int INVITE_AWARD_CODE = 2020;
	public static final int WX_PAY_BACK_CODE = 2019;
	public static final int WX_PAY_CODE = 2018;
	public static final int USERCOUPON_Code = 2017;
	/**
	 * GOCART_REQ, GOODSPAY_REQ, CARTBUY_REQ and ORDERSENDTIME_REQ share /onestepbuy exactly, while
	 * PAYMENT and SENDMENT add a trailing slash; codes 2014, 2015, 2016, 1021, 3007 and 3008
	 * separate the replies.
	 */
	public static final int CARTBUY_Code = 2016;
	public static final int GOODSPAY_Code = 2015;
	public static final int GOCART_Code = 2014;
	public static final int UPDATECART_Code = 2013;
	public static final int GOODSCOMMENT_Code = 2012;
	/**
	 * HOME_REQ (already prefixed with URL) and THEME_DETAILS (relative) reach the same /home/theme
	 * path, paired with HOME_Code 2011 and THEME_CODE 3009.
	 */
	public static final int HOME_Code = 2011;
	public static final int COMMITORDER_Code = 2010;
	public static final int SHOWPIC_Code = 2009;
	/**
	 * SELECTCITY_REQ and SENDADDRESS_REQ are both /inquire/city; SELECTCITY_Code 2008 and
	 * SENDADDRESS_CODE 1026 keep them apart.
	 */
	public static final int SELECTCITY_Code = 2008;
	public static final int CONFIRMORDER_Code = 2007;
	public static final int DELETECART_Code = 2006;
	public static final int SHOWCART_Code = 2005;
	public static final int CREATECART_Code = 2004;
	public static final int GOODSDESC_CODE = 2003;
	/**
	 * SINALEGOODSDESC_REQ is relative while GOODSDESC_REQ already includes URL, so only the former
	 * still needs the base joined on.
	 */
	public static final int SINALEGOODSDESC_CODE = 2002;
	public static final int GOODSCATEGORY_CODE = 2001;
	


	// 用于选货取货时间接口
	public static final int SENDMENT_CODE = 3008;
	//在线支付
	public static final int PAYMENT_CODE = 3007;
	// 用于选货取货时间接口
	public static final int GOODS_SHIP = 3006;
    //查询订单详情
	public static final int GOODS_CODE = 3005;
	//查询会员余额
	public static final int MEMBER_BALANCELOAD = 3004;
	//查询会员余额
	public static final int MEMBER_BALANCEFIRST = 3003;
	//查询会员积分
	public static final int MEMBER_CODELOAD = 3002;
	//查询会员积分
	public static final int MEMBER_CODEFIRST = 3001;
	public static final int HEADING = 3011;
	//订单物流信息
	public static final int DELIVERY_CODE = 3012;
	//物流异常
	public static final int JOINABNOMAL_CODE = 3013;
	//确认收货
	public static final int AFFIRM_CODE = 3014;
	// 重置密码
	public static final int RESET_CODE = 3010;
	// 登录返回码
	public final static int LOGIN = 10001;
	/**
	 * NETERR (4) and NETBAD_CODE (-1000) are separate failure values; a check against one does not
	 * match the other.
	 */
	public static final int NETERR = 4;
	/**
	 * Plain status strings, so any equals comparison against them is case-sensitive: "Succeed"
	 * would not match.
	 */
	public static final String SUCCEED = "succeed";
	public static final String FAILED = "failed";

	/****************************************
	 * 下面是访问网络请求
	 **************************************/
	//登录
	public static final String LOGIN_REQ = "/app-api/?url=/user/signin/";
	//加入购物车
	public static final String CREATECART_REQ = "/app-api/?url=/cart/create";
	// 商品分类（一级）
	public static final String GOODSCATEGORY_REQ = URL + "/app-api/?url=/home/category";
	// 商品分类(查询)
	public static final String GOODSCATEGORYSELECTE_REQ = URL + "/app-api/?url=/search";
	// 商品描述
	public static final String GOODSDESC_REQ = URL + "/app-api/?url=/goods/desc";
	// 单个商品描述
	public static final String SINALEGOODSDESC_REQ = "/app-api/?url=/goods";
	// 购物车列表
	public static final String SHOWCART_REQ = URL + "/app-api/?url=/cart/list";
	// 用于购物车数据删除
	public static final String DELETECART_REQ = URL + "/app-api/?url=/cart/muitiDelete";
	// 用于请求广告数据
	public static final String SHOWPIC_REQ = URL + "/app-api/?url=/banner";
	// 用于获取主页信息
	public static final String HOME_REQ = URL + "/app-api/?url=/home/theme";
	// 用于地址选择
	public static final String SELECTCITY_REQ = "/app-api/?url=/inquire/city";
	// 用于提交订单
	public static final String COMMITORDER_REQ = "/app-api/?url=/flow/done";
	// 用于确认订单信息
	public static final String CONFIRMORDER_REQ = "/app-api/?url=/flow/checkOrder";
	// 用于计算配送费用信息
	public static final String GOCART_REQ = "/app-api/?url=/onestepbuy";
	// 商品支付
	public static final String GOODSPAY_REQ = "/app-api/?url=/onestepbuy";
	// 用于购物车商品的更新
	public static final String UPDATECART_REQ = URL + "/app-api/?url=/cart/update";
	// 用于商品评语获取
	public static final String GOODSCOMMENT_REQ = "/app-api/?url=/comments";
	// 用于购物车商品的更新
	public static final String UPDATECARTL_REQ = "/app-api/?url=/cart/muitiUpdate";
	// 用于用户优惠券展示
	public static final String USERCOUPON_REQ = "/app-api/?url=/user/mybonus";
	// 用于商品缺货处理
	public static final String CARTBUY_REQ = "/app-api/?url=/onestepbuy";
	// 用于个人用户上传验证码
	public static final String SENDMSG_REQ = "/app-api/?url=/sms";
	// 用于个人用户取消订单
	public static final String CANNELORDER_REQ = "/app-api/?url=/order/cancel";
	// 用于用户切换选择的城市，即所配送的城市
	public static final String CHANGECITY_REQ = "/app-api/?url=/home/change_city";
	// 用于微信支付的内容
	public static final String WX_PAY = "/app-api/?url=/payment";
	// 用于个人用户注册功能
	public static final String REGIST_REQ = "/app-api/?url=/user/signup";
	// 用于验证码校验
	public static final String CONFIG_CODE_REQ = "/app-api/?url=/sms";
	// 用于获取个人用户订单的相关信息
	public static final String COMMENT_REQ = "/app-api/?url=/user/myorder";
	// 用于商品送货时间选择
	public static final String ORDERSENDTIME_REQ = "/app-api/?url=/onestepbuy";
	// 用于支付成功和失败的页面的展示
	public static final String WX_PAY_BACK = "/app-api/?url=/user/myorder";
	// 用于刮刮卡活动接口
	public static final String ADD_COUPON = "/app-api/?url=/user/add_bonus";
	// 用于红包优惠劵的查询
	public static final String INVITE_AWARD = "/app-api/?url=/activity";
	//删除订单
	public static final String DELETEORDER_REQ = "/app-api/?url=/user/myorder";

}
