/*
 * Enumerates the fifteen states of a request, including rescheduling states and pending variants
 * of two of them.
 */
package com.renronia.app.aideprofessionals.data

enum class RequestStates {
    NEW,
    OPEN,
    CONFIRMED,
    CANCELLED,
    ON_THE_WAY,
    AIDE_ARRIVED,
    APPOINTMENT_DONE,
    COMPLETE,
    EXPIRED,
    REVIEWED,
    FOR_RESCHEDULING,
    RESCHEDULED,
    RESCHEDULE_REJECTED,
    FOR_RESCHEDULING_PENDING,
    RESCHEDULE_REJECTED_PENDING
}
