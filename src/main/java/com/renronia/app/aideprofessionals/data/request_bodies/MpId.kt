/*
 * Holds a single non-null mp_id value on its own.
 */
package com.renronia.app.aideprofessionals.data.request_bodies

class MpId (val mp_id : String)
