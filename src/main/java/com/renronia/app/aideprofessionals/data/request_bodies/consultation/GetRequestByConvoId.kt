/*
 * Wraps a single conversation_id string, the only field it carries.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.consultation

class GetRequestByConvoId (val conversation_id: String)
