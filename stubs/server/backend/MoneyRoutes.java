/*
 * Part of the backend stand-in: a project's money: its fund items (needed and received amounts,
 * their photos and audits), its contracts and its add/subtract items. Owns the tables
 * projectFund, projectContract, moreLess and audit.
 *
 * Each needed or received amount set on a fund item is kept as an `audit` row, the way entity/Audit
 * reads it, plus organizationId, projectId, projectFundId, fundType ("1" received, "2" needed) and
 * userId: auditId (a number), projectName, fundTypeName (the fund item's name), fundTypeExplain
 * ("已收款"/"应收款"), money, operTime (milliseconds as text), userName, auditUserName ("" until
 * decided), auditStatusExplain ("待审核", then "已审核" or "审核不通过"), photo (that side's photos).
 * A fund item's needState/receiveState is the state of its latest audit of that kind; its amount
 * is that of the last audit passed (MineRoutes), so only passed amounts count in any total.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MoneyRoutes {
    static final String PENDING = "待审核";
    static final String RECEIVED = "1";
    static final String NEEDED = "2";

    static void register(final Backend backend) {
        final Db db = backend.db;
        backend.route("v2/set/gainProjectFund.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req, false);
                List<Db.Row> vos = new ArrayList<>();
                for (Db.Row fund : db.where("projectFund", "projectId", project.str("id"))) {
                    vos.add(fund(db, fund).pick("projectFundId", "projectFundName", "aleadyMoney", "needMoney",
                            "needState", "receiveState", "operName"));
                }
                double received = db.sum("projectFund", "aleadyMoney", "projectId", project.str("id"));
                double needed = db.sum("projectFund", "needMoney", "projectId", project.str("id"));
                return new Db.Row().with("totalReceivablesMoney", Db.money(received)).with("totalFundMoney", Db.money(needed))
                        .with("moreOrLess", Db.money(received - needed)).with("vos", vos);
            }
        });
        backend.route("v2/set/gainProjectSeparateFundDetail.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req, false);
                return fund(db, item(db, "projectFund", "projectFundId", req.str("projectFundId"), project));
            }
        });
        backend.route("project/gainProjectFundDetail.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req, false);
                List<Db.Row> funds = new ArrayList<>();
                for (Db.Row fund : db.where("projectFund", "projectId", project.str("id"))) {
                    funds.add(fund.pick("projectFundName", "aleadyMoney", "needMoney").with("photo", fund.str("receivePhoto")));
                }
                List<Db.Row> contracts = new ArrayList<>();
                for (Db.Row contract : db.where("projectContract", "projectId", project.str("id"))) {
                    contracts.add(contract(db, contract).pick("projectContractName", "money", "userName", "photo"));
                }
                String id = project.str("id");
                return new Db.Row().with("totalContractMoney", Db.money(db.sum("projectContract", "money", "projectId", id)))
                        .with("totalReceivablesMoney", Db.money(db.sum("projectFund", "aleadyMoney", "projectId", id)))
                        .with("totalFundMoney", Db.money(db.sum("projectFund", "needMoney", "projectId", id)))
                        .with("funds", funds).with("contracts", contracts);
            }
        });
        backend.route("v2/set/setProjectGatheringNeedMoney.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                setFundMoney(db, req, NEEDED, req.str("totalMoney"));
                return null;
            }
        });
        backend.route("v2/set/setProjectGatheringReceivablesMoney.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                setFundMoney(db, req, RECEIVED, req.str("receivables"));
                return null;
            }
        });
        backend.route("v2/set/addProjectGatheringNeedOssPhoto.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                setFundPhoto(db, req, NEEDED);
                return null;
            }
        });
        backend.route("v2/set/addProjectGatheringReceivablesOssPhoto.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                setFundPhoto(db, req, RECEIVED);
                return null;
            }
        });
        backend.route("project/delProjectGatheringPhoto.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req, true);
                Db.Row fund = item(db, "projectFund", "projectFundId", req.str("id"), project);
                String photo = req.need("photoUrl", "请选择照片");
                for (String kind : new String[]{RECEIVED, NEEDED}) {
                    String field = RECEIVED.equals(kind) ? "receivePhoto" : "needPhoto";
                    String left = without(fund.str(field), photo);
                    if (!left.equals(fund.str(field))) {
                        fund.put(field, left);
                        photoOfAudit(db, fund, kind, left);
                        return null;
                    }
                }
                throw Reply.fail("照片不存在");
            }
        });
        backend.route("v2/set/gainProjectContract.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req, false);
                List<Db.Row> vos = new ArrayList<>();
                for (Db.Row contract : db.where("projectContract", "projectId", project.str("id"))) {
                    vos.add(contract(db, contract).pick("projectContractId", "projectContractName", "money", "userName"));
                }
                return new Db.Row().with("contractTotal",
                        Db.money(db.sum("projectContract", "money", "projectId", project.str("id")))).with("vos", vos);
            }
        });
        backend.route("v2/set/gainProjectContractDetail.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req, false);
                return contract(db, item(db, "projectContract", "projectContractId", req.str("projectContractId"), project))
                        .pick("projectContractId", "projectContractName", "money", "userName", "photo");
            }
        });
        backend.route("project/setProjectContractMoney.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req, true);
                Db.Row contract = item(db, "projectContract", "projectContractId", req.str("projectContractId"), project);
                String money = amount(req.str("money"));
                contract.put("money", money);
                contract.put("userId", req.userId());
                log(db, req, project, "将" + contract.str("projectContractName") + "金额修改为" + money + "元");
                return null;
            }
        });
        backend.route("project/addProjectContractOssPhoto.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req, true);
                Db.Row contract = item(db, "projectContract", "projectContractId", req.str("id"), project);
                contract.put("photo", photos(req));
                log(db, req, project, "更新了" + contract.str("projectContractName") + "的照片");
                return null;
            }
        });
        backend.route("project/delProjectContractPhoto.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req, true);
                Db.Row contract = item(db, "projectContract", "projectContractId", req.str("id"), project);
                String left = without(contract.str("photo"), req.need("photoUrl", "请选择照片"));
                if (left.equals(contract.str("photo"))) {
                    throw Reply.fail("照片不存在");
                }
                contract.put("photo", left);
                return null;
            }
        });
        backend.route("v2/set/gainMoreOrLess.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req, false);
                List<Db.Row> list = new ArrayList<>();
                for (Db.Row row : db.where("moreLess", "projectId", project.str("id"))) {
                    list.add(row.pick("id", "moreOrLessItem", "money", "createTime", "photo")
                            .with("userName", name(db, project, row.str("userId"))));
                }
                return new Db.Row().with("total", Db.money(moreLess(db, project.str("id")))).with("list", list);
            }
        });
        backend.route("v2/set/addMoreOrLess.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req, true);
                String money = amount(req.str("money"));
                boolean less = "-1".equals(req.str("moreOrLess"));
                db.insert("moreLess", "id", new Db.Row().with("projectId", project.str("id"))
                        .with("organizationId", project.str("organizationId"))
                        .with("moreOrLess", less ? "-1" : "1").with("moreOrLessItem", less ? "减项" : "增项")
                        .with("money", money).with("photo", photos(req)).with("userId", req.userId())
                        .with("createTime", Db.date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")));
                log(db, req, project, "新增了" + (less ? "减项" : "增项") + money + "元");
                return null;
            }
        });
        backend.route("v2/set/delMoreOrLess.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req, true);
                Db.Row row = item(db, "moreLess", "id", req.str("id"), project);
                db.table("moreLess").remove(row);
                log(db, req, project, "删除了" + row.str("moreOrLessItem") + row.str("money") + "元");
                return null;
            }
        });
    }

    /** Gives a new project a fund item per fund type and a contract per contract type of its company. */
    static void seedProject(Db db, Db.Row project) {
        String organizationId = project.str("organizationId");
        for (Db.Row type : db.where("fundType", "organizationId", organizationId)) {
            db.insert("projectFund", "projectFundId", new Db.Row().with("projectId", project.str("id"))
                    .with("organizationId", organizationId).with("organizationFundId", type.str("organizationFundId"))
                    .with("projectFundName", type.str("organizationFundName")).with("needMoney", "0.0")
                    .with("aleadyMoney", "0.0").with("needPhoto", "").with("receivePhoto", ""));
        }
        for (Db.Row type : db.where("contractType", "organizationId", organizationId)) {
            db.insert("projectContract", "projectContractId", new Db.Row().with("projectId", project.str("id"))
                    .with("organizationId", organizationId)
                    .with("organizationContractId", type.str("organizationContractId"))
                    .with("projectContractName", type.str("organizationContractName")).with("money", "0.0")
                    .with("photo", ""));
        }
    }

    /** The add/subtract total of a project: added items less subtracted ones. */
    static double moreLess(Db db, String projectId) {
        double total = 0;
        for (Db.Row row : db.where("moreLess", "projectId", projectId)) {
            total += "-1".equals(row.str("moreOrLess")) ? -row.num("money") : row.num("money");
        }
        return total;
    }

    /** The request's project; a change needs a staff member (not an owner) of its company. */
    private static Db.Row project(Db db, Req req, boolean change) throws Reply {
        Db.Row project = db.project(req, false);
        Db.Row member = db.first("member", "organizationId", project.str("organizationId"), "userId", req.userId());
        if (member == null) {
            throw Reply.fail("您不是该公司成员");
        }
        if (change && "true".equals(member.str("isMaster"))) {
            throw Reply.fail("权限不足");
        }
        return project;
    }

    /** The project's row of the table whose idKey is id. */
    private static Db.Row item(Db db, String table, String idKey, String id, Db.Row project) throws Reply {
        return db.get(table, "记录不存在", idKey, id, "projectId", project.str("id"));
    }

    /** A fund item with its states, operators and photos as Fund.VosBean reads them. */
    private static Db.Row fund(Db db, Db.Row fund) {
        Db.Row project = db.first("project", "id", fund.str("projectId"));
        Db.Row need = latest(db, fund, NEEDED);
        Db.Row receive = latest(db, fund, RECEIVED);
        Db.Row last = need == null ? receive : receive == null || need.num("auditId") > receive.num("auditId") ? need : receive;
        return fund.pick("projectFundId", "projectFundName", "needMoney", "aleadyMoney", "needPhoto", "receivePhoto")
                .with("needState", need == null ? "" : need.str("auditStatusExplain"))
                .with("receiveState", receive == null ? "" : receive.str("auditStatusExplain"))
                .with("needUserName", need == null ? "" : name(db, project, need.str("userId")))
                .with("receivedUserName", receive == null ? "" : name(db, project, receive.str("userId")))
                .with("operName", last == null ? "" : name(db, project, last.str("userId")));
    }

    /** A contract with the name of who set its amount last ("" for nobody). */
    private static Db.Row contract(Db db, Db.Row contract) {
        Db.Row project = db.first("project", "id", contract.str("projectId"));
        return contract.pick().with("userName", contract.str("userId") == null ? "" : name(db, project, contract.str("userId")));
    }

    /** Files a fund item's needed or received amount for audit. */
    private static void setFundMoney(Db db, Req req, String kind, String value) throws Reply {
        Db.Row project = project(db, req, true);
        Db.Row fund = item(db, "projectFund", "projectFundId", req.str("projectGatherId"), project);
        String money = amount(value);
        boolean received = RECEIVED.equals(kind);
        // An entry nobody has decided yet is replaced by the new one.
        Db.Row before = latest(db, fund, kind);
        if (before != null && PENDING.equals(before.str("auditStatusExplain"))) {
            db.table("audit").remove(before);
        }
        String userId = req.userId();
        db.table("audit").add(new Db.Row().with("auditId", Integer.parseInt(db.newId()))
                .with("organizationId", project.str("organizationId")).with("projectId", project.str("id"))
                .with("projectFundId", fund.str("projectFundId")).with("fundType", kind)
                .with("projectName", project.str("projectName")).with("fundTypeName", fund.str("projectFundName"))
                .with("fundTypeExplain", received ? "已收款" : "应收款").with("money", money)
                .with("operTime", String.valueOf(System.currentTimeMillis())).with("userId", userId)
                .with("userName", name(db, project, userId)).with("auditUserName", "")
                .with("auditStatusExplain", PENDING).with("photo", fund.str(received ? "receivePhoto" : "needPhoto")));
        log(db, req, project, "将" + fund.str("projectFundName") + (received ? "已收" : "应收") + "金额修改为" + money + "元");
    }

    /** Replaces the photos of one side of a fund item with those the request sends. */
    private static void setFundPhoto(Db db, Req req, String kind) throws Reply {
        Db.Row project = project(db, req, true);
        Db.Row fund = item(db, "projectFund", "projectFundId", req.str("id"), project);
        String photo = photos(req);
        fund.put(RECEIVED.equals(kind) ? "receivePhoto" : "needPhoto", photo);
        photoOfAudit(db, fund, kind, photo);
        log(db, req, project, "更新了" + fund.str("projectFundName") + (RECEIVED.equals(kind) ? "收款" : "应收") + "凭证");
    }

    private static void photoOfAudit(Db db, Db.Row fund, String kind, String photo) {
        Db.Row audit = latest(db, fund, kind);
        if (audit != null) {
            audit.put("photo", photo);
        }
    }

    /** The latest audit of one kind of a fund item, or null. */
    private static Db.Row latest(Db db, Db.Row fund, String kind) {
        List<Db.Row> audits = db.where("audit", "projectFundId", fund.str("projectFundId"), "fundType", kind);
        return audits.isEmpty() ? null : audits.get(audits.size() - 1);
    }

    /** The amount as a number text, or the reply that the screen toasts. */
    private static String amount(String value) throws Reply {
        if (value == null) {
            throw Reply.fail("请输入金额");
        }
        return Db.money(Db.number(value, "请输入正确的金额"));
    }

    /** The comma-separated photo names of the request ("" for none). */
    private static String photos(Req req) {
        String photo = req.str("photo");
        return photo == null ? "" : photo;
    }

    /** The comma-separated names without one of them. */
    private static String without(String names, String name) {
        List<String> list = new ArrayList<>(Arrays.asList(names == null || names.isEmpty() ? new String[0] : names.split(",")));
        list.remove(name);
        return Db.join(list, ",");
    }

    /** The name of the user in the project's company, "" when none is given. */
    private static String name(Db db, Db.Row project, String userId) {
        return StaffRoutes.shownName(db, project.str("organizationId"), userId, false);
    }

    private static void log(Db db, Req req, Db.Row project, String content) throws Reply {
        MessageRoutes.record(db, project.str("organizationId"), project.str("id"), req.userId(),
                name(db, project, req.userId()) + content);
    }
}
