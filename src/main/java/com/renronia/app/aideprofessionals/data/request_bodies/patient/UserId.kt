/*
 * Wraps a single user_id string, which makes up the whole body.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.patient

class UserId (val user_id: String)
