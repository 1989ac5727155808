/*
 * Only one constant exists, for appointment conversations.
 */
package com.renronia.app.aideprofessionals.type;


/**
 * Kind of a conversation; read by its constant name.
 */
public enum ConversationType {
  APPOINTMENT_CONVERSATION
}
