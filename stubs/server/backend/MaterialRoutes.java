/*
 * Part of the backend stand-in: a project's material deliveries (table supplyMaterial), its labour
 * and other costs (table workRecord, type water, mud, wood, paint or other), the limits of each
 * (project fields limit, limitWaterElectricity, limitMud, limitWood, limitPaint, limitOther) and
 * its message board (table board).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MaterialRoutes {
    /** Cost kind, its limit field, the path words of its show and add / set limit routes, its label. */
    private static final String[][] KINDS = {
            {"water", "limitWaterElectricity", "WaterElectricityRecord", "WaterElectricityLimit", "水电人工"},
            {"mud", "limitMud", "MudRecord", "MudLimit", "泥瓦人工"},
            {"wood", "limitWood", "WoodRecord", "WoodLimit", "木作人工"},
            {"paint", "limitPaint", "PaintRecord", "PaintLimit", "油漆人工"},
            {"other", "limitOther", "OtherRecord", "OtherLimit", "其他"}};

    static void register(final Backend backend) {
        final Db db = backend.db;
        backend.route("v2/set/showMaterialRecord.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, true);
                List<Db.Row> list = new ArrayList<>();
                double total = 0;
                for (Db.Row row : db.where("supplyMaterial", "projectId", project.str("id"))) {
                    total += row.num("totalMoney");
                    list.add(names(db, row).pick("supplyId", "materialsName", "brandName", "supplyPrice", "supplyNum",
                            "totalMoney", "createTime"));
                }
                Collections.reverse(list);
                return report(project.num("limit"), total, list);
            }
        });
        backend.route("v2/set/gainSupplyMaterialBrandDetail.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row row = supply(db, req);
                return names(db, row).pick("createTime", "materialsName", "brandName", "unit", "supplyNum",
                        "supplyPrice", "remark", "photo").with("brandId", row.str("materialsBrandId"))
                        .with("materialId", row.str("materialsTypeId"))
                        .with("userName", StaffRoutes.shownName(db, row.str("organizationId"), row.str("userId"), true));
            }
        });
        backend.route("v2/set/addSupplyMaterialBrand.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, true);
                Db.Row row = new Db.Row().with("projectId", project.str("id"))
                        .with("organizationId", project.str("organizationId")).with("userId", req.userId())
                        .with("createTime", now()).with("remark", req.str("remark"));
                supplyFields(db, req, row);
                db.insert("supplyMaterial", "supplyId", row);
                log(db, project, req, "领用建材" + row.str("materialsName") + row.str("brandName") + row.str("supplyNum")
                        + (row.str("unit") == null ? "" : row.str("unit")));
                return null;
            }
        });
        backend.route("v2/set/updateSupplyMaterialBrand.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row row = supply(db, req);
                supplyFields(db, req, row);
                return null;
            }
        });
        backend.route("v2/set/delSupplyMaterialBrand.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                db.table("supplyMaterial").remove(supply(db, req));
                return null;
            }
        });
        backend.route("v2/set/setMaterialBrandLimit.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                db.project(req, true).put("limit", amount(req, "limit"));
                return null;
            }
        });

        for (final String[] kind : KINDS) {
            backend.route("v2/set/show" + kind[2] + ".do", new Backend.Route() {
                @Override
                public Object handle(Req req) throws Reply {
                    Db.Row project = db.project(req, true);
                    List<Db.Row> list = new ArrayList<>();
                    double total = 0;
                    for (Db.Row row : db.where("workRecord", "projectId", project.str("id"), "type", kind[0])) {
                        total += row.num("money");
                        list.add(row.pick("recordId", "name", "money", "remark", "photo", "createTime")
                                .with("userName", StaffRoutes.shownName(db, row.str("organizationId"),
                                        row.str("userId"), true)));
                    }
                    Collections.reverse(list);
                    return report(project.num(kind[1]), total, list);
                }
            });
            backend.route("v2/set/set" + kind[3] + ".do", new Backend.Route() {
                @Override
                public Object handle(Req req) throws Reply {
                    db.project(req, true).put(kind[1], amount(req, kind[1]));
                    return null;
                }
            });
            backend.route("v2/set/add" + kind[2] + ".do", new Backend.Route() {
                @Override
                public Object handle(Req req) throws Reply {
                    Db.Row project = db.project(req, true);
                    Db.Row row = new Db.Row().with("projectId", project.str("id")).with("type", kind[0])
                            .with("organizationId", project.str("organizationId")).with("userId", req.userId())
                            .with("createTime", now()).with("remark", req.str("remark")).with("number", req.str("number"));
                    workFields(req, row);
                    db.insert("workRecord", "recordId", row);
                    log(db, project, req, "记录" + kind[4] + "支出" + row.str("name") + row.str("money") + "元");
                    return null;
                }
            });
        }
        backend.route("v2/set/updateWorkRecord.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                workFields(req, work(db, req));
                return null;
            }
        });
        backend.route("v2/set/delWorkRecord.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                db.table("workRecord").remove(work(db, req));
                return null;
            }
        });

        backend.route("project/gainProjectBoard.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, true);
                String organizationId = project.str("organizationId");
                List<Db.Row> list = new ArrayList<>();
                for (Db.Row row : db.where("board", "projectId", project.str("id"))) {
                    String replyId = row.str("replyId");
                    list.add(row.pick("id", "userId", "content", "createTime")
                            .with("userName", StaffRoutes.shownName(db, organizationId, row.str("userId"), true))
                            .with("replyName", replyId == null ? ""
                                    : StaffRoutes.shownName(db, organizationId, replyId, true))
                            .with("photo", row.str("photo") == null ? "" : row.str("photo")));
                }
                if (list.isEmpty()) {
                    throw new Reply("11000", "暂无留言");
                }
                Collections.reverse(list);
                return list;
            }
        });
        backend.route("project/addProjectBoard.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, true);
                String content = req.need("content", "请输入内容");
                String organizationId = project.str("organizationId");
                Db.Row row = db.insert("board", "id", new Db.Row().with("projectId", project.str("id"))
                        .with("organizationId", organizationId).with("userId", req.userId())
                        .with("replyId", req.str("replyId")).with("content", content).with("photo", req.str("photo"))
                        .with("notifyUserIds", req.str("notifyUserIds")).with("createTime", now()));
                StringBuilder who = new StringBuilder();
                if (req.str("notifyUserIds") != null) {
                    for (String userId : req.str("notifyUserIds").split(",")) {
                        if (!userId.trim().isEmpty() && !userId.equals(req.str("replyId"))) {
                            who.append("@").append(StaffRoutes.shownName(db, organizationId, userId.trim(), true))
                                    .append(" ");
                        }
                    }
                }
                String reply = row.str("replyId") == null ? "留言："
                        : "回复" + StaffRoutes.shownName(db, organizationId, row.str("replyId"), true) + "：";
                log(db, project, req, reply + who + content);
                return new Db.Row().with("boardId", row.str("id"));
            }
        });
        backend.route("project/addProjectBoardOssAttachment.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row row = db.get("board", "留言不存在", "id", req.need("id", "留言不存在"),
                        "projectId", db.project(req, true).str("id"));
                row.put("photo", req.need("photo", "请选择图片"));
                return null;
            }
        });
        backend.route("project/delProjectBoard.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = db.project(req, true);
                Db.Row row = db.get("board", "留言不存在", "id", req.need("projectBoardId", "留言不存在"),
                        "projectId", project.str("id"));
                String userId = req.userId();
                if (!userId.equals(row.str("userId")) && !StaffRoutes.isAdmin(db, project.str("organizationId"), userId)) {
                    throw Reply.fail("只能删除自己的留言");
                }
                db.table("board").remove(row);
                return null;
            }
        });
    }

    private static Db.Row supply(Db db, Req req) throws Reply {
        return db.get("supplyMaterial", "记录不存在", "supplyId", req.need("supplyId", "记录不存在"),
                "projectId", db.project(req, true).str("id"));
    }

    private static Db.Row work(Db db, Req req) throws Reply {
        return db.get("workRecord", "记录不存在", "recordId", req.need("recordId", "记录不存在"),
                "projectId", db.project(req, true).str("id"));
    }

    /** Type, brand, count, price, unit and photos of a delivery, and its amount. */
    private static void supplyFields(Db db, Req req, Db.Row row) throws Reply {
        Db.Row type = db.get("materialsType", "请选择建材类型", "organizationMaterialsTypeId",
                req.need("materialsTypeId", "请选择建材类型"), "organizationId", row.str("organizationId"));
        Db.Row brand = db.get("materialsBrand", "请选择品牌型号", "organizationMaterialsBrandId",
                req.need("materialsBrandId", "请选择品牌型号"), "organizationMaterialsTypeId",
                type.str("organizationMaterialsTypeId"));
        double num = Db.number(req.need("supplyNum", "请输入领用数量"), "请输入正确的领用数量");
        double price = req.str("supplyPrice") == null ? 0 : Db.number(req.str("supplyPrice"), "请输入正确的单价");
        row.with("materialsTypeId", type.str("organizationMaterialsTypeId"))
                .with("materialsName", type.str("organizationMaterialsTypeName"))
                .with("materialsBrandId", brand.str("organizationMaterialsBrandId"))
                .with("brandName", brand.str("organizationMaterialsBrandName"))
                .with("supplyNum", req.str("supplyNum")).with("supplyPrice", Db.money(price)).with("unit", req.str("unit"))
                .with("photo", req.str("photo")).with("totalMoney", Db.money(num * price));
    }

    /** The current names of a delivery's type and brand (those it was given when they are gone). */
    private static Db.Row names(Db db, Db.Row row) {
        Db.Row type = db.first("materialsType", "organizationMaterialsTypeId", row.str("materialsTypeId"));
        Db.Row brand = db.first("materialsBrand", "organizationMaterialsBrandId", row.str("materialsBrandId"));
        return row.pick().with("materialsName", type == null ? row.str("materialsName") : type.str("organizationMaterialsTypeName"))
                .with("brandName", brand == null ? row.str("brandName") : brand.str("organizationMaterialsBrandName"));
    }

    private static void workFields(Req req, Db.Row row) throws Reply {
        String name = req.need("name", "请输入支出名称");
        row.with("name", name)
                .with("money", Db.money(Db.number(req.need("money", "请输入支出金额"), "请输入正确的金额")))
                .with("photo", req.str("photo"));
    }

    /** A list with its limit, total and whether the total is past a limit that is set. */
    private static Db.Row report(double limit, double total, List<Db.Row> list) {
        return new Db.Row().with("limitMoney", Db.money(limit)).with("totalMoney", Db.money(total))
                .with("isAbove", String.valueOf(limit > 0 && total > limit)).with("list", list);
    }

    private static String amount(Req req, String key) throws Reply {
        return Db.money(Db.number(req.need(key, "请输入限额"), "请输入正确的金额"));
    }

    private static String now() {
        return Db.date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
    }

    private static void log(Db db, Db.Row project, Req req, String content) throws Reply {
        MessageRoutes.record(db, project.str("organizationId"), project.str("id"), req.userId(),
                StaffRoutes.shownName(db, project.str("organizationId"), req.userId(), true) + content);
    }
}
