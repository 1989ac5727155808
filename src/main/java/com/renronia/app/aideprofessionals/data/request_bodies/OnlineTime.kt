/*
 * Pairs an id with a Long online_time value; both are required.
 */
package com.renronia.app.aideprofessionals.data.request_bodies

class OnlineTime(
    val id: String,
    val online_time: Long
)
