package com.renronia.app.aideprofessionals.type;

import javax.annotation.Generated;

/**
 * Kind of a conversation; read by its constant name.
 */
@Generated("Apollo GraphQL")
public enum ConversationType {
  APPOINTMENT_CONVERSATION
}
