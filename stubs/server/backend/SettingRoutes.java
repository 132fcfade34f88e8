/*
 * Part of the backend stand-in: a company's settings (its name, roles, decoration types, channel
 * sources, contract types, fund types, schedule types, materials types and their brands) and its
 * departments with their supervisors. Each list is shown in table order; the "...Prev" routes swap
 * an item with the one before it.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class SettingRoutes {
    /** The units a brand's price can be quoted in (the unit popup lists them). */
    private static final String UNITS = "平方米,米,个,套,张,块,樘,桶,卷,项";

    static void register(final Backend backend) {
        final Db db = backend.db;
        // table, id key, name key, gain, add (path, name field), edit (path, id field, name field),
        // delete (path, id field), move up (path); null where the app has no such call.
        list(backend, "employeeType", "organizationRoleId", "roleName", "set/gainEmployeeType.do",
                "set/addEmployeeType.do", "roleName", "set/editEmployeeType.do", "organizationRoleId", "roleName",
                "set/delEmployeeType.do", "organizationRoleId", "v2/set/setOrganizationRolePrev.do");
        list(backend, "decorateType", "organizationDecorationTypeId", "organizationDecorationTypeName",
                "set/gainDecorateType.do", "set/addDecorateType.do", "decorateName", null, null, null,
                null, null, null);
        list(backend, "channelSource", "organizationChannelsourceId", "channelsourceName", "set/gainChannelSource.do",
                "set/addChannelSource.do", "name", "set/editChannelSource.do", "organizationChannelsourceId",
                "channelsourceName", "set/delChannelSource.do", "organizationChannelsourceId",
                "v2/set/setOrganizationChannelSourcePrev.do");
        list(backend, "contractType", "organizationContractId", "organizationContractName", "set/gainContractType.do",
                "set/addContractType.do", "name", "set/editContractType.do", "organizationContractId",
                "organizationContractName", "set/delContractType.do", "organizationContractId",
                "v2/set/setOrganizationContractPrev.do");
        list(backend, "fundType", "organizationFundId", "organizationFundName", "set/gainFundType.do",
                "set/addFundType.do", "fundName", "set/editFundType.do", "organizationFundId", "organizationFundName",
                "set/delFundType.do", "organizationFundId", "v2/set/setOrganizationFundPrev.do");
        list(backend, "scheduleType", "organizationScheduleId", "organizationScheduleName", "set/gainScheduleType.do",
                "set/addScheduleType.do", "scheduleName", "set/editScheduleType.do", "organizationScheduleId",
                "organizationScheduleName", "set/delScheduleType.do", "organizationScheduleId",
                "v2/set/setOrganizationSchedulePrev.do");
        list(backend, "materialsType", "organizationMaterialsTypeId", "organizationMaterialsTypeName", null,
                "set/addMaterialsType.do", "materialsName", "set/editMaterialsType.do", "organizationMaterialsTypeId",
                "materialsTypeName", null, null, "v2/set/setOrganizationMaterialsPrev.do");

        backend.route("set/gainMaterialsType.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                List<Db.Row> list = new ArrayList<>();
                for (Db.Row type : db.where("materialsType", "organizationId", req.organizationId())) {
                    list.add(type.pick("organizationMaterialsTypeId", "organizationMaterialsTypeName")
                            .with("organizationMaterialsTypeBrandNum", String.valueOf(db.where("materialsBrand",
                                    "organizationMaterialsTypeId", type.str("organizationMaterialsTypeId")).size())));
                }
                if (list.isEmpty()) {
                    throw Reply.empty();
                }
                return list;
            }
        });
        backend.route("set/delMaterialsType.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row type = item(req, "materialsType", "organizationMaterialsTypeId", "organizationMaterialsTypeId");
                db.table("materialsType").remove(type);
                db.delete("materialsBrand", "organizationMaterialsTypeId", type.str("organizationMaterialsTypeId"));
                return null;
            }
        });

        backend.route("set/gainMaterialsBrand.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row type = item(req, "materialsType", "organizationMaterialsTypeId", "organizationMaterialsTypeId");
                List<Db.Row> list = new ArrayList<>();
                for (Db.Row brand : db.where("materialsBrand", "organizationMaterialsTypeId", type.str("organizationMaterialsTypeId"))) {
                    list.add(brand.pick("organizationMaterialsBrandId", "organizationMaterialsBrandName",
                            "supplyPrice", "supplyUnit", "defaultValue"));
                }
                if (list.isEmpty()) {
                    throw Reply.empty();
                }
                return list;
            }
        });
        backend.route("v2/set/addMaterialsBrand.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row type = item(req, "materialsType", "organizationMaterialsTypeId", "materialsTypeId");
                Db.Row brand = db.insert("materialsBrand", "organizationMaterialsBrandId", new Db.Row()
                        .with("organizationId", type.str("organizationId"))
                        .with("organizationMaterialsTypeId", type.str("organizationMaterialsTypeId"))
                        .with("defaultValue", "false"));
                saveBrand(db, req, brand);
                return null;
            }
        });
        backend.route("v2/set/editMaterialsBrand.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row brand = item(req, "materialsBrand", "organizationMaterialsBrandId", "organizationMaterialsBrandId");
                saveBrand(db, req, brand);
                return null;
            }
        });
        backend.route("set/editMaterialsBrand.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row brand = item(req, "materialsBrand", "organizationMaterialsBrandId", "organizationMaterialsBrandId");
                brand.put("organizationMaterialsBrandName", name(db, req, "brandName", "materialsBrand",
                        "organizationMaterialsBrandName", brand, "organizationMaterialsTypeId"));
                return null;
            }
        });
        backend.route("set/delMaterialsBrand.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                db.table("materialsBrand").remove(item(req, "materialsBrand", "organizationMaterialsBrandId",
                        "organizationMaterialsBrandId"));
                return null;
            }
        });
        backend.route("set/setDefaultMaterialsBrand.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row brand = item(req, "materialsBrand", "organizationMaterialsBrandId", "organizationMaterialsBrandId");
                for (Db.Row other : db.where("materialsBrand", "organizationMaterialsTypeId", brand.str("organizationMaterialsTypeId"))) {
                    other.put("defaultValue", String.valueOf(other == brand));
                }
                return null;
            }
        });
        backend.route("v2/set/setMaterialsBrandPrev.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                swap(db, "materialsBrand", item(req, "materialsBrand", "organizationMaterialsBrandId",
                        "currentOrganizationMaterialsBrandId"), item(req, "materialsBrand",
                        "organizationMaterialsBrandId", "beforeOrganizationMaterialsBrandId"));
                return null;
            }
        });
        backend.route("v2/set/gainMaterialsBrandUnit.do", new Backend.Route() {
            @Override
            public Object handle(Req req) {
                return UNITS;
            }
        });

        backend.route("set/gainCompanyName.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row company = db.get("organization", "公司不存在", "organizationId", req.organizationId());
                return new Db.Row().with("organizationName", company.str("companyName"));
            }
        });
        backend.route("set/setCompanyName.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                admin(req);
                String name = req.need("organizationName", "请输入公司名称").trim();
                Db.Row company = db.get("organization", "公司不存在", "organizationId", req.organizationId());
                company.put("companyName", name);
                Db.Row parent = db.first("depart", "organizationId", req.organizationId(), "isParent", "true");
                if (parent != null) {
                    parent.put("departName", name);
                }
                return null;
            }
        });

        // Departments: the company's own (isParent "true") holds everyone not in another one.
        backend.route("v2/set/showDepartInfo.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String organizationId = req.organizationId();
                Db.Row parent = parent(db, organizationId);
                List<Db.Row> list = new ArrayList<>();
                for (Db.Row depart : db.where("depart", "organizationId", organizationId)) {
                    List<Db.Row> groups = new ArrayList<>();
                    for (Db.Row member : db.where("member", "organizationId", organizationId)) {
                        if (!"true".equals(member.str("isMaster")) && depart == departOf(db, member, parent)) {
                            groups.add(new Db.Row().with("userId", member.str("userId"))
                                    .with("organizationUserName",
                                            StaffRoutes.shownName(db, organizationId, member.str("userId"), true))
                                    .with("roleName", StaffRoutes.roleName(db, member)).with("departId", depart.str("departId"))
                                    .with("departName", depart.str("departName"))
                                    .with("isAdmin", "true".equals(member.str("isAdmin")) ? "true" : "false")
                                    .with("isSupervisor", "true".equals(member.str("isSupervisor")) ? "true" : "false"));
                        }
                    }
                    list.add(depart.pick("departId", "departName", "isParent").with("groups", groups));
                }
                return list;
            }
        });
        backend.route("v2/set/gainDepartInfo.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                parent(db, req.organizationId());
                List<Db.Row> list = new ArrayList<>();
                for (Db.Row depart : db.where("depart", "organizationId", req.organizationId())) {
                    list.add(new Db.Row().with("id", depart.str("departId")).with("departName", depart.str("departName")));
                }
                return list;
            }
        });
        backend.route("v2/set/addDepart.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                admin(req);
                parent(db, req.organizationId());
                String name = name(db, req, "departName", "depart", "departName", null, "organizationId");
                db.insert("depart", "departId", new Db.Row().with("organizationId", req.organizationId())
                        .with("departName", name).with("isParent", "false"));
                return null;
            }
        });
        backend.route("v2/set/editDepart.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row depart = item(req, "depart", "departId", "departId");
                if ("true".equals(depart.str("isParent"))) {
                    throw Reply.fail("默认部门不能修改");
                }
                depart.put("departName", name(db, req, "departName", "depart", "departName", depart, "organizationId"));
                return null;
            }
        });
        backend.route("v2/set/delDepart.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row depart = item(req, "depart", "departId", "departId");
                if ("true".equals(depart.str("isParent"))) {
                    throw Reply.fail("默认部门不能删除");
                }
                // Its members go back to the company's own department, as plain members.
                for (Db.Row member : db.where("member", "departId", depart.str("departId"))) {
                    member.put("departId", null);
                    member.put("isSupervisor", "false");
                }
                db.table("depart").remove(depart);
                return null;
            }
        });
        backend.route("v2/set/setOrganizationDepartPrev.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row current = item(req, "depart", "departId", "currentOrganizationDepartId");
                Db.Row before = item(req, "depart", "departId", "beforeOrganizationDepartId");
                if ("true".equals(before.str("isParent")) || "true".equals(current.str("isParent"))) {
                    throw Reply.fail("默认部门固定在首位");
                }
                swap(db, "depart", current, before);
                return null;
            }
        });
        backend.route("v2/set/setDepartMaster.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row depart = item(req, "depart", "departId", "departId");
                Db.Row member = db.get("member", "成员不存在", "userId", req.need("sUserId", "请选择成员"),
                        "organizationId", depart.str("organizationId"));
                if (depart != departOf(db, member, parent(db, depart.str("organizationId")))) {
                    throw Reply.fail("该成员不在此部门");
                }
                if ("true".equals(depart.str("isParent"))) {
                    throw Reply.fail("默认部门不设主管");
                }
                String set = req.need("setOrCancle", "参数错误");
                if (!"1".equals(set) && !"0".equals(set)) {
                    throw Reply.fail("参数错误");
                }
                member.put("isSupervisor", String.valueOf("1".equals(set)));
                return null;
            }
        });
    }

    /** Gives a newly registered company its first settings. */
    static void seedCompany(Db db, String organizationId) {
        Db.Row company = db.first("organization", "organizationId", organizationId);
        db.insert("depart", "departId", new Db.Row().with("organizationId", organizationId)
                .with("departName", company == null ? null : company.str("companyName")).with("isParent", "true"));
        seed(db, organizationId, "employeeType", "organizationRoleId", "roleName", "项目经理", "设计师");
        seed(db, organizationId, "decorateType", "organizationDecorationTypeId", "organizationDecorationTypeName", "全包", "半包");
        seed(db, organizationId, "channelSource", "organizationChannelsourceId", "channelsourceName", "自然客户", "老客户介绍");
        seed(db, organizationId, "contractType", "organizationContractId", "organizationContractName", "设计合同", "施工合同");
        seed(db, organizationId, "fundType", "organizationFundId", "organizationFundName", "首期款", "中期款", "尾款");
        seed(db, organizationId, "scheduleType", "organizationScheduleId", "organizationScheduleName",
                "开工", "水电", "泥木", "油漆", "竣工");
    }

    private static void seed(Db db, String organizationId, String table, String idKey, String nameKey, String... names) {
        for (String name : names) {
            db.insert(table, idKey, new Db.Row().with("organizationId", organizationId).with(nameKey, name));
        }
    }

    /** The routes of one plain list of named items; a null path is a call the app doesn't make. */
    private static void list(Backend backend, final String table, final String idKey, final String nameKey,
                             String gain, String add, final String addField, String edit, final String editId,
                             final String editName, String delete, final String deleteId, String prev) {
        final Db db = backend.db;
        if (gain != null) {
            backend.route(gain, new Backend.Route() {
                @Override
                public Object handle(Req req) throws Reply {
                    List<Db.Row> list = new ArrayList<>();
                    for (Db.Row row : db.where(table, "organizationId", req.organizationId())) {
                        list.add(row.pick(idKey, nameKey));
                    }
                    if (list.isEmpty()) {
                        throw Reply.empty();
                    }
                    return list;
                }
            });
        }
        backend.route(add, new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                admin(req);
                String name = name(db, req, addField, table, nameKey, null, "organizationId");
                db.insert(table, idKey, new Db.Row().with("organizationId", req.organizationId()).with(nameKey, name));
                return null;
            }
        });
        if (edit != null) {
            backend.route(edit, new Backend.Route() {
                @Override
                public Object handle(Req req) throws Reply {
                    Db.Row row = item(req, table, idKey, editId);
                    row.put(nameKey, name(db, req, editName, table, nameKey, row, "organizationId"));
                    return null;
                }
            });
        }
        if (delete != null) {
            backend.route(delete, new Backend.Route() {
                @Override
                public Object handle(Req req) throws Reply {
                    db.table(table).remove(item(req, table, idKey, deleteId));
                    return null;
                }
            });
        }
        if (prev != null) {
            backend.route(prev, new Backend.Route() {
                @Override
                public Object handle(Req req) throws Reply {
                    swap(db, table, item(req, table, idKey, "currentId"), item(req, table, idKey, "beforeId"));
                    return null;
                }
            });
        }
    }

    /** Only a company's administrators change its settings. */
    private static void admin(Req req) throws Reply {
        StaffRoutes.needAdmin(req.db, req.organizationId(), req.userId());
    }

    /** The row of the table whose idKey is the request's field, of the user's company (admins only). */
    private static Db.Row item(Req req, String table, String idKey, String field) throws Reply {
        admin(req);
        Db.Row row = req.db.first(table, idKey, req.need(field, "参数错误"), "organizationId", req.organizationId());
        if (row == null) {
            throw Reply.fail("该项不存在或已删除");
        }
        return row;
    }

    /**
     * The trimmed name in the request's field, which must not be empty nor taken by another item
     * of the same list (the rows sharing scopeKey with row, or the company's rows when row is null).
     */
    private static String name(Db db, Req req, String field, String table, String nameKey, Db.Row row,
                               String scopeKey) throws Reply {
        String name = req.str(field) == null ? "" : req.str(field).trim();
        if (name.isEmpty()) {
            throw Reply.fail("名称不能为空");
        }
        String scope = row == null ? req.organizationId() : row.str(scopeKey);
        for (Db.Row other : db.where(table, scopeKey, scope, nameKey, name)) {
            if (other != row) {
                throw Reply.fail("名称已存在");
            }
        }
        return name;
    }

    private static void saveBrand(Db db, Req req, Db.Row brand) throws Reply {
        String name = name(db, req, "brandName", "materialsBrand", "organizationMaterialsBrandName",
                brand.containsKey("organizationMaterialsBrandName") ? brand : null, "organizationMaterialsTypeId");
        String price = req.need("price", "请输入供应价").trim();
        try {
            if (Double.parseDouble(price) < 0) {
                throw Reply.fail("供应价不正确");
            }
        } catch (NumberFormatException e) {
            throw Reply.fail("供应价不正确");
        }
        String unit = req.need("priceUnit", "请选择报价单位");
        if (!Arrays.asList(UNITS.split(",")).contains(unit)) {
            throw Reply.fail("报价单位不正确");
        }
        brand.put("organizationMaterialsBrandName", name);
        brand.put("supplyPrice", price);
        brand.put("supplyUnit", unit);
    }

    /** Puts the two rows of a table in each other's place. */
    private static void swap(Db db, String table, Db.Row current, Db.Row before) {
        List<Db.Row> all = db.table(table);
        Collections.swap(all, all.indexOf(current), all.indexOf(before));
    }

    /** The company's own department, made when the company has none yet. */
    private static Db.Row parent(Db db, String organizationId) {
        Db.Row parent = db.first("depart", "organizationId", organizationId, "isParent", "true");
        if (parent == null) {
            Db.Row company = db.first("organization", "organizationId", organizationId);
            parent = new Db.Row().with("departId", db.newId()).with("organizationId", organizationId)
                    .with("departName", company == null ? null : company.str("companyName")).with("isParent", "true");
            db.table("depart").add(0, parent);
        }
        return parent;
    }

    /** The department a member is in: its departId's, else the company's own. */
    static Db.Row departOf(Db db, Db.Row member, Db.Row parent) {
        Db.Row depart = member.str("departId") == null ? null
                : db.first("depart", "departId", member.str("departId"), "organizationId", member.str("organizationId"));
        return depart == null ? parent : depart;
    }
}
