/*
 * Part of the backend stand-in: SMS codes, registering, logging in and out, the user's companies,
 * the version check and the start ad.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

class UserRoutes {
    private static final Random RANDOM = new Random();

    static void register(final Backend backend) {
        final Db db = backend.db;
        // Stands in for the SMS gateway: the code is printed on the server's console.
        backend.route("user/gainCode.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String mobile = mobile(req);
                String code = String.valueOf(100000 + RANDOM.nextInt(900000));
                db.delete("smsCode", "mobile", mobile);
                db.table("smsCode").add(new Db.Row().with("mobile", mobile).with("code", code));
                System.out.println("SMS code for " + mobile + ": " + code);
                return null;
            }
        });
        backend.route("user/regitsterNew.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String mobile = checkCode(db, req);
                String companyName = req.need("companyName", "请输入公司名称");
                String cityCode = req.need("cityCode", "请选择所在地区");
                Db.Row user = db.first("user", "mobile", mobile);
                if (user == null) {
                    user = db.insert("user", "userId", new Db.Row().with("mobile", mobile).with("name", null));
                }
                Db.Row company = db.insert("organization", "organizationId", new Db.Row()
                        .with("companyName", companyName).with("cityCode", cityCode).with("master", user.str("userId")));
                boolean first = db.where("member", "userId", user.str("userId")).isEmpty();
                db.insert("member", "memberId", new Db.Row().with("userId", user.str("userId"))
                        .with("organizationId", company.str("organizationId")).with("isAdmin", "true")
                        .with("isMaster", "false").with("isDefault", first ? "true" : "false"));
                SettingRoutes.seedCompany(db, company.str("organizationId"));
                return null;
            }
        });
        backend.route("user/login.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                String mobile = checkCode(db, req);
                Db.Row user = db.get("user", "该手机号尚未注册", "mobile", mobile);
                List<Db.Row> organizations = organizations(db, user.str("userId"));
                String current = null;
                String isMaster = null;
                for (Db.Row organization : organizations) {
                    if ("true".equals(organization.str("isDefault"))) {
                        current = organization.str("organizationId");
                        isMaster = organization.str("isMaster");
                    }
                }
                req.login(user.str("userId"), current);
                return new Db.Row().with("userId", user.str("userId")).with("photo", user.str("photo"))
                        .with("isMaster", isMaster).with("organizations", organizations);
            }
        });
        backend.route("user/logout.do", new Backend.Route() {
            @Override
            public Object handle(Req req) {
                req.logout();
                return null;
            }
        });
        backend.route("user/gainOrganizationList.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                List<Db.Row> list = new ArrayList<>();
                for (Db.Row organization : organizations(db, req.userId())) {
                    list.add(organization.pick("organizationId", "name"));
                }
                return list;
            }
        });
        backend.route("user/gainlatestVersion.do", new Backend.Route() {
            @Override
            public Object handle(Req req) {
                // The version published when the stand-in was started (Backend.main), else the app's own.
                Db.Row latest = db.first("version");
                return latest != null ? latest.pick("version", "downUrl")
                        : new Db.Row().with("version", "1.0").with("downUrl", "");
            }
        });
        backend.route("v2/set/getBootAdvertising.do", new Backend.Route() {
            @Override
            public Object handle(Req req) throws Reply {
                Db.Row company = db.get("organization", "公司不存在", "organizationId", req.organizationId());
                String photo = company.str("advertisement");
                String expireTime = company.str("expireTime");
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
                boolean valid = photo != null && (expireTime == null || expireTime.compareTo(today) >= 0);
                return new Db.Row().with("photo", photo == null ? "" : photo).with("valid", String.valueOf(valid)).with("validTime", expireTime);
            }
        });
    }

    private static String mobile(Req req) throws Reply {
        String mobile = req.need("mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw Reply.fail("手机号格式不正确");
        }
        return mobile;
    }

    private static String checkCode(Db db, Req req) throws Reply {
        String mobile = mobile(req);
        Db.Row sent = db.first("smsCode", "mobile", mobile);
        if (sent == null || !sent.str("code").equals(req.str("code"))) {
            throw Reply.fail("验证码错误");
        }
        return mobile;
    }

    /** The user's companies, as the login and the company list answer them. */
    static List<Db.Row> organizations(Db db, String userId) {
        List<Db.Row> list = new ArrayList<>();
        for (Db.Row member : db.where("member", "userId", userId)) {
            Db.Row company = db.first("organization", "organizationId", member.str("organizationId"));
            list.add(new Db.Row().with("organizationId", member.str("organizationId"))
                    .with("name", company.str("companyName")).with("isDefault", member.str("isDefault"))
                    .with("isMaster", member.str("isMaster")).with("isAdmin", member.str("isAdmin")));
        }
        return list;
    }
}
