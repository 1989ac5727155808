/*
 * Describes one GraphQL mutation for the Apollo client: the query text, a fixed operation id and
 * name, an empty set of variables, and the mapping between the JSON response and typed objects.
 * The client asks responseFieldMapper for a Data.Mapper, which reads the top-level beOnline object
 * and passes the nested reader to BeOnline.Mapper for its two fields. The marshallers walk the
 * same objects back out, using the same field indices. Data and BeOnline never change after
 * construction, and each caches its toString text and hash code in volatile fields on first use.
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

/**
 * Apollo operation for the beOnline mutation. It has no variables and reads back the
 * caller's new onlineTime (epoch seconds until which the user counts as online).
 */
public final class BeOnlineMutation
        implements Mutation<BeOnlineMutation.Data, BeOnlineMutation.Data, Operation.Variables> {
    /**
     * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text. If the query changes, update
     * both, and the id returned by operationId as well.
     */
    public static final String OPERATION_DEFINITION = "mutation beOnline {\n  beOnline {\n    __typename\n    onlineTime\n  }\n}";
    public static final String QUERY_DOCUMENT = "mutation beOnline {\n"
            + "  beOnline {\n"
            + "    __typename\n"
            + "    onlineTime\n"
            + "  }\n"
            + "}";
    /**
     * Built once and shared by every instance, because the name does not depend on anything held
     * per instance.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "beOnline";
        }
    };
    /**
     * The operation takes no arguments, so the shared empty variables instance is used.
     */
    private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

    public BeOnlineMutation() {
    }

    @Override
    public String operationId() {
        return "0e898291cfa932db9af3f98aa9f40b9645513466a5df3d6e603d38fa2b04a623";
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Data is both the raw and the wrapped result type, so no conversion is done and the same
     * object comes back.
     */
    @Override
    public Data wrapData(Data data) {
        return data;
    }

    @Override
    public Operation.Variables variables() {
        return this.variables;
    }

    @Override
    public ResponseFieldMapper<Data> responseFieldMapper() {
        // A new mapper on every call, and each one builds its own nested BeOnline.Mapper.
        return new Data.Mapper();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public OperationName name() {
        return OPERATION_NAME;
    }

    public static final class Builder {
        /**
         * Package-private, so code outside the package starts from builder(); there is nothing to
         * set because the mutation takes no variables.
         */
        Builder() {
        }

        public BeOnlineMutation build() {
            return new BeOnlineMutation();
        }
    }

    /**
     * The beOnline field may be null in the response, e.g. when the API answers with an error.
     */
    public static class Data implements Operation.Data {
        /**
         * The single entry sits at index 0, and both marshaller and Mapper address it by that
         * index, so changing the array means updating both. The true argument marks the field as
         * optional.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forObject("beOnline", "beOnline", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final BeOnline beOnline;

        /**
         * Filled on the first toString call. Because beOnline is final, the cached text never goes
         * stale; two threads racing here only build the same text twice.
         */
        private volatile String $toString;

        private volatile int $hashCode;

        /**
         * Set only after $hashCode is stored, so under volatile ordering a thread that reads true
         * also sees the stored hash.
         */
        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable BeOnline beOnline) {
            this.beOnline = beOnline;
        }

        @Nullable
        public BeOnline beOnline() {
            return this.beOnline;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // A null beOnline passes a null marshaller, so the field is written without a
                    // nested object.
                    writer.writeObject($responseFields[0], Data.this.beOnline != null ? Data.this.beOnline.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                    + "beOnline=" + beOnline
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
                // Null-aware comparison: two Data objects whose beOnline is null are equal.
                return ((this.beOnline == null) ? (that.beOnline == null) : this.beOnline.equals(that.beOnline));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                // With beOnline null, h = 1 * 1000003 = 1000003, and XOR with 0 leaves 1000003.
                // The null rule matches equals, so equal objects get equal hashes.
                int h = 1;
                h *= 1000003;
                h ^= (beOnline == null) ? 0 : beOnline.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * Created once per Data.Mapper and reused for every nested read.
             */
            final BeOnline.Mapper beOnlineFieldMapper = new BeOnline.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // The anonymous reader hands the nested object's reader to beOnlineFieldMapper,
                // which returns the finished BeOnline.
                final BeOnline beOnline = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<BeOnline>() {
                    @Override
                    public BeOnline read(ResponseReader reader) {
                        return beOnlineFieldMapper.map(reader);
                    }
                });
                return new Data(beOnline);
            }
        }
    }

    public static class BeOnline {
        /**
         * Index 0 is __typename, required (false), and index 1 is onlineTime, nullable (true).
         * marshaller and Mapper use these indices directly, so the order must stay as it is.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forInt("onlineTime", "onlineTime", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nullable
        final Integer onlineTime;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public BeOnline(@Nonnull String __typename, @Nullable Integer onlineTime) {
            // A missing __typename is rejected here, so Mapper fails on a response that lacks it;
            // onlineTime may stay null.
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
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], BeOnline.this.__typename);
                    // onlineTime is passed as the boxed Integer, null included, which matches its
                    // nullable field definition.
                    writer.writeInt($responseFields[1], BeOnline.this.onlineTime);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "BeOnline{"
                    + "__typename=" + __typename + ", "
                    + "onlineTime=" + onlineTime
                    + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof BeOnline) {
                BeOnline that = (BeOnline) o;
                return this.__typename.equals(that.__typename)
                    && ((this.onlineTime == null) ? (that.onlineTime == null) : this.onlineTime.equals(that.onlineTime));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                // Each field is folded in by multiply then XOR: h = ((1 * 1000003) ^
                // __typename.hashCode()) * 1000003 ^ onlineTime's hash. A null onlineTime adds 0,
                // and an Integer hashes to its own value, so 1000 is XORed in as 1000.
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (onlineTime == null) ? 0 : onlineTime.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<BeOnline> {
            @Override
            public BeOnline map(ResponseReader reader) {
                // Reads follow the array order; the constructor then enforces the non-null
                // __typename.
                final String __typename = reader.readString($responseFields[0]);
                final Integer onlineTime = reader.readInt($responseFields[1]);
                return new BeOnline(__typename, onlineTime);
            }
        }
    }
}
