package com.renronia.app.aideprofessionals.data.request_bodies

/**
 * Body carrying a single id field.
 */
class Id (val id : String)
