/*
 * Part of the backend stand-in: routes (see the README).
 */
package backend;

class SettingRoutes {
    static void register(final Backend backend) {
    }

    /** Gives a newly registered company its first settings. */
    static void seedCompany(Db db, String organizationId) {
    }
}
