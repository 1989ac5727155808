/*
 * Wraps a single mobile number string in its own object.
 */
package com.renronia.app.aideprofessionals.data.request_bodies

class MobileNumber (val mobile_number: String)
