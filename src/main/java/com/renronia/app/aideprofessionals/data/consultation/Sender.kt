/*
 * Identifies a message sender by user id, nickname and profile URL.
 */
package com.renronia.app.aideprofessionals.data.consultation

class Sender (
    var userId: String,
    var nickname: String,
    var profileUrl: String
)
