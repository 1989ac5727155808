/*
 * Defines one GraphQL query for the Apollo client. The query carries a userId variable, the query
 * text, and an operation name and id, and it turns a response into typed objects and back. A
 * caller builds it through the constructor or the Builder, and both reject a null userId. The
 * client sends queryDocument with the map from Variables, then reads the reply with
 * responseFieldMapper. Data.Mapper reads the optional getUser object and passes it to
 * GetUser.Mapper, which reads __typename and cognitoId in the order set by
 * GetUser.$responseFields. The marshallers walk the same field arrays to write variables and data
 * back out.
 */
package com.renronia.app.aideprofessionals;

import com.renronia.app.aideprofessionals.type.CustomType;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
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

/**
 * Query for the Cognito id of the chat user behind a patient's user id.
 */
public final class GetUserCognitoQuery
        implements Query<GetUserCognitoQuery.Data, GetUserCognitoQuery.Data, GetUserCognitoQuery.Variables> {
    /**
     * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text. If the query changes, update
     * both, and the id returned by operationId as well.
     */
    public static final String OPERATION_DEFINITION = "query getUserCognito($userId: ID!) {\n  getUser(userId: $userId) {\n    __typename\n    cognitoId\n  }\n}";
    /**
     * queryDocument returns this constant, not OPERATION_DEFINITION, so this string is the text
     * the client sends.
     */
    public static final String QUERY_DOCUMENT = "query getUserCognito($userId: ID!) {\n"
            + "  getUser(userId: $userId) {\n"
            + "    __typename\n"
            + "    cognitoId\n"
            + "  }\n"
            + "}";
    /**
     * One shared instance, so every query object reports the name "getUserCognito", which matches
     * the operation name in the query text.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "getUserCognito";
        }
    };
    /**
     * Built once in the constructor and never replaced, so variables() always returns the same
     * instance for a given query.
     */
    private final Variables variables;

    public GetUserCognitoQuery(@Nonnull String userId) {
        // Rejecting null here means Variables can assume userId is present; the caller sees the
        // message "userId == null".
        Utils.checkNotNull(userId, "userId == null");
        this.variables = new Variables(userId);
    }

    @Override
    public String operationId() {
        // A fixed string tied to this exact query text; it is returned as-is and is not computed
        // from QUERY_DOCUMENT at run time.
        return "d5de819d0435b4282654a5b5e0dc756dcc216bc7d7365839d28cb8d46d4887c9";
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    @Override
    public Data wrapData(Data data) {
        return data;
    }

    @Override
    public Variables variables() {
        return this.variables;
    }

    @Override
    public ResponseFieldMapper<Data> responseFieldMapper() {
        // Each call gives a new mapper, and each mapper owns its own GetUser.Mapper.
        return new Data.Mapper();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public OperationName name() {
        return OPERATION_NAME;
    }

    /**
     * Holds the one variable the query declares, both as a typed field and as a name-to-value map
     * for the client.
     */
    public static final class Variables extends Operation.Variables {
        @Nonnull
        private final String userId;

        /**
         * Insertion order follows the operation's variables; the map is transient, so it is not
         * serialized with the object.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        Variables(@Nonnull String userId) {
            this.userId = userId;
            // The key must match the $userId variable in the query text, without the dollar sign,
            // or the argument binding in Data.$responseFields will not find it.
            this.valueMap.put("userId", userId);
        }

        @Nonnull
        public String userId() {
            return this.userId;
        }

        @Override
        public Map<String, Object> valueMap() {
            // Callers get a read-only view over the same map, so they cannot add or drop entries.
            return Collections.unmodifiableMap(this.valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            // Writes userId as a string input under the same key that valueMap uses.
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeString("userId", Variables.this.userId);
                }
            };
        }
    }

    /**
     * userId starts as null, and build fails until userId(...) has been called with a non-null
     * value.
     */
    public static final class Builder {
        @Nonnull
        private String userId;

        Builder() {
        }

        public Builder userId(@Nonnull String userId) {
            this.userId = userId;
            return this;
        }

        public GetUserCognitoQuery build() {
            // Repeats the constructor's null check, so a missing userId is reported from build
            // itself.
            Utils.checkNotNull(this.userId, "userId == null");
            return new GetUserCognitoQuery(this.userId);
        }
    }

    /**
     * The getUser field may be null in the response, e.g. when the API answers with an error.
     */
    public static class Data implements Operation.Data {
        /**
         * The one field, getUser, takes its userId argument from the operation variable named
         * userId rather than from a literal value; the true flag marks the field as optional.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forObject("getUser", "getUser", new UnmodifiableMapBuilder<String, Object>(1)
                .put("userId", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "userId")
                .build())
            .build(), true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final GetUser getUser;

        /**
         * Built on the first toString call and reused after that.
         */
        private volatile String $toString;

        private volatile int $hashCode;

        /**
         * $hashCode is written before this flag is set, so once the flag reads true the stored
         * hash is already in place; if two threads race, both compute the same value.
         */
        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable GetUser getUser) {
            this.getUser = getUser;
        }

        @Nullable
        public GetUser getUser() {
            return this.getUser;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // When getUser is null, null is passed in place of calling marshaller() on it,
                    // which would throw.
                    writer.writeObject($responseFields[0], Data.this.getUser != null ? Data.this.getUser.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                    + "getUser=" + getUser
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
                // Two null getUser values count as equal; otherwise the comparison is handed to
                // GetUser.equals.
                return ((this.getUser == null) ? (that.getUser == null) : this.getUser.equals(that.getUser));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                // Example: with getUser null, h becomes 1 * 1000003 = 1000003, and XOR with 0
                // leaves 1000003.
                int h = 1;
                h *= 1000003;
                h ^= (getUser == null) ? 0 : getUser.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * Kept as a field, so one GetUser.Mapper serves every map call on this Data.Mapper.
             */
            final GetUser.Mapper getUserFieldMapper = new GetUser.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // Reads getUser by its field definition and lets the inner reader build a GetUser
                // from the nested fields.
                final GetUser getUser = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<GetUser>() {
                    @Override
                    public GetUser read(ResponseReader reader) {
                        return getUserFieldMapper.map(reader);
                    }
                });
                return new Data(getUser);
            }
        }
    }

    public static class GetUser {
        /**
         * The order matters because the marshaller and Mapper look these fields up by index. Index
         * 1 is cast to CustomTypeField, which works only because forCustomType creates that kind
         * of field. Neither field is optional.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forCustomType("cognitoId", "cognitoId", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nonnull
        final String cognitoId;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public GetUser(@Nonnull String __typename, @Nonnull String cognitoId) {
            // Both fields are required, so a response missing either one makes the constructor
            // throw with the given message rather than build a half-filled GetUser.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.cognitoId = Utils.checkNotNull(cognitoId, "cognitoId == null");
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nonnull
        public String cognitoId() {
            return this.cognitoId;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], GetUser.this.__typename);
                    // cognitoId goes through the custom-type path with CustomType.ID, matching how
                    // Mapper reads it.
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], GetUser.this.cognitoId);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "GetUser{"
                    + "__typename=" + __typename + ", "
                    + "cognitoId=" + cognitoId
                    + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof GetUser) {
                GetUser that = (GetUser) o;
                // Both fields must match, and __typename is compared first.
                return this.__typename.equals(that.__typename)
                    && this.cognitoId.equals(that.cognitoId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                // Example: start at 1, multiply to 1000003, XOR in __typename's hash, multiply by
                // 1000003 again (int overflow wraps around), then XOR in cognitoId's hash.
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= cognitoId.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<GetUser> {
            @Override
            public GetUser map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // Uses the same field definition the marshaller writes with, so the value takes
                // the custom-type path in both directions.
                final String cognitoId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
                return new GetUser(__typename, cognitoId);
            }
        }
    }
}
