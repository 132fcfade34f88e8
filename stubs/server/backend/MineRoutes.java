/*
 * Part of the backend stand-in: the Mine tab's routes: receipt audits, seat applications,
 * suggestions, the start ad, statistics, the VIP line and the push flag.
 *
 * Reads the tables of MoneyRoutes (audit, projectFund, projectContract; passing an audit sets its
 * fund item's amount) and MaterialRoutes (supplyMaterial, workRecord).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MineRoutes {
    static final String PASSED = "已审核";
    static final String REFUSED = "审核不通过";
    /** Seats a company has until it asks for more. */
    static final int MEMBER_SEATS = 10;
    static final int OWNER_SEATS = 10;

    static void register(final Backend backend) {
        final Db db = backend.db;
        backend.route("v2/set/gainAuditCount.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                int count = 0;
                for (Db.Row audit : audits(db, req.organizationId())) {
                    if (MoneyRoutes.PENDING.equals(audit.str("auditStatusExplain"))) {
                        count++;
                    }
                }
                return String.valueOf(count);
            }
        });
        backend.route("v2/set/gainContractFundAudit.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                return auditPage(db, req);
            }
        });
        backend.route("v2/set/passFundAudit.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                decide(db, req, PASSED);
                return null;
            }
        });
        backend.route("v2/set/ignoreFundAudit.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                decide(db, req, REFUSED);
                return null;
            }
        });
        backend.route("user/gainApplyInfo.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String organizationId = req.organizationId();
                List<Db.Row> applies = db.where("apply", "organizationId", organizationId, "type", req.str("type"));
                Db.Row info;
                if (!applies.isEmpty()) {
                    Db.Row last = applies.get(applies.size() - 1);
                    info = new Db.Row().with("companyName", last.str("companyName"))
                            .with("userName", last.str("contractName")).with("mobile", last.str("contractMobile"));
                } else {
                    String userId = req.userId();
                    Db.Row company = db.get("organization", "公司不存在", "organizationId", organizationId);
                    Db.Row user = db.get("user", "用户不存在", "userId", userId);
                    info = new Db.Row().with("companyName", company.str("companyName"))
                            .with("userName", StaffRoutes.name(db, organizationId, userId)).with("mobile", user.str("mobile"));
                }
                return new Db.Row().with("info", info);
            }
        });
        backend.route("user/addApplyUserInfo.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String type = req.need("type", "申请类型错误");
                if (!"1".equals(type) && !"2".equals(type)) {
                    throw Reply.fail("申请类型错误");
                }
                db.insert("apply", "applyId", new Db.Row().with("type", type)
                        .with("organizationId", req.organizationId()).with("userId", req.userId())
                        .with("companyName", req.need("companyName", "请输入企业名"))
                        .with("contractName", req.need("contractName", "请输入联系人姓名"))
                        .with("contractMobile", req.need("contractMobile", "请输入正确的联系电话"))
                        .with("remark", req.str("remark")).with("time", System.currentTimeMillis()));
                return null;
            }
        });
        backend.route("user/addSuggestions.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                db.insert("suggestion", "id", new Db.Row().with("userId", req.userId())
                        .with("organizationId", req.organizationId())
                        .with("content", req.need("content", "请输入意见")).with("time", System.currentTimeMillis()));
                return null;
            }
        });
        backend.route("v2/set/setBootAdvertising.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row company = db.get("organization", "公司不存在", "organizationId", req.organizationId());
                admin(db, req.userId(), company.str("organizationId"));
                String photo = req.need("advertisement", "请选择图片");
                // The screen sends the date as it shows it ("yyyy.MM.dd"); kept as yyyy-MM-dd.
                String expireTime = day(req.need("expireTime", "请选择时间"));
                if (expireTime == null) {
                    throw Reply.fail("请选择时间");
                }
                company.put("advertisement", photo);
                company.put("expireTime", expireTime);
                return null;
            }
        });
        backend.route("project/gainPrivateProjectStatistics.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String userId = req.userId();
                List<Db.Row> mine = new ArrayList<>();
                for (Db.Row project : db.where("project", "organizationId", req.organizationId())) {
                    if (userId.equals(project.str("userId"))
                            || db.first("projectMember", "projectId", project.str("id"), "userId", userId) != null) {
                        mine.add(project);
                    }
                }
                return statistics(db, req, mine, "joinProject");
            }
        });
        backend.route("project/gainOrganizationProjectStatistics.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                List<Db.Row> all = db.where("project", "organizationId", req.organizationId());
                Db.Row answer = statistics(db, req, all, "totalProject");
                List<Db.Row> projects = inRange(all, "createTime", req);
                answer.put("source", groups(projects, "channelSourceName"));
                answer.put("decoration", groups(projects, "decorationType"));
                answer.put("supplyMaterialsTotal", money(sum(db, "supplyMaterial", "totalMoney", projects, null)));
                String[] kinds = {"water", "mud", "wood", "paint", "other"};
                String[] keys = {"waterElectricityTotal", "mudTotal", "woodTotal", "paintTotal", "otherTotal"};
                double work = 0;
                for (int i = 0; i < kinds.length; i++) {
                    double total = sum(db, "workRecord", "money", projects, kinds[i]);
                    work += total;
                    answer.put(keys[i], money(total));
                }
                answer.put("workTotal", money(work));
                return answer;
            }
        });
        backend.route("set/gainVipInfo.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String organizationId = req.organizationId();
                int members = db.where("member", "organizationId", organizationId, "isMaster", "false").size();
                int owners = db.where("member", "organizationId", organizationId, "isMaster", "true").size();
                return new Db.Row().with("vipInfo", "成员" + members + "/" + MEMBER_SEATS + "人，业主"
                        + owners + "/" + OWNER_SEATS + "人");
            }
        });
        backend.route("user/gainMessageSocket.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row user = db.get("user", "用户不存在", "userId", req.userId());
                return new Db.Row().with("socket", user.get("socket") == null ? "true" : user.str("socket"));
            }
        });
        backend.route("user/setMessageSocket.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row user = db.get("user", "用户不存在", "userId", req.userId());
                String socket = req.need("socket", "参数错误");
                if (!"true".equals(socket) && !"false".equals(socket)) {
                    throw Reply.fail("参数错误");
                }
                user.put("socket", socket);
                return null;
            }
        });
    }

    private static void admin(Db db, String userId, String organizationId) throws Reply {
        if (!StaffRoutes.isAdmin(db, organizationId, userId)) {
            throw Reply.fail("权限不足,仅对管理员开放");
        }
    }

    /** The company's audits, newest first. */
    static List<Db.Row> audits(Db db, String organizationId) {
        List<Db.Row> list = db.where("audit", "organizationId", organizationId);
        Collections.reverse(list);
        return list;
    }

    private static List<Db.Row> auditPage(Db db, Req req) throws Reply {
        String[] states = {null, MoneyRoutes.PENDING, PASSED, REFUSED};
        int status = req.integer("auditStatus", 0);
        String fundType = req.integer("fundType", 0) == 0 ? null : String.valueOf(req.integer("fundType", 0));
        String name = req.str("projectName");
        List<Db.Row> found = new ArrayList<>();
        for (Db.Row audit : audits(db, req.organizationId())) {
            if ((status <= 0 || status >= states.length || states[status].equals(audit.str("auditStatusExplain")))
                    && (fundType == null || fundType.equals(audit.str("fundType")))
                    && (name == null || (audit.str("projectName") != null && audit.str("projectName").contains(name)))) {
                found.add(audit);
            }
        }
        return Db.page(found, req);
    }

    /** Passes or refuses a pending audit; a passed amount becomes its fund item's. */
    private static void decide(Db db, Req req, String state) throws Reply {
        String organizationId = req.organizationId();
        String userId = req.userId();
        admin(db, userId, organizationId);
        Db.Row audit = db.get("audit", "审批不存在", "auditId", req.need("auditId", "审批不存在"),
                "organizationId", organizationId);
        if (!MoneyRoutes.PENDING.equals(audit.str("auditStatusExplain"))) {
            throw Reply.fail("该审批已处理");
        }
        String name = StaffRoutes.shownName(db, organizationId, userId, false);
        audit.put("auditStatusExplain", state);
        audit.put("auditUserName", name);
        if (PASSED.equals(state)) {
            db.first("projectFund", "projectFundId", audit.str("projectFundId"))
                    .put(MoneyRoutes.RECEIVED.equals(audit.str("fundType")) ? "aleadyMoney" : "needMoney", audit.str("money"));
        }
        MessageRoutes.record(db, organizationId, audit.str("projectId"), userId, name
                + (PASSED.equals(state) ? "通过了" : "忽略了") + audit.str("fundTypeName") + audit.str("fundTypeExplain")
                + audit.str("money") + "元");
    }

    /** Counts, contract money and fund totals of the projects in the request's date range. */
    private static Db.Row statistics(Db db, Req req, List<Db.Row> projects, String countKey) {
        List<Db.Row> joined = inRange(projects, "createTime", req);
        Map<String, Double> contracts = new LinkedHashMap<>();
        double contractTotal = 0;
        double need = 0;
        double already = 0;
        for (Db.Row project : joined) {
            for (Db.Row contract : db.where("projectContract", "projectId", project.str("id"))) {
                String name = contract.str("projectContractName");
                Double before = contracts.get(name);
                contracts.put(name, (before == null ? 0 : before) + contract.num("money"));
                contractTotal += contract.num("money");
            }
            for (Db.Row fund : db.where("projectFund", "projectId", project.str("id"))) {
                need += fund.num("needMoney");
                already += fund.num("aleadyMoney");
            }
        }
        List<Db.Row> contractList = new ArrayList<>();
        for (Map.Entry<String, Double> entry : contracts.entrySet()) {
            contractList.add(new Db.Row().with("name", entry.getKey()).with("money", money(entry.getValue())));
        }
        return new Db.Row().with(countKey, String.valueOf(joined.size()))
                .with("newSigned", String.valueOf(inRange(projects, "signedTime", req).size()))
                .with("totalContractsMoney", money(contractTotal))
                .with("statistics", new Db.Row().with("totalRecive", money(need)).with("alreadyMoney", money(already))
                        .with("waitMoney", money(need - already)))
                .with("contracts", contractList);
    }

    /** The projects whose date field lies in [startTime, endTime] (no bound when missing). */
    private static List<Db.Row> inRange(List<Db.Row> projects, String field, Req req) {
        String start = day(req.str("startTime"));
        String end = day(req.str("endTime"));
        List<Db.Row> list = new ArrayList<>();
        for (Db.Row project : projects) {
            String day = day(project.str(field));
            if (day != null && (start == null || day.compareTo(start) >= 0) && (end == null || day.compareTo(end) <= 0)) {
                list.add(project);
            }
        }
        return list;
    }

    /** A date as yyyy-MM-dd, from milliseconds or a text starting with a date; null for none. */
    static String day(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        value = value.trim();
        if (value.matches("\\d{12,}")) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(value)));
        }
        String[] parts = value.split("[^0-9]+");
        if (parts.length < 3) {
            return null;
        }
        return String.format(Locale.ROOT, "%04d-%02d-%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]));
    }

    private static List<Db.Row> groups(List<Db.Row> projects, String field) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Db.Row project : projects) {
            String name = project.str(field);
            if (name != null && !name.isEmpty()) {
                Integer before = counts.get(name);
                counts.put(name, before == null ? 1 : before + 1);
            }
        }
        List<Db.Row> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            list.add(new Db.Row().with("name", entry.getKey()).with("value", String.valueOf(entry.getValue())));
        }
        return list;
    }

    /** The total of a field over the projects' rows of the table (of one type when kind is given). */
    private static double sum(Db db, String table, String field, List<Db.Row> projects, String kind) {
        List<Db.Row> rows = new ArrayList<>();
        for (Db.Row project : projects) {
            rows.addAll(kind == null ? db.where(table, "projectId", project.str("id"))
                    : db.where(table, "projectId", project.str("id"), "type", kind));
        }
        return Db.sum(rows, field);
    }

    /** Unlike Db.money, always one decimal. */
    static String money(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
