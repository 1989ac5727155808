/*
 * Three constants, whose declaration order gives ordinals 0, 1 and 2.
 */
package com.renronia.app.aideprofessionals.type;


/**
 * Kind of a chat message; sent and read by its constant name.
 */
public enum MessageType {
  TEXT,

  IMAGE,

  AUDIO
}
