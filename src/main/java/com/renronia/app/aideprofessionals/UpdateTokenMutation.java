/*
 * Sends an optional firebaseToken to the updateUser mutation and reads back the updated user
 * record. The caller builds the operation with the constructor or the Builder, which stores the
 * token in Variables. The client takes queryDocument, variables and name to send the request, and
 * uses responseFieldMapper to turn the reply into Data. Data.Mapper reads the single updateUser
 * object and hands its reader to UpdateUser.Mapper, which reads eight fields by their position in
 * UpdateUser.$responseFields. The marshallers write the same structure back out, and both result
 * classes cache their toString and hashCode after the first call.
 */
package com.renronia.app.aideprofessionals;

import com.renronia.app.aideprofessionals.type.CustomType;
import com.renronia.app.aideprofessionals.type.UserType;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class UpdateTokenMutation implements Mutation<UpdateTokenMutation.Data, UpdateTokenMutation.Data, UpdateTokenMutation.Variables> {
  /**
   * The fields selected under updateUser must match UpdateUser.$responseFields entry for entry and
   * in the same order. The $firebaseToken variable name must match the key that Variables writes.
   */
  public static final String OPERATION_DEFINITION = "mutation UpdateToken($firebaseToken: String) {\n"
      + "  updateUser(firebaseToken: $firebaseToken) {\n"
      + "    __typename\n"
      + "    cognitoId\n"
      + "    username\n"
      + "    userType\n"
      + "    onlineTime\n"
      + "    createdAt\n"
      + "    mpId\n"
      + "    firebaseToken\n"
      + "  }\n"
      + "}";

  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared instance serves every mutation object, and its name matches the mutation name
   * inside OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "UpdateToken";
    }
  };

  private final UpdateTokenMutation.Variables variables;

  /**
   * A null token is accepted and kept as is. Variables still records the firebaseToken key, with a
   * null value.
   */
  public UpdateTokenMutation(@Nullable String firebaseToken) {
    variables = new UpdateTokenMutation.Variables(firebaseToken);
  }

  @Override
  public String operationId() {
    // A fixed identifier string returned unchanged on every call; nothing here derives it from the
    // document at run time.
    return "2f27732f19793890d70c2014172f3f785fd4d4f28023ab2428d5ee5a962914db";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public UpdateTokenMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<UpdateTokenMutation.Data> responseFieldMapper() {
    // Each call returns a new mapper, and each Data.Mapper creates its own UpdateUser.Mapper.
    return new UpdateTokenMutation.Data.Mapper();
  }

  @Override
  public UpdateTokenMutation.Data wrapData(UpdateTokenMutation.Data data) {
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
   * Collects the optional token before the mutation is created. Each build() call makes a new
   * mutation with the current token, which is null if firebaseToken was never called.
   */
  public static final class Builder {
    @Nullable
    private String firebaseToken;

    Builder() {
    }

    public Builder firebaseToken(@Nullable String firebaseToken) {
      this.firebaseToken = firebaseToken;
      return this;
    }

    public UpdateTokenMutation build() {
      return new UpdateTokenMutation(firebaseToken);
    }
  }

  /**
   * Holds the mutation's only input. The field and valueMap are filled together in the constructor
   * and never changed afterwards, so the getter, valueMap and marshaller all report the same
   * token.
   */
  public static final class Variables extends Operation.Variables {
    @Nullable
    private final String firebaseToken;

    /**
     * An insertion-ordered map with exactly one entry, firebaseToken. The entry is present even
     * when the token is null.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nullable String firebaseToken) {
      this.firebaseToken = firebaseToken;
      this.valueMap.put("firebaseToken", firebaseToken);
    }

    @Nullable
    public String firebaseToken() {
      return firebaseToken;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Callers get a read-only view of the internal map, so they cannot add variables or replace
      // the token.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Writes under the same name the document declares as $firebaseToken. Renaming either
          // one alone would leave the document variable without a matching value.
          writer.writeString("firebaseToken", firebaseToken);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The single entry describes the updateUser object. Its argument map binds the firebaseToken
     * argument to the variable of the same name (kind Variable), and the true flag marks the
     * object as nullable.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("updateUser", "updateUser", new UnmodifiableMapBuilder<String, Object>(1)
        .put("firebaseToken", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
        .put("variableName", "firebaseToken")
          .build())
          .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final UpdateUser updateUser;

    /**
     * Fields kept for caching: toString and hashCode fill them on first use. They are volatile so
     * other threads can see the stored value, and updateUser is final, so a cached value always
     * matches it.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable UpdateUser updateUser) {
      this.updateUser = updateUser;
    }

    @Nullable
    public UpdateUser updateUser() {
      return this.updateUser;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null updateUser is written as a null object; otherwise the nested marshaller writes
          // its eight fields.
          writer.writeObject($responseFields[0], updateUser != null ? updateUser.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "updateUser=" + updateUser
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
        return ((this.updateUser == null) ? (that.updateUser == null) : this.updateUser.equals(that.updateUser));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The hash is computed on the first call and then reused. With updateUser null: h = 1 *
      // 1000003 = 1000003, and XOR with 0 leaves 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (updateUser == null) ? 0 : updateUser.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final UpdateUser.Mapper updateUserFieldMapper = new UpdateUser.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject passes a reader for the updateUser object to the callback, which delegates to
        // the mapper held in updateUserFieldMapper. The result may be null, since the field is
        // declared nullable.
        final UpdateUser updateUser = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<UpdateUser>() {
          @Override
          public UpdateUser read(ResponseReader reader) {
            return updateUserFieldMapper.map(reader);
          }
        });
        return new Data(updateUser);
      }
    }
  }

  /**
   * Immutable user record returned by updateUser. The constructor checks three required fields
   * (__typename, cognitoId, username) for null; the other five may be null.
   */
  public static class UpdateUser {
    /**
     * Both the marshaller and Mapper use these entries by index: 0 __typename, 1 cognitoId, 2
     * username, 3 userType, 4 onlineTime, 5 createdAt, 6 mpId, 7 firebaseToken. cognitoId and mpId
     * are read and written as the ID custom type, and the boolean flag marks which fields may be
     * null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("cognitoId", "cognitoId", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("username", "username", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("userType", "userType", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("onlineTime", "onlineTime", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("createdAt", "createdAt", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("mpId", "mpId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("firebaseToken", "firebaseToken", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String cognitoId;

    @Nonnull
    final String username;

    @Nullable
    final UserType userType;

    @Nullable
    final Integer onlineTime;

    @Nullable
    final String createdAt;

    @Nullable
    final String mpId;

    @Nullable
    final String firebaseToken;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public UpdateUser(@Nonnull String __typename, @Nonnull String cognitoId, @Nonnull String username,
        @Nullable UserType userType, @Nullable Integer onlineTime, @Nullable String createdAt,
        @Nullable String mpId, @Nullable String firebaseToken) {
      // Rejects a null in each required field with the given message, so a reply missing one of
      // them fails here instead of building a partial object.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.cognitoId = Utils.checkNotNull(cognitoId, "cognitoId == null");
      this.username = Utils.checkNotNull(username, "username == null");
      this.userType = userType;
      this.onlineTime = onlineTime;
      this.createdAt = createdAt;
      this.mpId = mpId;
      this.firebaseToken = firebaseToken;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nonnull
    public String cognitoId() {
      return this.cognitoId;
    }

    @Nonnull
    public String username() {
      return this.username;
    }

    @Nullable
    public UserType userType() {
      return this.userType;
    }

    @Nullable
    public Integer onlineTime() {
      return this.onlineTime;
    }

    @Nullable
    public String createdAt() {
      return this.createdAt;
    }

    @Nullable
    public String mpId() {
      return this.mpId;
    }

    @Nullable
    public String firebaseToken() {
      return this.firebaseToken;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], cognitoId);
          writer.writeString($responseFields[2], username);
          // userType is written by its name(), which Mapper turns back through UserType.valueOf.
          writer.writeString($responseFields[3], userType != null ? userType.name() : null);
          writer.writeInt($responseFields[4], onlineTime);
          writer.writeString($responseFields[5], createdAt);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[6], mpId);
          writer.writeString($responseFields[7], firebaseToken);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "UpdateUser{"
          + "__typename=" + __typename + ", "
          + "cognitoId=" + cognitoId + ", "
          + "username=" + username + ", "
          + "userType=" + userType + ", "
          + "onlineTime=" + onlineTime + ", "
          + "createdAt=" + createdAt + ", "
          + "mpId=" + mpId + ", "
          + "firebaseToken=" + firebaseToken
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UpdateUser) {
        UpdateUser that = (UpdateUser) o;
        return this.__typename.equals(that.__typename)
         && this.cognitoId.equals(that.cognitoId)
         && this.username.equals(that.username)
         && ((this.userType == null) ? (that.userType == null) : this.userType.equals(that.userType))
         && ((this.onlineTime == null) ? (that.onlineTime == null) : this.onlineTime.equals(that.onlineTime))
         && ((this.createdAt == null) ? (that.createdAt == null) : this.createdAt.equals(that.createdAt))
         && ((this.mpId == null) ? (that.mpId == null) : this.mpId.equals(that.mpId))
         && ((this.firebaseToken == null) ? (that.firebaseToken == null) : this.firebaseToken.equals(that.firebaseToken));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each field is folded into h in declaration order: multiply by 1000003, then XOR with the
      // field's hash, with null counting as 0. The result is computed once and cached.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= cognitoId.hashCode();
        h *= 1000003;
        h ^= username.hashCode();
        h *= 1000003;
        h ^= (userType == null) ? 0 : userType.hashCode();
        h *= 1000003;
        h ^= (onlineTime == null) ? 0 : onlineTime.hashCode();
        h *= 1000003;
        h ^= (createdAt == null) ? 0 : createdAt.hashCode();
        h *= 1000003;
        h ^= (mpId == null) ? 0 : mpId.hashCode();
        h *= 1000003;
        h ^= (firebaseToken == null) ? 0 : firebaseToken.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<UpdateUser> {
      @Override
      public UpdateUser map(ResponseReader reader) {
        // Fields are read in table order. The constructor call at the end rejects a null in any of
        // the three required fields.
        final String __typename = reader.readString($responseFields[0]);
        final String cognitoId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String username = reader.readString($responseFields[2]);
        final String userType = reader.readString($responseFields[3]);
        final Integer onlineTime = reader.readInt($responseFields[4]);
        final String createdAt = reader.readString($responseFields[5]);
        final String mpId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[6]);
        final String firebaseToken = reader.readString($responseFields[7]);
        // userType arrives as a string and goes through UserType.valueOf. A null string stays null
        // instead of being passed to valueOf.
        return new UpdateUser(__typename, cognitoId, username, userType != null ? UserType.valueOf(userType) : null, onlineTime, createdAt, mpId, firebaseToken);
      }
    }
  }
}
