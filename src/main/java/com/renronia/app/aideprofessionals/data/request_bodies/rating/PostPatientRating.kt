/*
 * Holds one rating submission; every field is nullable, including rating and tags, and nothing
 * limits the range of the rating.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.rating

class PostPatientRating (val user_id: String?,
                         val rated_by: String?,
                         val request_id: String?,
                         val rating: Float?,
                         val reviews: String?,
                         val tags: List<String>?)
