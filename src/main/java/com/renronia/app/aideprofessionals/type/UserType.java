/*
 * Two constants: the patient side and the medical professional side.
 */
package com.renronia.app.aideprofessionals.type;


/**
 * Kind of a chat user; read by its constant name.
 */
public enum UserType {
  PATIENT,

  MEDICAL_PROFESSIONAL
}
