/*
 * Describes the createUser GraphQL mutation for the Apollo client: the query text, a fixed
 * operation id and name, two required string variables, and the typed result. Callers use either
 * the constructor or Builder; both check that username and mpId are present before a Variables
 * object is built. Variables offers the values as an ordered map and writes them through an
 * InputFieldMarshaller. Data.Mapper reads the createUser object from the response, and
 * CreateUser.Mapper reads its __typename and cognitoId, rejecting a response that lacks either.
 */
package com.renronia.app.aideprofessionals;

import com.renronia.app.aideprofessionals.type.CustomType;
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

/**
 * Apollo operation for the createUser mutation: makes the signed-in professional a chat user
 * with the given username and mp id, and reads back the user's Cognito id.
 */
public final class CreateUserMutation
        implements Mutation<CreateUserMutation.Data, CreateUserMutation.Data, CreateUserMutation.Variables> {
    /**
     * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text. If the query changes, update
     * both, and the id returned by operationId as well.
     */
    public static final String OPERATION_DEFINITION = "mutation createUser($username: String!, $mpId: ID!) {\n  createUser(username: $username, mpId: $mpId) {\n    __typename\n    cognitoId\n  }\n}";
    public static final String QUERY_DOCUMENT = "mutation createUser($username: String!, $mpId: ID!) {\n"
            + "  createUser(username: $username, mpId: $mpId) {\n"
            + "    __typename\n"
            + "    cognitoId\n"
            + "  }\n"
            + "}";
    /**
     * Shared by every instance because the name never varies.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "createUser";
        }
    };
    private final Variables variables;

    public CreateUserMutation(@Nonnull String username, @Nonnull String mpId) {
        // Both variables are required. Variables does no checks of its own and relies on these
        // two, so username is tested first and a call missing both reports username.
        Utils.checkNotNull(username, "username == null");
        Utils.checkNotNull(mpId, "mpId == null");
        this.variables = new Variables(username, mpId);
    }

    @Override
    public String operationId() {
        return "d1533113378241b80c98cfacdb6df4bb55b15ebf83be018acddf8fb86166c616";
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
        // A fresh mapper per call, each with its own nested CreateUser.Mapper.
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
     * Holds the two required values and never changes after construction; it is created only
     * through the outer constructor, which has already checked them.
     */
    public static final class Variables extends Operation.Variables {
        @Nonnull
        private final String username;

        @Nonnull
        private final String mpId;

        /**
         * Insertion order follows the operation's variables; the map is transient, so it is not
         * serialized with the object.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        Variables(@Nonnull String username, @Nonnull String mpId) {
            this.username = username;
            this.mpId = mpId;
            // Keys match the variable names in QUERY_DOCUMENT, $username and $mpId; a rename in
            // the query has to be made here and in marshaller as well.
            this.valueMap.put("username", username);
            this.valueMap.put("mpId", mpId);
        }

        @Nonnull
        public String username() {
            return this.username;
        }

        @Nonnull
        public String mpId() {
            return this.mpId;
        }

        @Override
        public Map<String, Object> valueMap() {
            // Returns a read-only view of the same map, so callers cannot change the variables
            // through it.
            return Collections.unmodifiableMap(this.valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    // Both values are written as plain strings, in the same order as the map, even
                    // though mpId is declared as ID in the query.
                    writer.writeString("username", Variables.this.username);
                    writer.writeString("mpId", Variables.this.mpId);
                }
            };
        }
    }

    public static final class Builder {
        @Nonnull
        private String username;

        @Nonnull
        private String mpId;

        Builder() {
        }

        public Builder username(@Nonnull String username) {
            this.username = username;
            return this;
        }

        public Builder mpId(@Nonnull String mpId) {
            this.mpId = mpId;
            return this;
        }

        public CreateUserMutation build() {
            // Checked in the same order as the constructor, so a builder missing both values
            // reports username first.
            Utils.checkNotNull(this.username, "username == null");
            Utils.checkNotNull(this.mpId, "mpId == null");
            return new CreateUserMutation(this.username, this.mpId);
        }
    }

    /**
     * The createUser field may be null in the response, e.g. when the API answers with an error.
     */
    public static class Data implements Operation.Data {
        /**
         * The argument map links each createUser argument to the query variable of the same name.
         * Keys are argument names, and variableName names the variable, matching
         * createUser(username: $username, mpId: $mpId) in QUERY_DOCUMENT.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forObject("createUser", "createUser", new UnmodifiableMapBuilder<String, Object>(2)
                .put("username", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "username")
                .build())
                .put("mpId", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "mpId")
                .build())
            .build(), true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final CreateUser createUser;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable CreateUser createUser) {
            this.createUser = createUser;
        }

        @Nullable
        public CreateUser createUser() {
            return this.createUser;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // A null createUser passes a null marshaller, so the field is written without
                    // a nested object.
                    writer.writeObject($responseFields[0], Data.this.createUser != null ? Data.this.createUser.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                    + "createUser=" + createUser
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
                // Null-aware comparison: two Data objects that both lack createUser are equal.
                return ((this.createUser == null) ? (that.createUser == null) : this.createUser.equals(that.createUser));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                // With createUser null, h = 1 * 1000003 = 1000003, and XOR with 0 leaves 1000003.
                // Equal objects always hash alike because equals uses the same null rule.
                h *= 1000003;
                h ^= (createUser == null) ? 0 : createUser.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * Built once per Data.Mapper and reused for every nested read.
             */
            final CreateUser.Mapper createUserFieldMapper = new CreateUser.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // The anonymous reader passes the nested reader to createUserFieldMapper, which
                // builds the CreateUser.
                final CreateUser createUser = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<CreateUser>() {
                    @Override
                    public CreateUser read(ResponseReader reader) {
                        return createUserFieldMapper.map(reader);
                    }
                });
                return new Data(createUser);
            }
        }
    }

    public static class CreateUser {
        /**
         * Index 0 is __typename and index 1 is cognitoId, both required; cognitoId is read as the
         * custom scalar CustomType.ID. marshaller and Mapper use these indices directly.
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

        public CreateUser(@Nonnull String __typename, @Nonnull String cognitoId) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            // A response missing cognitoId fails here rather than producing a half-filled object.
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
                    writer.writeString($responseFields[0], CreateUser.this.__typename);
                    // The cast is needed because the array holds plain ResponseField, while
                    // writeCustom takes the custom-type field that carries CustomType.ID.
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], CreateUser.this.cognitoId);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                // Cached on the first call; both fields are final, so the cached text always
                // matches the object.
                $toString = "CreateUser{"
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
            if (o instanceof CreateUser) {
                CreateUser that = (CreateUser) o;
                return this.__typename.equals(that.__typename)
                    && this.cognitoId.equals(that.cognitoId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                // h = ((1000003 ^ __typename.hashCode()) * 1000003) ^ cognitoId.hashCode(), with
                // int overflow wrapping as Java defines it. Both fields are non-null, so no null
                // branch is needed.
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= cognitoId.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<CreateUser> {
            @Override
            public CreateUser map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // The same cast as in marshaller lets the reader apply the ID custom type; the
                // value comes back as a String.
                final String cognitoId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
                return new CreateUser(__typename, cognitoId);
            }
        }
    }
}
