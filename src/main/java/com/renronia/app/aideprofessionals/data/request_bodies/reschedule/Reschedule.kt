/*
 * Combines an id and status with a Diagnostic carrying the reschedule_from and reschedule_to
 * values; all three fields are mutable.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.reschedule

class Reschedule (var id:String, var status:String, var diagnostic:Diagnostic) {
}
