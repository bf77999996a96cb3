/*
 * Holds the HTTP endpoint addresses the app calls, as string constants with no methods or state.
 * Most are built by appending a relative path to one of three base addresses. Others point at a
 * separate web host, where an op query parameter picks the operation. Every field is a static
 * final String set from a constant expression, so the compiler inlines its value into calling
 * classes, and an edit here only takes effect once those callers are recompiled.
 */
package com.melnoza.bj114.utils;

public class URLProtocol {
	/**
	 * Holds the same text as the two bases below. Each base keeps its trailing slash because the
	 * appended paths start without one; dropping it would yield addresses like
	 * "...examplehospital/depts".
	 */
	public static final String BASE_SERVER_URL = "https://api.hospital-booking.example/";
	/**
	 * Prefix for nearly every relative endpoint in this class, including the login, patient and
	 * order paths, so changing it moves all of them together.
	 */
	public static final String BASE_URL = "https://api.hospital-booking.example/";

	/**
	 * Prefix only for the user/collection endpoints at the end of the class; pointing it elsewhere
	 * leaves the BASE_URL paths untouched.
	 */
	public static final String BASEURLOTHER =  "https://api.hospital-booking.example/";

	/**
	 * A full address on the web host rather than a path off a base, so it does not follow changes
	 * to the base constants; the op parameter selects search by hospital name.
	 */
	public static final String PARTNER_SEARCH = "https://www.hospital-booking.example/wap.php?op=gethospitalbyname";

	/**
	 * 医院排行
	 */
	public static final String LOCALHOSPITAL = BASE_URL + "hospital/localHospital?";
	/**
	 * 获取科室列表
	 */
	public static final String DEPTS = BASE_URL + "hospital/depts";

	/**
	 * 医院列表
	 */
	public static final String DEPARTMENT_HOSPITAL = BASE_URL + "hospital/department";
	/**
	 * 医生排班信息
	 */
	public static final String HOSPITAL_DOCTOR = BASE_URL + "hospital/getdoc";
	/**
	 * 医生列表
	 */
	public static final String HOSPITAL_DOCTOR_TITLE = BASE_URL + "hospital/getyydoc";
	/**
	 * 医生评价
	 */
	public static final String HOSPITAL_DOCTOR_COMMENT = BASE_URL + "hospital/doceval";
	/**
	 * 医院搜索(全局搜索)
	 */
	public static final String SEARCH = BASE_URL + "hospital/search";
	/**
	 * 热门搜索
	 */
	public static final String HOT_SEARCH = BASE_URL + "hospital/hots";

	/**
	 * 点击提交建议
	 */
	public static final String SUGGESTION = BASE_URL + "suggestion";
	/**
	 * 登录注册验证码
	 */
	public static final String GET_CODE = BASE_URL + "getCode";
	/**
	 * 登录注册验证码 114
	 */
	public static final String GET_SMS_CODE = BASE_URL + "getSmsCode";

	/**
	 * 登录注册验证码 114
	 */
	public static final String GET_SMS_CODE2 = BASE_URL + "getSmsCode2";

	/**
	 * 登录注册接口
	 */
	public static final String LOGIN_REGISTER = BASE_URL + "loginRegister";
	/**
	 * 检查是否已经登录
	 */
	public static final String CHECK_LOGIN = BASE_URL + "checkLogin";
	/**
	 * 预约就诊人列表
	 */
	public static final String PATIENTS = BASE_URL + "patients";
	/**
	 * 获取实名认证操作短信
	 */
	public static final String OPERATE = BASE_URL + "operate";
	/**
	 * 创建订单
	 */
	public static final String CREATE_ORDER = BASE_URL + "createOrder";
	/**
	 * 用户订单
	 */
	public static final String ORDERS = BASE_URL + "userOrders";
	/**
	 * 订单详情
	 */
	public static final String ORDERS_DETAIL = BASE_URL + "orderDetail";
	/**
	 * 检查版本
	 */
	public static final String CHECK_VERSION = BASE_URL + "checkVersion";

	/**
	 * Resolves to BASE_URL followed by "hospital/get_title", under the same hospital/ prefix as
	 * the department and doctor endpoints.
	 */
	public static final String GET_TITLE = BASE_URL + "hospital/get_title";
	/**
	 * 添加就诊人
	 */
	public static final String ADDPATIENT = BASE_URL + "createPatient";
	/**
	 * 评价订单
	 */

	public static final String COMMENT_ORDER = BASE_URL + "commentOrder";
	/**
	 * 热门科室分类
	 */

	public static final String HOTCAT = BASE_URL + "hospital/getcat";
	/**
	 * 取消预约订单
	 */

	public static final String MyOrder = BASE_URL + "cancelMyOrder";

	/**
	 * 获取短信备案的订单
	 */

	public static final String CREATE_MY_ORDER = BASE_URL + "createMyOrder";
	/**
	 * 按关键字搜索医院
	 */
	public static final String RECOMMEND_SEARCH = "https://www.hospital-booking.example/wap.php?op=gethospitalbykey";
	/**
	 * 按名称搜索医院
	 */
	public static final String RECOMMEND_SEARCH2 = "https://www.hospital-booking.example/wap.php?op=gethospitalbyname";
	/**
	 * 删除就诊人
	 */
	public static final String DELETE_PATIENTS = BASE_URL + "delete_patient";
	/**
	 * 注销
	 */
	public static final String EXIT = BASE_URL + "exit";

	/**
	 * 114 登录
	 */
	public static final String LOGIN114 = BASE_URL + "login114";
	/**
	 * 注销
	 */
	public static final String LOGIN_OUT = BASE_URL + "logout";
	/**
	 * 更新推送的token
	 */
	public static final String UPDATE_TOKEN = BASE_URL + "updateToken";

	/** 获取排班信息 */
	public static final String DUTY_SOURCE = BASE_URL + "get_duty_source";

	/** 新获取排班信息 */
	public static final String DUTY_SOURCE_LIST = BASE_URL + "get_duty_source_list";

	/** 新获取排班详情 */
	public static final String DUTY_SOURCE_DETAIL = BASE_URL + "get_duty_source_detail";

	/** 获取排班情况 */
	public static final String GET_DOCTOR_DUTY = "https://www.hospital-booking.example/wap.php?op=getdoctimexx";
	
	/**排班广告*/
	public static final String BANNER="https://www.hospital-booking.example/wap.php?op=get_yybanner&new=1";
	
	
	// 医院信息
	public static final String HOSPITAL_DETAIL = "https://www.hospital-booking.example/wap.php?op=getdoc";
	// 排班
	public static final String HOSPITAL_DOCTOR_DETAIL = "https://www.hospital-booking.example/wap.php?op=docshow";
	
	//大医院列表
	public static final String BIG_HOS_LIST_URL = "https://www.hospital-booking.example/wap.php?op=hospitallistx";


	/**
	 * 收藏列表
	 */
	public static final String COLLECTION_LIST = BASEURLOTHER + "user/collection/list";

	/**
	 * 是否已经添加收藏
	 */
	public static final String COLLECTION_EXITS = BASEURLOTHER + "user/collection/exits";

	/**
	 * 取消收藏
	 */
	public static final String COLLECTION_CANCEL = BASEURLOTHER + "user/collection/cancel";

	/** 点击收藏 */
	public static final String COLLECTION_SAVE = BASEURLOTHER + "user/collection/save";
}
