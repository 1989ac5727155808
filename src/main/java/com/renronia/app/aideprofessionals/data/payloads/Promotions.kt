package com.renronia.app.aideprofessionals.data.payloads

/**
 * A lab promotion; the request screen only keeps a list of them.
 */
class Promotions
