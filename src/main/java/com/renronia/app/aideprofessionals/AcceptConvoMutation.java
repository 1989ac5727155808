/*
 * Describes the acceptConvo GraphQL mutation for an Apollo client. It carries the single convoId
 * variable, the fixed query text and identifier, and the mappers that turn the server's reply into
 * immutable value objects. A caller creates an instance through Builder or the constructor, and
 * both reject a null convoId. The client then reads variables() and queryDocument() to send the
 * request and uses responseFieldMapper() to parse the reply: Data.Mapper hands the nested
 * acceptConvo object to AcceptConvo.Mapper. Each response class can also write itself back out
 * through the same field descriptors it was read with.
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

public final class AcceptConvoMutation
        implements Mutation<AcceptConvoMutation.Data, AcceptConvoMutation.Data, AcceptConvoMutation.Variables> {
    public static final String OPERATION_DEFINITION = "mutation acceptConvo($convoId: ID!) {\n  acceptConvo(id: $convoId) {\n    __typename\n    acceptedByMp\n  }\n}";
    public static final String QUERY_DOCUMENT = "mutation acceptConvo($convoId: ID!) {\n  acceptConvo(id: $convoId) {\n    __typename\n    acceptedByMp\n  }\n}";
    /**
     * Shared by every instance, since the name does not depend on the variables.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        public String name() {
            return "acceptConvo";
        }
    };
    private final Variables variables;

    /**
     * Holds the request's variable both as a field and as an ordered map; the constructor fills
     * both, and neither changes afterward.
     */
    public static final class Variables extends Operation.Variables {
        @Nonnull
        private final String convoId;
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        Variables(@Nonnull String convoId) {
            this.convoId = convoId;
            this.valueMap.put("convoId", convoId);
        }

        @Nonnull
        public String convoId() {
            return this.convoId;
        }

        /**
         * Returns a read-only view, so callers cannot add or replace entries; the map's only key
         * is "convoId".
         */
        public Map<String, Object> valueMap() {
            return Collections.unmodifiableMap(this.valueMap);
        }

        /**
         * Writes the variable under the name declared in the query text ($convoId), so this name
         * must match that declaration.
         */
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeString("convoId", Variables.this.convoId);
                }
            };
        }
    }

    public static class Data implements Operation.Data {
        /**
         * Describes the one top-level field. Its arguments map binds the id argument to the
         * operation variable convoId, and the true flag marks the field optional, which is why
         * acceptConvo may be null.
         */
        static final ResponseField[] $responseFields = {ResponseField.forObject("acceptConvo", "acceptConvo", new UnmodifiableMapBuilder(1).put("id", new UnmodifiableMapBuilder(2).put("kind", "Variable").put("variableName", "convoId").build()).build(), true, Collections.emptyList())};
        @Nullable
        final AcceptConvo acceptConvo;
        /**
         * These fields are lazy caches for hashCode and toString; because every value field is
         * final, any thread that fills them computes the same result.
         */
        private volatile int $hashCode;
        private volatile boolean $hashCodeMemoized;
        private volatile String $toString;

        public Data(@Nullable AcceptConvo acceptConvo) {
            this.acceptConvo = acceptConvo;
        }

        @Nullable
        public AcceptConvo acceptConvo() {
            return this.acceptConvo;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    ResponseWriter responseWriter = writer;
                    // A missing acceptConvo is written as null rather than as an empty object,
                    // matching the optional field.
                    responseWriter.writeObject(Data.$responseFields[0], Data.this.acceptConvo != null ? Data.this.acceptConvo.marshaller() : null);
                }
            };
        }

        public String toString() {
            if (this.$toString == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Data{acceptConvo=");
                sb.append(this.acceptConvo);
                sb.append("}");
                this.$toString = sb.toString();
            }
            return this.$toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Data)) {
                return false;
            }
            Data that = (Data) o;
            AcceptConvo thisConvo = this.acceptConvo;
            AcceptConvo thatConvo = that.acceptConvo;
            // This is a null-aware comparison: two Data objects are equal when neither has an
            // acceptConvo or when their acceptConvo values are equal.
            if (thisConvo != null ? thisConvo.equals(thatConvo) : thatConvo == null) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int i = 0;
                // With a null acceptConvo the result is 1000003 ^ 0 = 1000003; otherwise the
                // nested object's hash is XORed into that same base.
                int h = 1 * 1000003;
                AcceptConvo convo = this.acceptConvo;
                if (convo != null) {
                    i = convo.hashCode();
                }
                this.$hashCode = h ^ i;
                // The flag is written after the value, and both are volatile, so a thread that
                // sees the flag set also sees the stored hash.
                this.$hashCodeMemoized = true;
            }
            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final AcceptConvo.Mapper acceptConvoFieldMapper = new AcceptConvo.Mapper();

            /**
             * Reads descriptor 0 and passes the nested reader to AcceptConvo.Mapper; if the reply
             * has no object there, Data is built with null.
             */
            public Data map(ResponseReader reader) {
                return new Data(reader.readObject(Data.$responseFields[0], new ResponseReader.ObjectReader<AcceptConvo>() {
                    public AcceptConvo read(ResponseReader reader) {
                        return Mapper.this.acceptConvoFieldMapper.map(reader);
                    }
                }));
            }
        }
    }

    public static class AcceptConvo {
        /**
         * Order matters: the mapper and marshaller use index 0 for the required __typename
         * (optional flag false) and index 1 for the optional acceptedByMp.
         */
        static final ResponseField[] $responseFields = {ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()), ResponseField.forBoolean("acceptedByMp", "acceptedByMp", null, true, Collections.emptyList())};
        @Nullable
        final Boolean acceptedByMp;
        @Nonnull
        final String __typename;
        private volatile int $hashCode;
        private volatile boolean $hashCodeMemoized;
        private volatile String $toString;

        public AcceptConvo(@Nonnull String __typename, @Nullable Boolean acceptedByMp) {
            // A reply object without __typename makes construction throw here, so parsing fails
            // instead of producing a partial value.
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
                public void marshal(ResponseWriter writer) {
                    ResponseWriter responseWriter = writer;
                    responseWriter.writeString(AcceptConvo.$responseFields[0], AcceptConvo.this.__typename);
                    responseWriter.writeBoolean(AcceptConvo.$responseFields[1], AcceptConvo.this.acceptedByMp);
                }
            };
        }

        public String toString() {
            if (this.$toString == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("AcceptConvo{__typename=");
                sb.append(this.__typename);
                sb.append(", acceptedByMp=");
                sb.append(this.acceptedByMp);
                sb.append("}");
                this.$toString = sb.toString();
            }
            return this.$toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof AcceptConvo)) {
                return false;
            }
            AcceptConvo that = (AcceptConvo) o;
            if (this.__typename.equals(that.__typename)) {
                Boolean thisAccepted = this.acceptedByMp;
                Boolean thatAccepted = that.acceptedByMp;
                // Requires equal typenames first, then compares the nullable flag so that two
                // nulls count as equal.
                if (thisAccepted != null ? thisAccepted.equals(thatAccepted) : thatAccepted == null) {
                    return true;
                }
            }
            return false;
        }

        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int i = 0;
                // Mixes the typename hash with the base value 1000003 using int arithmetic, which
                // wraps on overflow; the flag's hash, or 0 when it is null, is XORed in afterward.
                int h = ((this.__typename.hashCode() ^ 1000003) * 1000003) ^ 0;
                Boolean accepted = this.acceptedByMp;
                if (accepted != null) {
                    i = accepted.hashCode();
                }
                this.$hashCode = h ^ i;
                this.$hashCodeMemoized = true;
            }
            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<AcceptConvo> {
            public AcceptConvo map(ResponseReader reader) {
                // Reads the fields in the order of $responseFields; a null __typename from the
                // reader makes the constructor throw.
                return new AcceptConvo(reader.readString(AcceptConvo.$responseFields[0]), reader.readBoolean(AcceptConvo.$responseFields[1]));
            }
        }
    }

    /**
     * Collects convoId before build(), which rejects the case where convoId(...) was never called
     * or was passed null.
     */
    public static final class Builder {
        @Nonnull
        private String convoId;

        Builder() {
        }

        public Builder convoId(@Nonnull String convoId) {
            this.convoId = convoId;
            return this;
        }

        public AcceptConvoMutation build() {
            Utils.checkNotNull(this.convoId, "convoId == null");
            return new AcceptConvoMutation(this.convoId);
        }
    }

    /**
     * Checks convoId before Variables is created, so every instance carries a non-null variable.
     */
    public AcceptConvoMutation(@Nonnull String convoId) {
        Utils.checkNotNull(convoId, "convoId == null");
        this.variables = new Variables(convoId);
    }

    /**
     * Returns a fixed identifier string that stays the same whatever the variables are.
     */
    public String operationId() {
        return "323c34b7e5f69042aabf87e11b124f27d8bb1f785b990ba218df18a221afbddb";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Data is both the parsed type and the wrapped type, so it is returned unchanged.
     */
    public Data wrapData(Data data) {
        return data;
    }

    public Variables variables() {
        return this.variables;
    }

    /**
     * Creates a fresh Data.Mapper on each call, and each one holds its own AcceptConvo.Mapper.
     */
    public ResponseFieldMapper<Data> responseFieldMapper() {
        return new Data.Mapper();
    }

    public static Builder builder() {
        return new Builder();
    }

    public OperationName name() {
        return OPERATION_NAME;
    }
}
