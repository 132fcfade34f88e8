/*
 * Part of the backend stand-in: a project's schedule steps (state, planned date, photos, people to
 * notify), its five photo albums, and the upload route that stands in for the OSS bucket.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ProgressRoutes {
    /** The albums: the field each pair of routes reads and writes, and the path part of its routes. */
    private static final String[][] ALBUMS = {
            {"contractPhoto", "gainProjectContractPhoto", "updateProjectContractPhoto"},
            {"designPhoto", "gainProjectDesignPhoto", "updateProjectDesignPhoto"},
            {"budgetPhoto", "gainProjectBudgetPhoto", "updateProjectBudgetPhoto"},
            {"materialsPhoto", "gainProjectMaterialsPhoto", "updateMaterialsPhoto"},
            {"waterElectricityPhoto", "gainWaterElectricityPhoto", "updateWaterElectricityPhoto"}};

    static void register(final Backend backend) {
        final Db db = backend.db;
        // Stands in for the OSS bucket: keeps the bytes under the object name.
        backend.route("oss/upload.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String name = req.need("name", "缺少文件名");
                byte[] file = req.files.get("file");
                if (file == null || file.length == 0) {
                    throw Reply.fail("文件为空");
                }
                db.files.put(name, file);
                return name;
            }
        });
        backend.route("project/gainProjectSchedule.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row project = project(db, req);
                List<Db.Row> vos = new ArrayList<>();
                String today = day(new Date());
                for (Db.Row step : db.where("projectSchedule", "projectId", idOf(project))) {
                    String time = step.str("scheduleTime");
                    boolean delay = time != null && !"true".equals(step.str("state")) && time.compareTo(today) < 0;
                    vos.add(new Db.Row().with("projectScheduleId", step.str("projectScheduleId"))
                            .with("organizationScheduleName", step.str("organizationScheduleName"))
                            .with("state", step.str("state")).with("userName", userName(db, project, step.str("userId")))
                            .with("scheduleTime", shown(time)).with("isDelay", String.valueOf(delay))
                            .with("isNew", step.str("isNew")));
                }
                return new Db.Row().with("vos", vos);
            }
        });
        backend.route("v2/set/gainProjectScheduleDetail.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row step = step(db, req, "projectScheduleId");
                List<String> names = new ArrayList<>();
                for (String userId : list(step.str("notifyUserIds"))) {
                    names.add(userName(db, project(db, step.str("projectId")), userId));
                }
                return new Db.Row().with("projectScheduleId", step.str("projectScheduleId"))
                        .with("organizationScheduleName", step.str("organizationScheduleName"))
                        .with("state", step.str("state")).with("overTime", shown(step.str("overTime")))
                        .with("scheduleTime", shown(step.str("scheduleTime"))).with("photo", step.str("photo"))
                        .with("notifyUsers", Db.join(names, "、"));
            }
        });
        backend.route("project/setProjectScheduleState.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row step = step(db, req, "projectScheduleId");
                String status = req.need("status", "请选择状态");
                if (!"0".equals(status) && !"1".equals(status)) {
                    throw Reply.fail("状态不正确");
                }
                boolean done = "1".equals(status);
                step.put("state", String.valueOf(done));
                step.put("overTime", done ? day(new Date()) : null);
                step.put("userId", req.userId());
                Db.Row project = project(db, step.str("projectId"));
                project.put("overavg", String.valueOf(overAvg(db, idOf(project))));
                MessageRoutes.record(db, project.str("organizationId"), idOf(project), req.userId(),
                        "将进度“" + step.str("organizationScheduleName") + "”设为" + (done ? "已完成" : "未完成"));
                return null;
            }
        });
        backend.route("project/setProjectScheduleTime.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row step = step(db, req, "projectScheduleId");
                String time = req.need("scheduleTime", "请选择时间");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                format.setLenient(false);
                try {
                    time = day(format.parse(time));
                } catch (ParseException e) {
                    throw Reply.fail("时间格式不正确");
                }
                step.put("scheduleTime", time);
                step.put("userId", req.userId());
                Db.Row project = project(db, step.str("projectId"));
                MessageRoutes.record(db, project.str("organizationId"), idOf(project), req.userId(),
                        "将进度“" + step.str("organizationScheduleName") + "”的计划完成时间设为" + shown(time));
                return null;
            }
        });
        backend.route("project/addProjectScheduleOssPhoto.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row step = step(db, req, "id");
                List<String> photos = uploaded(db, req.need("photo", "照片不能为空"));
                step.put("photo", Db.join(photos, ","));
                Db.Row project = project(db, step.str("projectId"));
                MessageRoutes.record(db, project.str("organizationId"), idOf(project), req.userId(),
                        "上传了进度“" + step.str("organizationScheduleName") + "”的照片");
                return null;
            }
        });
        backend.route("project/delProjectSchedulePhoto.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row step = step(db, req, "id");
                List<String> photos = list(step.str("photo"));
                if (!photos.remove(req.need("photoUrl", "请选择照片"))) {
                    throw Reply.fail("照片不存在");
                }
                step.put("photo", Db.join(photos, ","));
                return null;
            }
        });
        backend.route("project/editProjectNotifyMember.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row step = step(db, req, "projectScheduleId");
                Db.Row project = project(db, step.str("projectId"));
                List<String> chosen = list(step.str("notifyUserIds"));
                List<Db.Row> members = new ArrayList<>();
                for (Db.Row member : db.where("member", "organizationId", project.str("organizationId"))) {
                    String userId = member.str("userId");
                    Db.Row user = db.first("user", "userId", userId);
                    members.add(new Db.Row().with("userId", userId).with("name", userName(db, project, userId))
                            .with("mobile", member.str("mobile") != null ? member.str("mobile") : user == null ? null : user.str("mobile"))
                            .with("roleName", roleName(db, member)).with("isCheck", String.valueOf(chosen.contains(userId))));
                }
                if (members.isEmpty()) {
                    throw Reply.empty();
                }
                return members;
            }
        });
        backend.route("project/setProjectNotifyMember.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row step = step(db, req, "projectScheduleId");
                Db.Row project = project(db, step.str("projectId"));
                List<String> ids = list(req.need("notifyUserIds", "至少选一名成员"));
                for (String userId : ids) {
                    db.get("member", "成员不存在", "userId", userId, "organizationId", project.str("organizationId"));
                }
                step.put("notifyUserIds", Db.join(ids, ","));
                return null;
            }
        });
        for (final String[] album : ALBUMS) {
            backend.route("v2/set/" + album[1] + ".do", new Backend.Route() {
                @Override
                public Object handle(Req req) throws Reply {
                    return album(db, project(db, req)).pick(album[0]);
                }
            });
            backend.route("v2/set/" + album[2] + ".do", new Backend.Route() {
                @Override
                public Object handle(Req req) throws Reply {
                    Db.Row project = project(db, req);
                    List<String> photos = uploaded(db, req.str(album[0]));
                    album(db, project).put(album[0], Db.join(photos, ","));
                    return null;
                }
            });
        }
    }

    /** Gives a new project one step for each of its company's schedule types, in their order. */
    static void seedProject(Db db, Db.Row project) {
        for (Db.Row type : db.where("scheduleType", "organizationId", project.str("organizationId"))) {
            db.insert("projectSchedule", "projectScheduleId", new Db.Row().with("projectId", idOf(project))
                    .with("organizationId", project.str("organizationId"))
                    .with("organizationScheduleId", type.str("organizationScheduleId"))
                    .with("organizationScheduleName", type.str("organizationScheduleName"))
                    .with("state", "false").with("overTime", null).with("scheduleTime", null).with("photo", "")
                    .with("notifyUserIds", "").with("userId", null).with("isNew", "false"));
        }
    }

    /** The project's progress: the share of its steps that are done, in whole percent. */
    static int overAvg(Db db, String projectId) {
        List<Db.Row> steps = db.where("projectSchedule", "projectId", projectId);
        int done = db.where("projectSchedule", "projectId", projectId, "state", "true").size();
        return steps.isEmpty() ? 0 : done * 100 / steps.size();
    }

    private static String idOf(Db.Row project) {
        return project.str("projectId") != null ? project.str("projectId") : project.str("id");
    }

    private static Db.Row project(Db db, String projectId) throws Reply {
        Db.Row project = db.first("project", "projectId", projectId);
        if (project == null) {
            project = db.get("project", "项目不存在", "id", projectId);
        }
        return project;
    }

    /** The request's project, which must be of the user's company. */
    private static Db.Row project(Db db, Req req) throws Reply {
        Db.Row project = db.project(req, false);
        if (!project.str("organizationId").equals(req.organizationId())) {
            throw Reply.fail("无权查看该项目");
        }
        return project;
    }

    /** The schedule step named by the request's key, which must be of the user's company. */
    private static Db.Row step(Db db, Req req, String key) throws Reply {
        Db.Row step = db.get("projectSchedule", "进度不存在", "projectScheduleId", req.need(key, "进度不存在"));
        if (!step.str("organizationId").equals(req.organizationId())) {
            throw Reply.fail("无权修改该进度");
        }
        return step;
    }

    private static Db.Row album(Db db, Db.Row project) {
        Db.Row album = db.first("projectAlbum", "projectId", idOf(project));
        if (album == null) {
            album = new Db.Row().with("projectId", idOf(project));
            for (String[] kind : ALBUMS) {
                album.put(kind[0], "");
            }
            db.table("projectAlbum").add(album);
        }
        return album;
    }

    /** The user's name in the project's company, else the user's own name, else the mobile. */
    private static String userName(Db db, Db.Row project, String userId) {
        return userId == null ? "" : StaffRoutes.shownName(db, project.str("organizationId"), userId, true);
    }

    private static String roleName(Db db, Db.Row member) {
        if (member.str("roleName") != null || member.str("roleId") == null) {
            return member.str("roleName");
        }
        Db.Row role = db.first("employeeType", "organizationRoleId", member.str("roleId"));
        return role == null ? null : role.str("roleName");
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** A stored yyyy-MM-dd date as the screens show it, yyyy.MM.dd. */
    private static String shown(String day) {
        return day == null ? null : day.replace('-', '.');
    }

    private static List<String> list(String joined) {
        List<String> list = new ArrayList<>();
        if (joined != null) {
            for (String item : joined.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    /** The names, each of which must have been uploaded. */
    private static List<String> uploaded(Db db, String names) throws Reply {
        List<String> photos = list(names);
        for (String name : photos) {
            if (!db.files.containsKey(name)) {
                throw Reply.fail("照片未上传");
            }
        }
        return photos;
    }
}
