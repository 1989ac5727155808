/*
 * Pairs an integer code and a message with a SaveMessage as its payload.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.consultation

class SaveMessageResponse (val code: Int,
                           val message: String,
                           val payload: SaveMessage)
