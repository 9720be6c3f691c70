/*
 * Reply read by UserAPI.isBanned, where only ok is used.
 */
package com.melnerel.aaab.api

class UserResponse(
    val ok: Boolean,
    val message: String
)
