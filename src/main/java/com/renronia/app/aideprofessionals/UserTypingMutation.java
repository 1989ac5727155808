/*
 * Sends a userTyping mutation with no input and reads back a userTyping object holding __typename
 * and userId. The client sends queryDocument with the shared empty variables and decodes the reply
 * through responseFieldMapper. Data.Mapper reads the optional userTyping object and delegates its
 * contents to UserTyping.Mapper. The marshallers write the same two-level structure back out, and
 * both result classes cache toString and hashCode after first use.
 */
package com.renronia.app.aideprofessionals;

import com.renronia.app.aideprofessionals.type.CustomType;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class UserTypingMutation implements Mutation<UserTypingMutation.Data, UserTypingMutation.Data, Operation.Variables> {
  /**
   * Selects exactly the two fields listed in UserTyping.$responseFields, in the same order.
   * Changing one without the other breaks the mapping by index.
   */
  public static final String OPERATION_DEFINITION = "mutation userTyping {\n"
      + "  userTyping {\n"
      + "    __typename\n"
      + "    userId\n"
      + "  }\n"
      + "}";

  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "userTyping";
    }
  };

  /**
   * The document declares no variables, so every instance uses Operation.EMPTY_VARIABLES.
   */
  private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

  @Override
  public String operationId() {
    // A fixed identifier string returned unchanged, independent of any instance state.
    return "2c73deacc9b5f30b64cdeab6f4ea77fe898bc92cd9c0c5760d4d640bad2a9a7a";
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
  public ResponseFieldMapper<UserTypingMutation.Data> responseFieldMapper() {
    return new UserTypingMutation.Data.Mapper();
  }

  @Override
  public UserTypingMutation.Data wrapData(UserTypingMutation.Data data) {
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * There is nothing to set here; build() returns a new mutation on each call, the same as the
   * public no-argument constructor.
   */
  public static final class Builder {
    Builder() {
    }

    public UserTypingMutation build() {
      return new UserTypingMutation();
    }
  }

  public static class Data implements Operation.Data {
    /**
     * A single nullable object field with a null argument map, because userTyping takes no
     * arguments in the document.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("userTyping", "userTyping", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final UserTyping userTyping;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable UserTyping userTyping) {
      this.userTyping = userTyping;
    }

    @Nullable
    public UserTyping userTyping() {
      return this.userTyping;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null userTyping is written as a null object; otherwise the nested marshaller writes
          // __typename and userId.
          writer.writeObject($responseFields[0], userTyping != null ? userTyping.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "userTyping=" + userTyping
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
        return ((this.userTyping == null) ? (that.userTyping == null) : this.userTyping.equals(that.userTyping));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Computed once and cached. With userTyping null: h = 1 * 1000003 = 1000003, and XOR with 0
      // leaves 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (userTyping == null) ? 0 : userTyping.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final UserTyping.Mapper userTypingFieldMapper = new UserTyping.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The callback receives a reader for the userTyping object and delegates to the mapper
        // held in userTypingFieldMapper. The result may be null, since the field is nullable.
        final UserTyping userTyping = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<UserTyping>() {
          @Override
          public UserTyping read(ResponseReader reader) {
            return userTypingFieldMapper.map(reader);
          }
        });
        return new Data(userTyping);
      }
    }
  }

  /**
   * Result object of the mutation. __typename is required and checked in the constructor; userId
   * is optional and is read and written as the ID custom type.
   */
  public static class UserTyping {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("userId", "userId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final String userId;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public UserTyping(@Nonnull String __typename, @Nullable String userId) {
      // Rejects a null __typename with the given message; a null userId is stored as is.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.userId = userId;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String userId() {
      return this.userId;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], userId);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "UserTyping{"
          + "__typename=" + __typename + ", "
          + "userId=" + userId
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UserTyping) {
        UserTyping that = (UserTyping) o;
        return this.__typename.equals(that.__typename)
         && ((this.userId == null) ? (that.userId == null) : this.userId.equals(that.userId));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same folding as the other result classes. With __typename hash t and userId null: h =
      // (1000003 ^ t) * 1000003, and the final XOR with 0 leaves it unchanged.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (userId == null) ? 0 : userId.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<UserTyping> {
      @Override
      public UserTyping map(ResponseReader reader) {
        // Reads by table index: 0 is __typename, 1 is userId as a custom type. The constructor
        // then rejects a missing __typename.
        final String __typename = reader.readString($responseFields[0]);
        final String userId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        return new UserTyping(__typename, userId);
      }
    }
  }
}
