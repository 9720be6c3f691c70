package com.melnerel.aaab.api

/**
 * A profile of the sync server; its id is a player's UUID without dashes.
 */
class Profile(val id: String)
