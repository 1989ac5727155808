/*
 * Describes one GraphQL mutation for the Apollo client. Constructing it with a nullable id
 * captures that id in Variables, which the client serializes through valueMap and the Variables
 * marshaller when it sends QUERY_DOCUMENT. The response is parsed top-down: Data.Mapper reads the
 * single setExpirationTime object and hands its fields to SetExpirationTime.Mapper, producing
 * immutable value objects. The marshallers walk the same path in reverse and write each field back
 * through the same ResponseField arrays. Each array is therefore the shared field layout for both
 * reading and writing.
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
 * Apollo operation for the setExpirationTime mutation: opens the conversation with the given id
 * for a while and reads back the new expireTime (epoch seconds).
 */
public final class SetExpirationTimeMutation
        implements Mutation<SetExpirationTimeMutation.Data, SetExpirationTimeMutation.Data, SetExpirationTimeMutation.Variables> {
    /**
     * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text. If the query changes, update
     * both, and the id returned by operationId as well.
     */
    public static final String OPERATION_DEFINITION = "mutation setExpirationTime($id: ID) {\n  setExpirationTime(id: $id) {\n    __typename\n    expireTime\n  }\n}";
    public static final String QUERY_DOCUMENT = "mutation setExpirationTime($id: ID) {\n"
            + "  setExpirationTime(id: $id) {\n"
            + "    __typename\n"
            + "    expireTime\n"
            + "  }\n"
            + "}";
    /**
     * This name matches the one after the mutation keyword in QUERY_DOCUMENT; keep the two in step
     * when renaming the operation.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "setExpirationTime";
        }
    };
    private final Variables variables;

    /**
     * A null id is accepted and kept. It is sent as an id variable with a null value rather than
     * left out, because Variables always puts the key into its map and its marshaller always
     * writes it.
     */
    public SetExpirationTimeMutation(@Nullable String id) {
        this.variables = new Variables(id);
    }

    @Override
    public String operationId() {
        return "ee691ae63e85def211c82751202690bc77739f1d5f98c8a3188cd1c6df711627";
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    @Override
    public Data wrapData(Data data) {
        // Data is both the response type and the wrapped type of this operation, so no conversion
        // is needed and the parsed object is returned as is.
        return data;
    }

    @Override
    public Variables variables() {
        return this.variables;
    }

    @Override
    public ResponseFieldMapper<Data> responseFieldMapper() {
        // Each call returns a new mapper, which in turn creates the child mapper for the nested
        // object.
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
        @Nullable
        private final String id;

        /**
         * Insertion order follows the operation's variables; the map is transient, so it is not
         * serialized with the object.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        /**
         * The field and the map entry are set from the same argument, so id() and
         * valueMap().get("id") always agree. A null id gives an entry "id" -> null, not a missing
         * key.
         */
        Variables(@Nullable String id) {
            this.id = id;
            this.valueMap.put("id", id);
        }

        @Nullable
        public String id() {
            return this.id;
        }

        @Override
        public Map<String, Object> valueMap() {
            // Callers get a read-only view, and any attempt to change it throws
            // UnsupportedOperationException. The backing map is never altered after construction.
            return Collections.unmodifiableMap(this.valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    // The value is written as a string under the name "id", which must match $id
                    // in QUERY_DOCUMENT. A null id reaches the writer as null.
                    writer.writeString("id", Variables.this.id);
                }
            };
        }
    }

    public static final class Builder {
        @Nullable
        private String id;

        Builder() {
        }

        /**
         * Returns this so calls can be chained. Leaving id unset builds a mutation with a null id.
         */
        public Builder id(@Nullable String id) {
            this.id = id;
            return this;
        }

        public SetExpirationTimeMutation build() {
            return new SetExpirationTimeMutation(this.id);
        }
    }

    /**
     * The setExpirationTime field may be null in the response, e.g. when the API answers with an error.
     */
    public static class Data implements Operation.Data {
        /**
         * Holds the one top-level field: its response name and field name, an argument map that
         * binds the argument id to the variable $id, and true marking the field optional. Both the
         * marshaller and the Mapper use index 0 of this array.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forObject("setExpirationTime", "setExpirationTime", new UnmodifiableMapBuilder<String, Object>(1)
                .put("id", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "id")
                .build())
            .build(), true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final SetExpirationTime setExpirationTime;

        /**
         * Lazily cached results of toString and hashCode. They are volatile so other threads see a
         * finished value. Two threads may compute at once, but all data fields are final, so both
         * get the same result.
         */
        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable SetExpirationTime setExpirationTime) {
            this.setExpirationTime = setExpirationTime;
        }

        @Nullable
        public SetExpirationTime setExpirationTime() {
            return this.setExpirationTime;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // A null setExpirationTime is passed to the writer as null rather than
                    // skipped. A non-null one is written by its own marshaller nested inside this
                    // field.
                    writer.writeObject($responseFields[0], Data.this.setExpirationTime != null ? Data.this.setExpirationTime.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                    + "setExpirationTime=" + setExpirationTime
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
                // Two Data objects are equal when both hold null or their nested objects are equal
                // by SetExpirationTime.equals. Any other type, and null, give false.
                return ((this.setExpirationTime == null) ? (that.setExpirationTime == null) : this.setExpirationTime.equals(that.setExpirationTime));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The hash is computed once and stored. With one field the result is 1 * 1000003 ^ the
            // field's hash, so a null setExpirationTime always gives 1000003.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= (setExpirationTime == null) ? 0 : setExpirationTime.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * One child mapper is created with this mapper and reused for every response it reads.
             */
            final SetExpirationTime.Mapper setExpirationTimeFieldMapper = new SetExpirationTime.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // The ObjectReader is only the bridge that lets the child mapper read the nested
                // object's fields. The result is the nested value, or null when the response has
                // no object there.
                final SetExpirationTime setExpirationTime = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<SetExpirationTime>() {
                    @Override
                    public SetExpirationTime read(ResponseReader reader) {
                        return setExpirationTimeFieldMapper.map(reader);
                    }
                });
                return new Data(setExpirationTime);
            }
        }
    }

    public static class SetExpirationTime {
        /**
         * __typename is required (false) and expireTime is optional (true). The marshaller and the
         * Mapper refer to these entries by index 0 and 1, so reordering the array breaks both
         * unless their indices move with it.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forInt("expireTime", "expireTime", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nullable
        final Integer expireTime;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public SetExpirationTime(@Nonnull String __typename, @Nullable Integer expireTime) {
            // A response with no __typename fails here with the message "__typename == null"
            // instead of producing an object without a type name.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.expireTime = expireTime;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public Integer expireTime() {
            return this.expireTime;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], SetExpirationTime.this.__typename);
                    // expireTime may be null and reaches the writer unchanged.
                    writer.writeInt($responseFields[1], SetExpirationTime.this.expireTime);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "SetExpirationTime{"
                    + "__typename=" + __typename + ", "
                    + "expireTime=" + expireTime
                    + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof SetExpirationTime) {
                SetExpirationTime that = (SetExpirationTime) o;
                // __typename is compared directly because the constructor ensures it is not null.
                // expireTime is compared null-safely.
                return this.__typename.equals(that.__typename)
                    && ((this.expireTime == null) ? (that.expireTime == null) : this.expireTime.equals(that.expireTime));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The two fields fold in order as h = (1000003 ^ t) * 1000003 ^ e. Here t is the hash
            // of __typename and e is expireTime's value, or 0 when it is null, since an Integer
            // hashes to its value. So expireTime 60 contributes 60, and int overflow simply wraps.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (expireTime == null) ? 0 : expireTime.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<SetExpirationTime> {
            @Override
            public SetExpirationTime map(ResponseReader reader) {
                // Fields are read in array order. A null expireTime comes through as null, while a
                // null __typename is rejected by the constructor.
                final String __typename = reader.readString($responseFields[0]);
                final Integer expireTime = reader.readInt($responseFields[1]);
                return new SetExpirationTime(__typename, expireTime);
            }
        }
    }
}
