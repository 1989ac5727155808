/*
 * Defines a GraphQL query with no variables that fetches the current user's __typename, username,
 * cognitoId and optional mpId, and turns the response into value objects. Data.Mapper reads the
 * nullable "me" object and hands its nested reader to Me.Mapper, which reads the four fields by
 * their index in Me.$responseFields. The marshallers write the same fields back using the same
 * arrays and indexes. Data and Me both build toString and hashCode lazily and cache them in
 * volatile fields, which works because every field they cover is final.
 */
package com.renronia.app.aideprofessionals;

import com.renronia.app.aideprofessionals.type.CustomType;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class GetMeQuery implements Query<GetMeQuery.Data, GetMeQuery.Data, Operation.Variables> {
  /**
   * queryDocument returns QUERY_DOCUMENT, not this constant; the fields the query selects must
   * match Me.$responseFields, or the mapper will look for fields that are not in the response.
   */
  public static final String OPERATION_DEFINITION = "query getMe {\n"
      + "  me {\n"
      + "    __typename\n"
      + "    username\n"
      + "    cognitoId\n"
      + "    mpId\n"
      + "  }\n"
      + "}";

  public static final String QUERY_DOCUMENT = "query getMe {\n"
      + "  me {\n"
      + "    __typename\n"
      + "    username\n"
      + "    cognitoId\n"
      + "    mpId\n"
      + "  }\n"
      + "}";

  /**
   * A single static instance, so every GetMeQuery reports the operation name "getMe".
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "getMe";
    }
  };

  /**
   * EMPTY_VARIABLES because the query takes no arguments.
   */
  private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  public String operationId() {
    // A fixed literal, not computed from QUERY_DOCUMENT at runtime, so it does not change when the
    // document is edited.
    return "4e636619d473855a3634a212cb7aef6b5fba53f7ed5ede16a38523ce73c1f4b3";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public Operation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    // Each call returns a new Data.Mapper, which builds its own Me.Mapper for the nested object.
    return new Data.Mapper();
  }

  @Override
  public Data wrapData(Data data) {
    // The raw and wrapped data types are both Data, so the parsed value is returned as is.
    return data;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Package-private, so callers go through builder(); it holds no options, and build always
     * returns a new query.
     */
    Builder() {
    }

    public GetMeQuery build() {
      return new GetMeQuery();
    }
  }

  public static class Me {
    /**
     * Mapper and marshaller read these by index 0 to 3, so the order must not change. Only mpId is
     * nullable, and cognitoId and mpId are parsed as CustomType.ID.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forString("username", "username", null, false, Collections.emptyList()),
      ResponseField.forCustomType("cognitoId", "cognitoId", null, false, CustomType.ID, Collections.emptyList()),
      ResponseField.forCustomType("mpId", "mpId", null, true, CustomType.ID, Collections.emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String username;

    @Nonnull
    final String cognitoId;

    @Nullable
    final String mpId;

    /**
     * Caches for toString and hashCode; they are filled on first use.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Me(@Nonnull String __typename, @Nonnull String username, @Nonnull String cognitoId,
        @Nullable String mpId) {
      // checkNotNull rejects a null for each required field and reports the given message, while
      // mpId may be stored as null.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.username = Utils.checkNotNull(username, "username == null");
      this.cognitoId = Utils.checkNotNull(cognitoId, "cognitoId == null");
      this.mpId = mpId;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nonnull
    public String username() {
      return this.username;
    }

    @Nonnull
    public String cognitoId() {
      return this.cognitoId;
    }

    @Nullable
    public String mpId() {
      return this.mpId;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], username);
          // The casts are needed because the array is typed as plain ResponseField.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], cognitoId);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[3], mpId);
        }
      };
    }

    @Override
    public String toString() {
      // Built on the first call; concurrent first calls may each build it, but the strings are
      // equal because every field is final.
      if ($toString == null) {
        $toString = "Me{"
          + "__typename=" + __typename + ", "
          + "username=" + username + ", "
          + "cognitoId=" + cognitoId + ", "
          + "mpId=" + mpId
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Me) {
        Me that = (Me) o;
        // The three required fields are never null, so equals is called on them directly; mpId
        // needs a null-aware check.
        return this.__typename.equals(that.__typename)
         && this.username.equals(that.username)
         && this.cognitoId.equals(that.cognitoId)
         && ((this.mpId == null) ? (that.mpId == null) : this.mpId.equals(that.mpId));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash, with
      // a null mpId adding 0.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= username.hashCode();
        h *= 1000003;
        h ^= cognitoId.hashCode();
        h *= 1000003;
        h ^= (mpId == null) ? 0 : mpId.hashCode();
        // The hash is written before the volatile flag, so a thread that sees the flag as true
        // also sees the stored hash.
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Me> {
      @Override
      public Me map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String username = reader.readString($responseFields[1]);
        // readCustomType returns Object, so the String cast relies on the adapter for
        // CustomType.ID producing Strings.
        final String cognitoId = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
        final String mpId = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[3]);
        return new Me(__typename, username, cognitoId, mpId);
      }
    }
  }

  public static class Data implements Operation.Data {
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("me", "me", null, true, Collections.emptyList())
    };

    @Nullable
    final Me me;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable Me me) {
      this.me = me;
    }

    @Nullable
    public Me me() {
      return this.me;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // When me is null, a null object is written for the field.
          writer.writeObject($responseFields[0], me != null ? me.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "me=" + me
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        return ((this.me == null) ? (that.me == null) : this.me.equals(that.me));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        // When me is null, h = 1 * 1000003 ^ 0 = 1000003.
        h ^= (me == null) ? 0 : me.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper and reused for every map call.
       */
      final Me.Mapper meFieldMapper = new Me.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject passes the nested "me" reader to meFieldMapper, so the Me fields are read
        // relative to that object.
        final Me me = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<Me>() {
          @Override
          public Me read(ResponseReader reader) {
            return meFieldMapper.map(reader);
          }
        });
        return new Data(me);
      }
    }
  }
}
