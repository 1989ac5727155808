/*
 * Holds one request_id that is nullable and may be reassigned.
 */
package com.renronia.app.aideprofessionals.data.request_bodies

class RequestId (var request_id:String?)
