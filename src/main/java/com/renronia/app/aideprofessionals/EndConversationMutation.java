/*
 * Describes one GraphQL mutation, endConvo, for the Apollo client: the operation carries a single
 * optional id variable and expects back an object with __typename and a nullable acceptedByMp.
 * Callers create it through the constructor or Builder; the client sends queryDocument with
 * variables().marshaller() and turns the reply into Data through responseFieldMapper().
 * Data.Mapper hands the nested object to EndConvo.Mapper, and both value classes can write
 * themselves back through marshaller(). The result classes hold only final fields, which lets
 * toString and hashCode be cached after first use.
 */
package com.renronia.app.aideprofessionals;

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
 * Apollo operation for the endConvo mutation: closes the conversation with the given id and
 * reads back its nullable acceptedByMp flag.
 */
public final class EndConversationMutation
        implements Mutation<EndConversationMutation.Data, EndConversationMutation.Data, EndConversationMutation.Variables> {
    /**
     * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text. If the query changes, update
     * both, and the id returned by operationId as well.
     */
    public static final String OPERATION_DEFINITION = "mutation endConversation($id: ID) {\n  endConvo(id: $id) {\n    __typename\n    acceptedByMp\n  }\n}";
    /**
     * queryDocument returns this constant, so it is the text the client sends; the $id variable
     * here must match the key written by Variables.marshaller and the variableName in
     * Data.$responseFields.
     */
    public static final String QUERY_DOCUMENT = "mutation endConversation($id: ID) {\n"
            + "  endConvo(id: $id) {\n"
            + "    __typename\n"
            + "    acceptedByMp\n"
            + "  }\n"
            + "}";
    /**
     * Single shared instance returned by name(), matching the operation name in the query text.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "endConversation";
        }
    };
    private final Variables variables;

    /**
     * A null id is accepted and passed through unchanged, so the request then carries id as null
     * rather than failing here.
     */
    public EndConversationMutation(@Nullable String id) {
        this.variables = new Variables(id);
    }

    @Override
    public String operationId() {
        // Returned as a fixed constant, not computed from QUERY_DOCUMENT at run time, so editing
        // the query text alone does not change it.
        return "65c9ae2b7d014bf03887503f38325afd786e2100b66134b5d81f7ecb7ba0b674";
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
        // Returns a fresh Data.Mapper on each call, which creates its own nested EndConvo.Mapper
        // once.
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
     * Holds the single id value and exposes it two ways: valueMap for lookup by name and
     * marshaller for writing the request's variables.
     */
    public static final class Variables extends Operation.Variables {
        @Nullable
        private final String id;

        /**
         * Insertion order follows the operation's variables; the map is transient, so it is not
         * serialized with the object.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        Variables(@Nullable String id) {
            this.id = id;
            // The key is put even when id is null, so valueMap always has exactly one entry, id,
            // whose value may be null.
            this.valueMap.put("id", id);
        }

        @Nullable
        public String id() {
            return this.id;
        }

        @Override
        public Map<String, Object> valueMap() {
            return Collections.unmodifiableMap(this.valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    // Writes under the name id, which must equal the $id variable in
                    // QUERY_DOCUMENT; a null id is handed to the writer as null.
                    writer.writeString("id", Variables.this.id);
                }
            };
        }
    }

    /**
     * Mutable and reusable: each build() creates a new mutation from the current id, and an unset
     * id yields a mutation with a null id.
     */
    public static final class Builder {
        @Nullable
        private String id;

        Builder() {
        }

        public Builder id(@Nullable String id) {
            this.id = id;
            return this;
        }

        public EndConversationMutation build() {
            return new EndConversationMutation(this.id);
        }
    }

    /**
     * The endConvo field may be null in the response, e.g. when the API answers with an error.
     */
    public static class Data implements Operation.Data {
        /**
         * Describes the one top-level field: nullable (the true argument), with its id argument
         * bound to the operation variable named id rather than to a literal value. Mapper and
         * marshaller both read index 0, so this array must stay in step with them.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forObject("endConvo", "endConvo", new UnmodifiableMapBuilder<String, Object>(1)
                .put("id", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "id")
                .build())
            .build(), true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final EndConvo endConvo;

        private volatile String $toString;

        private volatile int $hashCode;

        /**
         * Set only after $hashCode is written; both are volatile, so a thread that sees true also
         * sees the stored hash. Two threads may both compute it first, but they store the same
         * value since endConvo is final.
         */
        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable EndConvo endConvo) {
            this.endConvo = endConvo;
        }

        @Nullable
        public EndConvo endConvo() {
            return this.endConvo;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // When endConvo is null, null is written in place of a marshaller, so the
                    // field comes out as a null object.
                    writer.writeObject($responseFields[0], Data.this.endConvo != null ? Data.this.endConvo.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            // Fields are final, so the string built on the first call stays correct and is reused;
            // it embeds endConvo's own cached toString.
            if ($toString == null) {
                $toString = "Data{"
                    + "endConvo=" + endConvo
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
                return ((this.endConvo == null) ? (that.endConvo == null) : this.endConvo.equals(that.endConvo));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                // With endConvo null this gives 1 × 1000003 = 1000003, XOR 0 leaves 1000003;
                // otherwise the nested hash is mixed in by XOR.
                int h = 1;
                h *= 1000003;
                h ^= (endConvo == null) ? 0 : endConvo.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final EndConvo.Mapper endConvoFieldMapper = new EndConvo.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // Reads index 0 of $responseFields and hands the nested object to the shared
                // endConvoFieldMapper; the result, possibly null, becomes Data.endConvo.
                final EndConvo endConvo = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<EndConvo>() {
                    @Override
                    public EndConvo read(ResponseReader reader) {
                        return endConvoFieldMapper.map(reader);
                    }
                });
                return new Data(endConvo);
            }
        }
    }

    public static class EndConvo {
        /**
         * Index 0 is a required string and index 1 a nullable Boolean; the marshaller and mapper
         * use these positions, so they must stay in this order.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forBoolean("acceptedByMp", "acceptedByMp", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nullable
        final Boolean acceptedByMp;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public EndConvo(@Nonnull String __typename, @Nullable Boolean acceptedByMp) {
            // Rejecting a null __typename here lets equals and hashCode call its methods without
            // null checks.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.acceptedByMp = acceptedByMp;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public Boolean acceptedByMp() {
            return this.acceptedByMp;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], EndConvo.this.__typename);
                    writer.writeBoolean($responseFields[1], EndConvo.this.acceptedByMp);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "EndConvo{"
                    + "__typename=" + __typename + ", "
                    + "acceptedByMp=" + acceptedByMp
                    + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof EndConvo) {
                EndConvo that = (EndConvo) o;
                // __typename is compared directly since the constructor guarantees it non-null; a
                // null acceptedByMp matches only another null.
                return this.__typename.equals(that.__typename)
                    && ((this.acceptedByMp == null) ? (that.acceptedByMp == null) : this.acceptedByMp.equals(that.acceptedByMp));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                // Each step multiplies by 1000003 and XORs in a field hash, with int overflow
                // wrapping; acceptedByMp true adds Boolean's hash 1231, false adds 1237 and null
                // adds 0, so null and false hash differently.
                h ^= (acceptedByMp == null) ? 0 : acceptedByMp.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<EndConvo> {
            @Override
            public EndConvo map(ResponseReader reader) {
                // Fields are read in $responseFields order; a null __typename read here is
                // rejected by the EndConvo constructor.
                final String __typename = reader.readString($responseFields[0]);
                final Boolean acceptedByMp = reader.readBoolean($responseFields[1]);
                return new EndConvo(__typename, acceptedByMp);
            }
        }
    }
}
