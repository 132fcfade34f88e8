package com.garvorix.banmazhu.bo;

import android.text.TextUtils;

import com.manggeek.android.geek.cache.StringCache;

/**
 * url的统一管理
 */
public class URL {
	/**
	 * 域名
	 */
	public static final String HOST = TextUtils.isEmpty(StringCache.get("url")) ?
			"https://api.sample-host.example/" :
			StringCache.get("url");
	
	/**
	 * 阿里云OSS图片上传
	 */
	public static final String ALIYUN_OSS = HOST + "sts/gainToken.do";

	/**
	 * 获取最新版本号和最新版本安装地址
	 */
	public static final String URL_GAIN_VERSION = HOST + "user/gainlatestVersion.do";
	/**
	 * 获取消息服务端信息
	 */
	public static final String URL_GAIN_MESSAGE_SOCKET = HOST + "user/gainMessageSocket.do";

	/**
	 * 设置连接消息服务端信息
	 */
	public static final String URL_SET_MESSAGE_SOCKET = HOST + "user/setMessageSocket.do";

	/**
	 * 获取验证码
	 */
	public static final String URL_GAIN_CODE = HOST + "user/gainCode.do";
	/**
	 * 用户注册
	 */
	public static final String URL_REGISTER = HOST + "user/regitsterNew.do";

	/**
	 * 用户登录
	 */
	public static final String URL_LOG_IN = HOST + "user/login.do";

	/**
	 * 用户登出
	 */
	public static final String URL_LOG_OUT = HOST + "user/logout.do";

	/**
	 * 获取父级、父父级部门
	 */
	public static final String URL_GAIN_ORGANIZATION_LIST = HOST + "user/gainOrganizationList.do";

	/**
	 * 展示工程
	 */
	public static final String URL_SHOW_PROJECT = HOST + "project/showProject.do";

	/**
	 * 获取全公司的人员信息
	 */
	public static final String URL_GAIN_ORGANIZATION_USER = HOST + "user/gainOrganizationUser.do";
	/**
	 * 获取全公司的人员信息 V2
	 */
	public static final String URL_GAIN_ORGANIZATION_USER_V2 = HOST + "v2/set/gainOrganizationUser.do";
	/**
	 * 首页面添加人员信息 V2
	 */
	public static final String URL_GAIN_INDEX_USER_V2 = HOST + "v2/set/gainIndexUser.do";

	/**
	 * 获取当前公司可供筛选（已有过工程的）的人员信息
	 */
	public static final String URL_GAIN_ORGANIZATION_AVAILABLE_USER = HOST + "user/gainOrganizationAvailableUser.do";

	/**
	 * 判断是否为管理员
	 */
	public static final String URL_GAIN_IS_ADMIN = HOST + "user/gainIsOrNotAdmin.do";

	/**
	 * 工程首页
	 */
	public static final String URL_GAIN_PROJECT_DATA = HOST + "v2/set/gainProjectIndexData.do";

	/**
	 * 获取工程详情（老）
	 */
	public static final String URL_SHOW_PROJECT_DETAIL = HOST + "project/showProjectDetail.do";

	//////////////////////////////////////////////////工程首页（旧）///////////////////////////////////////////////////////////////////
	/**
	 * 设置项目进驻时间
	 */
	public static final String URL_SET_SIGNED_TIME = HOST + "project/setSignedTime.do";
	/**
	 * 删除项目进驻时间
	 */
	public static final String URL_RESET_SIGNED_TIME = HOST + "project/resetSignedTime.do";
	/**
	 * 设置渠道来源
	 */
	public static final String URL_SET_CHANNEL_SOURCE = HOST + "project/setChannelSource.do";


	/**
	 * 添加工程
	 */
	public static final String URL_ADD_PROJECT = HOST + "project/addProject.do";
	/**
	 * 放弃工程
	 */
	public static final String URL_QUIT_PROJECT = HOST + "project/quitProject.do";
	/**
	 * 删除工程
	 */
	public static final String URL_DEL_PROJECT = HOST + "project/delProject.do";
	/**
	 * 编辑工程基本信息
	 */
	public static final String URL_EDIT_PROJECT = HOST + "project/editProject.do";

	/**
	 * 编辑工程面积
	 */
	public static final String URL_EDIT_AREA = HOST + "project/editArea.do";

	/**
	 * 编辑主案设计师
	 */
	public static final String URL_EDIT_PROJECT_MASTER = HOST + "project/editProjectMaster.do";
	/**
	 * 保存主案设计师
	 */
	public static final String URL_SAVE_PROJECT_MASTER = HOST + "project/saveProjectMaster.do";
	/**
	 * 删除主案设计师
	 */
	public static final String URL_DEL_PROJECT_MASTER = HOST + "project/delProjectMaster.do";

	/**
	 * 设置工程的装修类型
	 */
	public static final String URL_SET_PROJECT_DECORATE_TYPE = HOST + "project/setProjectDecorateType.do";
	/**
	 * 工程增加已绑定的品牌
	 */
	public static final String URL_EDIT_DECORATE_BRAND = HOST + "project/editDecorateBrand.do";

	/**
	 * 绑定公司已有的装修品牌
	 */
	public static final String URL_SET_PROJECT_DECORATE_BRAND = HOST + "project/setProjectDecorateBrand.do";

	/**
	 * 获取工程进度
	 */
	public static final String URL_GAIN_PROJECT_SCHEDULE = HOST + "project/gainProjectSchedule.do";
	/**
	 * 获取工程进度详情
	 */
	public static final String URL_GAIN_PROJECT_SCHEDULE_DETAIL = HOST + "v2/set/gainProjectScheduleDetail.do";
	/**
	 * 设置工程进度
	 */
	public static final String URL_SET_PROJECT_SCHEDULE_STATE = HOST + "project/setProjectScheduleState.do";
	/**
	 * 添加工程进度图片
	 */
	public static final String URL_ADD_PROJECT_SCHEDULE_PHOTO = HOST + "project/addProjectScheduleOssPhoto.do";
	/**
	 * 删除工程进度图片
	 */
	public static final String URL_DEL_PROJECT_SCHEDULE_PHOTO = HOST + "project/delProjectSchedulePhoto.do";

	/**
	 * 获取工程经费
	 */
	public static final String URL_GAIN_PROJECT_FUND = HOST + "v2/set/gainProjectFund.do";
	/**
	 * 获取工程款项详情（老）
	 */
	public static final String URL_GAIN_PROJECT_FUND_DETAIL = HOST + "project/gainProjectFundDetail.do";
	/**
	 * 获取工程款项详情
	 */
	public static final String URL_GAIN_PROJECT_FUND_DETAIL_V2 = HOST + "v2/set/gainProjectSeparateFundDetail.do";
	/**
	 * 获取工程合同
	 */
	public static final String URL_GAIN_PROJECT_CONTRACT = HOST + "v2/set/gainProjectContract.do";
	/**
	 * 获取工程合同详情
	 */
	public static final String URL_GAIN_PROJECT_CONTRACT_DETAIL = HOST + "v2/set/gainProjectContractDetail.do";

	/**
	 * 设置工程合同金额
	 */
	public static final String URL_SET_PROJECT_CONTRACT_MONEY = HOST + "project/setProjectContractMoney.do";

	/**
	 * 添加工程合同图片
	 */
	public static final String URL_ADD_PROJECT_CONTRACT_PHOTO = HOST + "project/addProjectContractOssPhoto.do";

	/**
	 * 删除工程合同图片
	 */
	public static final String URL_DEL_PROJECT_CONTRACT_PHOTO = HOST + "project/delProjectContractPhoto.do";

	/**
	 * 设置付款认证金额
	 */
	public static final String URL_SET_PROJECT_GATHERING_MONEY = HOST + "project/setProjectGatheringMoney.do";

	/**
	 * 设置应收金额（老）
	 */
	public static final String URL_SET_PROJECT_GATHERING_RECEIVABLE_MONEY = HOST + "v2/set/setProjectGatheringReceivablesMoney.do";
	/**
	 * 设置付款认证金额(付款认证V2)
	 */
	public static final String URL_SET_PROJECT_GATHERING_NEED_MONEY = HOST + "v2/set/setProjectGatheringNeedMoney.do";
	/**
	 * 添加付款认证金额图片(付款认证V2)
	 */
	public static final String URL_ADD_PROJECT_GATHERING_NEED_PHOTO = HOST + "v2/set/addProjectGatheringNeedOssPhoto.do";
	/**
	 * 添加收款认证图片(付款认证V2)
	 */
	public static final String URL_ADD_PROJECT_GATHERING_RECEIVE_PHOTO = HOST + "v2/set/addProjectGatheringReceivablesOssPhoto.do";


	/**
	 * 添加工程收款认证图片
	 */
	public static final String URL_ADD_PROJECT_GATHERING_PHOTO = HOST + "project/addProjectGatheringOssPhoto.do";

	/**
	 * 删除工程收款认证图片
	 */
	public static final String URL_DEL_PROJECT_GATHERING_PHOTO = HOST + "project/delProjectGatheringPhoto.do";

	/**
	 * 获取补充合同图片
	 */
	public static final String URL_GAIN_PROJECT_CONTRACT_PHOTO = HOST + "v2/set/gainProjectContractPhoto.do";

	/**
	 * 修改补充合同图片
	 */
	public static final String URL_UPDATE_PROJECT_CONTRACT_PHOTO = HOST + "v2/set/updateProjectContractPhoto.do";

	/**
	 * 修改工程设计图图片
	 */
	public static final String URL_UPDATE_PROJECT_DESIGN_PHOTO = HOST + "v2/set/updateProjectDesignPhoto.do";

	/**
	 * 获取工程设计图图片
	 */
	public static final String URL_GAIN_PROJECT_DESIGN_PHOTO = HOST + "v2/set/gainProjectDesignPhoto.do";

	/**
	 * 修改工程设计预算表
	 */
	public static final String URL_UPDATE_PROJECT_BUDGET_PHOTO = HOST + "v2/set/updateProjectBudgetPhoto.do";

	/**
	 * 获取工程设计预算表
	 */
	public static final String URL_GAIN_PROJECT_BUDGET_PHOTO = HOST + "v2/set/gainProjectBudgetPhoto.do";

	/**
	 * 修改工程主材表
	 */
	public static final String URL_UPDATE_PROJECT_MATERIAL_PHOTO = HOST + "v2/set/updateMaterialsPhoto.do";

	/**
	 * 获取工程主材表
	 */
	public static final String URL_GAIN_PROJECT_MATERIAL_PHOTO = HOST + "v2/set/gainProjectMaterialsPhoto.do";

	/**
	 * 修改工程水电表
	 */
	public static final String URL_UPDATE_PROJECT_WATER_PHOTO = HOST + "v2/set/updateWaterElectricityPhoto.do";

	/**
	 * 获取工程水电表
	 */
	public static final String URL_GAIN_PROJECT_WATER_PHOTO = HOST + "v2/set/gainWaterElectricityPhoto.do";

	/**
	 * 获取工程成员信息
	 */
	public static final String URL_GAIN_PROJECT_MEMBER = HOST + "project/gainProjectMember.do";

	/**
	 * 编辑工程成员信息
	 */
	public static final String URL_EDIT_PROJECT_MEMBER = HOST + "project/editProjectMember.do";

	/**
	 * 部门详情
	 */
	public static final String URL_SHOW_DEPART_INFO = HOST + "v2/set/showDepartInfo.do";
	/**
	 * 获取部门数据
	 */
	public static final String URL_GAIN_DEPART_INFO = HOST + "v2/set/gainDepartInfo.do";

	/**
	 * 添加部门或组别
	 */
	public static final String URL_ADD_DEPART = HOST + "v2/set/addDepart.do";

	/**
	 * 修改部门或组别
	 */
	public static final String URL_EDIT_DEPART = HOST + "v2/set/editDepart.do";

	/**
	 * 删除部门或组别
	 */
	public static final String URL_DEL_DEPART = HOST + "v2/set/delDepart.do";

	/**
	 * 设置父部门id
	 */
	public static final String URL_SET_DEPART_PREV = HOST + "v2/set/setOrganizationDepartPrev.do";

	/**
	 * 允许部门负责人查看下级数据
	 */
	public static final String URL_SET_DEPART_MASTER = HOST + "v2/set/setDepartMaster.do";

	/**
	 * 添加成员
	 */
	public static final String URL_ADD_PROJECT_MENBER = HOST + "project/addProjectMember.do";

	/**
	 * 获取工程留言
	 */
	public static final String URL_GAIN_PROJECT_BOARD = HOST + "project/gainProjectBoard.do";
	/**
	 * 删除工程留言
	 */
	public static final String URL_DEL_PROJECT_BOARD = HOST + "project/delProjectBoard.do";
	/**
	 * 添加工程留言
	 */
	public static final String URL_ADD_PROJECT_BOARD = HOST + "project/addProjectBoard.do";

	/**
	 * 添加工程留言文件
	 */
	public static final String URL_ADD_PROJECT_BOARD_ATTACHMENT = HOST + "project/addProjectBoardOssAttachment.do";

	/**
	 * 获取通知信息
	 */
	public static final String URL_GAIN_ORGANIZATION_MESSAGE = HOST + "user/gainOrganizationMessage.do";

	/**
	 * 获取工程数量统计
	 */
	public static final String URL_GAIN_PROJECT_STATISTICS = HOST + "project/gainProjectStatistics.do";

	/**
	 * 获取个人工程统计
	 */
	public static final String URL_GAIN_PRIVATE_PROJECT_STATISTICS = HOST + "project/gainPrivateProjectStatistics.do";
	/**
	 * 获取公司工程统计
	 */
	public static final String URL_GAIN_ORGANIZATION_PROJECT_STATISTICS = HOST + "project/gainOrganizationProjectStatistics.do";

	/**
	 * 获取通讯录
	 */
	public static final String URL_GAIN_CONTACTS_INFO = HOST + "user/gainContactsInfo.do";

	/**
	 * 标记主要联系人
	 */
	public static final String URL_SET_ORGANIZATION_MASTER = HOST + "user/setOrganizationMaster.do";

	/**
	 * 添加通讯录好友
	 */
	public static final String URL_ADD_CONTACTS_INFO = HOST + "user/addContactsInfo.do";
	/**
	 * 添加通讯录好友 v2
	 */
	public static final String URL_ADD_CONTACTS_INFO_v2 = HOST + "v2/set/addContactsInfo.do";
	/**
	 * 编辑通讯录好友
	 */
	public static final String URL_EDIT_CONTACTS_INFO = HOST + "user/editContactsInfo.do";
	/**
	 * 编辑通讯录好友 v2
	 */
	public static final String URL_EDIT_CONTACTS_INFO_v2 = HOST + "v2/set/editContactsInfo.do";
	/**
	 * 删除通讯录好友
	 */
	public static final String URL_DELETE_CONTACTS_INFO = HOST + "user/delContactsInfo.do";

	/**
	 * 获取个人信息
	 */
	public static final String URL_GAIN_USER_INFO = HOST + "user/gainUserInfo.do";

	/**
	 * 更新个人信息
	 */
	public static final String URL_UPDATE_USER_INFO = HOST + "user/updateUserInfo.do";

	/**
	 * 获取公司名
	 */
	public static final String URL_GAIN_COMPANY_NAME = HOST + "set/gainCompanyName.do";

	/**
	 * 设置公司名
	 */
	public static final String URL_SET_COMPANY_NAME = HOST + "set/setCompanyName.do";

	/**
	 * 获取员工类型
	 */
	public static final String URL_GAIN_EMPLOYEE_TYPE = HOST + "set/gainEmployeeType.do";

	/**
	 * 添加员工类型
	 */
	public static final String URL_ADD_EMPLOYEE_TYPE = HOST + "set/addEmployeeType.do";

	/**
	 * 修改员工类型
	 */
	public static final String URL_EDIT_EMPLOYEE_TYPE = HOST + "set/editEmployeeType.do";

	/**
	 * 删除员工类型
	 */
	public static final String URL_DELETE_EMPLOYEE_TYPE = HOST + "set/delEmployeeType.do";

	/**
	 * 获取施工方式
	 */
	public static final String URL_GAIN_DECORATE_TYPE = HOST + "set/gainDecorateType.do";

	/**
	 * 修改施工方式
	 */
	public static final String URL_EDIT_DECORATE_TYPE = HOST + "set/editDecorateType.do";

	/**
	 * 添加施工方式
	 */
	public static final String URL_ADD_DECORATE_TYPE = HOST + "set/addDecorateType.do";

	/**
	 * 获取合同类型
	 */
	public static final String URL_GAIN_CONTRACT_TYPE = HOST + "set/gainContractType.do";

	/**
	 * 添加合同类型
	 */
	public static final String URL_ADD_CONTRACT_TYPE = HOST + "set/addContractType.do";

	/**
	 * 修改合同类型
	 */
	public static final String URL_EDIT_CONTRACT_TYPE = HOST + "set/editContractType.do";

	/**
	 * 删除合同类型
	 */
	public static final String URL_DELETE_CONTRACT_TYPE = HOST + "set/delContractType.do";

	/**
	 * 获取经费类型
	 */
	public static final String URL_GAIN_FUND_TYPE = HOST + "set/gainFundType.do";

	/**
	 * 添加经费类型
	 */
	public static final String URL_ADD_FUND_TYPE = HOST + "set/addFundType.do";

	/**
	 * 修改经费类型
	 */
	public static final String URL_EDIT_FUND_TYPE = HOST + "set/editFundType.do";

	/**
	 * 删除经费类型
	 */
	public static final String URL_DELETE_FUND_TYPE = HOST + "set/delFundType.do";

	/**
	 * 获取主材类型
	 */
	public static final String URL_GAIN_MATERIALS_TYPE = HOST + "set/gainMaterialsType.do";

	/**
	 * 添加主材类型
	 */
	public static final String URL_ADD_MATERIALS_TYPE = HOST + "set/addMaterialsType.do";

	/**
	 * 修改主材类型
	 */
	public static final String URL_EDIT_MATERIALS_TYPE = HOST + "set/editMaterialsType.do";

	/**
	 * 删除主材类型
	 */
	public static final String URL_DELETE_MATERIALS_TYPE = HOST + "set/delMaterialsType.do";

	/**
	 * 获取主材品牌
	 */
	public static final String URL_GAIN_MATERIALS_BRAND = HOST + "set/gainMaterialsBrand.do";

	/**
	 * 添加主材品牌
	 */
	public static final String URL_ADD_MATERIALS_BRAND = HOST + "set/addMaterialsBrand.do";
	/**
	 * 添加主材品牌V2
	 */
	public static final String URL_ADD_MATERIALS_BRAND_2 = HOST + "v2/set/addMaterialsBrand.do";
	/**
	 * 编辑主材品牌V2
	 */
	public static final String URL_EDIT_MATERIALS_BRAND_2 = HOST + "v2/set/editMaterialsBrand.do";
	/**
	 * 设置主材品牌父级
	 */
	public static final String URL_SET_MATERIALS_BRAND_PREV = HOST + "v2/set/setMaterialsBrandPrev.do";
	/**
	 * 主材结算品牌
	 */
	public static final String URL_GAIN_MATERIALS_BRAND_UNIT= HOST + "v2/set/gainMaterialsBrandUnit.do";
	/**
	 * 设置品牌为默认
	 */
	public static final String URL_SET_DEFAULT_MATERIALS_BRAND = HOST + "set/setDefaultMaterialsBrand.do";

	/**
	 * 编辑主材品牌
	 */
	public static final String URL_EDIT_MATERIALS_BRAND = HOST + "set/editMaterialsBrand.do";

	/**
	 * 删除主材品牌
	 */
	public static final String URL_DELETE_MATERIALS_BRAND = HOST + "set/delMaterialsBrand.do";

	/**
	 * 获取提示类型
	 */
	public static final String URL_GAIN_SCHEDULE_TYPE = HOST + "set/gainScheduleType.do";

	/**
	 * 添加提示类型
	 */
	public static final String URL_ADD_SCHEDULE_TYPE = HOST + "set/addScheduleType.do";

	/**
	 * 修改提示类型
	 */
	public static final String URL_EDIT_SCHEDULE_TYPE = HOST + "set/editScheduleType.do";

	/**
	 * 删除提示类型
	 */
	public static final String URL_DELETE_SCHEDULE_TYPE = HOST + "set/delScheduleType.do";

	/**
	 * 获取渠道来源
	 */
	public static final String URL_GAIN_CHANNEL_SOURCE = HOST + "set/gainChannelSource.do";

	/**
	 * 添加渠道来源
	 */
	public static final String URL_ADD_CHANNEL_SOURCE = HOST + "set/addChannelSource.do";

	/**
	 * 修改渠道来源
	 */
	public static final String URL_EDIT_CHANNEL_SOURCE = HOST + "set/editChannelSource.do";

	/**
	 * 删除渠道来源
	 */
	public static final String URL_DELETE_CHANNEL_SOURCE = HOST + "set/delChannelSource.do";


	/**
	 * 添加意见反馈
	 */
	public static final String URL_ADD_SUGGESTIONS = HOST + "user/addSuggestions.do";

	/**
	 * 获取工程历史
	 */
	public static final String URL_GAIN_PROJECT_HISTORY = HOST + "user/gainProjectHistory.do";

	/**
	 * 获取申请用户信息
	 */
	public static final String URL_GAIN_APPLY_INFO = HOST + "user/gainApplyInfo.do";

	/**
	 * 申请用户信息
	 */
	public static final String URL_ADD_APPLY_USER_INFO = HOST + "user/addApplyUserInfo.do";

	/**
	 * 同步主材信息
	 */
	public static final String URL_SYNC_PROJECT_MATERIALS = HOST + "project/synchronizationProjectMaterials.do";

	/**
	 * 获取套餐信息
	 */
	public static final String URL_GAIN_VIP_INFO = HOST + "set/gainVipInfo.do";

	/**
	 * 获取公众号平台信息
	 */
	public static final String URL_GAIN_OFFICIAL_MESSAGE = HOST + "user/gainOfficialAndArticleMessage.do";

	/**
	 * 设置项目时间
	 */
	public static final String URL_SET_PROJECT_SCHEDULE_TIME = HOST + "project/setProjectScheduleTime.do";
	/**
	 * 编辑提醒用户
	 */
	public static final String URL_EDIT_PROJECT_NOTIFY_MEMBER = HOST + "project/editProjectNotifyMember.do";
	/**
	 * 添加提醒用户
	 */
	public static final String URL_SET_PROJECT_NOTIFY_MEMBER = HOST + "project/setProjectNotifyMember.do";

	/**
	 * 设置广告
	 */
	public static final String URL_SET_AD = HOST + "v2/set/setBootAdvertising.do";

	/**
	 * 获取广告
	 */
	public static final String URL_GET_AD = HOST + "v2/set/getBootAdvertising.do";

	/**
	 * 材料报表
	 */
	public static final String URL_SHOW_MATERIAL_RECORD = HOST + "v2/set/showMaterialRecord.do";
	/**
	 * 设置材料使用上限
	 */
	public static final String URL_SET_MATERIAL_LIMIT = HOST + "v2/set/setMaterialBrandLimit.do";
	/**
	 * 添加供应商材料
	 */
	public static final String URL_ADD_SUPPLY_MATERIAL = HOST + "v2/set/addSupplyMaterialBrand.do";
	/**
	 * 修改供货商材料
	 */
	public static final String URL_UPDATE_SUPPLY_MATERIAL = HOST + "v2/set/updateSupplyMaterialBrand.do";
	/**
	 * 删除供货商材料
	 */
	public static final String URL_DEL_SUPPLY_MATERIAL = HOST + "v2/set/delSupplyMaterialBrand.do";
	/**
	 * 获取供货商材料详情
	 */
	public static final String URL_GAIN_SUPPLY_MATERIAL_DETAIL= HOST + "v2/set/gainSupplyMaterialBrandDetail.do";

	/**
	 * 水电报表
	 */
	public static final String URL_SHOW_WATER_RECORD = HOST + "v2/set/showWaterElectricityRecord.do";
	/**
	 * 设置水电费上限
	 */
	public static final String URL_SET_WATER_LIMIT = HOST + "v2/set/setWaterElectricityLimit.do";
	/**
	 * 设置水电费记录
	 */
	public static final String URL_ADD_WATER_RECORD= HOST + "v2/set/addWaterElectricityRecord.do";

	/**
	 * 修改水电记录
	 */
	public static final String URL_UPDATE_WATER_RECORD= HOST + "v2/set/updateWorkRecord.do";

	/**
	 * 泥工报表
	 */
	public static final String URL_SHOW_MUD_RECORD = HOST + "v2/set/showMudRecord.do";
	/**
	 * 设置泥工费用上限
	 */
	public static final String URL_SET_MUD_LIMIT = HOST + "v2/set/setMudLimit.do";
	/**
	 * 设置泥工费记录
	 */
	public static final String URL_ADD_MUD_RECORD = HOST + "v2/set/addMudRecord.do";


	/**
	 * 木工报表
	 */
	public static final String URL_SHOW_WOOD_RECORD = HOST + "v2/set/showWoodRecord.do";
	/**
	 * 设置木工费用上限
	 */
	public static final String URL_SET_WOOD_LIMIT = HOST + "v2/set/setWoodLimit.do";
	/**
	 * 设置木工费记录
	 */
	public static final String URL_ADD_WOOD_RECORD = HOST + "v2/set/addWoodRecord.do";


	/**
	 * 漆工报表
	 */
	public static final String URL_SHOW_PAINT_RECORD = HOST + "v2/set/showPaintRecord.do";
	/**
	 * 设置漆工费用上限
	 */
	public static final String URL_SET_PAINT_LIMIT = HOST + "v2/set/setPaintLimit.do";
	/**
	 * 设置漆工费记录
	 */
	public static final String URL_ADD_PAINT_RECORD = HOST + "v2/set/addPaintRecord.do";


	/**
	 * 其他报表
	 */
	public static final String URL_SHOW_OTHER_RECORD = HOST + "v2/set/showOtherRecord.do";
	/**
	 * 设置其他费用上限
	 */
	public static final String URL_SET_OTHER_LIMIT = HOST + "v2/set/setOtherLimit.do";
	/**
	 * 设置其他费记录
	 */
	public static final String URL_ADD_OTHER_RECORD = HOST + "v2/set/addOtherRecord.do";

	/**
	 * 删除记录
	 */
	public static final String URL_DEL_WATER_RECORD = HOST + "v2/set/delWorkRecord.do";

	/**
	 * 增减项目
	 */
	public static final String URL_GAIN_MORE_LESS = HOST + "v2/set/gainMoreOrLess.do";

	/**
	 * 添加增减项目
	 */
	public static final String URL_ADD_MORE_LESS = HOST + "v2/set/addMoreOrLess.do";

	/**
	 * 删除增减项目
	 */
	public static final String URL_DEL_MORE_LESS = HOST + "v2/set/delMoreOrLess.do";

	/**
	 * 设置主材的父级品牌
	 */
	public static final String URL_SET_MATERIAL_PREV = HOST + "v2/set/setOrganizationMaterialsPrev.do";

	/**
	 * 设置职位的父级职位
	 */
	public static final String URL_SET_ROLE_PREV = HOST + "v2/set/setOrganizationRolePrev.do";

	/**
	 * 设置合同类型的父级合同类型
	 */
	public static final String URL_SET_CONTRACT_PREV = HOST + "v2/set/setOrganizationContractPrev.do";

	/**
	 * 设置经费类型的父级经费类型
	 */
	public static final String URL_SET_FUND_PREV = HOST + "v2/set/setOrganizationFundPrev.do";

	/**
	 * 设置节点类型的父级节点类型
	 */
	public static final String URL_SET_SCHEDULE_PREV = HOST + "v2/set/setOrganizationSchedulePrev.do";

	/**
	 * 设置渠道来源的父级渠道来源
	 */
	public static final String URL_SET_SOURCE_PREV = HOST + "v2/set/setOrganizationChannelSourcePrev.do";

	/**
	 * 设置用户经纬度
	 */
	public static final String URL_SET_USER_LOCATION = HOST + "v2/set/setUserLgAndLt.do";

	/**
	 * 获取合同经费审核中
	 */
	public static final String URL_GAIN_CONTRACT_FUND_AUDIT = HOST + "v2/set/gainContractFundAudit.do";
	/**
	 * 通过一条合同款项审核
	 */
	public static final String URL_PASS_FUND_AUDIT = HOST + "v2/set/passFundAudit.do";
	/**
	 * 忽略一条合同款项审核
	 */
	public static final String URL_IGNORE_FUND_AUDIT = HOST + "v2/set/ignoreFundAudit.do";

	/**
	 * 获取合同经费审核的数量
	 */
	public static final String URL_GAIN_AUDIT_COUNT = HOST + "v2/set/gainAuditCount.do";

	/**
	 * 设置工程可见状态
	 */
	public static final String URL_SET_PROJECT_VISIBLE = HOST + "v2/set/setProjectVisible.do";

}
