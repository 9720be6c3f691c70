/*
 * Blocking HTTP client for a remote sync service, built on Fuel, with shared default headers added
 * to each request. isBanned maps the JSON reply with Gson to a UserResponse and returns its ok
 * flag. getAll and getAfter fetch plain strings and turn them into lists of Profile through the
 * klib JSON handler. sendToken makes a request and discards the reply.
 */
package com.melnerel.aaab.api

import com.melnerel.aaab.Console
import com.melnerel.aaab.extensions.setDefaultHeaders
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import klib.kLibInf
import java.io.Reader

object UserAPI {
    /**
     * Has no trailing slash, because every path appended to it starts with "/".
     */
    var remote = "https://sync.example"

    fun isBanned(uuid: String): Boolean {
        val (_, _, result) = Fuel.get("$remote/i/$uuid")
                .setDefaultHeaders()
                .response(object: ResponseDeserializable<UserResponse> {
                    override fun deserialize(reader: Reader): UserResponse? {
                        return Gson().fromJson(reader, object : TypeToken<UserResponse>() {}.type)
                    }
                })

        Console.log("Checking: $remote/i/$uuid")

        val (resObject, _) = result
        // resObject is null when the request or the parse fails, so that case returns false.
        return resObject?.ok ?: false
    }

    fun sendToken(token: String) {
        Fuel.get("$remote/t/$token")
                .setDefaultHeaders()
                .responseString()
    }

    /**
     * num is put into the path as given, so 5 requests "$remote/a/5".
     */
    fun getAfter(num: Int): List<Profile> {
        val (_, _, result) = Fuel.get("$remote/a/$num")
                .setDefaultHeaders()
                .responseString()
        println("Syncing with $remote on $num")

        val (res, _) = result
        // A failed request returns an empty list, not null.
        if (res == null) return arrayListOf()
        val listOfProfiles = object: TypeToken<List<Profile>>(){}.type
        // A body that maps to null also falls back to an empty list.
        return kLibInf.jsonHandler.toObject(res, listOfProfiles) as List<Profile>? ?: arrayListOf()
    }

    fun getAll(): List<Profile> {
        val (_, _, result) = Fuel.get("$remote/a")
                .setDefaultHeaders()
                .responseString()
        Console.log("Syncing with $remote")

        val (res, _) = result
        // Failure handling is the same as in getAfter: no body, or a null mapping, yields an empty
        // list.
        if (res == null) return arrayListOf()
        val listOfProfiles = object: TypeToken<List<Profile>>(){}.type
        return kLibInf.jsonHandler.toObject(res, listOfProfiles) as List<Profile>? ?: arrayListOf()
    }
}
