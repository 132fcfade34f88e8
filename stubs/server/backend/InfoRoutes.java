/*
 * Part of the backend stand-in: a project's header and basic info (owners, area, signed date,
 * channel, decoration type and brands), its members and who may see its figures, its history,
 * deleting and quitting it. Owns the tables projectMember, projectMaster and projectBrand.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class InfoRoutes {
    static void register(final Backend backend) {
        final Db db = backend.db;
        backend.route("v2/set/gainProjectIndexData.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                String projectId = project.str("id");
                Db.Row mine = db.first("projectMember", "projectId", projectId, "userId", req.userId());
                boolean visible = StaffRoutes.isAdmin(db, project.str("organizationId"), req.userId())
                        || mine != null && "true".equals(mine.str("isVisible"));
                return new Db.Row().with("projectName", project.str("projectName"))
                        .with("memberNum", String.valueOf(db.where("projectMember", "projectId", projectId).size()))
                        .with("overAvg", String.valueOf(ProgressRoutes.overAvg(db, projectId)))
                        .with("contract", Db.money(db.sum("projectContract", "money", "projectId", projectId)))
                        .with("moreOrLess", Db.money(MoneyRoutes.moreLess(db, projectId)))
                        .with("isVisible", String.valueOf(visible))
                        .with("totalAlreadyFundMoney", Db.money(db.sum("projectFund", "aleadyMoney", "projectId", projectId)))
                        .with("totalNeedFundMoney", Db.money(db.sum("projectFund", "needMoney", "projectId", projectId)))
                        .with("supplyMaterialTotal", Db.money(db.sum("supplyMaterial", "totalMoney", "projectId", projectId)))
                        .with("supplyMaterialLimit", Db.money(project.num("limit")))
                        .with("waterElectricityTotal", Db.money(work(db, projectId, "water")))
                        .with("waterElectricityLimit", Db.money(project.num("limitWaterElectricity")))
                        .with("mudTotal", Db.money(work(db, projectId, "mud")))
                        .with("mudLimit", Db.money(project.num("limitMud")))
                        .with("woodTotal", Db.money(work(db, projectId, "wood")))
                        .with("woodLimit", Db.money(project.num("limitWood")))
                        .with("paintTotal", Db.money(work(db, projectId, "paint")))
                        .with("paintLimit", Db.money(project.num("limitPaint")))
                        .with("otherTotal", Db.money(work(db, projectId, "other")))
                        .with("otherLimit", Db.money(project.num("limitOther")));
            }
        });
        backend.route("project/showProjectDetail.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                String organizationId = project.str("organizationId");
                List<Db.Row> masters = new ArrayList<>();
                for (Db.Row master : db.where("projectMaster", "projectId", project.str("id"))) {
                    masters.add(master.pick("masterId", "masterName", "mobile", "isLogin"));
                }
                String signer = project.str("signedUserId");
                return new Db.Row().with("projectId", project.str("id")).with("projectName", project.str("projectName"))
                        .with("area", project.str("area"))
                        .with("projectCreateTime", Db.date(project.get("createTime"), "yyyy-MM-dd"))
                        .with("projectCreateName", StaffRoutes.shownName(db, organizationId, project.str("userId"), true))
                        .with("signedTime", project.str("signedTime") == null ? "" : project.str("signedTime"))
                        .with("signedUserName", signer == null ? "" : StaffRoutes.shownName(db, organizationId, signer, true))
                        .with("decorationType", project.str("decorationType"))
                        .with("channelSourceName", project.str("channelSourceName"))
                        .with("masters", masters);
            }
        });
        backend.route("project/saveProjectMaster.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                String name = req.need("masterName", "请输入姓名");
                String mobile = mobile(req);
                if (db.first("projectMaster", "projectId", project.str("id"), "mobile", mobile) != null) {
                    throw Reply.fail("该业主已存在");
                }
                db.insert("projectMaster", "masterId", new Db.Row().with("projectId", project.str("id"))
                        .with("organizationId", project.str("organizationId")).with("masterName", name)
                        .with("mobile", mobile).with("isLogin", req.integer("isLogin", 0) == 1 ? 1 : 0));
                owner(db, project.str("organizationId"), mobile, name);
                log(db, project, req, "添加了业主" + name);
                return null;
            }
        });
        backend.route("project/editProjectMaster.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row master = db.get("projectMaster", "业主不存在", "masterId", req.str("masterId"));
                Db.Row project = db.get("project", "项目不存在", "id", master.str("projectId"));
                String name = req.need("masterName", "请输入姓名");
                String mobile = mobile(req);
                String old = master.str("mobile");
                int isLogin = req.integer("isLogin", -1);
                master.with("masterName", name).with("mobile", mobile);
                if (isLogin == 0 || isLogin == 1) {
                    master.put("isLogin", isLogin);
                }
                owner(db, project.str("organizationId"), old, null);
                owner(db, project.str("organizationId"), mobile, name);
                log(db, project, req, "修改了业主" + name + "的信息");
                return null;
            }
        });
        backend.route("project/delProjectMaster.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row master = db.get("projectMaster", "业主不存在", "masterId", req.str("masterId"));
                Db.Row project = db.get("project", "项目不存在", "id", master.str("projectId"));
                db.delete("projectMaster", "masterId", master.str("masterId"));
                owner(db, project.str("organizationId"), master.str("mobile"), null);
                log(db, project, req, "删除了业主" + master.str("masterName"));
                return null;
            }
        });
        backend.route("project/editArea.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                String area = req.need("area", "请输入装修面积");
                try {
                    if (Double.parseDouble(area) <= 0) {
                        throw Reply.fail("请输入正确的装修面积");
                    }
                } catch (NumberFormatException e) {
                    throw Reply.fail("请输入正确的装修面积");
                }
                project.put("area", area);
                log(db, project, req, "将装修面积改为" + area + "㎡");
                return null;
            }
        });
        backend.route("project/setSignedTime.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                String time = req.need("signedTime", "请选择签约时间").replace("-", ".");
                project.with("signedTime", time).with("signedUserId", req.userId());
                log(db, project, req, "设置签约时间为" + time);
                return new Db.Row().with("signedName",
                        StaffRoutes.shownName(db, project.str("organizationId"), req.userId(), true) + "操作");
            }
        });
        backend.route("project/resetSignedTime.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                project.with("signedTime", null).with("signedUserId", null);
                log(db, project, req, "将项目重设为未签约");
                return null;
            }
        });
        field(backend, "project/setChannelSource.do", "channelSourceName", "请选择渠道来源", "设置渠道来源为");
        backend.route("project/setProjectDecorateType.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                Db.Row type = db.get("decorateType", "装修类型不存在", "organizationDecorationTypeId",
                        req.need("decorationId", "请选择装修类型"), "organizationId", project.str("organizationId"));
                project.with("decorationTypeId", type.str("organizationDecorationTypeId"))
                        .with("decorationType", type.str("organizationDecorationTypeName"));
                log(db, project, req, "设置装修类型为" + type.str("organizationDecorationTypeName"));
                return null;
            }
        });
        // A project's brand for one of the company's material types: projectMaterialsId names the type.
        backend.route("project/editDecorateBrand.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                String typeId = req.need("projectMaterialsId", "请选择材料");
                Db.Row chosen = db.first("projectBrand", "projectId", project.str("id"), "projectMaterialsId", typeId);
                List<Db.Row> list = new ArrayList<>();
                for (Db.Row brand : db.where("materialsBrand", "organizationMaterialsTypeId", typeId)) {
                    String id = brand.str("organizationMaterialsBrandId");
                    list.add(brand.pick("organizationMaterialsBrandId", "organizationMaterialsBrandName").with("isCheck",
                            String.valueOf(chosen != null && id.equals(chosen.str("organizationMaterialsBrandId")))));
                }
                return list;
            }
        });
        backend.route("project/setProjectDecorateBrand.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                String typeId = req.need("projectMaterialsId", "请选择材料");
                Db.Row brand = db.get("materialsBrand", "品牌不存在", "organizationMaterialsBrandId",
                        req.need("organizationBrandId", "请选择品牌"), "organizationMaterialsTypeId", typeId);
                db.delete("projectBrand", "projectId", project.str("id"), "projectMaterialsId", typeId);
                db.table("projectBrand").add(new Db.Row().with("projectId", project.str("id")).with("projectMaterialsId", typeId)
                        .with("organizationMaterialsBrandId", brand.str("organizationMaterialsBrandId"))
                        .with("organizationMaterialsBrandName", brand.str("organizationMaterialsBrandName")));
                log(db, project, req, "设置品牌为" + brand.str("organizationMaterialsBrandName"));
                return null;
            }
        });
        field(backend, "project/editProject.do", "projectName", "请输入项目名称", "将项目名称改为");
        backend.route("project/gainProjectMember.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                String keyWord = req.str("keyWord");
                List<Db.Row> list = new ArrayList<>();
                for (Db.Row row : db.where("projectMember", "projectId", project.str("id"))) {
                    Db.Row member = person(db, project.str("organizationId"), row.str("userId"));
                    if (member != null && (keyWord == null || member.str("name").contains(keyWord) || member.str("mobile").contains(keyWord))) {
                        list.add(member.with("isVisible", row.str("isVisible")));
                    }
                }
                if (list.isEmpty()) {
                    throw Reply.empty();
                }
                return list;
            }
        });
        // The company's staff, each ticked when on the project (AdjustMemberActivity).
        backend.route("project/editProjectMember.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                List<Db.Row> list = new ArrayList<>();
                for (Db.Row member : db.where("member", "organizationId", project.str("organizationId"), "isMaster", "false")) {
                    boolean in = db.first("projectMember", "projectId", project.str("id"), "userId", member.str("userId")) != null;
                    list.add(person(db, project.str("organizationId"), member.str("userId")).with("isCheck", String.valueOf(in)));
                }
                return list;
            }
        });
        // The ticked staff become the project's members; the others leave it.
        backend.route("project/addProjectMember.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                String organizationId = project.str("organizationId");
                List<String> userIds = new ArrayList<>();
                for (String memberId : req.need("organizationUserIds", "至少选一名成员").split(",")) {
                    userIds.add(db.get("member", "成员不存在", "memberId", memberId.trim(), "organizationId", organizationId).str("userId"));
                }
                List<String> names = new ArrayList<>();
                for (Db.Row row : db.where("projectMember", "projectId", project.str("id"))) {
                    if (!userIds.contains(row.str("userId"))) {
                        db.table("projectMember").remove(row);
                    }
                }
                for (String userId : userIds) {
                    if (db.first("projectMember", "projectId", project.str("id"), "userId", userId) == null) {
                        addMember(db, project.str("id"), organizationId, userId);
                        names.add(StaffRoutes.shownName(db, organizationId, userId, true));
                    }
                }
                log(db, project, req, names.isEmpty() ? "调整了项目成员" : "添加了项目成员" + Db.join(names, "、"));
                return null;
            }
        });
        backend.route("v2/set/setProjectVisible.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                if (!StaffRoutes.isAdmin(db, project.str("organizationId"), req.userId())) {
                    throw Reply.fail("权限不足,请联系管理员");
                }
                Db.Row row = db.get("projectMember", "该成员不在项目中", "projectId", project.str("id"),
                        "userId", req.need("sUserId", "请选择成员"));
                boolean visible = "1".equals(req.str("oper"));
                row.put("isVisible", String.valueOf(visible));
                log(db, project, req, (visible ? "允许" : "取消")
                        + StaffRoutes.shownName(db, project.str("organizationId"), row.str("userId"), true) + "管理内控项目");
                return null;
            }
        });
        backend.route("user/gainProjectHistory.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                List<Db.Row> events = db.where("event", "projectId", project.str("id"));
                Collections.reverse(events);
                if (events.isEmpty()) {
                    throw Reply.empty();
                }
                List<Db.Row> page = new ArrayList<>();
                for (Db.Row event : Db.page(events, req)) {
                    page.add(new Db.Row().with("id", event.str("id")).with("operContent", event.str("content"))
                            .with("createTime", Db.date(event.get("time"), "yyyy-MM-dd HH:mm"))
                            .with("userName", StaffRoutes.shownName(db, project.str("organizationId"),
                                    event.str("userId"), true)));
                }
                return page;
            }
        });
        backend.route("project/delProject.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                String organizationId = project.str("organizationId");
                if (!StaffRoutes.isAdmin(db, organizationId, req.userId())) {
                    throw Reply.fail("权限不足,请联系管理员");
                }
                List<Db.Row> masters = db.where("projectMaster", "projectId", project.str("id"));
                db.table("project").remove(project);
                db.delete("projectMember", "projectId", project.str("id"));
                db.delete("projectMaster", "projectId", project.str("id"));
                db.delete("projectBrand", "projectId", project.str("id"));
                for (Db.Row master : masters) {
                    owner(db, organizationId, master.str("mobile"), null);
                }
                MessageRoutes.record(db, organizationId, "0", req.userId(), "删除了项目" + project.str("projectName"));
                return null;
            }
        });
        backend.route("project/quitProject.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                if (db.delete("projectMember", "projectId", project.str("id"), "userId", req.userId()) == 0) {
                    throw Reply.fail("您不是该项目的成员");
                }
                log(db, project, req, "退出了项目");
                return null;
            }
        });
    }

    /** A route that sets the project's field to the request's field of that name, and notes it. */
    private static void field(Backend backend, String path, final String field, final String msg, final String note) {
        final Db db = backend.db;
        backend.route(path, new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, false);
                String value = req.need(field, msg);
                project.put(field, value);
                log(db, project, req, note + value);
                return null;
            }
        });
    }

    /** Puts the user on the project (addProject calls this for the project's creator). */
    static Db.Row addMember(Db db, String projectId, String organizationId, String userId) {
        Db.Row row = new Db.Row().with("projectId", projectId).with("organizationId", organizationId)
                .with("userId", userId).with("isVisible", "true");
        db.table("projectMember").add(row);
        return row;
    }

    /** The projects that the owner with this mobile may log in to see, in the company. */
    static List<Db.Row> ownerProjects(Db db, String organizationId, String mobile) {
        List<Db.Row> list = new ArrayList<>();
        for (Db.Row master : db.where("projectMaster", "organizationId", organizationId, "mobile", mobile, "isLogin", 1)) {
            Db.Row project = db.first("project", "id", master.str("projectId"));
            if (project != null && !list.contains(project)) {
                list.add(project);
            }
        }
        return list;
    }

    /**
     * Keeps the owner's login in step with the projects: a user and an owner entry in the company
     * while some project of it lets the mobile log in; the owner entry goes when none does.
     */
    private static void owner(Db db, String organizationId, String mobile, String name) {
        Db.Row user = db.first("user", "mobile", mobile);
        boolean may = !ownerProjects(db, organizationId, mobile).isEmpty();
        if (!may) {
            if (user != null) {
                db.delete("member", "userId", user.str("userId"), "organizationId", organizationId, "isMaster", "true");
            }
            return;
        }
        if (user == null) {
            user = db.insert("user", "userId", new Db.Row().with("mobile", mobile).with("name", name));
        }
        if (db.first("member", "userId", user.str("userId"), "organizationId", organizationId) == null) {
            boolean first = db.where("member", "userId", user.str("userId")).isEmpty();
            db.insert("member", "memberId", new Db.Row().with("userId", user.str("userId"))
                    .with("organizationId", organizationId).with("isAdmin", "false").with("isMaster", "true")
                    .with("isDefault", String.valueOf(first)).with("name", name).with("mobile", mobile));
        }
    }

    private static String mobile(Req req) throws Reply {
        String mobile = req.need("mobile", "请输入正确的手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw Reply.fail("请输入正确的手机号");
        }
        return mobile;
    }

    /** A member as the member lists answer it (null when the user has left the company). */
    private static Db.Row person(Db db, String organizationId, String userId) {
        Db.Row member = db.first("member", "organizationId", organizationId, "userId", userId);
        return member == null ? null : StaffRoutes.staff(db, member).pick("userId", "name", "mobile", "roleName", "isAdmin")
                .with("organizationUserId", member.str("memberId"))
                .with("name", StaffRoutes.shownName(db, organizationId, userId, true));
    }

    private static void log(Db db, Db.Row project, Req req, String content) throws Reply {
        MessageRoutes.record(db, project.str("organizationId"), project.str("id"), req.userId(), content);
    }

    private static double work(Db db, String projectId, String type) {
        return db.sum("workRecord", "money", "projectId", projectId, "type", type);
    }
}
