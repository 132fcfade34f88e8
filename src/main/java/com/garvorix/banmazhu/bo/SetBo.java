/*
 * Wraps the app's settings-related server calls as static one-shot requests: user profile, company
 * name, and the organization's lists of employee roles, decorate, contract, fund, materials,
 * schedule and channel-source types, plus materials brands, apply info, feedback, ads, location
 * and fund audits. Each method builds a fresh parameter object, puts its arguments under the
 * server's field names, and hands it with a URL constant and the caller's listener to GeekHttp's
 * shared instance. The class holds no fields, so calls share no state and need no order among
 * themselves. The only way a result reaches the caller is through the OnResponseListener, since
 * every method returns void.
 */
package com.garvorix.banmazhu.bo;

import com.manggeek.android.geek.http.GeekHttp;
import com.garvorix.banmazhu.entity.BaseParams;
import com.garvorix.banmazhu.entity.ExtraBaseParams;
import com.yanzhenjie.nohttp.rest.OnResponseListener;

public class SetBo {
    /**
     * Fetches one user's profile by GET; the caller supplies both ids because a BaseParams object
     * is used here, and nothing else in this class fills them in for that type.
     */
    public static void gainUserInfo(String userId, String organizationId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        GeekHttp.getHttp().get(0, URL.URL_GAIN_USER_INFO, params, listener);
    }

    /**
     * The POST counterpart of gainUserInfo: the same userId key plus the new name and mobile, so a
     * change is sent as plain form fields rather than a body object.
     */
    public static void updateUserInfo(String userId, String name, String mobile, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("name", name);
        params.put("mobile", mobile);
        GeekHttp.getHttp().post(0, URL.URL_UPDATE_USER_INFO, params, listener);
    }

    /**
     * Takes no ids at all, unlike gainUserInfo; with ExtraBaseParams the only request data this
     * method adds is nothing, so whatever identifies the company is left to that params type.
     */
    public static void gainCompanyName(OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        GeekHttp.getHttp().get(0, URL.URL_GAIN_COMPANY_NAME, params, listener);
    }

    /**
     * The argument is sent under the key organizationName, not companyName, so the server field
     * and the Java name differ here.
     */
    public static void setCompanyName(String companyName, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("organizationName", companyName);
        GeekHttp.getHttp().post(0, URL.URL_SET_COMPANY_NAME, params, listener);
    }

    /**
     * Reads the organization's employee role list; like the other gain methods that take userId
     * and organizationId, it sends just those two keys by GET.
     */
    public static void gainEmployeeType(String userId, String organizationId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        GeekHttp.getHttp().get(0, URL.URL_GAIN_EMPLOYEE_TYPE, params, listener);
    }

    /**
     * Creates one role; the text goes under roleName, and no role id is sent because the server is
     * expected to assign one.
     */
    public static void addEmployeeType(String userId, String organizationId,
                                       String roleName, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("roleName", roleName);
        GeekHttp.getHttp().post(0, URL.URL_ADD_EMPLOYEE_TYPE, params, listener);
    }

    /**
     * Argument order is roleName before organizationRoleId, while the keys are put id first;
     * callers must pass the name third and the id fourth or the server will receive them swapped.
     */
    public static void editEmployeeType(String userId, String organizationId,
                                       String roleName, String organizationRoleId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("organizationRoleId", organizationRoleId);
        params.put("roleName", roleName);
        GeekHttp.getHttp().post(0, URL.URL_EDIT_EMPLOYEE_TYPE, params, listener);
    }

    /**
     * Deletes by organizationRoleId alone, with the user and organization ids sent alongside as
     * for the other BaseParams writes.
     */
    public static void deleteEmployeeType(String userId, String organizationId,
                                       String organizationRoleId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("organizationRoleId", organizationRoleId);
        GeekHttp.getHttp().post(0, URL.URL_DELETE_EMPLOYEE_TYPE, params, listener);
    }

    /**
     * Reads decorate types by GET; this class has an add method for them but no edit, delete or
     * reorder method.
     */
    public static void gainDecorateType(String userId, String organizationId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        GeekHttp.getHttp().get(0, URL.URL_GAIN_DECORATE_TYPE, params, listener);
    }

    /**
     * The new entry's text is sent as decorateName.
     */
    public static void addDecorateType(String userId, String organizationId,
                                       String decorateName, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("decorateName", decorateName);
        GeekHttp.getHttp().post(0, URL.URL_ADD_DECORATE_TYPE, params, listener);
    }

    /**
     * Reads contract types by GET with the usual userId and organizationId pair.
     */
    public static void gainContractType(String userId, String organizationId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        GeekHttp.getHttp().get(0, URL.URL_GAIN_CONTRACT_TYPE, params, listener);
    }

    /**
     * The new contract type's text is sent under the generic key name, not a contract-specific
     * key; the order in which keys are put does not change which value goes with which key.
     */
    public static void addContractType(String userId, String organizationId,
                                       String name, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("organizationId", organizationId);
        params.put("userId", userId);
        params.put("name", name);
        GeekHttp.getHttp().post(0, URL.URL_ADD_CONTRACT_TYPE, params, listener);
    }

    /**
     * Unlike add, edit names its fields organizationContractId and organizationContractName, so
     * the same text travels under a different key depending on the operation.
     */
    public static void editContractType(String userId, String organizationId,
                                       String organizationContractId, String organizationContractName, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("organizationContractId", organizationContractId);
        params.put("organizationContractName", organizationContractName);
        GeekHttp.getHttp().post(0, URL.URL_EDIT_CONTRACT_TYPE, params, listener);
    }

    /**
     * Parameter order here is organizationId first, then userId, the reverse of most methods in
     * this class; swapping them at a call site compiles silently because both are Strings.
     */
    public static void deleteContractType(String organizationId, String userId,
                                          String organizationContractId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("organizationId", organizationId);
        params.put("userId", userId);
        params.put("organizationContractId", organizationContractId);
        GeekHttp.getHttp().post(0, URL.URL_DELETE_CONTRACT_TYPE, params, listener);
    }

    /**
     * Reads fund types by GET with the usual id pair.
     */
    public static void gainFundType(String userId, String organizationId,
                                    OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        GeekHttp.getHttp().get(0, URL.URL_GAIN_FUND_TYPE, params, listener);
    }

    /**
     * Parameter order is userId, fundName, organizationId, so the name sits between the two ids; a
     * call such as addFundType(uid, "Deposit", orgId, l) sends fundName=Deposit.
     */
    public static void addFundType(String userId, String fundName,
                                   String organizationId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("fundName", fundName);
        GeekHttp.getHttp().post(0, URL.URL_ADD_FUND_TYPE, params, listener);
    }

    /**
     * Edit sends the id and new text as organizationFundId and organizationFundName, matching the
     * naming pattern of editContractType.
     */
    public static void editFundType(String userId, String organizationId, String organizationFundId,
                                    String organizationFundName, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("organizationFundId", organizationFundId);
        params.put("organizationFundName", organizationFundName);
        GeekHttp.getHttp().post(0, URL.URL_EDIT_FUND_TYPE, params, listener);
    }

    /**
     * Deletes one fund type identified by organizationFundId.
     */
    public static void deleteFundType(String userId, String organizationId,
                                      String organizationFundId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("organizationFundId", organizationFundId);
        GeekHttp.getHttp().post(0, URL.URL_DELETE_FUND_TYPE, params, listener);
    }

    /**
     * Reads materials types with no caller-supplied ids, unlike addMaterialsType below, which
     * needs userId and organizationId explicitly.
     */
    public static void gainMaterialsType(OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        GeekHttp.getHttp().get(0, URL.URL_GAIN_MATERIALS_TYPE, params, listener);
    }

    /**
     * The new type's text is sent as materialsName, while editMaterialsType sends the same kind of
     * value as materialsTypeName.
     */
    public static void addMaterialsType(String userId, String organizationId,
                                        String materialsName, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("materialsName", materialsName);
        GeekHttp.getHttp().post(0, URL.URL_ADD_MATERIALS_TYPE, params, listener);
    }

    /**
     * Uses ExtraBaseParams and sends only the type id and new name, so this edit carries no user
     * or organization ids from the caller, in contrast to add and delete for the same type.
     */
    public static void editMaterialsType(String materialsTypeId,
                                        String materialsName, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("organizationMaterialsTypeId", materialsTypeId);
        params.put("materialsTypeName", materialsName);
        GeekHttp.getHttp().post(0, URL.URL_EDIT_MATERIALS_TYPE, params, listener);
    }

    /**
     * Back to BaseParams with explicit ids; the type id goes under organizationMaterialsTypeId,
     * the same key editMaterialsType uses.
     */
    public static void deleteMaterialsType(String userId, String organizationId,
                                        String materialsTypeId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("organizationMaterialsTypeId", materialsTypeId);
        GeekHttp.getHttp().post(0, URL.URL_DELETE_MATERIALS_TYPE, params, listener);
    }

    /**
     * Despite its name, this requests URL_GAIN_MATERIALS_BRAND, passing the materials type id as a
     * filter, so it returns brand data for that one type.
     */
    public static void gainOrganizationMaterialsTypeId(String organizationMaterialsTypeId,
                                                       OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("organizationMaterialsTypeId", organizationMaterialsTypeId);
        GeekHttp.getHttp().get(0, URL.URL_GAIN_MATERIALS_BRAND, params, listener);
    }

    /**
     * The type id parameter is sent under materialsTypeId, not organizationMaterialsTypeId, so the
     * key differs from the one used when reading brands.
     */
    public static void addMaterialsBrand(String organizationId, String userId,
                                         String organizationMaterialsTypeId, String brandName,
                                         OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("organizationId", organizationId);
        params.put("userId", userId);
        params.put("materialsTypeId", organizationMaterialsTypeId);
        params.put("brandName", brandName);
        GeekHttp.getHttp().post(0, URL.URL_ADD_MATERIALS_BRAND, params, listener);
    }

    /**
     * A second add-brand endpoint that also carries price and priceUnit as Strings, sent unparsed,
     * and takes no user or organization ids.
     */
    public static void addMaterialsBrand2(String price, String priceUnit, String organizationMaterialsTypeId,
                                          String brandName, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("price", price);
        params.put("priceUnit", priceUnit);
        params.put("materialsTypeId", organizationMaterialsTypeId);
        params.put("brandName", brandName);
        GeekHttp.getHttp().post(0, URL.URL_ADD_MATERIALS_BRAND_2, params, listener);
    }

    /**
     * Same fields as addMaterialsBrand2 plus the brand id that selects which record to change; the
     * price is again forwarded as given.
     */
    public static void editMaterialsBrand2(String organizationMaterialsBrandId, String price, String priceUnit, String organizationMaterialsTypeId,
                                          String brandName, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("organizationMaterialsBrandId", organizationMaterialsBrandId);
        params.put("price", price);
        params.put("priceUnit", priceUnit);
        params.put("materialsTypeId", organizationMaterialsTypeId);
        params.put("brandName", brandName);
        GeekHttp.getHttp().post(0, URL.URL_EDIT_MATERIALS_BRAND_2, params, listener);
    }

    /**
     * Sends the two brand ids under long, brand-specific keys, while the other reorder methods
     * further down use the short keys currentId and beforeId.
     */
    public static void setMaterialBrandPrev(String currentId, String beforeId, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("currentOrganizationMaterialsBrandId", currentId);
        params.put("beforeOrganizationMaterialsBrandId", beforeId);
        GeekHttp.getHttp().post(0, URL.URL_SET_MATERIALS_BRAND_PREV, params, listener);
    }

    /**
     * Reads the list of price units that the priceUnit argument of addMaterialsBrand2 and
     * editMaterialsBrand2 is expected to hold.
     */
    public static void gainMaterialBrandUnit(OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        GeekHttp.getHttp().get(0, URL.URL_GAIN_MATERIALS_BRAND_UNIT, params, listener);
    }

    /**
     * Marks one brand as default by id only; the server decides which other brand loses that flag.
     */
    public static void defaultMaterialsBrand(String organizationMaterialsBrandId, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("organizationMaterialsBrandId", organizationMaterialsBrandId);
        GeekHttp.getHttp().post(0, URL.URL_SET_DEFAULT_MATERIALS_BRAND, params, listener);
    }

    /**
     * Renames a brand without touching price or unit; editMaterialsBrand2 is the variant that
     * sends those.
     */
    public static void editMaterialsBrand(String organizationMaterialsBrandId, String brandName, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("organizationMaterialsBrandId", organizationMaterialsBrandId);
        params.put("brandName", brandName);
        GeekHttp.getHttp().post(0, URL.URL_EDIT_MATERIALS_BRAND, params, listener);
    }

    /**
     * Both the type id and the brand id are sent, so the server receives which type the brand is
     * being removed from.
     */
    public static void deleteMaterialsBrand(String organizationMaterialsTypeId, String organizationMaterialsBrandId, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("materialsTypeId", organizationMaterialsTypeId);
        params.put("organizationMaterialsBrandId", organizationMaterialsBrandId);
        GeekHttp.getHttp().post(0, URL.URL_DELETE_MATERIALS_BRAND, params, listener);
    }

    /**
     * Reads schedule types by GET with the usual id pair.
     */
    public static void gainScheduleType(String userId, String organizationId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        GeekHttp.getHttp().get(0, URL.URL_GAIN_SCHEDULE_TYPE, params, listener);
    }

    /**
     * New schedule entries send their text as scheduleName.
     */
    public static void addScheduleType(String userId, String organizationId,
                                        String scheduleName, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("scheduleName", scheduleName);
        GeekHttp.getHttp().post(0, URL.URL_ADD_SCHEDULE_TYPE, params, listener);
    }

    /**
     * Edit uses organizationScheduleId and organizationScheduleName, following the contract and
     * fund edit pattern.
     */
    public static void editScheduleType(String userId, String organizationId, String organizationScheduleId,
                                        String organizationScheduleName, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("organizationScheduleId", organizationScheduleId);
        params.put("organizationScheduleName", organizationScheduleName);
        GeekHttp.getHttp().post(0, URL.URL_EDIT_SCHEDULE_TYPE, params, listener);
    }

    /**
     * Deletes one schedule type by organizationScheduleId.
     */
    public static void deleteScheduleType(String userId, String organizationId,
                                          String organizationScheduleId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("organizationScheduleId", organizationScheduleId);
        GeekHttp.getHttp().post(0, URL.URL_DELETE_SCHEDULE_TYPE, params, listener);
    }

    /**
     * Reads channel sources by GET with the usual id pair.
     */
    public static void gainChannelSource(String userId, String organizationId,
                                         OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        GeekHttp.getHttp().get(0, URL.URL_GAIN_CHANNEL_SOURCE, params, listener);
    }

    /**
     * The name is sent under the generic key name, while edit below uses channelsourceName for the
     * same kind of value.
     */
    public static void addChennelSource(String userId, String organizationId,
                                        String name, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("name", name);
        GeekHttp.getHttp().post(0, URL.URL_ADD_CHANNEL_SOURCE, params, listener);
    }

    /**
     * Parameter order puts channelsourceName before organizationChannelsourceId, as in
     * editEmployeeType, so callers pass the text third and the id fourth.
     */
    public static void editChannelSource(String userId, String organizationId,
                                        String channelsourceName, String organizationChannelsourceId,
                                         OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("channelsourceName", channelsourceName);
        params.put("organizationChannelsourceId", organizationChannelsourceId);
        GeekHttp.getHttp().post(0, URL.URL_EDIT_CHANNEL_SOURCE, params, listener);
    }

    /**
     * Deletes one channel source by organizationChannelsourceId.
     */
    public static void deleteChannelSource(String userId, String organizationId,
                                         String organizationChannelsourceId, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("organizationChannelsourceId", organizationChannelsourceId);
        GeekHttp.getHttp().post(0, URL.URL_DELETE_CHANNEL_SOURCE, params, listener);
    }

    /**
     * Though it only reads, this goes by POST, not GET like the other gain methods with the same
     * id pair; the int type is added to the params unchanged.
     */
    public static void gainApplyInfo(String userId, String organizationId, int type, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("userId", userId);
        params.put("organizationId", organizationId);
        params.put("type", type);
        GeekHttp.getHttp().post(0, URL.URL_GAIN_APPLY_INFO, params, listener);
    }

    /**
     * Sends no userId even though it uses BaseParams; the applicant is described by company,
     * contact name, mobile and remark, with the int type selecting the kind of application.
     */
    public static void addApplyUserInfo(int type, String organizationId, String companyName, String contractName,
                                         String contractMobile, String remark, OnResponseListener listener){
        BaseParams params = new BaseParams();
        params.put("type", type);
        params.put("organizationId", organizationId);
        params.put("companyName", companyName);
        params.put("contractName", contractName);
        params.put("contractMobile", contractMobile);
        params.put("remark", remark);
        GeekHttp.getHttp().post(0, URL.URL_ADD_APPLY_USER_INFO, params, listener);
    }

    /**
     * Posts free-text feedback under content; no length or emptiness check is made before sending.
     */
    public static void addSuggestions(String content, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("content", content);
        GeekHttp.getHttp().post(0, URL.URL_ADD_SUGGESTIONS, params, listener);
    }

    /**
     * expireTime is sent as the caller's String, with no parsing or format check, so the caller
     * must already hold it in the form the server accepts.
     */
    public static void setAd(String advertisement, String expireTime, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("advertisement", advertisement);
        params.put("expireTime", expireTime);
        GeekHttp.getHttp().post(0, URL.URL_SET_AD, params, listener);
    }

    /**
     * Reads the ad by POST with no arguments, the read side of setAd.
     */
    public static void getAd(OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        GeekHttp.getHttp().post(0, URL.URL_GET_AD, params, listener);
    }

    /**
     * Sends a reorder pair under currentId and beforeId; the same two keys and shape repeat in
     * each method down to setSourcePrev, differing only in the URL, so the server tells the lists
     * apart by endpoint alone.
     */
    public static void setMaterialPrev(String currentId, String beforeId, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("currentId", currentId);
        params.put("beforeId", beforeId);
        GeekHttp.getHttp().post(0, URL.URL_SET_MATERIAL_PREV, params, listener);
    }

    /**
     * Reorders employee roles with the shared currentId/beforeId pair.
     */
    public static void setRolePrev(String currentId, String beforeId, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("currentId", currentId);
        params.put("beforeId", beforeId);
        GeekHttp.getHttp().post(0, URL.URL_SET_ROLE_PREV, params, listener);
    }

    /**
     * Reorders contract types with the shared currentId/beforeId pair.
     */
    public static void setContractPrev(String currentId, String beforeId, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("currentId", currentId);
        params.put("beforeId", beforeId);
        GeekHttp.getHttp().post(0, URL.URL_SET_CONTRACT_PREV, params, listener);
    }

    /**
     * Reorders fund types with the shared currentId/beforeId pair.
     */
    public static void setFundPrev(String currentId, String beforeId, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("currentId", currentId);
        params.put("beforeId", beforeId);
        GeekHttp.getHttp().post(0, URL.URL_SET_FUND_PREV, params, listener);
    }

    /**
     * Reorders schedule types with the shared currentId/beforeId pair.
     */
    public static void setSchedulePrev(String currentId, String beforeId, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("currentId", currentId);
        params.put("beforeId", beforeId);
        GeekHttp.getHttp().post(0, URL.URL_SET_SCHEDULE_PREV, params, listener);
    }

    /**
     * Reorders channel sources with the shared currentId/beforeId pair.
     */
    public static void setSourcePrev(String currentId, String beforeId, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("currentId", currentId);
        params.put("beforeId", beforeId);
        GeekHttp.getHttp().post(0, URL.URL_SET_SOURCE_PREV, params, listener);
    }

    /**
     * Coordinates arrive as boxed Double and are put as-is under latitude and longitude; the order
     * is latitude first, so a swapped call places the user at the wrong point.
     */
    public static void setLocation(Double lat, Double lon, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("latitude", lat);
        params.put("longitude", lon);
        GeekHttp.getHttp().post(0, URL.URL_SET_USER_LOCATION, params, listener);
    }

    /**
     * Renames every argument for the server: pageIndex becomes pageNum, pageCount pageSize, type
     * fundType and status auditStatus; for example (2, 20, 1, 0, "A") sends pageNum=2,
     * pageSize=20, fundType=1, auditStatus=0, projectName=A.
     */
    public static void gainContractFundAudit(int pageIndex, int pageCount, int type, int status,
                                             String projectName, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("pageNum", pageIndex);
        params.put("pageSize", pageCount);
        params.put("fundType", type);
        params.put("auditStatus", status);
        params.put("projectName", projectName);
        GeekHttp.getHttp().post(0, URL.URL_GAIN_CONTRACT_FUND_AUDIT, params, listener);
    }

    /**
     * Approves one audit record, sending the int id under auditId.
     */
    public static void passFundAudit(int id, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("auditId", id);
        GeekHttp.getHttp().post(0, URL.URL_PASS_FUND_AUDIT, params, listener);
    }

    /**
     * Has the same single auditId field as passFundAudit and differs only by URL, so picking the
     * wrong method sends the opposite decision.
     */
    public static void ignoreFundAudit(int id, OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        params.put("auditId", id);
        GeekHttp.getHttp().post(0, URL.URL_IGNORE_FUND_AUDIT, params, listener);
    }

    /**
     * Reads the audit count by POST with no arguments of its own.
     */
    public static void gainAuditCount(OnResponseListener listener){
        ExtraBaseParams params = new ExtraBaseParams();
        GeekHttp.getHttp().post(0, URL.URL_GAIN_AUDIT_COUNT, params, listener);
    }

}
