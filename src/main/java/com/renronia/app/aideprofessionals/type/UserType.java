package com.renronia.app.aideprofessionals.type;

import javax.annotation.Generated;

/**
 * Kind of a chat user; read by its constant name.
 */
@Generated("Apollo GraphQL")
public enum UserType {
  PATIENT,

  MEDICAL_PROFESSIONAL
}
