/*
 * Holds a list of Profile objects as its single profiles property.
 */
package com.melnerel.aaab.api

class ProfileResponse(
    val profiles: List<Profile>
)
