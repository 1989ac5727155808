/*
 * Holds an avatar's id, url, gender and integer is_senior value.
 */
package com.renronia.app.aideprofessionals.data.payloads

class AvatarPayload(val id: String, val url: String, val is_senior: Int ,val gender : String){}
