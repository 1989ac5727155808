/*
 * Describes the beOffline GraphQL mutation for an Apollo client. The mutation takes no variables
 * and requests the returned object's __typename and onlineTime. The client sends queryDocument()
 * with the shared empty variables and parses the reply through responseFieldMapper(). In that
 * path, Data.Mapper reads the optional beOffline object and hands the nested reader to
 * BeOffline.Mapper, which builds an immutable BeOffline. Data and BeOffline can write themselves
 * back out through the same field descriptors, and both cache their hashCode and toString after
 * first use.
 */
package com.renronia.app.aideprofessionals;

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

public final class BeOfflineMutation
        implements Mutation<BeOfflineMutation.Data, BeOfflineMutation.Data, Operation.Variables> {
    public static final String OPERATION_DEFINITION = "mutation beOffline {\n  beOffline {\n    __typename\n    onlineTime\n  }\n}";
    public static final String QUERY_DOCUMENT = "mutation beOffline {\n  beOffline {\n    __typename\n    onlineTime\n  }\n}";
    /**
     * A single shared name object serves every instance because the name never varies.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        public String name() {
            return "beOffline";
        }
    };
    /**
     * Uses the library's shared empty variables object because the query declares no variables.
     */
    private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

    public static class BeOffline {
        /**
         * Index 0 is the required __typename and index 1 is the optional integer onlineTime; the
         * mapper and marshaller both depend on this order.
         */
        static final ResponseField[] $responseFields = {ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()), ResponseField.forInt("onlineTime", "onlineTime", null, true, Collections.emptyList())};
        @Nonnull
        final String __typename;
        @Nullable
        final Integer onlineTime;
        private volatile int $hashCode;
        private volatile boolean $hashCodeMemoized;
        private volatile String $toString;

        public BeOffline(@Nonnull String __typename, @Nullable Integer onlineTime) {
            // A reply object without __typename throws here, so BeOffline never holds a null
            // typename.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.onlineTime = onlineTime;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public Integer onlineTime() {
            return this.onlineTime;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    ResponseWriter responseWriter = writer;
                    responseWriter.writeString(BeOffline.$responseFields[0], BeOffline.this.__typename);
                    // onlineTime may be null, and it is passed to the writer as a boxed Integer
                    // without unboxing.
                    responseWriter.writeInt(BeOffline.$responseFields[1], BeOffline.this.onlineTime);
                }
            };
        }

        public String toString() {
            if (this.$toString == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("BeOffline{__typename=");
                sb.append(this.__typename);
                sb.append(", onlineTime=");
                sb.append(this.onlineTime);
                sb.append("}");
                this.$toString = sb.toString();
            }
            return this.$toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof BeOffline)) {
                return false;
            }
            BeOffline that = (BeOffline) o;
            if (this.__typename.equals(that.__typename)) {
                Integer thisTime = this.onlineTime;
                Integer thatTime = that.onlineTime;
                // Typenames must match, then onlineTime is compared so that two nulls count as
                // equal and a null never equals a number.
                if (thisTime != null ? thisTime.equals(thatTime) : thatTime == null) {
                    return true;
                }
            }
            return false;
        }

        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int i = 0;
                // Starts from (typenameHash ^ 1000003) * 1000003, which wraps as int arithmetic;
                // onlineTime's hash, or 0 when it is null, is XORed in afterward.
                int h = ((this.__typename.hashCode() ^ 1000003) * 1000003) ^ 0;
                Integer time = this.onlineTime;
                if (time != null) {
                    i = time.hashCode();
                }
                this.$hashCode = h ^ i;
                // The flag is set only after the hash is stored, so a reader that sees it true
                // also sees the value.
                this.$hashCodeMemoized = true;
            }
            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<BeOffline> {
            public BeOffline map(ResponseReader reader) {
                // Reads the fields in descriptor order; a null __typename from the reader makes
                // the constructor throw.
                return new BeOffline(reader.readString(BeOffline.$responseFields[0]), reader.readInt(BeOffline.$responseFields[1]));
            }
        }
    }

    /**
     * Takes no inputs, so build() only calls the no-argument constructor.
     */
    public static final class Builder {
        Builder() {
        }

        public BeOfflineMutation build() {
            return new BeOfflineMutation();
        }
    }

    public static class Data implements Operation.Data {
        /**
         * The arguments map is null because this field takes no arguments, and the true flag marks
         * it optional, so beOffline may be null.
         */
        static final ResponseField[] $responseFields = {ResponseField.forObject("beOffline", "beOffline", null, true, Collections.emptyList())};
        @Nullable
        final BeOffline beOffline;
        private volatile int $hashCode;
        private volatile boolean $hashCodeMemoized;
        private volatile String $toString;

        public Data(@Nullable BeOffline beOffline) {
            this.beOffline = beOffline;
        }

        @Nullable
        public BeOffline beOffline() {
            return this.beOffline;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    ResponseWriter responseWriter = writer;
                    // A missing beOffline is written as null instead of as a nested object.
                    responseWriter.writeObject(Data.$responseFields[0], Data.this.beOffline != null ? Data.this.beOffline.marshaller() : null);
                }
            };
        }

        public String toString() {
            if (this.$toString == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Data{beOffline=");
                sb.append(this.beOffline);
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
            BeOffline thisOffline = this.beOffline;
            BeOffline thatOffline = that.beOffline;
            // Two Data objects are equal when neither has a beOffline or when their beOffline
            // values are equal.
            if (thisOffline != null ? thisOffline.equals(thatOffline) : thatOffline == null) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int i = 0;
                // With no beOffline the hash is 1000003 ^ 0 = 1000003; otherwise the nested hash
                // is XORed into this base.
                int h = 1 * 1000003;
                BeOffline offline = this.beOffline;
                if (offline != null) {
                    i = offline.hashCode();
                }
                this.$hashCode = h ^ i;
                this.$hashCodeMemoized = true;
            }
            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final BeOffline.Mapper beOfflineFieldMapper = new BeOffline.Mapper();

            /**
             * Reads descriptor 0 and delegates the nested object to BeOffline.Mapper; an absent
             * object yields Data with null.
             */
            public Data map(ResponseReader reader) {
                return new Data(reader.readObject(Data.$responseFields[0], new ResponseReader.ObjectReader<BeOffline>() {
                    public BeOffline read(ResponseReader reader) {
                        return Mapper.this.beOfflineFieldMapper.map(reader);
                    }
                }));
            }
        }
    }

    public BeOfflineMutation() {
    }

    /**
     * Returns a fixed identifier string, the same for every instance.
     */
    public String operationId() {
        return "ba0433ddbad18389b2adcdadd74e09d641a575aa16a427d716741b6b356a844c";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * The parsed and wrapped types are both Data, so no conversion takes place.
     */
    public Data wrapData(Data data) {
        return data;
    }

    public Operation.Variables variables() {
        return this.variables;
    }

    public ResponseFieldMapper<Data> responseFieldMapper() {
        // Each call builds a new Data.Mapper together with its own BeOffline.Mapper.
        return new Data.Mapper();
    }

    public static Builder builder() {
        return new Builder();
    }

    public OperationName name() {
        return OPERATION_NAME;
    }
}
