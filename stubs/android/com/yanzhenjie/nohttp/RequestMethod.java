/*
 * Stand-in for NoHttp's request method (the library is not served by any registry).
 */
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET
}
