package com.renronia.app.aideprofessionals.data.request_bodies

/**
 * Body carrying a single tier_id field.
 */
class TierId (val tier_id : String)
