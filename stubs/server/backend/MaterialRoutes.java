/*
 * Part of the backend stand-in: routes (see the README).
 */
package backend;

class MaterialRoutes {
    static void register(final Backend backend) {
    }
}
