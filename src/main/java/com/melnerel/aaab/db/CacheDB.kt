package com.melnerel.aaab.db

import klib.objects.uuid.UniqueID

/**
 * Both keys are drawn when this object is first initialised, so they differ on every run and must
 * not be persisted.
 */
object CacheDB {
    /**
     * Database Key
     * Random key generated once per run.
     */
    val DATABASE_KEY = UniqueID.random

    /**
     * Profiles Key
     * Random key generated once per run.
     */
    val PROFILES_KEY = UniqueID.random
}
