package com.melnerel.cosnixdb

import klib.extensions.deny
import klib.functions.exceptionHandled
import klib.functions.pairOf

/**
 * [FaradayDB] is kinda like a storage for lists of [Blob]s correlated to the [String]s they are stored by.
 */
object FaradayDB {
    /** storage for lists of [Blob]s correlated to their store names. */
    private val multiStore = mutableMapOf<String, MutableList<Blob>>()
    /** storage for [StoreFlags] */
    private val multiFlag = mutableMapOf<String, MutableList<StoreFlags>>()

    /** returns the amount of all [Blob]s saved within [FaradayDB]. */
    val stackSize get() = multiStore.entries.sumBy { it.value.size }

    /** returns the amount of saved entries in [multiStore] by their [store]. */
    fun storeSize(store: String) = when (containsStore(store)) {
        // the containsStore check makes the non-null assertion hold, so an unknown store counts as
        // 0 instead of throwing.
        true -> multiStore[store]!!.size
        else -> 0
    }

    /** will designate an empty slot within [multiStore] with a [MutableList] of [Blob]s.
     [store] is the String which builds the lists identifier, [flags] are the [StoreFlags] applied to it. */
    fun initStore(store: String, flags: List<StoreFlags>) : Boolean {
        store.deny("")
        if (!containsStore(store)) {
            multiStore[store] = mutableListOf()
            multiFlag[store] = mutableListOf()
            // flags are copied into the store's own list, so later changes to the caller's list do
            // not affect this store.
            multiFlag[store]!!.addAll(flags)
            return true
        }
        // an existing store keeps its blobs and flags; calling again with other flags changes
        // nothing.
        return false
    }

    /** will add the [Blob] to the list of [Blob]s where it shall be stored by [store].
     a list of [Blob]s can only be designated for one flag-set. */
    fun put(store: String, blob: Blob): String {
        store.deny("")
        if (containsStore(store)) {
            // with ALLOW_KEY_OVERRIDE the new blob takes the old one's place for that uuid.
            if (contains(store,blob.uuid)) {
                if (multiFlag[store]!!.contains(StoreFlags.ALLOW_KEY_OVERRIDE)) {
                    multiStore[store]!!.replaceAll { if (it.uuid == blob.uuid) blob else it }
                }
            }
            else
                multiStore[store]!!.add(blob)
        }
        // the uuid is returned even when the store is missing or the blob was not added, so it
        // does not confirm storage.
        return blob.uuid
    }

    /** will return the correlated [Blob] to the [String] given.
     returns null if non existent. */
    fun get(store: String, key: String) : Blob? {
        pairOf(store,key).deny("")
        if (contains(store,key))
            return multiStore[store]!!.findByKey(key)
        return null
    }

    /** will return if [key] exists within [multiStore]. */
    fun contains(store: String, key: String) : Boolean {
        pairOf(store,key).deny("")
        if (containsStore(store))
            return multiStore[store]!!.containsKey(key)
        return false
    }

    /** will return if [store] exists within [multiStore]. */
    fun containsStore(store: String) = multiStore.containsKey(store)

    /** will remove the [Blob] which is stored by [key] from the [List] which is stored by [store].
     only possible if your flags do not restrict deletion. */
    fun remove(store: String, key: String) : Boolean {
        pairOf(store,key).deny("")
        if (containsStore(store) && contains(store,key))
            if (!multiFlag[store]!!.contains(StoreFlags.DENY_KEY_DELETE)) {
                // the blob is looked up by key first, so only the first blob with that uuid is
                // removed per call.
                multiStore[store]!!.remove(get(store,key))
                return true
            }
        return false
    }

    /** will remove all [Blob]s the [MutableList] which is stored by [store].
     only possible if your flags do not restrict deletion. */
    fun clear(store: String) : Boolean {
        store.deny("")
        if (containsStore(store))
            // DENY_KEY_DELETE does not block this; only DENY_STORE_DELETE prevents clearing a
            // store.
            if (!multiFlag[store]!!.contains(StoreFlags.DENY_STORE_DELETE)) {
                multiStore[store]!!.clear()
                return true
            }
        return false
    }

    /** will remove all unreachable [Blob]s from [FaradayDB], by going over all entries of a
     [MutableList] of [Blob]s referring to a [String] and removing those with a [Blob.uuid]
     referring to an empty [String]. */
    fun cleanUnreachable() = {
        val data = collectUnreachable()
        if (data.isEmpty()) false
        else {
            // this removes every blob with an empty uuid in every store, regardless of each
            // store's deletion flags.
            multiStore.entries.forEach { it.value.removeAll { it.uuid == "" } }
            true
        }
    }.exceptionHandled()

    /**
     * will collect unreachable [Blob]s.
     * @return [List] of [Blob] which are marked as unreachable.
     */
    fun collectUnreachable(): List<Blob> = run {
        val data = mutableListOf<Blob>()
        // the containsKey call here passes an empty key, so whether this check succeeds depends on
        // what deny does with it.
        multiStore.entries.forEach { if (it.value.containsKey("")) data.addAll(it.value.filter { it.uuid == "" }) }
        data
    }

    /** will return the [Blob] correlated to the by [key] identified child from this [List]. */
    fun List<Blob>.findByKey(key: String) = run {
        key.deny("")
        firstOrNull { it.uuid == key }
    }

    /** will check if [key] is contained within this [List]. */
    fun List<Blob>.containsKey(key: String) = run {
        key.deny("")
        any { it.uuid == key }
    }

    /** will check if [key] is not contained within this [List]. */
    fun List<Blob>.notContainsKey(key: String) = run {
        key.deny("")
        none { it.uuid == key }
    }
}
