/*
 * Part of the backend stand-in: routes (see the README).
 */
package backend;

class ProjectRoutes {
    static void register(final Backend backend) {
    }
}
