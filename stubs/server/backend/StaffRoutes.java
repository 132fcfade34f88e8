/*
 * Part of the backend stand-in: routes (see the README).
 */
package backend;

class StaffRoutes {
    static void register(final Backend backend) {
    }
}
