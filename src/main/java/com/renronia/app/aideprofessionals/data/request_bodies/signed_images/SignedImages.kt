/*
 * Gson request body that pairs a bucket name with a list of keys, sent under the JSON fields
 * bucket and keys.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.signed_images

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SignedImages (

    @SerializedName("bucket")
    @Expose
    var bucket: String,

    @SerializedName("keys")
    @Expose
    var keys: List<String>

    )
