/*
 * Part of the backend stand-in: routes (see the README).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MessageRoutes {
    /** Official notices (type 1) and knowledge articles (type 2) that the stand-in publishes itself. */
    private static final String[][] ARTICLES = {
            {"1", "101", "系统将于本周日凌晨维护两小时", "官方", "2024-03-18"},
            {"1", "102", "新增项目历史记录查看功能", "官方", "2024-03-15"},
            {"1", "103", "材料管理支持按品牌筛选", "官方", "2024-03-12"},
            {"1", "104", "资金记录可上传收款凭证", "官方", "2024-03-08"},
            {"1", "", "春节期间客服安排通知", "官方", "2024-02-05"},
            {"1", "105", "进度提醒推送优化说明", "官方", "2024-01-26"},
            {"1", "106", "企业版会员权益调整", "官方", "2024-01-18"},
            {"1", "107", "成员权限设置使用指南", "官方", "2024-01-10"},
            {"1", "108", "留言板支持图片附件", "官方", "2023-12-28"},
            {"1", "109", "统计报表新增时间段筛选", "官方", "2023-12-20"},
            {"1", "110", "业主端查看进度功能上线", "官方", "2023-12-12"},
            {"1", "111", "欢迎使用项目管理助手", "官方", "2023-12-01"},
            {"2", "201", "水电改造验收要点", "装修课堂", "2024-03-16"},
            {"2", "202", "瓷砖铺贴常见问题", "装修课堂", "2024-03-02"},
            {"2", "203", "木作工程的五个细节", "装修课堂", "2024-02-20"}};

    static void register(final Backend backend) {
        final Db db = backend.db;
        for (String[] article : ARTICLES) {
            db.table("article").add(new Db.Row().with("type", article[0]).with("messageId", article[1])
                    .with("content", article[2]).with("operName", article[3]).with("createTime", article[4])
                    .with("photo", null));
        }
        backend.route("user/gainOrganizationMessage.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String organizationId = req.organizationId();
                db.get("member", "您不是该公司成员", "organizationId", organizationId, "userId", req.userId());
                List<Db.Row> events = db.where("event", "organizationId", organizationId);
                Collections.reverse(events);
                List<Db.Row> items = new ArrayList<>();
                for (Db.Row event : page(events, req)) {
                    Db.Row project = db.first("project", "id", event.str("projectId"));
                    items.add(new Db.Row().with("messageId", event.str("id")).with("projectId", event.str("projectId"))
                            .with("projectName", project == null ? "" : project.str("projectName"))
                            .with("operContent", event.str("content"))
                            .with("operName", StaffRoutes.shownName(db, organizationId, event.str("userId"), false))
                            .with("createTime", Db.date(event.get("time"), "yyyy-MM-dd HH:mm")));
                }
                return new Db.Row().with("items", items);
            }
        });
        backend.route("user/gainOfficialAndArticleMessage.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                List<Db.Row> items = new ArrayList<>();
                for (Db.Row article : page(db.where("article", "type", req.str("type")), req)) {
                    items.add(article.pick("messageId", "content", "operName", "createTime", "photo"));
                }
                return new Db.Row().with("items", items);
            }
        });
    }

    /** The request's page of the rows (Db.page); "10030" past the end. */
    private static List<Db.Row> page(List<Db.Row> rows, Req req) throws Reply {
        List<Db.Row> page = Db.page(rows, req);
        if (page.isEmpty()) {
            throw Reply.empty();
        }
        return page;
    }

    /**
     * Notes what a user did in a company (and on a project, or projectId "0"): the company's
     * messages and a project's history are made of these.
     */
    static Db.Row record(Db db, String organizationId, String projectId, String userId, String content) {
        return db.insert("event", "id", new Db.Row().with("organizationId", organizationId)
                .with("projectId", projectId == null ? "0" : projectId).with("userId", userId)
                .with("content", content).with("time", System.currentTimeMillis()));
    }
}
