/*
 * Turns each server call the app makes into one static method that fills a parameter object, pairs
 * it with a URL constant and hands both, with the caller's OnResponseListener, to
 * GeekHttp.getHttp(). Nothing is returned, so the caller sees the outcome only through that
 * listener. Two parameter types are used: BaseParams, where the caller passes userId and
 * organizationId in as arguments, and ExtraBaseParams, where these methods never put those keys
 * themselves. The department calls from gainOrganizationList to setDepartMaster go through get,
 * and all the rest through post. The class holds no fields, so calls are independent and need no
 * set order.
 */
package com.garvorix.banmazhu.bo;

import com.manggeek.android.geek.http.GeekHttp;
import com.garvorix.banmazhu.entity.BaseParams;
import com.garvorix.banmazhu.entity.ExtraBaseParams;
import com.yanzhenjie.nohttp.rest.OnResponseListener;

/**
 * Only static methods and no fields; each call builds a fresh parameter object, so two callers
 * never share one built here.
 */
public class ProjectBo {
	
	/**
	 * 首页项目接口
	 * @param isSign（是否显示签到）（1.不显示| 2.显示）
	 * @param isSpecial（是否显示sos和精确报想）
	 * @param userId
	 * @param projectName
	 * @param organizationId
	 * @param order（排序）（0.按更新时间排序|1.按创建时间排序）
	 */
	public static void showProject(int isSign, String isSpecial, String userId, String projectName, 
			String organizationId, int order, OnResponseListener cb) {
		// isSign and order are ints put exactly as given, with no range check. For example
		// showProject(2, s, u, n, o, 1, cb) sends isSign=2 and order=1, while isSpecial travels as
		// a string.
		BaseParams httpParams = new BaseParams();
		httpParams.put("isSign", isSign);
		httpParams.put("isSpecial", isSpecial);
		httpParams.put("userId", userId);
		httpParams.put("projectName", projectName);
		httpParams.put("organizationId", organizationId);
		httpParams.put("order", order);
		// Every request in this class passes the same leading 0. The URL constant picks the
		// endpoint, and cb receives whatever comes back.
		GeekHttp.getHttp().post(0, URL.URL_SHOW_PROJECT, httpParams, cb);
	}
	
	/**
	 * 类别接口(组织架构)
	 */
	public static void gainOrganizationList(OnResponseListener cb) {
		
		// No key is put, so the request carries only what a new ExtraBaseParams holds. Like every
		// department call down to setDepartMaster, it goes through get rather than post.
		ExtraBaseParams params = new ExtraBaseParams();
		GeekHttp.getHttp().get(0, URL.URL_GAIN_ORGANIZATION_LIST, params, cb);
	}
	
	
	/**
	 * 显示组织架构信息列表接口
	 */
	public static void showDepartInfo(OnResponseListener cb) {
		
		// Same shape as gainOrganizationList: an empty ExtraBaseParams sent through get. Only the
		// URL constant differs.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		GeekHttp.getHttp().get(0, URL.URL_SHOW_DEPART_INFO, httpParams, cb);
	}
	
	/**
	 * 查询部门信息接口
	 */
	public static void gainDepartInfo(OnResponseListener cb){
		
		// Another empty get. It differs from showDepartInfo only in the URL constant, so the two
		// can't be told apart by their parameters.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		GeekHttp.getHttp().get(0, URL.URL_GAIN_DEPART_INFO, httpParams, cb);
		
	}
	
	/**
	 * 新增部门信息接口
	 * @param departName-部门名称
	 * @param cb
	 */
	public static void addDepart(String departName,OnResponseListener cb){
		// departName is put unchecked, null included. This method does no duplicate check, so any
		// rule about repeated names shows up only in the response passed to cb.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("departName", departName);
		GeekHttp.getHttp().get(0, URL.URL_ADD_DEPART,httpParams, cb);
	}
	
	
	/**
	 * 编辑部门接口
	 * @param departName - 修改部门名称 不能为null
	 * @param departId - 待修改的部门Id
	 * @param cb
	 */
	public static void editDepart(String departId,String departName,OnResponseListener cb){
		
		// The signature takes departId first and departName second, the reverse of the Javadoc
		// order. Because both are Strings, swapping them at the call site compiles and sends each
		// value under the other key.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("departId", departId);
		httpParams.put("departName", departName);
		GeekHttp.getHttp().get(0, URL.URL_EDIT_DEPART, httpParams, cb);
	}
	
	/**
	 * 删除部门接口
	 * @param departId - 待删除的部门Id
	 * @param cb
	 */
	public static void delDepart(String departId,OnResponseListener cb){
		
		// Only the department id is sent, through get like the other department calls. The outcome
		// is known only from cb.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("departId", departId);
		GeekHttp.getHttp().get(0, URL.URL_DEL_DEPART, httpParams, cb);
		
	}
	
	/**
	 * 部门排序接口
	 * @param currentOrganizationDepartId
	 * @param beforeOrganizationDepartId
	 * @param cb
	 */
	public static void setDepartPrev(String currentOrganizationDepartId, String beforeOrganizationDepartId, OnResponseListener cb){
		
		// Both ids are Strings passed straight through under their own keys. Passing the arguments
		// in the wrong order compiles and silently swaps current and before.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("currentOrganizationDepartId", currentOrganizationDepartId);
		httpParams.put("beforeOrganizationDepartId", beforeOrganizationDepartId);
		GeekHttp.getHttp().get(0, URL.URL_SET_DEPART_PREV, httpParams, cb);
		
	}
	
	/**
	 * 设定部门主管接口
	 * @param setOrCancle
	 * @param sUserId
	 * @param departId
	 * @param cb
	 */
	public static void setDepartMaster(String setOrCancle, String sUserId, String departId, OnResponseListener cb){
		
		// setOrCancle is a String here, while setOrganizationMaster sends the same key as an int.
		// Callers must pass whatever textual form the endpoint expects, since nothing is
		// converted.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("setOrCancle", setOrCancle);
		httpParams.put("sUserId", sUserId);
		httpParams.put("departId", departId);
		GeekHttp.getHttp().get(0, URL.URL_SET_DEPART_MASTER, httpParams, cb);
		
	}
	
	
	/**
	 * 获取组织成员列表接口
	 * @param userId
	 * @param organizationId
	 * @param keyWord（关键词搜索）
	 */
	public static void gainOrganizationUser(String userId, String organizationId, String keyWord, OnResponseListener cb) {
		// A BaseParams call, so userId and organizationId come from the caller. keyWord is put as
		// given, with no trimming or null check.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("keyWord", keyWord);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_ORGANIZATION_USER, httpParams, cb);
	}
	
	/**
	 * 获取组织成员列表接口V2
	 * @param keyWord（搜索框）
	 * @param departId（点击部门的Id）
	 * @param cb
	 */
	public static void gainOrganizationUser2(String keyWord, String departId, OnResponseListener cb) {
		
		// Unlike the department calls above, this one goes through post even though it filters by
		// departId. Only keyWord and departId are put, both unchecked.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("keyWord", keyWord);
		httpParams.put("departId", departId);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_ORGANIZATION_USER_V2, httpParams, cb);
		
	}
	
	
	/**
	 * 获取首页通讯录用户列表接口V2
	 * @param cb
	 */
	public static void gainIndexUser(OnResponseListener cb){
		
		// No key is put, so the post carries only what a new ExtraBaseParams holds.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		GeekHttp.getHttp().post(0, URL.URL_GAIN_INDEX_USER_V2, httpParams, cb);
	}
	
	
	/**
	 * 获取组织可用成员列表接口
	 * @param userId
	 * @param organizationId
	 */
	public static void gainOrganizationAvaiableUser(String userId, String organizationId, OnResponseListener cb) {
		// Same identity keys as gainOrganizationUser but no keyWord, so no search filter is sent.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("organizationId", organizationId);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_ORGANIZATION_AVAILABLE_USER, httpParams, cb);
	}
	
	/**
	 * 查询是否为管理员接口
	 * @param cb
	 */
	public static void gainIsOrNotAdmin(OnResponseListener cb){
		
		// An empty post. The caller learns the answer only from the response delivered to cb.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		GeekHttp.getHttp().post(0, URL.URL_GAIN_IS_ADMIN, httpParams, cb);
	}
	
	
	/**
	 * 项目数据查询
	 * @param projectId
	 * @param cb
	 */
	public static void gainProjectData(String projectId, OnResponseListener cb) {
		// Only projectId is put. The shape is identical to showProjectDetail, and just the URL
		// constant differs.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_DATA, httpParams, cb);
	}
	
	/**
	 * 项目信息展示
	 * @param projectId
	 * @param cb
	 */
	public static void showProjectDetail(String projectId, OnResponseListener cb) {
		// Sends the single projectId key, unchecked, to the detail endpoint.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_SHOW_PROJECT_DETAIL, httpParams, cb);
	}
	
	/**
	 * 签到接口
	 * @param projectId
	 * @param signedTime
	 * @param cb
	 */
	public static void setSignedTime(String projectId, String signedTime, OnResponseListener cb) {
		// signedTime is a String passed through untouched. Its format is whatever the caller
		// builds, since nothing here parses or validates it.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("signedTime", signedTime);
		GeekHttp.getHttp().post(0, URL.URL_SET_SIGNED_TIME, httpParams, cb);
	}
	
	/**
	 * 重新签到接口
	 * @param projectId
	 * @param cb
	 */
	public static void resetSignedTime(String projectId, OnResponseListener cb) {
		// Sends only projectId, with no time, so nothing on the client side picks the new value.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_RESET_SIGNED_TIME, httpParams, cb);
	}
	
	/**
	 * 添加项目接口
	 * @param userId
	 * @param organizationId
	 * @param projectName
	 */
	public static void addProject(String userId, String organizationId, String projectName, OnResponseListener cb) {
		// A BaseParams call; all three values come from the caller, and projectName is not checked
		// for null or repeats.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectName", projectName);
		GeekHttp.getHttp().post(0, URL.URL_ADD_PROJECT, httpParams, cb);
	}
	
	/**
	 * 退出项目接口
	 * @param userId
	 * @param projectId
	 * @param organizationId
	 */
	public static void quitProject(String userId, String projectId, String organizationId, OnResponseListener cb) {
		// Keys are put in the order userId, organizationId, projectId, while the signature order
		// is userId, projectId, organizationId. Callers must follow the signature, because the
		// Strings are not type-distinct.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_QUIT_PROJECT, httpParams, cb);
	}
	
	/**
	 * 编辑项目接口
	 * @param projectId
	 * @param projectName
	 * @param cb
	 */
	public static void editProject(String projectId, String projectName, OnResponseListener cb) {
		// Uses ExtraBaseParams, so unlike addProject it puts no userId or organizationId; just the
		// project id and new name.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("projectName", projectName);
		GeekHttp.getHttp().post(0, URL.URL_EDIT_PROJECT, httpParams, cb);
	}
	
	/**
	 * 修改项目面积接口
	 * @param userId
	 * @param projectId
	 * @param area
	 * @param organizationId
	 */
	public static void editArea(String userId, String projectId, String area, String organizationId, OnResponseListener cb) {
		// area is a String, so any numeric formatting or unit is up to the caller. All four values
		// go out unchecked.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("projectId", projectId);
		httpParams.put("area", area);
		httpParams.put("organizationId", organizationId);
		
		GeekHttp.getHttp().post(0, URL.URL_EDIT_AREA, httpParams, cb);
	}
	
	/**
	 * 删除项目接口
	 * @param projectId
	 * @param cb
	 */
	public static void deleteProject(String projectId, OnResponseListener cb) {
		// Sends only projectId. Any confirmation step has to happen before this call, since the
		// request goes out at once.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_DEL_PROJECT, httpParams, cb);
	}
	
	/**
	 * 项目经理编辑信息接口
	 * @param isLogin
	 * @param userId
	 * @param masterId
	 * @param mobile
	 * @param masterName
	 * @param organizationId
	 * @param projectId
	 */
	public static void editProjectMaster(int isLogin, String userId, String masterId, String mobile, String masterName, String organizationId, String projectId, OnResponseListener cb) {
		// Seven caller-supplied values go into one BaseParams. isLogin is an int put as is, and
		// masterId picks the record to change.
		BaseParams httpParams = new BaseParams();
		httpParams.put("isLogin", isLogin);
		httpParams.put("userId", userId);
		httpParams.put("masterId", masterId);
		httpParams.put("mobile", mobile);
		httpParams.put("masterName", masterName);
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectId", projectId);
		
		GeekHttp.getHttp().post(0, URL.URL_EDIT_PROJECT_MASTER, httpParams, cb);
	}
	
	/**
	 * 项目经理保存信息接口
	 * @param isLogin 是否是班妈筑登录
	 * @param masterName 姓名
	 * @param mobile 联系方式
	 * @param organizationId 所属组织
	 * @param projectId 所属项目
	 * @param userId 当前用户
	 */
	public static void saveProjectMaster(int isLogin, String masterName, String mobile, String organizationId, String projectId, String userId, OnResponseListener cb) {
		// Carries the same keys as editProjectMaster except masterId, but with a different
		// argument order: masterName comes before mobile here and after it there, so copied call
		// sites can swap them.
		BaseParams httpParams = new BaseParams();
		httpParams.put("isLogin", isLogin);
		httpParams.put("masterName", masterName);
		httpParams.put("mobile", mobile);
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectId", projectId);
		httpParams.put("userId", userId);
		
		GeekHttp.getHttp().post(0, URL.URL_SAVE_PROJECT_MASTER, httpParams, cb);
	}
	
	/**
	 * 删除项目经理接口
	 * @param masterId
	 * @param organizationId
	 * @param projectId
	 * @param userId
	 */
	public static void delProjectMaster(String masterId, String organizationId, String projectId, String userId, OnResponseListener cb) {
		// Identifies the record by masterId together with project and organization ids, all passed
		// through unchecked.
		BaseParams httpParams = new BaseParams();
		httpParams.put("masterId", masterId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectId", projectId);
		httpParams.put("userId", userId);
		
		GeekHttp.getHttp().post(0, URL.URL_DEL_PROJECT_MASTER, httpParams, cb);
	}
	
	/**
	 * 设置项目渠道来源
	 * @param userId
	 * @param channelSourceName
	 * @param organizationId
	 * @param projectId
	 */
	public static void setChannelSource(String userId, String channelSourceName, String organizationId, String projectId, OnResponseListener cb) {
		// Sends a channel source name rather than an id, so the text the user picked travels as
		// the value.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("channelSourceName", channelSourceName);
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_SET_CHANNEL_SOURCE, httpParams, cb);
	}
	
	/**
	 * 设置项目装修类型接口
	 * @param userId
	 * @param decorationId
	 * @param organizationId
	 * @param projectId
	 */
	public static void setProjectDecorateType(String userId, String decorationId, String organizationId, String projectId, OnResponseListener cb) {
		// decorationId is sent alongside the usual user, organization and project ids.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("decorationId", decorationId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_SET_PROJECT_DECORATE_TYPE, httpParams, cb);
	}
	
	/**
	 * 修改项目装修品牌接口
	 * @param organizationId
	 * @param userId
	 * @param projectMaterialsId
	 * @param projectId
	 */
	public static void editDecorateBrand(String organizationId, String userId, String projectMaterialsId, String projectId, OnResponseListener cb) {
		// Carries no brand id, only projectMaterialsId, unlike setProjectDecorateBrand, which also
		// puts organizationBrandId.
		BaseParams httpParams = new BaseParams();
		httpParams.put("organizationId", organizationId);
		httpParams.put("userId", userId);
		httpParams.put("projectMaterialsId", projectMaterialsId);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_EDIT_DECORATE_BRAND, httpParams, cb);
	}
	
	/**
	 * 设置项目装修品牌接口
	 * @param userId
	 * @param organizationBrandId
	 * @param projectMaterialsId
	 * @param projectId
	 * @param organizationId
	 */
	public static void setProjectDecorateBrand(String userId, String organizationBrandId, String projectMaterialsId, String projectId, String organizationId, OnResponseListener cb) {
		// Five Strings in a row; organizationBrandId and projectMaterialsId are both ids, so
		// swapping them compiles and silently mislabels both.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("organizationBrandId", organizationBrandId);
		httpParams.put("projectMaterialsId", projectMaterialsId);
		httpParams.put("projectId", projectId);
		httpParams.put("organizationId", organizationId);
		GeekHttp.getHttp().post(0, URL.URL_SET_PROJECT_DECORATE_BRAND, httpParams, cb);
	}
	
	
	/**
	 * 订单时间表查看接口
	 * @param projectId
	 */
	public static void gainProjectSchedule(String projectId, OnResponseListener cb) {
		// Only projectId is sent. The schedule list comes back through cb.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_SCHEDULE, httpParams, cb);
	}
	
	/**
	 * 进度详情查看接口
	 * @param projectId
	 * @param projectScheduleId
	 */
	public static void gainProjectScheduleDetail(String projectId, String projectScheduleId, OnResponseListener cb) {
		// Adds projectScheduleId to projectId to pick one schedule entry.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("projectScheduleId", projectScheduleId);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_SCHEDULE_DETAIL, httpParams, cb);
	}
	
	/**
	 * 进度状态修改接口
	 * @param projectScheduleId
	 * @param userId
	 * @param projectId
	 * @param status
	 * @param organizationId
	 */
	public static void setProjectScheduleState(String projectScheduleId, String userId, String projectId, int status, String organizationId, OnResponseListener cb) {
		// status is the only int argument, put as given with no range check; the other four are
		// Strings.
		BaseParams httpParams = new BaseParams();
		httpParams.put("projectScheduleId", projectScheduleId);
		httpParams.put("userId", userId);
		httpParams.put("projectId", projectId);
		httpParams.put("status", status);
		httpParams.put("organizationId", organizationId);
		GeekHttp.getHttp().post(0, URL.URL_SET_PROJECT_SCHEDULE_STATE, httpParams, cb);
	}
	
	/**
	 * 修改完工时间接口
	 * @param scheduleTime
	 * @param projectScheduleId
	 * @param organizationId
	 * @param userId
	 * @param projectId
	 */
	public static void setProjectScheduleTime(String scheduleTime, String projectScheduleId, String organizationId, String userId, String projectId, OnResponseListener cb) {
		// scheduleTime is a String passed through untouched, so the caller fixes its format.
		BaseParams httpParams = new BaseParams();
		httpParams.put("scheduleTime", scheduleTime);
		httpParams.put("projectScheduleId", projectScheduleId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("userId", userId);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_SET_PROJECT_SCHEDULE_TIME, httpParams, cb);
	}
	
	/**
	 * 编辑重点环节通知人接口
	 * @param projectScheduleId 系统ID
	 * @param organizationId 组织ID
	 * @param userId 用户ID
	 * @param cb
	 */
	public static void editProjectNotifyMember(String projectScheduleId, String organizationId, String userId, OnResponseListener cb) {
		// Sends the schedule id with the caller's identity but no member list; it fetches or opens
		// the notify list rather than saving it.
		BaseParams httpParams = new BaseParams();
		httpParams.put("projectScheduleId", projectScheduleId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("userId", userId);
		GeekHttp.getHttp().post(0, URL.URL_EDIT_PROJECT_NOTIFY_MEMBER, httpParams, cb);
	}
	
	/**
	 * 设置每个重点环节通知人接口
	 * @param notifyUserIds 通知人
	 * @param projectScheduleId 系统ID
	 * @param organizationId 组织ID
	 * @param userId 用户ID
	 * @param cb
	 */
	public static void setProjectNotifyMember(String notifyUserIds, String projectScheduleId, String organizationId, String userId, OnResponseListener cb) {
		// notifyUserIds is one String, so any list of users must already be packed into it by the
		// caller. No joining or splitting happens here.
		BaseParams httpParams = new BaseParams();
		httpParams.put("notifyUserIds", notifyUserIds);
		httpParams.put("projectScheduleId", projectScheduleId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("userId", userId);
		GeekHttp.getHttp().post(0, URL.URL_SET_PROJECT_NOTIFY_MEMBER, httpParams, cb);
	}
	
	/**
	 * 添加"重点环节"附件接口
	 * @param id"订单时间表主键"
	 * @param projectId
	 * @param filePath
	 * @param cb
	 */
	public static void addProjectSchedulePhoto(String id, String projectId, String filePath, OnResponseListener cb) {
		// The argument named filePath is put under the key photo. The put order (id, photo,
		// projectId) differs from the signature order (id, projectId, filePath).
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("id", id);
		httpParams.put("photo", filePath);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_ADD_PROJECT_SCHEDULE_PHOTO, httpParams, cb);
	}
	
	/**
	 * 删除"重点环节"附件接口
	 * @param projectId"项目ID"
	 * @param id"订单时间表主键"
	 * @param photoUrl"附件地址"
	 */
	public static void delProjectSchedulePhoto(String projectId, String id, String photoUrl, OnResponseListener cb) {
		// Removes one attachment, named by photoUrl, under schedule id id within projectId.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("id", id);
		httpParams.put("photoUrl", photoUrl);
		GeekHttp.getHttp().post(0, URL.URL_DEL_PROJECT_SCHEDULE_PHOTO, httpParams, cb);
	}
	
	
	/**
	 * 获取合同预算接口
	 * @param projectId
	 */
	public static void gainProjectFund(String projectId, OnResponseListener cb) {
		// Only projectId is sent. gainProjectFundDetail sends exactly the same key, so the two
		// differ only in URL constant.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_FUND, httpParams, cb);
	}
	
	/**
	 * 查看"合同预算"详情接口
	 */
	public static void gainProjectFundDetail(String projectId, OnResponseListener cb) {
		// Identical parameters to gainProjectFund; just the endpoint differs.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_FUND_DETAIL, httpParams, cb);
	}
	 
	/**
	 * 获取"合同预算"列表接口
	 * @param projectId
	 * @param cb
	 */
	public static void gainProjectContract(String projectId, OnResponseListener cb) {
		// Single projectId key, posted to the contract endpoint.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_CONTRACT, httpParams, cb);
	}
	
	/**
	 * 查看"合同预算"金额详情接口
	 * @param projectId
	 * @param projectFundId
	 * @param cb
	 */
	public static void gainProjectFundDetail2(String projectId, String projectFundId, OnResponseListener cb) {
		// Narrows the fund detail to one entry by adding projectFundId next to projectId.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("projectFundId", projectFundId);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_FUND_DETAIL_V2, httpParams, cb);
	}
	
	
	/**
	 * 查看"合同附件"详情接口
	 * @param projectId
	 * @param projectContractId
	 * @param cb
	 */
	public static void gainProjectContractDetail(String projectId, String projectContractId, OnResponseListener cb) {
		// projectContractId picks the contract entry within projectId.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("projectContractId", projectContractId);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_CONTRACT_DETAIL, httpParams, cb);
	}
	
	/**
	 * 设置"合同预算"金额接口
	 * @param organizationId 组织ID
	 * @param projectContractId 项目财务ID
	 * @param userId 用户ID
	 * @param projectId 项目ID
	 * @param money "合同预算"金额
	 */
	public static void setProjectContractMoney(String organizationId, String projectContractId, String userId, String projectId, String money, OnResponseListener cb) {
		// money is a String, so no rounding or parsing happens here. For example "12500.50" is
		// sent exactly as typed.
		BaseParams httpParams = new BaseParams();
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectContractId", projectContractId);
		httpParams.put("userId", userId);
		httpParams.put("projectId", projectId);
		httpParams.put("money", money);
		
		GeekHttp.getHttp().post(0, URL.URL_SET_PROJECT_CONTRACT_MONEY, httpParams, cb);
	}
	
	/**
	 * 添加"合同预算"附件接口
	 * @param id"合同预算表主键"
	 * @param projectId
	 * @param filePath
	 * @param cb
	 */
	public static void addProjectContractPhoto(String id, String projectId, String filePath, OnResponseListener cb) {
		// As with the schedule photos, filePath travels under the key photo, and id is the
		// contract record it attaches to.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("id", id);
		httpParams.put("photo", filePath);
		httpParams.put("projectId", projectId);
		
		GeekHttp.getHttp().post(0, URL.URL_ADD_PROJECT_CONTRACT_PHOTO, httpParams, cb);
	}
	
	/**
	 * 删除"合同预算"附件接口
	 * @param projectId"项目ID"
	 * @param id"合同预算表主键"
	 * @param photoUrl"附件地址"
	 */
	public static void delProjectContractPhoto(String projectId, String id, String photoUrl, OnResponseListener cb) {
		// Removes one contract attachment by photoUrl. The three keys match
		// delProjectSchedulePhoto and differ only in URL constant.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("id", id);
		httpParams.put("photoUrl", photoUrl);
		
		GeekHttp.getHttp().post(0, URL.URL_DEL_PROJECT_CONTRACT_PHOTO, httpParams, cb);
		
	}
	
	/**
	 * 设置收款金额接口
	 * @param receivables 合同金额
	 * @param totalMoney 应收金额
	 * @param projectId 项目ID
	 * @param projectGatherId 系统ID
	 * @param cb
	 */
	public static void setProjectGatheringMoney(String receivables, String totalMoney, String projectId, String projectGatherId, OnResponseListener cb) {
		// Sends receivables and totalMoney together in one request. The two methods below each
		// send just one of these keys, to their own URL constants.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("receivables", receivables);
		httpParams.put("totalMoney", totalMoney);
		httpParams.put("projectId", projectId);
		httpParams.put("projectGatherId", projectGatherId);
		GeekHttp.getHttp().post(0, URL.URL_SET_PROJECT_GATHERING_MONEY, httpParams, cb);
	}
	
	/**
	 * 设置已收金额接口
	 * @param receivables 已收金额
	 * @param projectId 项目ID
	 * @param projectGatherId 系统ID
	 * @param cb
	 */
	public static void setProjectGatheringReceiveMoney(String receivables, String projectId, String projectGatherId, OnResponseListener cb) {
		// Only receivables is sent with the ids; totalMoney is left out, so this call cannot
		// change it.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("receivables", receivables);
		httpParams.put("projectId", projectId);
		httpParams.put("projectGatherId", projectGatherId);
		GeekHttp.getHttp().post(0, URL.URL_SET_PROJECT_GATHERING_RECEIVABLE_MONEY, httpParams, cb);
	}
	
	/**
	 * 设置应收金额接口
	 * @param totalMoney 应收金额
	 * @param projectId 项目ID
	 * @param projectGatherId 系统ID
	 * @param cb
	 */
	public static void setProjectGatheringNeedMoney(String totalMoney, String projectId, String projectGatherId, OnResponseListener cb) {
		// The counterpart of setProjectGatheringReceiveMoney: only totalMoney is sent, leaving
		// receivables untouched by this request.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("totalMoney", totalMoney);
		httpParams.put("projectId", projectId);
		httpParams.put("projectGatherId", projectGatherId);
		GeekHttp.getHttp().post(0, URL.URL_SET_PROJECT_GATHERING_NEED_MONEY, httpParams, cb);
	}
	
	/**
	 * 添加"已收"附件接口
	 * @param id"项目收款ID"
	 * @param photo"已收"附件地址
	 * @param projectId"所属项目ID"
	 * @param cb
	 */
	public static void addProjectGatheringReceivePhoto(String id, String projectId, String photo, OnResponseListener cb) {
		// The signature order is id, projectId, photo, unlike the Javadoc, which lists photo
		// before projectId. Passing them in Javadoc order swaps the two Strings.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("id", id);
		httpParams.put("photo", photo);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_ADD_PROJECT_GATHERING_RECEIVE_PHOTO, httpParams, cb);
	}
	
	/**
	 * 添加"应收"附件接口
	 * @param id"项目收款ID"
	 * @param photo"应收"附件地址
	 * @param projectId"所属项目ID"
	 * @param cb
	 */
	public static void addProjectGatheringNeedPhoto(String id, String projectId, String photo, OnResponseListener cb) {
		// Same keys and order as the receive-photo call; only the URL constant separates the two
		// kinds of attachment.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("id", id);
		httpParams.put("photo", photo);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_ADD_PROJECT_GATHERING_NEED_PHOTO, httpParams, cb);
	}
	
	/**
	 * 添加"收款"附件接口
	 * @param id"项目收款ID"
	 * @param projectId"所属项目ID"
	 * @param cb
	 */
	public static void addProjectGatheringPhoto(String id, String projectId, String filePath, OnResponseListener cb) {
		// Here the third argument is named filePath, but it is still put under photo, as in the
		// two methods above.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("id", id);
		httpParams.put("photo", filePath);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_ADD_PROJECT_GATHERING_PHOTO, httpParams, cb);
	}
	
	/**
	 * 删除"收款"附件接口
	 * @param projectId"所属项目ID"
	 * @param id"项目收款ID"
	 * @param photoUrl"收款附件地址"
	 * @param cb
	 */
	public static void delProjectGatheringMoney(String projectId, String id, String photoUrl, OnResponseListener cb) {
		// Sends projectId, id and photoUrl to URL_DEL_PROJECT_GATHERING_PHOTO, the same three keys
		// the other attachment deletes use, so what it removes is named by photoUrl.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("id", id);
		httpParams.put("photoUrl", photoUrl);
		GeekHttp.getHttp().post(0, URL.URL_DEL_PROJECT_GATHERING_PHOTO, httpParams, cb);
		
	}
	
	/**
	 * 项目成员查询接口
	 * @param userId
	 * @param organizationId
	 * @param projectId
	 * @param keyWord（关键词搜索）
	 */
	public static void gainProjectMember(String userId, String organizationId, String projectId, String keyWord, OnResponseListener cb) {
		// keyWord is put as given next to the identity keys, so the same method serves both
		// listing and searching members.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectId", projectId);
		httpParams.put("keyWord", keyWord);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_MEMBER, httpParams, cb);
	}
	
	/**
	 * 项目成员编辑接口
	 * @param userId
	 * @param projectId
	 * @param organizationId
	 */
	public static void editProjectMember(String userId, String projectId, String organizationId, OnResponseListener cb) {
		// Sends only identity and project keys, with no member list.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("projectId", projectId);
		httpParams.put("organizationId", organizationId);
		
		GeekHttp.getHttp().post(0, URL.URL_EDIT_PROJECT_MEMBER, httpParams, cb);
	}
	
	/**
	 * 添加项目成员
	 * @param userId
	 * @param projectId
	 * @param organizationUserIds
	 * @param organizationId
	 */
	public static void addProjectMember(String userId, String projectId, String organizationUserIds, String organizationId,
			OnResponseListener cb) {
		// organizationUserIds is a single String, so several members must already be packed into
		// it by the caller.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("projectId", projectId);
		httpParams.put("organizationUserIds", organizationUserIds);
		httpParams.put("organizationId", organizationId);
		
		GeekHttp.getHttp().post(0, URL.URL_ADD_PROJECT_MENBER, httpParams, cb);
	}
	
	/**
	 * 内部工单查看接口
	 * @param userId
	 * @param organizationId
	 * @param projectId
	 */
	public static void gainProjectBoard(String userId, String organizationId, String projectId, OnResponseListener cb) {
		// A BaseParams call with caller-supplied identity, fetching the boards of one project.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectId", projectId);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_BOARD, httpParams, cb);
	}
	
	/**
	 * 内部工单删除接口
	 * @param userId
	 * @param organizationId
	 * @param projectBoardId
	 * @param projectId
	 */
	public static void delProjectBoard(String userId, String organizationId, String projectBoardId, String projectId, OnResponseListener cb) {
		// projectBoardId picks the entry, and projectId is sent with it. Nothing is confirmed
		// before the post goes out.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectBoardId", projectBoardId);
		httpParams.put("projectId", projectId);
		
		GeekHttp.getHttp().post(0, URL.URL_DEL_PROJECT_BOARD, httpParams, cb);
	}
	
	/**
	 * 新增工单内容接口
	 * @param projectId 项目ID
	 * @param replyId 被回复人
	 * @param content 工单内容
	 * @param photo 工单照片
	 * @param notifyUserIds 通知人
	 */
	public static void addProjectBoard(String projectId, String replyId, String content, String photo, String notifyUserIds, OnResponseListener cb) {
		// An ExtraBaseParams call, so no userId is put; replyId, photo and notifyUserIds are all
		// Strings passed through, null included.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("replyId", replyId);
		httpParams.put("content", content);
		httpParams.put("photo", photo);
		httpParams.put("notifyUserIds", notifyUserIds);
		GeekHttp.getHttp().post(0, URL.URL_ADD_PROJECT_BOARD, httpParams, cb);
	}
	
	/**
	 * 上传工单附件接口
	 * @param id"項目工單主鍵"
	 * @param projectId
	 * @param filePath
	 */
	public static void addProjectBoardAttachment(String id, String projectId, String filePath, OnResponseListener cb) {
		// filePath again goes under the key photo. id is the board entry that the attachment
		// belongs to.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("id", id);
		httpParams.put("photo", filePath);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_ADD_PROJECT_BOARD_ATTACHMENT, httpParams, cb);
		
	}
	
	/**
	 * 上传合同影像接口
	 * @param contractPhoto
	 * @param projectId
	 * @param cb
	 */
	public static void 	updateContractPhoto(String contractPhoto, String projectId, OnResponseListener cb) {
		// Each upload/query pair below works the same way: the upload puts one photo key named for
		// its kind plus projectId, and the query puts projectId alone.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("contractPhoto", contractPhoto);
		httpParams.put("projectId", projectId);
		
		GeekHttp.getHttp().post(0, URL.URL_UPDATE_PROJECT_CONTRACT_PHOTO, httpParams, cb);
	}
	
	/**
	 * 合同影像查询接口
	 */
	public static void gainContractPhoto(String projectId, OnResponseListener cb){
		
		// Query half of the contract-photo pair; only projectId is sent.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_CONTRACT_PHOTO, httpParams, cb);
	}
	
	/**
	 * 上传设计图纸接口
	 */
	public static void updateDesignPhoto(String designPhoto, String projectId, OnResponseListener cb) {
		// The upload key here is designPhoto. Sending a value under the wrong kind means calling a
		// different method, since the key is fixed per method.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("designPhoto", designPhoto);
		httpParams.put("projectId", projectId);
		
		GeekHttp.getHttp().post(0, URL.URL_UPDATE_PROJECT_DESIGN_PHOTO, httpParams, cb);
	}
	
	/**
	 * 查询设计图纸的接口
	 */
	public static void gainDesignPhoto(String projectId, OnResponseListener cb) {
		// Query half of the design pair, sending projectId only.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_DESIGN_PHOTO, httpParams, cb);
	}
	
	/**
	 * 上传预算清单接口
	 * @param budgetPhoto
	 * @param projectId
	 * @param cb
	 */
	public static void updateBudgetPhoto(String budgetPhoto, String projectId, OnResponseListener cb) {
		// The upload key is budgetPhoto; as with the others, the value is passed through
		// unchanged.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("budgetPhoto", budgetPhoto);
		httpParams.put("projectId", projectId);
		
		GeekHttp.getHttp().post(0, URL.URL_UPDATE_PROJECT_BUDGET_PHOTO, httpParams, cb);
	}
	
	/**
	 * 预算清单查询接口
	 */
	public static void gainBudgetPhoto(String projectId, OnResponseListener cb) {
		// Query half of the budget pair.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_BUDGET_PHOTO, httpParams, cb);
		
	}
	
	/**
	 * 上传"材料单"接口
	 * @param projectId 项目ID
	 * @param materialsPhoto"材料单"图片
	 * @param cb
	 */
	public static void updateMaterialPhoto(String materialsPhoto, String projectId, OnResponseListener cb) {
		// The argument order is materialsPhoto then projectId, which is the reverse of the Javadoc
		// listing.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("materialsPhoto", materialsPhoto);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_UPDATE_PROJECT_MATERIAL_PHOTO, httpParams, cb);
	}
	
	/**
	 * 查询"材料单"接口
	 */
	public static void gainMaterialPhoto(String projectId, OnResponseListener cb){
		// Query half of the materials pair, sending projectId only.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_MATERIAL_PHOTO, httpParams, cb);
	}
	
	/**
	 * 上传"施工方水电"接口
	 * @param waterElectricityPhoto 水电图片
	 * @param projectId 项目ID
	 * @param cb
	 */
	public static void updateWaterPhoto(String waterElectricityPhoto, String projectId, OnResponseListener cb){
		// The key is waterElectricityPhoto; the value is whatever string the caller prepared.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("waterElectricityPhoto", waterElectricityPhoto);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_UPDATE_PROJECT_WATER_PHOTO, httpParams, cb);
	}
	
	/**
	 * 查询"施工方水电"接口
	 */
	public static void gainWaterPhoto(String projectId, OnResponseListener cb){
		// Query half of the water pair.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_WATER_PHOTO, httpParams, cb);
	}
	
	
	/**
	 * 组织周知列表查询接口
	 * @param pageNum
	 * @param pageSize
	 * @param userId
	 */
	public static void gainOrganizationMessage(int pageNum, int pageSize, String userId, String organizationId, OnResponseListener cb) {
		// pageNum and pageSize are ints put as given. For example, page 2 of 10 items is
		// gainOrganizationMessage(2, 10, u, o, cb), and no bound is checked here.
		BaseParams httpParams = new BaseParams();
		httpParams.put("pageNum", pageNum);
		httpParams.put("pageSize", pageSize);
		httpParams.put("userId", userId);
		httpParams.put("organizationId", organizationId);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_ORGANIZATION_MESSAGE, httpParams, cb);
	}
	
	
	/**
	 * 官方周知列表与详情接口
	 * @param pageNum
	 * @param pageSize
	 * @param userId
	 * @param organizationId
	 * @param type 详情为2
	 */
	public static void gainOfficialMessage(int pageNum, int pageSize, String userId, String organizationId, int type, OnResponseListener cb) {
		// The same paging keys plus type. This one method serves both list and detail requests,
		// and only the type int changes between them.
		BaseParams httpParams = new BaseParams();
		httpParams.put("pageNum", pageNum);
		httpParams.put("pageSize", pageSize);
		httpParams.put("userId", userId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("type", type);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_OFFICIAL_MESSAGE, httpParams, cb);
	}
	
	
	/**
	 * 项目统计接口
	 * @param organizationId
	 * @param userId
	 * @param starTime
	 * @param endTime
	 */
	public static void gainProjectStatistics(String organizationId, String userId, String starTime,
			String endTime, OnResponseListener cb) {
		// This endpoint receives the start date under the key starTime, while the two
		// ExtraBaseParams statistics calls below send startTime. The key must stay as written for
		// each endpoint.
		BaseParams httpParams = new BaseParams();
		httpParams.put("organizationId", organizationId);
		httpParams.put("userId", userId);
		httpParams.put("starTime", starTime);
		httpParams.put("endTime", endTime);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_STATISTICS, httpParams, cb);
	}
	
	/**
	 * 查询个人项目统计接口
	 * @param startTime
	 * @param endTime
	 */
	public static void gainPrivateProjectStatistics(String startTime, String endTime, OnResponseListener cb) {
		// Sends the range under startTime and endTime, with no user or organization keys put here.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("startTime", startTime);
		httpParams.put("endTime", endTime);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PRIVATE_PROJECT_STATISTICS, httpParams, cb);
	}
	
	/**
	 * 查询组织项目统计接口
	 * @param startTime
	 * @param endTime
	 */
	public static void gainOrganizationProjectStatistics(String startTime, String endTime, OnResponseListener cb) {
		// Same keys as gainPrivateProjectStatistics; only the URL constant changes the scope.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("startTime", startTime);
		httpParams.put("endTime", endTime);
		
		GeekHttp.getHttp().post(0, URL.URL_GAIN_ORGANIZATION_PROJECT_STATISTICS, httpParams, cb);
	}
	
	/**
	 * 设定组织主管接口
	 * @param organizationId
	 * @param userId
	 * @param sUserId
	 * @param setOrCancle
	 */
	public static void setOrganizationMaster(String organizationId, String userId, String sUserId, int setOrCancle, OnResponseListener cb) {
		// setOrCancle is an int here, unlike setDepartMaster's String. userId is the caller, and
		// sUserId is the member being changed.
		BaseParams httpParams = new BaseParams();
		httpParams.put("organizationId", organizationId);
		httpParams.put("userId", userId);
		httpParams.put("sUserId", sUserId);
		httpParams.put("setOrCancle", setOrCancle);
		
		GeekHttp.getHttp().post(0, URL.URL_SET_ORGANIZATION_MASTER, httpParams, cb);
	}
	
	/**
	 * 通讯录成员信息添加接口
	 */
	public static void addContactsInfo(String departId, String mobile, 
			String name, String roleId, String roleName, String isAdmin, OnResponseListener cb){
		
		// isAdmin is a String, and the request goes to the _v2 add constant. roleId comes before
		// roleName in this signature.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("departId", departId);
		httpParams.put("mobile", mobile);
		httpParams.put("name", name);
		httpParams.put("roleId", roleId);
		httpParams.put("roleName", roleName);
		httpParams.put("isAdmin", isAdmin);
		
		GeekHttp.getHttp().post(0, URL.URL_ADD_CONTACTS_INFO_v2, httpParams, cb);
	}
	
	/**
	 * 通讯录成员信息删除接口
	 */
	public static void delContactsInfo(String sUserId, OnResponseListener cb){
		// Only sUserId is sent, naming the member to remove.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("sUserId", sUserId);
		
		GeekHttp.getHttp().post(0, URL.URL_DELETE_CONTACTS_INFO, httpParams, cb);
	}
	
	/**
	 * 通讯录成员信息编辑接口
	 */
	public static void editContactsInfo(String departId, String departName, String mobile, String name, 
			String roleName, String roleId, String isAdmin, String sUserId,  OnResponseListener cb){
		
		// The signature takes roleName before roleId, the reverse of addContactsInfo. Copying
		// arguments between the two calls swaps the role fields without any compile error.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("departId", departId);
		httpParams.put("departName", departName);
		httpParams.put("mobile", mobile);
		httpParams.put("name", name);
		httpParams.put("roleName", roleName);
		httpParams.put("roleId", roleId);
		httpParams.put("isAdmin", isAdmin);
		httpParams.put("sUserId", sUserId);
		GeekHttp.getHttp().post(0, URL.URL_EDIT_CONTACTS_INFO_v2, httpParams, cb);
	}
	
	
	/**
	 * 查询项目历史接口
	 * @param userId 用户ID
	 * @param organizationId 所属组织ID
	 * @param projectId 项目ID
	 * @param pageSize 页面显示数量
	 * @param pageNum 初始化值为1
	 */
	public static void gainProjectHistory(String userId, String organizationId, String projectId, int pageSize, 
			int pageNum, OnResponseListener cb) {
		// pageSize comes before pageNum in this signature, unlike gainOrganizationMessage. For
		// example, page 1 of 20 is gainProjectHistory(u, o, p, 20, 1, cb).
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectId", projectId);
		httpParams.put("pageSize", pageSize);
		httpParams.put("pageNum", pageNum);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_PROJECT_HISTORY, httpParams, cb);
	}
	
	/**
	 * 材料同步接口
	 * @param userId 用户ID
	 * @param organizationId 所属组织ID
	 * @param projectId 项目ID
	 * @param cb
	 */
	public static void syncProjectMaterials(String userId, String organizationId, String projectId, OnResponseListener cb) {
		// Sends only the identity and project keys; the request carries no material data from the
		// client.
		BaseParams httpParams = new BaseParams();
		httpParams.put("userId", userId);
		httpParams.put("organizationId", organizationId);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_SYNC_PROJECT_MATERIALS, httpParams, cb);
	}
	
	/**
	 * 查询材料列表接口
	 * @param projectId
	 * @param cb
	 */
	public static void showMaterialRecord(String projectId, OnResponseListener cb) {
		// Only projectId is sent; the material records come back through cb.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_SHOW_MATERIAL_RECORD, httpParams, cb);
	}
	
	/**
	 * 保存投资总额接口
	 * @param projectId
	 * @param limit
	 * @param cb
	 */
	public static void setMaterialLimit(String projectId, String limit, OnResponseListener cb) {
		// The total for materials is sent under the bare key limit, while each trade below uses
		// its own key such as limitWood.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("limit", limit);
		GeekHttp.getHttp().post(0, URL.URL_SET_MATERIAL_LIMIT, httpParams, cb);
	}
	
	/**
	 * 新增供应材料记录接口
	 * @param remark 备注
	 * @param materialsBrandId 供应材料名称
	 * @param materialsTypeId 供应材料类型
	 * @param supplyNum 供应数量
	 * @param projectId 项目ID
	 * @param supplyPrice 供应单价
	 * @param photo 图片
	 * @param unit 单位
	 * @param cb
	 */
	public static void addSupplyMaterial(String remark, String materialsBrandId, String materialsTypeId, String supplyNum
			, String projectId, String supplyPrice, String photo, String unit, OnResponseListener cb) {
		// Eight Strings in a row, so the compiler cannot catch swapped positions. supplyNum and
		// supplyPrice go through as text, with no arithmetic here.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("remark", remark);
		httpParams.put("materialsBrandId", materialsBrandId);
		httpParams.put("materialsTypeId", materialsTypeId);
		httpParams.put("supplyNum", supplyNum);
		httpParams.put("projectId", projectId);
		httpParams.put("supplyPrice", supplyPrice);
		httpParams.put("photo", photo);
		httpParams.put("unit", unit);
		GeekHttp.getHttp().post(0, URL.URL_ADD_SUPPLY_MATERIAL, httpParams, cb);
	}
	
	/**
	 * 指定修改供应材料记录接口
	 * @param supplyId 供应材料ID
	 * @param materialsBrandId 供应材料名称
	 * @param materialsTypeId 供应材料类型
	 * @param supplyNum 供应数量
	 * @param projectId 项目ID
	 * @param supplyPrice 供应单价
	 * @param photo 图片
	 * @param unit 单位
	 * @param cb
	 */
	public static void updateSupplyMaterial(String supplyId, String materialsBrandId, String materialsTypeId, String supplyNum
			, String projectId, String supplyPrice, String photo, String unit, OnResponseListener cb) {
		// Sends the same keys as addSupplyMaterial except that supplyId replaces remark, so this
		// call does not send a remark.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("supplyId", supplyId);
		httpParams.put("materialsBrandId", materialsBrandId);
		httpParams.put("materialsTypeId", materialsTypeId);
		httpParams.put("supplyNum", supplyNum);
		httpParams.put("projectId", projectId);
		httpParams.put("supplyPrice", supplyPrice);
		httpParams.put("photo", photo);
		httpParams.put("unit", unit);
		GeekHttp.getHttp().post(0, URL.URL_UPDATE_SUPPLY_MATERIAL, httpParams, cb);
	}
	
	/**
	 * 获取供应材料的详情
	 * @param supplyId 供应id
	 * @param projectId 项目id
	 * @param cb
	 */
	public static void gainSupplyMaterialDetail(String supplyId, String projectId, OnResponseListener cb) {
		// supplyId and projectId together pick one supply record.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("supplyId", supplyId);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_SUPPLY_MATERIAL_DETAIL, httpParams, cb);
	}
	
	/**
	 * 删除供应记录接口
	 * @param supplyId
	 * @param projectId
	 */
	public static void delSupplyMaterial(String supplyId, String projectId, OnResponseListener cb) {
		// Deletes by the same two keys as the detail call, with no check before sending.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("supplyId", supplyId);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_DEL_SUPPLY_MATERIAL, httpParams, cb);
	}
	
	
	/**
	 * 查询水电列表接口
	 * @param projectId
	 * @param cb
	 */
	public static void showWaterRecord(String projectId, OnResponseListener cb) {
		// Each trade below (water, mud, wood, paint, other) follows the same pattern: a list
		// query, a limit setter with its own key, and an add that sends remark, name, money, photo
		// and projectId.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_SHOW_WATER_RECORD, httpParams, cb);
	}
	/**
	 * 保存水电投资总额接口
	 *	@param projectId 
	 *	@param limitWaterElectricity 水电投资总额 
	 * @param cb
	 */
	public static void setWaterLimit(String projectId, String limitWaterElectricity, OnResponseListener cb) {
		// The limit is sent under limitWaterElectricity as an unparsed String.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("limitWaterElectricity", limitWaterElectricity);
		GeekHttp.getHttp().post(0, URL.URL_SET_WATER_LIMIT, httpParams, cb);
	}
	
	/**
	 * 新增水电列表接口
	 * @param remark 备注
	 * @param name  记账名称
	 * @param money 水电金额
	 * @param photo 结算单
	 * @param projectId 项目ID
	 * @param cb
	 */
	public static void addWaterRecord(String remark, String name, String money, String photo, String projectId,
			OnResponseListener cb) {
		// money is a String, so for example "800" reaches the request as those characters; the
		// photo value is a settlement image path or URL from the caller.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("remark", remark);
		httpParams.put("name", name);
		httpParams.put("money", money);
		httpParams.put("photo", photo);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_ADD_WATER_RECORD, httpParams, cb);
	}
	
	/**
	 * 查询泥工列表接口
	 * @param projectId 项目ID
	 * @param cb
	 */
	public static void showMudRecord(String projectId, OnResponseListener cb) {
		// List query for the mud trade; only projectId.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_SHOW_MUD_RECORD, httpParams, cb);
	}
	
	/**
	 * 保存泥工投资总额接口
	 * @param projectId 项目ID
	 * @param limitMud 泥工投资总额
	 * @param cb
	 */
	public static void setMudLimit(String projectId, String limitMud, OnResponseListener cb) {
		// Limit key limitMud; same shape as setWaterLimit.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("limitMud", limitMud);
		GeekHttp.getHttp().post(0, URL.URL_SET_MUD_LIMIT, httpParams, cb);
	}
	
	/**
	 * 新增泥工列表接口
	 * @param remark 备注
	 * @param name 记账名称
	 * @param money 泥工金额
	 * @param photo 结算单
	 * @param projectId 项目ID
	 * @param cb
	 */
	public static void addMudRecord(String remark, String name, String money, String photo, String projectId,
			OnResponseListener cb) {
		// Same keys as addWaterRecord; only the URL constant routes it to the mud list.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("remark", remark);
		httpParams.put("name", name);
		httpParams.put("money", money);
		httpParams.put("photo", photo);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_ADD_MUD_RECORD, httpParams, cb);
	}
	
	/**
	 * 查询木工列表接口
	 * @param projectId
	 * @param cb
	 */
	public static void showWoodRecord(String projectId, OnResponseListener cb) {
		// List query for the wood trade.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_SHOW_WOOD_RECORD, httpParams, cb);
	}
	
	/**
	 * 保存木工投资总额接口
	 * @param projectId 项目ID
	 * @param limitWood 木工投资总额
	 * @param cb
	 */
	public static void setWoodLimit(String projectId, String limitWood, OnResponseListener cb) {
		// Limit key limitWood, passed through unchanged.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("limitWood", limitWood);
		GeekHttp.getHttp().post(0, URL.URL_SET_WOOD_LIMIT, httpParams, cb);
	}
	
	/**
	 * 新增木工列表接口
	 * @param remark 备注
	 * @param name 记账名称
	 * @param money 木工金额
	 * @param photo 结算单
	 * @param projectId 项目ID
	 * @param cb
	 */
	public static void addWoodRecord(String remark, String name, String money, String photo, String projectId,
			OnResponseListener cb) {
		// Same five keys as the other trade adds, sent to the wood constant.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("remark", remark);
		httpParams.put("name", name);
		httpParams.put("money", money);
		httpParams.put("photo", photo);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_ADD_WOOD_RECORD, httpParams, cb);
	}
	
	/**
	 * 查询漆工列表接口
	 * @param projectId 项目ID
	 * @param cb
	 */
	public static void showPaintRecord(String projectId, OnResponseListener cb) {
		// List query for the paint trade.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_SHOW_PAINT_RECORD, httpParams, cb);
	}
	
	/**
	 * 保存漆工投资总额接口
	 * @param projectId 项目ID
	 * @param limitPaint 漆工投资总额
	 * @param cb
	 */
	public static void setPaintLimit(String projectId, String limitPaint, OnResponseListener cb) {
		// Limit key limitPaint.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("limitPaint", limitPaint);
		GeekHttp.getHttp().post(0, URL.URL_SET_PAINT_LIMIT, httpParams, cb);
	}
	
	/**
	 * 新增漆工列表
	 * @param remark 备注
	 * @param name 记账名称
	 * @param money 漆工金额
	 * @param photo 结算单
	 * @param projectId 项目ID
	 * @param cb
	 */
	public static void addPaintRecord(String remark, String name, String money, String photo, String projectId,
			OnResponseListener cb) {
		// Same five keys as the other trade adds, sent to the paint constant.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("remark", remark);
		httpParams.put("name", name);
		httpParams.put("money", money);
		httpParams.put("photo", photo);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_ADD_PAINT_RECORD, httpParams, cb);
	}
	
	/**
	 * 查询"其他"列表接口
	 * @param projectId 项目ID
	 * @param cb
	 */
	public static void showOtherRecord(String projectId, OnResponseListener cb) {
		// List query for the other category.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_SHOW_OTHER_RECORD, httpParams, cb);
	}
	
	/**
	 * 保存"其他"投资总额
	 * @param projectId 项目ID
	 * @param limitOther "其他"投资总额
	 * @param cb
	 */
	public static void setOtherLimit(String projectId, String limitOther, OnResponseListener cb) {
		// Limit key limitOther.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("limitOther", limitOther);
		GeekHttp.getHttp().post(0, URL.URL_SET_OTHER_LIMIT, httpParams, cb);
	}
	
	/**
	 * 新增"其它"列表
	 * @param remark 备注
	 * @param name 记账名称
	 * @param number 分类
	 * @param money 金额
	 * @param photo 结算单
	 * @param projectId 項目ID
	 * @param cb
	 */
	public static void addOtherRecord(String remark, String number, String name, String money, String photo, String projectId,
			OnResponseListener cb) {
		// The only trade add with a number key. The signature takes number before name, the
		// reverse of the Javadoc order, so callers must pass the category second.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("remark", remark);
		httpParams.put("number", number);
		httpParams.put("name", name);
		httpParams.put("money", money);
		httpParams.put("photo", photo);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_ADD_OTHER_RECORD, httpParams, cb);
	}
	
	/**
	 * 修改水电施工列表接口
	 * @param recordId
	 * @param name
	 * @param money
	 * @param photo
	 * @param projectId
	 * @param cb
	 */
	public static void updateWaterRecord(String recordId, String name, String money, String photo, String projectId, 
			OnResponseListener cb) {
		// Carries recordId instead of remark, so editing a water record never sends a remark. No
		// matching update exists for the other trades.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("recordId", recordId);
		httpParams.put("name", name);
		httpParams.put("money", money);
		httpParams.put("photo", photo);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_UPDATE_WATER_RECORD, httpParams, cb);
	}
	
	/**
	 * 删除水电施工列表接口
	 * @param recordId
	 * @param projectId
	 * @param cb
	 */
	public static void delWaterRecord(String recordId, String projectId, OnResponseListener cb) {
		// Removes one water record by recordId within projectId.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("recordId", recordId);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_DEL_WATER_RECORD, httpParams, cb);
	}
	
	/**
	 * 获取增减补扣列表接口
	 * @param projectId
	 */
	public static void gainMoreLess(String projectId, OnResponseListener cb) {
		// Only projectId; the additions and deductions list comes back through cb.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_GAIN_MORE_LESS, httpParams, cb);
	}
	
	/**
	 * 新增补扣增减
	 * @param moreOrLess 补扣增减
	 * @param money 金额
	 * @param photo 相关附件
	 * @param projectId 所属项目ID
	 * @param cb
	 */
	public static void addMoreLess(String moreOrLess, String money, String photo, String projectId, OnResponseListener cb) {
		// moreOrLess is a String picking the kind of adjustment. money is sent unsigned as typed,
		// since nothing here negates or parses it.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("moreOrLess", moreOrLess);
		httpParams.put("money", money);
		httpParams.put("photo", photo);
		httpParams.put("projectId", projectId);
		GeekHttp.getHttp().post(0, URL.URL_ADD_MORE_LESS, httpParams, cb);
	}
	
	/**
	 * 删除单个的增减补扣的记录
	 * @param projectId
	 * @param id 收款主键
	 * @param cb
	 */
	public static void delMoreLess(String projectId, String id, OnResponseListener cb) {
		// Deletes one adjustment record by id within projectId.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("id", id);
		GeekHttp.getHttp().post(0, URL.URL_DEL_MORE_LESS, httpParams, cb);
	}
	/**
	 * 设置项目可见性接口
	 * @param projectId
	 * @param sUserId
	 * @param oper
	 */
	public static void setProjectVisible(String projectId, String sUserId, String oper,OnResponseListener cb) {
		// oper is a String naming the operation for sUserId on this project, passed through with
		// no mapping or check.
		ExtraBaseParams httpParams = new ExtraBaseParams();
		httpParams.put("projectId", projectId);
		httpParams.put("sUserId", sUserId);
		httpParams.put("oper", oper);
		GeekHttp.getHttp().post(0, URL.URL_SET_PROJECT_VISIBLE, httpParams, cb);
	}

}
