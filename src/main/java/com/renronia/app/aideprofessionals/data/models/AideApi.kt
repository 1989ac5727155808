package com.renronia.app.aideprofessionals.data.models

/**
 * Base of every backend response: a result code (0 on success) and the server's message.
 */
open class AideApi(val code: Int, val message: String)
