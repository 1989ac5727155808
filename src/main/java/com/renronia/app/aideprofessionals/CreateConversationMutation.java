/*
 * Describes the createConversation GraphQL mutation for the Apollo client: the query text, a fixed
 * operation id and name, three input variables and the typed result. A caller builds it through
 * the constructor or through Builder; type is required, while mpId and requestId may be null. The
 * values are kept in a Variables object, which exposes them as a name-to-value map and through an
 * InputFieldMarshaller that writes them out. On the way back, Data.Mapper reads the
 * createConversation object and CreateConversation.Mapper reads its __typename and id, both of
 * which must be present.
 */
package com.renronia.app.aideprofessionals;

import com.renronia.app.aideprofessionals.type.ConversationType;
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
 * Apollo operation for the createConversation mutation: opens a conversation of the given type
 * between the professional (mpId, a Cognito id) and the patient of the request, and reads back
 * its id.
 */
public final class CreateConversationMutation
        implements Mutation<CreateConversationMutation.Data, CreateConversationMutation.Data, CreateConversationMutation.Variables> {
    /**
     * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text. If the query changes, update
     * both, and the id returned by operationId as well.
     */
    public static final String OPERATION_DEFINITION = "mutation createConversation($mpId: ID, $type: ConversationType!, $requestId: ID) {\n  createConversation(mpId: $mpId, convoType: $type, requestId: $requestId) {\n    __typename\n    id\n  }\n}";
    public static final String QUERY_DOCUMENT = "mutation createConversation($mpId: ID, $type: ConversationType!, $requestId: ID) {\n"
            + "  createConversation(mpId: $mpId, convoType: $type, requestId: $requestId) {\n"
            + "    __typename\n"
            + "    id\n"
            + "  }\n"
            + "}";
    /**
     * Shared by every instance because the name never varies.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "createConversation";
        }
    };
    private final Variables variables;

    public CreateConversationMutation(@Nullable String mpId, @Nonnull ConversationType type, @Nullable String requestId) {
        // Only type is checked. mpId and requestId are stored even when null, and Variables
        // depends on this check because its own constructor does none.
        Utils.checkNotNull(type, "type == null");
        this.variables = new Variables(mpId, type, requestId);
    }

    @Override
    public String operationId() {
        return "704705295d91cc36ba27e82f68871136e2eb7ec19184f7897f26fba59b25cb15";
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    @Override
    public Data wrapData(Data data) {
        // Data serves as both result type parameters, so the same object is returned unchanged.
        return data;
    }

    @Override
    public Variables variables() {
        return this.variables;
    }

    @Override
    public ResponseFieldMapper<Data> responseFieldMapper() {
        // A fresh mapper per call, each with its own nested CreateConversation.Mapper.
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
     * Holds the three variables and never changes after construction; its constructor is
     * package-private, so instances come only from the outer constructor.
     */
    public static final class Variables extends Operation.Variables {
        @Nullable
        private final String mpId;

        @Nonnull
        private final ConversationType type;

        @Nullable
        private final String requestId;

        /**
         * Insertion order follows the operation's variables; the map is transient, so it is not
         * serialized with the object.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        Variables(@Nullable String mpId, @Nonnull ConversationType type, @Nullable String requestId) {
            this.mpId = mpId;
            this.type = type;
            this.requestId = requestId;
            // Null values are stored too, so the map always has all three keys, for example
            // mpId=null, then type, then requestId=null when only type is given.
            this.valueMap.put("mpId", mpId);
            this.valueMap.put("type", type);
            this.valueMap.put("requestId", requestId);
        }

        @Nullable
        public String mpId() {
            return this.mpId;
        }

        @Nonnull
        public ConversationType type() {
            return this.type;
        }

        @Nullable
        public String requestId() {
            return this.requestId;
        }

        @Override
        public Map<String, Object> valueMap() {
            // Returns a read-only view of the same map, so callers can read the variables but
            // cannot change them through it.
            return Collections.unmodifiableMap(this.valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    // Written in the same order as the map; null strings for mpId and requestId
                    // are passed on as null.
                    writer.writeString("mpId", Variables.this.mpId);
                    // The enum is sent as its constant name(), so renaming a ConversationType
                    // constant changes the value the server receives.
                    writer.writeString("type", Variables.this.type != null ? Variables.this.type.name() : null);
                    writer.writeString("requestId", Variables.this.requestId);
                }
            };
        }
    }

    public static final class Builder {
        @Nullable
        private String mpId;

        @Nonnull
        private ConversationType type;

        @Nullable
        private String requestId;

        Builder() {
        }

        public Builder mpId(@Nullable String mpId) {
            this.mpId = mpId;
            return this;
        }

        public Builder type(@Nonnull ConversationType type) {
            this.type = type;
            return this;
        }

        public Builder requestId(@Nullable String requestId) {
            this.requestId = requestId;
            return this;
        }

        public CreateConversationMutation build() {
            // A missing type fails here with a clear message, before the constructor runs the same
            // check again.
            Utils.checkNotNull(this.type, "type == null");
            return new CreateConversationMutation(this.mpId, this.type, this.requestId);
        }
    }

    /**
     * The createConversation field may be null in the response, e.g. when the API answers with an error.
     */
    public static class Data implements Operation.Data {
        /**
         * The argument map ties each server argument to a query variable: keys are argument names,
         * and variableName is the variable each one reads. convoType reads the variable named
         * type, as convoType: $type does in QUERY_DOCUMENT, so renaming either side means updating
         * the other.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forObject("createConversation", "createConversation", new UnmodifiableMapBuilder<String, Object>(3)
                .put("mpId", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "mpId")
                .build())
                .put("convoType", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "type")
                .build())
                .put("requestId", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "requestId")
                .build())
            .build(), true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final CreateConversation createConversation;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable CreateConversation createConversation) {
            this.createConversation = createConversation;
        }

        @Nullable
        public CreateConversation createConversation() {
            return this.createConversation;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // A null createConversation passes a null marshaller, so the field is written
                    // without a nested object.
                    writer.writeObject($responseFields[0], Data.this.createConversation != null ? Data.this.createConversation.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                    + "createConversation=" + createConversation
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
                // Null-aware comparison: two Data objects that both lack createConversation are
                // equal.
                return ((this.createConversation == null) ? (that.createConversation == null) : this.createConversation.equals(that.createConversation));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                // With createConversation null, h = 1 * 1000003 = 1000003, and XOR with 0 leaves
                // 1000003.
                h *= 1000003;
                h ^= (createConversation == null) ? 0 : createConversation.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * Built once per Data.Mapper and reused for each nested read.
             */
            final CreateConversation.Mapper createConversationFieldMapper = new CreateConversation.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // The anonymous reader passes the nested reader to createConversationFieldMapper,
                // which builds the CreateConversation.
                final CreateConversation createConversation = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<CreateConversation>() {
                    @Override
                    public CreateConversation read(ResponseReader reader) {
                        return createConversationFieldMapper.map(reader);
                    }
                });
                return new Data(createConversation);
            }
        }
    }

    public static class CreateConversation {
        /**
         * Index 0 is __typename and index 1 is id, both required; id is read as the custom scalar
         * CustomType.ID. marshaller and Mapper use these indices directly.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nonnull
        final String id;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public CreateConversation(@Nonnull String __typename, @Nonnull String id) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            // Both values are required, so a response without id makes Mapper throw here rather
            // than return a partial object.
            this.id = Utils.checkNotNull(id, "id == null");
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nonnull
        public String id() {
            return this.id;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], CreateConversation.this.__typename);
                    // The cast is needed because the array holds plain ResponseField, while
                    // writeCustom takes the custom-type field that carries CustomType.ID.
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], CreateConversation.this.id);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "CreateConversation{"
                    + "__typename=" + __typename + ", "
                    + "id=" + id
                    + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof CreateConversation) {
                CreateConversation that = (CreateConversation) o;
                return this.__typename.equals(that.__typename)
                    && this.id.equals(that.id);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                // h = ((1000003 ^ __typename.hashCode()) * 1000003) ^ id.hashCode(). int
                // multiplication wraps on overflow as Java defines it, so large products just wrap
                // and the result stays deterministic.
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= id.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<CreateConversation> {
            @Override
            public CreateConversation map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // The same cast as in marshaller lets the reader apply the ID custom type; the
                // value comes back as a String.
                final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
                return new CreateConversation(__typename, id);
            }
        }
    }
}
