/*
 * Part of the backend stand-in: a company's members (the staff tab, the contacts, admin rights and
 * a member's own record).
 */
package backend;

import java.util.ArrayList;
import java.util.List;

class StaffRoutes {
    static void register(final Backend backend) {
        final Db db = backend.db;
        // The staff filter of the projects tab: an admin may narrow the list by any member.
        backend.route("v2/set/gainIndexUser.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String organizationId = req.organizationId();
                List<Db.Row> list = new ArrayList<>();
                if (isAdmin(db, organizationId, req.userId())) {
                    for (Db.Row member : db.where("member", "organizationId", organizationId, "isMaster", "false")) {
                        list.add(staff(db, member).pick("userId", "name", "roleName").with("isCheck", "false"));
                    }
                }
                return new Db.Row().with("list", list);
            }
        });
        backend.route("v2/set/gainOrganizationUser.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String keyWord = req.str("keyWord");
                String departId = req.str("departId");
                List<Db.Row> list = new ArrayList<>();
                for (Db.Row member : db.where("member", "organizationId", req.organizationId(), "isMaster", "false")) {
                    Db.Row staff = staff(db, member);
                    if (departId != null && !departId.equals(staff.str("departId"))) {
                        continue;
                    }
                    if (keyWord != null && !(contains(staff.str("name"), keyWord) || contains(staff.str("mobile"), keyWord))) {
                        continue;
                    }
                    list.add(staff);
                }
                if (list.isEmpty()) {
                    throw Reply.empty();
                }
                return list;
            }
        });
        backend.route("user/gainIsOrNotAdmin.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                return new Db.Row().with("isAdmin", String.valueOf(isAdmin(db, req.organizationId(), req.userId())));
            }
        });
        backend.route("user/gainUserInfo.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                return staff(db, db.get("member", "该成员不存在", "organizationId", req.organizationId(), "userId", req.userId()));
            }
        });
        backend.route("v2/set/addContactsInfo.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String organizationId = req.organizationId();
                String userId = req.userId();
                needAdmin(db, organizationId, userId);
                String name = req.need("name", "请输入名字");
                String mobile = req.need("mobile", "请输入正确的手机号码");
                if (!mobile.matches("1\\d{10}")) {
                    throw Reply.fail("请输入正确的手机号码");
                }
                Db.Row user = db.first("user", "mobile", mobile);
                if (user == null) {
                    user = db.insert("user", "userId", new Db.Row().with("mobile", mobile).with("name", name));
                } else if (db.first("member", "organizationId", organizationId, "userId", user.str("userId")) != null) {
                    throw Reply.fail("该手机号已是公司成员");
                }
                boolean first = db.where("member", "userId", user.str("userId")).isEmpty();
                db.insert("member", "memberId", new Db.Row().with("userId", user.str("userId"))
                        .with("organizationId", organizationId).with("isAdmin", "true".equals(req.str("isAdmin")) ? "true" : "false")
                        .with("isMaster", "false").with("isDefault", first ? "true" : "false").with("name", name)
                        .with("mobile", mobile).with("roleId", req.str("roleId")).with("roleName", req.str("roleName"))
                        .with("departId", req.str("departId")).with("isSupervisor", "false"));
                MessageRoutes.record(db, organizationId, "0", userId, name(db, organizationId, userId) + "添加了成员" + name);
                return null;
            }
        });
        backend.route("v2/set/editContactsInfo.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String organizationId = req.organizationId();
                String userId = req.userId();
                String sUserId = req.str("sUserId") == null ? userId : req.str("sUserId");
                if (!sUserId.equals(userId)) {
                    needAdmin(db, organizationId, userId);
                }
                Db.Row member = db.get("member", "该成员不存在", "organizationId", organizationId, "userId", sUserId);
                String name = req.need("name", "请输入姓名");
                member.with("name", name);
                if (req.has("mobile")) {
                    member.with("mobile", req.str("mobile"));
                }
                if (req.has("departId")) {
                    member.with("departId", req.str("departId")).with("departName", req.str("departName"));
                }
                if (req.has("roleId")) {
                    member.with("roleId", req.str("roleId")).with("roleName", req.str("roleName"));
                }
                if (req.has("isAdmin") && !sUserId.equals(userId)) {
                    member.with("isAdmin", "true".equals(req.str("isAdmin")) ? "true" : "false");
                }
                Db.Row user = db.first("user", "userId", sUserId);
                if (user != null && user.str("name") == null) {
                    user.put("name", name);
                }
                return null;
            }
        });
        backend.route("user/delContactsInfo.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String organizationId = req.organizationId();
                String userId = req.userId();
                Db.Row member = other(db, req, "不能删除自己");
                String sUserId = member.str("userId");
                String name = name(db, organizationId, sUserId);
                db.table("member").remove(member);
                for (Db.Row project : db.where("project", "organizationId", organizationId)) {
                    db.delete("projectMember", "projectId", project.str("id"), "userId", sUserId);
                }
                MessageRoutes.record(db, organizationId, "0", userId, name(db, organizationId, userId) + "删除了成员" + name);
                return null;
            }
        });
        backend.route("user/setOrganizationMaster.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                other(db, req, "不能修改自己的权限").put("isAdmin", "1".equals(req.str("setOrCancle")) ? "true" : "false");
                return null;
            }
        });
    }

    /** The member sUserId that an admin acts on; self is the reply when it is the admin. */
    private static Db.Row other(Db db, Req req, String self) throws Reply {
        String organizationId = req.organizationId();
        String userId = req.userId();
        needAdmin(db, organizationId, userId);
        String sUserId = req.need("sUserId", "请选择成员");
        if (sUserId.equals(userId)) {
            throw Reply.fail(self);
        }
        return db.get("member", "该成员不存在", "organizationId", organizationId, "userId", sUserId);
    }

    private static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }

    static boolean isAdmin(Db db, String organizationId, String userId) {
        return db.first("member", "organizationId", organizationId, "userId", userId, "isAdmin", "true") != null;
    }

    static void needAdmin(Db db, String organizationId, String userId) throws Reply {
        if (!isAdmin(db, organizationId, userId)) {
            throw Reply.fail("权限不足，请联系管理员");
        }
    }

    /** The member's name in the company (else the user's own name), or null when none is given yet. */
    static String name(Db db, String organizationId, String userId) {
        Db.Row member = db.first("member", "organizationId", organizationId, "userId", userId);
        if (member != null && member.str("name") != null) {
            return member.str("name");
        }
        Db.Row user = db.first("user", "userId", userId);
        return user == null ? null : user.str("name");
    }

    /** The name the screens show: name(...), else the user's mobile when orMobile, else "". */
    static String shownName(Db db, String organizationId, String userId, boolean orMobile) {
        String name = name(db, organizationId, userId);
        Db.Row user = name == null && orMobile ? db.first("user", "userId", userId) : null;
        return name != null ? name : user == null ? "" : user.str("mobile");
    }

    /** The member's role name: its role's current name, else the name it was given. */
    static String roleName(Db db, Db.Row member) {
        Db.Row role = member.str("roleId") == null ? null
                : db.first("employeeType", "organizationRoleId", member.str("roleId"));
        return role != null ? role.str("roleName") : member.str("roleName");
    }

    /** A member as the staff lists and the member screens read it (entity Project). */
    static Db.Row staff(Db db, Db.Row member) {
        String organizationId = member.str("organizationId");
        String userId = member.str("userId");
        Db.Row user = db.first("user", "userId", userId);
        String name = name(db, organizationId, userId);
        // No department (or a deleted one) means the company's own department.
        Db.Row depart = SettingRoutes.departOf(db, member,
                db.first("depart", "organizationId", organizationId, "isParent", "true"));
        return new Db.Row().with("userId", userId).with("name", name).with("organizationUserName", name)
                .with("mobile", member.str("mobile") != null ? member.str("mobile") : user == null ? null : user.str("mobile"))
                .with("departId", depart != null ? depart.str("departId") : member.str("departId"))
                .with("departName", depart != null ? depart.str("departName") : member.str("departName"))
                .with("roleId", member.str("roleId"))
                .with("roleName", roleName(db, member))
                .with("isAdmin", member.str("isAdmin"))
                .with("isSupervisor", "true".equals(member.str("isSupervisor")) ? "true" : "false")
                .with("photo", user == null ? null : user.str("photo"));
    }
}
