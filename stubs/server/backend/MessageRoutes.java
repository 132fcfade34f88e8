/*
 * Part of the backend stand-in: routes (see the README).
 */
package backend;

class MessageRoutes {
    static void register(final Backend backend) {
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
