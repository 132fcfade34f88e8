/*
 * Part of the backend stand-in: routes (see the README).
 */
package backend;

class MineRoutes {
    static void register(final Backend backend) {
    }
}
