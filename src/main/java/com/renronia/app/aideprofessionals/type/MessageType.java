package com.renronia.app.aideprofessionals.type;

import javax.annotation.Generated;

/**
 * Kind of a chat message; sent and read by its constant name.
 */
@Generated("Apollo GraphQL")
public enum MessageType {
  TEXT,

  IMAGE,

  AUDIO
}
