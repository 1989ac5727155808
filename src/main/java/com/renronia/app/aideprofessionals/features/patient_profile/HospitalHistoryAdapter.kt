/*
 * Declares an empty class with no members, constructor or supertype.
 */
package com.renronia.app.aideprofessionals.features.patient_profile

class HospitalHistoryAdapter
