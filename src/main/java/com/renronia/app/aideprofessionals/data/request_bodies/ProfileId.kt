/*
 * Wraps a single non-null profile_id string in its own object.
 */
package com.renronia.app.aideprofessionals.data.request_bodies

class ProfileId(val profile_id: String)
