/*
 * Tags outgoing Fuel HTTP requests with headers naming the client type and version.
 */
package com.melnerel.aaab.extensions

import com.melnerel.aaab.Plugin
import com.github.kittinunf.fuel.core.Request

fun Request.setDefaultHeaders(): Request {
    return header("X-Client-Type", "Plugin")
        .header("X-Client-Version", Plugin.version)
}
