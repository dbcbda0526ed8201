/*
 * Central table of server endpoints. BASEURL and SMSURL come from system properties with built-in
 * defaults, and every other constant is BASEURL concatenated with a "controller.do?method" path.
 * The concatenation happens once, when the class is initialised, so the properties must be set
 * before the class is first touched, and later changes to BASEURL do not reach the derived
 * strings.
 */
package com.elrovex.common;

public class UrlCommon {
	/**
	 * Must end with a slash because paths are appended with no separator: a property value of X/
	 * makes LOGIN equal X/userController.do?login.
	 */
	public static String BASEURL = System.getProperty("clinic.baseurl", "http://203.0.113.19:8080/fs/");
	/**
	 * The only endpoint not derived from BASEURL, so it keeps its own property and default.
	 */
	public static String SMSURL = System.getProperty("clinic.smsurl", "http://xtx.telhk.cn:8080/v2sms.aspx");
	/**
	 * These fields are public, static and not final, so any code can reassign one individually;
	 * reassigning BASEURL itself leaves all of them unchanged.
	 */
	public static String LOGIN = BASEURL + "userController.do?login";
	public static String REGISTER = BASEURL + "userController.do?register";
	public static String UPDATE = BASEURL + "userController.do?save";
	public static String XUANZE = BASEURL + "avatarController.do?getAvatarList";
	public static String TUIJIAN = BASEURL + "doctorController.do?getList";
	public static String BIAOQIAN = BASEURL + "elementController.do?getSigns";
	public static String MOREANDMORE = BASEURL
			+ "elementController.do?getSignsByTypeId";
	public static String LIBIE = BASEURL
			+ "goodAtTypeController.do?getAllGoodAtTypes";
	public static String LUNBOTU = BASEURL + "hotController.do?getAll";
	public static String YISHENGJIESHAO = BASEURL
			+ "doctorController.do?getDoctor";
	public static String CHENGYUANLIEBIAO = BASEURL
			+ "userController.do?getFamily";
	public static String JIATING = BASEURL + "userController.do?deleteFamily";
	public static String TIANJIACHENGYUAN = BASEURL
			+ "userController.do?saveFamily";
	public static String YUYUE = BASEURL + "userController.do?getPools";
	public static String QINGQIUYUYUE = BASEURL + "userController.do?saveOrder";
	public static String JIUZHEN = BASEURL + "sickerController.do?getDCEx";
	public static String PINGJIA = BASEURL + "judgeController.do?getBase";
	public static String FAPINGJIA = BASEURL + "judgeController.do?saveJuge";
	public static String ZHAOYISHENG = BASEURL
			+ "doctorController.do?getListVagueEx";
	public static String ZHENSUOYISHEN = BASEURL
			+ "doctorController.do?getListVague";
	public static String YUYUELIEBIAO = BASEURL
			+ "userController.do?getOrders";
	public static String JIBINGRII_LIST = BASEURL
			+ "dairyController.do?getNotes";
	public static String TIANJIARIJI = BASEURL
			+ "dairyController.do?insertNote";
	public static String FENGXIANGJIARIJI = BASEURL
			+ "sickerController.do?insertSharMed";

	public static String JBRJ_SELECT_LIST = BASEURL
			+ "dairyController.do?getNoteReply";

	/**
	 * This endpoint and DANGANJILU resolve to the same consultController getConsults URL, so the
	 * two names are interchangeable.
	 */
	public static String PATIENT_DIALOG_LIST = BASEURL
			+ "consultController.do?getConsults";

	/**
	 * The getReplyList family differs only by method name: getReplyListEx here,
	 * getReplyListByCreditId and getReplyListReshEx below, each a separate server call.
	 */
	public static String PATIENT_DIALOG_LISTREPLY = BASEURL
			+ "consultController.do?getReplyListEx";

	public static String PATIENT_DIALOG_LISTREPLYN = BASEURL
			+ "consultController.do?getReplyListByCreditId";

	public static String PATIENT_DIALOG_LISTREPLYNew = BASEURL
			+ "consultController.do?getReplyListReshEx";

	public static String SHEZHISIMI = BASEURL
			+ "consultController.do?setPrivate";

	public static String PATIENT_DIALOG_LISTIREPLY = BASEURL
			+ "consultController.do?insertReply";
	public static String ZHENHOULIAOJILU = BASEURL
			+ "consultController.do?saveDialog";

	/**
	 * Unlike its neighbours this one targets sickerController, not consultController.
	 */
	public static String ZHENHOUFANKUILIE = BASEURL + "sickerController.do?getDCDalogEx";
	public static String ZHENHOULIAOTIANJILU = BASEURL
			+ "consultController.do?getDialogsEx";

	public static String ZHENHOULIAOTIANJILUNEW = BASEURL
			+ "consultController.do?getDialogsReshEx";

	public static String DANGANYISHENG = BASEURL
			+ "doctorController.do?getDCDoctor";

	public static String DANGANJILU = BASEURL
			+ "consultController.do?getConsults";
	public static String DANGANBINGLI = BASEURL
			+ "sickerController.do?getMedListByFamily";
	public static String DINGWEI = BASEURL + "elementController.do?getAddress";
	/**
	 * The only managerController endpoints are this one and TESEBIAOQIAN.
	 */
	public static String SHENG = BASEURL
			+ "managerController.do?selectBaseAddressForSuperId";
	public static String KELEI = BASEURL + "elementController.do?getDprt";
	public static String RESOU = BASEURL + "userLogController.do?getSearch";
	public static String WENXIAYIBU = BASEURL
			+ "consultController.do?insertConsult";
	/**
	 * ZHAOZHENSUO and ZHAOZHENSUON differ only in the Ex suffix on getClinicList, so they reach
	 * different server methods.
	 */
	public static String ZHAOZHENSUO = BASEURL
			+ "clinicController.do?getClinicListEx";
	public static String ZHAOZHENSUON = BASEURL
			+ "clinicController.do?getClinicList";

	public static String PINGJIALIEBIAO = BASEURL
			+ "judgeController.do?getJugeEx";

	/**
	 * Same URL as PINGJIALIEBIAOBYID below; both call judgeController getJudgeUsefulBySignEx.
	 */
	public static String YONGHUPINGJIALIEBIAO = BASEURL
			+ "judgeController.do?getJudgeUsefulBySignEx";

	public static String PINGJIALIEBIAOBYID = BASEURL
			+ "judgeController.do?getJudgeUsefulBySignEx";

	public static String YISHENGDONGTAI = BASEURL
			+ "dairyController.do?getArticleList";
	public static String FANXIANHUODONG = BASEURL
			+ "sysArticleController.do?getArticle";
	public static String FANXIANZIXUN = BASEURL
			+ "sysArticleController.do?selectSysArticleListGrouped";
	public static String ZHENSUOGONGGAO = BASEURL
			+ "clinicController.do?getBulletins";
	public static String ZHENSUOYISHENG = BASEURL
			+ "clinicController.do?getDoctList";
	public static String ZHENSUOPINGJIA = BASEURL
			+ "judgeController.do?getClinicJuge";

	public static String YIJIANFANKUI = BASEURL
			+ "feedbackController.do?insertFeedBack";

	/**
	 * Uses selfCenter on clinicController, while FANS further down uses selfCenter on
	 * doctorController.
	 */
	public static String YISHENGZHENSUO = BASEURL
			+ "clinicController.do?selfCenter";
	public static String SHANCHU = BASEURL
			+ "userController.do?changeFamilys";
	public static String JUBAO = BASEURL + "userController.do?saveReport";

	public static String YOUYONG = BASEURL + "userController.do?saveUseful";

	public static String ZIDINGYIBIAOQIAN = BASEURL
			+ "elementController.do?insertBaseGoodAtSign";
	
	public static String TESEBIAOQIAN = BASEURL
			+ "managerController.do?clinicSigns";
	/**
	 * From here the declarations drop the line wrapping but follow the same BASEURL-plus-path
	 * pattern.
	 */
	public static String GENGGAIMIMA=BASEURL+"userController.do?updatePassWord";
	
	public static String QUXIAOYUYUE=BASEURL+"userController.do?updateOrder";
	/**
	 * All four favController endpoints sit together: getAllFav, insertFav, delfav and isfav.
	 */
	public static String SHOUCANGLIEBIAO=BASEURL+"favController.do?getAllFav";
	
	public static String TIANJIASHOUCAANG=BASEURL+"favController.do?insertFav";
	
	public static String QIUXIAOSHOUCANG=BASEURL+"favController.do?delfav";
	
	public static String PANDUANSHIFOU=BASEURL+"favController.do?isfav";
	
	public static String GUANZHUYISHENG=BASEURL+"userController.do?focus";
	
	public static String SHIFOUGUANZHU=BASEURL+"userController.do?isFansOrNot";
	
	public static String YUYUEKAIGUAN=BASEURL+"doctorController.do?selectOrderSwitch";
	
	public static String FANS=BASEURL+"doctorController.do?selfCenter";
	
	public static String QUXIAOGUANZHU=BASEURL+"userController.do?updateFans";
	
	public static String GUANZHULIEBIAO=BASEURL+"doctorController.do?getDoctorListByFanId";
	public static String GERENZHONGXIN=BASEURL+"userController.do?getUsertInfo";
	/**
	 * liveController appears only here.
	 */
	public static String YIZHEN=BASEURL+"liveController.do?getLiveList";
	public static String WENZHANGLIEBIAO=BASEURL+"sysArticleController.do?getSysArticleTypeList";
	
	public static String JIANCHAGENGXIN=BASEURL+"versionController.do?getVersionInfo";
	
	public static String YIDONGBINGLI=BASEURL+"sickerController.do?moveMed";
	
	public static String JIFEN=BASEURL+"userController.do?getPointDetail";
	
	public static String YESORNO=BASEURL+"userController.do?validatePhone";
	/**
	 * VOICED and VOICER are a pair on consultController that differ only in the last letter of the
	 * method, updateVoiceTypeD and updateVoiceTypeR.
	 */
	public static String VOICED=BASEURL+"consultController.do?updateVoiceTypeD";
	public static String VOICER=BASEURL+"consultController.do?updateVoiceTypeR";
}
