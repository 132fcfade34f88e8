/*
 * Part of the backend stand-in: routes (see the README).
 */
package backend;

class MoneyRoutes {
    static void register(final Backend backend) {
    }

    /** Gives a new project its first rows of this part (called by addProject). */
    static void seedProject(Db db, Db.Row project) {
    }
}
