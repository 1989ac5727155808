/*
 * Each constant's toString gives its name, for example OPEN gives "OPEN", and that string is what
 * gets compared.
 */
package com.renronia.app.aideprofessionals.features.consultation

/**
 * Status of a chat or video consultation request, compared with the status strings by name.
 */
enum class ConsultationStatus {
    NEW, OPEN, CONFIRMED, DECLINED, COMPLETE, CANCELLED
}
