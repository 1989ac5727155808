/*
 * Holds a mutable reschedule_from and reschedule_to pair, which Reschedule nests as its diagnostic
 * field.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.reschedule

class Diagnostic (var reschedule_from: String,
var reschedule_to: String){}
