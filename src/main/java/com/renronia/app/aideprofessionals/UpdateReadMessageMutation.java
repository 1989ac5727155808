/*
 * Describes one GraphQL mutation with three variables for the Apollo client. The constructor and
 * the Builder both require messageId and createdAt to be non-null, while conversationId may be
 * null. The values go into Variables, which exposes them as an ordered map and writes each one as
 * a string. The response's updateReadMessage object is parsed by Data.Mapper and
 * UpdateReadMessage.Mapper into immutable value objects, and the marshallers write them back
 * through the same ResponseField arrays.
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
 * Apollo operation for the updateReadMessage mutation: marks one message of a conversation as read
 * (the message is keyed by its id, conversation and creation time) and reads back its isRead flag.
 */
public final class UpdateReadMessageMutation
        implements Mutation<UpdateReadMessageMutation.Data, UpdateReadMessageMutation.Data, UpdateReadMessageMutation.Variables> {
    /**
     * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text. If the query changes, update
     * both, and the id returned by operationId as well.
     */
    public static final String OPERATION_DEFINITION = "mutation updateReadMessage($messageId: ID!, $conversationId: ID, $createdAt: String!) {\n  updateReadMessage(id: $messageId, conversationId: $conversationId, createdAt: $createdAt) {\n    __typename\n    id\n    isRead\n  }\n}";
    public static final String QUERY_DOCUMENT = "mutation updateReadMessage($messageId: ID!, $conversationId: ID, $createdAt: String!) {\n"
            + "  updateReadMessage(id: $messageId, conversationId: $conversationId, createdAt: $createdAt) {\n"
            + "    __typename\n"
            + "    id\n"
            + "    isRead\n"
            + "  }\n"
            + "}";
    /**
     * This name matches the one after the mutation keyword in QUERY_DOCUMENT; keep the two in step
     * when renaming.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "updateReadMessage";
        }
    };
    private final Variables variables;

    /**
     * A null messageId or createdAt fails here, before Variables is built, with a message naming
     * the argument. conversationId is optional and passes through as null.
     */
    public UpdateReadMessageMutation(@Nonnull String messageId, @Nullable String conversationId, @Nonnull String createdAt) {
        Utils.checkNotNull(messageId, "messageId == null");
        Utils.checkNotNull(createdAt, "createdAt == null");
        this.variables = new Variables(messageId, conversationId, createdAt);
    }

    @Override
    public String operationId() {
        return "78db9e4fea8809d950ee6568401c73b07ab26eef260572e6a9684f8ca7130ec2";
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    @Override
    public Data wrapData(Data data) {
        // Data is both the response type and the wrapped type, so the parsed object is returned
        // unchanged.
        return data;
    }

    @Override
    public Variables variables() {
        return this.variables;
    }

    @Override
    public ResponseFieldMapper<Data> responseFieldMapper() {
        return new Data.Mapper();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public OperationName name() {
        return OPERATION_NAME;
    }

    public static final class Variables extends Operation.Variables {
        @Nonnull
        private final String messageId;

        @Nullable
        private final String conversationId;

        @Nonnull
        private final String createdAt;

        /**
         * Insertion order follows the operation's variables; the map is transient, so it is not
         * serialized with the object.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        /**
         * The map is filled in the order messageId, conversationId, createdAt, the same order as
         * the variable list in QUERY_DOCUMENT. A null conversationId is stored as an entry with a
         * null value, not left out.
         */
        Variables(@Nonnull String messageId, @Nullable String conversationId, @Nonnull String createdAt) {
            this.messageId = messageId;
            this.conversationId = conversationId;
            this.createdAt = createdAt;
            this.valueMap.put("messageId", messageId);
            this.valueMap.put("conversationId", conversationId);
            this.valueMap.put("createdAt", createdAt);
        }

        @Nonnull
        public String messageId() {
            return this.messageId;
        }

        @Nullable
        public String conversationId() {
            return this.conversationId;
        }

        @Nonnull
        public String createdAt() {
            return this.createdAt;
        }

        @Override
        public Map<String, Object> valueMap() {
            // Callers get a read-only view; changing it throws UnsupportedOperationException.
            return Collections.unmodifiableMap(this.valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    // All three values are written as strings, including the two ID variables.
                    // Each name must match a $variable in QUERY_DOCUMENT, and conversationId may
                    // be written as null.
                    writer.writeString("messageId", Variables.this.messageId);
                    writer.writeString("conversationId", Variables.this.conversationId);
                    writer.writeString("createdAt", Variables.this.createdAt);
                }
            };
        }
    }

    /**
     * The fields start as null despite their annotations, and build() is where the required ones
     * are checked.
     */
    public static final class Builder {
        @Nonnull
        private String messageId;

        @Nullable
        private String conversationId;

        @Nonnull
        private String createdAt;

        Builder() {
        }

        public Builder messageId(@Nonnull String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder conversationId(@Nullable String conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public Builder createdAt(@Nonnull String createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        /**
         * Fails before construction with the same messages the constructor would give. A
         * conversationId that was never set is sent as null.
         */
        public UpdateReadMessageMutation build() {
            Utils.checkNotNull(this.messageId, "messageId == null");
            Utils.checkNotNull(this.createdAt, "createdAt == null");
            return new UpdateReadMessageMutation(this.messageId, this.conversationId, this.createdAt);
        }
    }

    /**
     * The updateReadMessage field may be null in the response, e.g. when the API answers with an error.
     */
    public static class Data implements Operation.Data {
        /**
         * The argument map binds the field's id argument to the variable messageId, while
         * conversationId and createdAt bind to variables of the same name. Renaming a variable
         * means changing this map, QUERY_DOCUMENT and the Variables marshaller together.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forObject("updateReadMessage", "updateReadMessage", new UnmodifiableMapBuilder<String, Object>(3)
                .put("id", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "messageId")
                .build())
                .put("conversationId", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "conversationId")
                .build())
                .put("createdAt", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "createdAt")
                .build())
            .build(), true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final UpdateReadMessage updateReadMessage;

        /**
         * Lazily cached results of toString and hashCode, kept volatile so other threads see a
         * finished value. All data fields are final, so a repeated computation gives the same
         * result.
         */
        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable UpdateReadMessage updateReadMessage) {
            this.updateReadMessage = updateReadMessage;
        }

        @Nullable
        public UpdateReadMessage updateReadMessage() {
            return this.updateReadMessage;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // A null updateReadMessage is written as null. Otherwise its own marshaller
                    // writes its three fields inside this one.
                    writer.writeObject($responseFields[0], Data.this.updateReadMessage != null ? Data.this.updateReadMessage.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                    + "updateReadMessage=" + updateReadMessage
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
                return ((this.updateReadMessage == null) ? (that.updateReadMessage == null) : this.updateReadMessage.equals(that.updateReadMessage));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The hash is computed once: 1 * 1000003 ^ the nested hash, so a null
            // updateReadMessage always gives 1000003.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= (updateReadMessage == null) ? 0 : updateReadMessage.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * One child mapper is created with this mapper and reused for every response it reads.
             */
            final UpdateReadMessage.Mapper updateReadMessageFieldMapper = new UpdateReadMessage.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // The ObjectReader only lets the child mapper read the nested fields. A response
                // with no object here yields a Data holding null.
                final UpdateReadMessage updateReadMessage = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<UpdateReadMessage>() {
                    @Override
                    public UpdateReadMessage read(ResponseReader reader) {
                        return updateReadMessageFieldMapper.map(reader);
                    }
                });
                return new Data(updateReadMessage);
            }
        }
    }

    public static class UpdateReadMessage {
        /**
         * __typename and id are required (false), with id read as an ID custom type, while isRead
         * is optional. The marshaller and the Mapper use index 0 to 2.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forBoolean("isRead", "isRead", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nonnull
        final String id;

        @Nullable
        final Boolean isRead;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public UpdateReadMessage(@Nonnull String __typename, @Nonnull String id, @Nullable Boolean isRead) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            // A response without id fails here just as one without __typename does. Only isRead
            // may be null.
            this.id = Utils.checkNotNull(id, "id == null");
            this.isRead = isRead;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nonnull
        public String id() {
            return this.id;
        }

        @Nullable
        public Boolean isRead() {
            return this.isRead;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], UpdateReadMessage.this.__typename);
                    // This cast works only because entry 1 was built with forCustomType. Building
                    // it any other way makes this line, and the one in Mapper, throw
                    // ClassCastException.
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], UpdateReadMessage.this.id);
                    writer.writeBoolean($responseFields[2], UpdateReadMessage.this.isRead);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "UpdateReadMessage{"
                    + "__typename=" + __typename + ", "
                    + "id=" + id + ", "
                    + "isRead=" + isRead
                    + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof UpdateReadMessage) {
                UpdateReadMessage that = (UpdateReadMessage) o;
                // __typename and id are compared directly because the constructor rejects null for
                // both. isRead is compared null-safely.
                return this.__typename.equals(that.__typename)
                    && this.id.equals(that.id)
                    && ((this.isRead == null) ? (that.isRead == null) : this.isRead.equals(that.isRead));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Boolean.TRUE hashes to 1231 and Boolean.FALSE to 1237, while null counts as 0. The
            // three states of isRead therefore add different values to h = (((1000003 ^ t) *
            // 1000003 ^ i) * 1000003) ^ r.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= id.hashCode();
                h *= 1000003;
                h ^= (isRead == null) ? 0 : isRead.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<UpdateReadMessage> {
            @Override
            public UpdateReadMessage map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // id is held as a String, so the value the client yields for CustomType.ID must be
                // a String for this assignment to succeed.
                final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
                final Boolean isRead = reader.readBoolean($responseFields[2]);
                // The constructor rejects a null __typename or id. isRead may be null when the
                // response omits it.
                return new UpdateReadMessage(__typename, id, isRead);
            }
        }
    }
}
