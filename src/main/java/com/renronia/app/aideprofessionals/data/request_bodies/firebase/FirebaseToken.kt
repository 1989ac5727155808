/*
 * Pairs an id with a firebase_token string; neither may be null.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.firebase

class FirebaseToken (val id: String,
                     val firebase_token: String)
