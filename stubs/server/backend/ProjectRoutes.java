/*
 * Part of the backend stand-in: a company's projects (the projects tab, its filters and search,
 * adding a project).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ProjectRoutes {
    static void register(final Backend backend) {
        final Db db = backend.db;
        backend.route("project/showProject.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String organizationId = req.organizationId();
                String userId = req.userId();
                // isSpecial "true": the projects of the staff member userId; else all that userId may see.
                boolean all = !"true".equals(req.str("isSpecial")) && StaffRoutes.isAdmin(db, organizationId, userId);
                Db.Row member = db.first("member", "organizationId", organizationId, "userId", userId);
                Db.Row user = db.first("user", "userId", userId);
                // An owner sees the projects whose owner may log in with their mobile.
                List<Db.Row> owned = member != null && "true".equals(member.str("isMaster")) && user != null
                        ? InfoRoutes.ownerProjects(db, organizationId, user.str("mobile")) : null;
                int isSign = req.integer("isSign", 2);
                String projectName = req.str("projectName");
                List<Db.Row> list = new ArrayList<>();
                for (Db.Row project : db.where("project", "organizationId", organizationId)) {
                    if (owned != null ? !owned.contains(project) : !all && !member(db, project, userId)) {
                        continue;
                    }
                    boolean signed = project.str("signedTime") != null;
                    if (isSign == 1 && !signed || isSign == 0 && signed) {
                        continue;
                    }
                    if (projectName != null && !project.str("projectName").contains(projectName)) {
                        continue;
                    }
                    String id = project.str("id");
                    double received = db.sum("projectFund", "aleadyMoney", "projectId", id);
                    list.add(project.pick().with("userName", StaffRoutes.name(db, organizationId, project.str("userId")))
                            .with("name", project.str("projectName"))
                            .with("overavg", String.valueOf(ProgressRoutes.overAvg(db, id)))
                            .with("alreadypayMoney", Db.money(received))
                            .with("tardyMoney", Db.money(Math.max(0, db.sum("projectFund", "needMoney", "projectId", id) - received))));
                }
                if (list.isEmpty()) {
                    throw Reply.empty();
                }
                final int order = req.integer("order", 0);
                Collections.sort(list, new Comparator<Db.Row>() {
                    @Override
                    public int compare(Db.Row a, Db.Row b) {
                        // 0 time descending, 1 completion descending, 2 time ascending, 3 completion ascending
                        int byTime = Integer.compare(Integer.parseInt(a.str("id")), Integer.parseInt(b.str("id")));
                        int byCompletion = Double.compare(a.num("overavg"), b.num("overavg"));
                        int c = order == 1 || order == 3 ? (byCompletion != 0 ? byCompletion : byTime) : byTime;
                        return order == 2 || order == 3 ? c : -c;
                    }
                });
                return list;
            }
        });
        backend.route("project/addProject.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String organizationId = req.organizationId();
                String userId = req.userId();
                db.get("member", "您不是该公司成员", "organizationId", organizationId, "userId", userId);
                String projectName = req.need("projectName", "请输入项目地址");
                if (StaffRoutes.name(db, organizationId, userId) == null) {
                    throw new Reply("12000", "请先填写您的姓名");
                }
                Db.Row project = db.insert("project", "id", new Db.Row().with("organizationId", organizationId)
                        .with("projectName", projectName).with("userId", userId)
                        .with("createTime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()))
                        .with("signedTime", null).with("isUpdateThree", "false"));
                project.put("projectId", project.str("id"));
                InfoRoutes.addMember(db, project.str("id"), organizationId, userId);
                ProgressRoutes.seedProject(db, project);
                MoneyRoutes.seedProject(db, project);
                MessageRoutes.record(db, organizationId, project.str("id"), userId,
                        StaffRoutes.name(db, organizationId, userId) + "新建了项目" + projectName);
                return project.pick("id", "projectId", "projectName");
            }
        });
    }

    /** Whether the user takes part in the project. */
    private static boolean member(Db db, Db.Row project, String userId) {
        return db.first("projectMember", "projectId", project.str("id"), "userId", userId) != null;
    }
}
