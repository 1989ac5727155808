/*
 * Apollo ScalarType enum: ID carries the schema name "ID" and is read into Java as String, so ID
 * fields arrive as plain strings.
 */
package com.renronia.app.aideprofessionals.type;

import com.apollographql.apollo.api.ScalarType;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;

/**
 * Custom scalars of the schema, with the Java type each maps to.
 */
public enum CustomType implements ScalarType {
  ID {
    @Override
    public String typeName() {
      return "ID";
    }

    @Override
    public Class javaType() {
      return String.class;
    }
  }
}
