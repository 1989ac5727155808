/*
 * Plain holder of three read-only string values, with no Gson annotations.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.soap

class SoapParams(val mp_id: String, val date: String, val type: String) {

}
