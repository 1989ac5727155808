/*
 * Defines the getUsers GraphQL query for the Apollo client. The query takes no arguments and
 * returns a list of user objects, each carrying only __typename. The client sends QUERY_DOCUMENT
 * with empty variables and reads the reply through responseFieldMapper. Data.Mapper reads the
 * optional getUsers list and maps each item with one shared GetUser.Mapper. The Data and GetUser
 * marshallers walk the same $responseFields arrays to write data back in that shape, and both
 * classes cache toString and hashCode after the first call.
 */
package com.renronia.app.aideprofessionals;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Query for every chat user. It has no variables; only each user's __typename is selected.
 */
public final class GetUsersQuery
        implements Query<GetUsersQuery.Data, GetUsersQuery.Data, Operation.Variables> {
    /**
     * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text. If the query changes, update
     * both, and the id returned by operationId as well.
     */
    public static final String OPERATION_DEFINITION = "query getUsers {\n  getUsers {\n    __typename\n  }\n}";
    /**
     * queryDocument returns this constant, so the selection here must stay in step with the fields
     * that GetUser reads below.
     */
    public static final String QUERY_DOCUMENT = "query getUsers {\n"
            + "  getUsers {\n"
            + "    __typename\n"
            + "  }\n"
            + "}";
    /**
     * One shared instance, so name() always reports "getUsers", which matches the operation name
     * in the query text.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "getUsers";
        }
    };
    /**
     * The operation takes no arguments, so the shared empty variables instance is used.
     */
    private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

    /**
     * There are no arguments to check, so construction cannot fail.
     */
    public GetUsersQuery() {
    }

    @Override
    public String operationId() {
        // A fixed string tied to this query text and returned as-is.
        return "fb4618942a2b15b6afc1e38a91516ea1ca7a0078b181e44b42d10bb99efbb072";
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
    public Operation.Variables variables() {
        return this.variables;
    }

    @Override
    public ResponseFieldMapper<Data> responseFieldMapper() {
        // Each call gives a new mapper, and each mapper has its own GetUser.Mapper.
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
     * There is nothing to set, so build just calls the no-argument constructor and is the same as
     * new GetUsersQuery().
     */
    public static final class Builder {
        Builder() {
        }

        public GetUsersQuery build() {
            return new GetUsersQuery();
        }
    }

    /**
     * The getUsers field may be null in the response, e.g. when the API answers with an error.
     */
    public static class Data implements Operation.Data {
        /**
         * The field takes no arguments (null), and the true flag marks the list as optional,
         * matching the nullable getUsers field.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forList("getUsers", "getUsers", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final List<GetUser> getUsers;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable List<GetUser> getUsers) {
            this.getUsers = getUsers;
        }

        @Nullable
        public List<GetUser> getUsers() {
            return this.getUsers;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // Each list item is cast to GetUser, so the list must hold only GetUser
                    // objects or writing throws ClassCastException.
                    writer.writeList($responseFields[0], Data.this.getUsers, new ResponseWriter.ListWriter() {
                        @Override
                        public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
                            listItemWriter.writeObject(((GetUser) value).marshaller());
                        }
                    });
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                    + "getUsers=" + getUsers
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
                // List.equals compares element by element in order, so the same users in a
                // different order are not equal.
                return ((this.getUsers == null) ? (that.getUsers == null) : this.getUsers.equals(that.getUsers));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                // Example: a null getUsers gives 1 * 1000003 = 1000003, and XOR with 0 leaves
                // 1000003; otherwise the list's own hash is XORed in.
                int h = 1;
                h *= 1000003;
                h ^= (getUsers == null) ? 0 : getUsers.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * One GetUser.Mapper is reused for every item in every list this mapper reads.
             */
            final GetUser.Mapper getUserFieldMapper = new GetUser.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // Each list item is read as a nested object and turned into a GetUser by the
                // shared mapper.
                final List<GetUser> getUsers = reader.readList($responseFields[0], new ResponseReader.ListReader<GetUser>() {
                    @Override
                    public GetUser read(ResponseReader.ListItemReader listItemReader) {
                        return listItemReader.readObject(new ResponseReader.ObjectReader<GetUser>() {
                            @Override
                            public GetUser read(ResponseReader reader) {
                                return getUserFieldMapper.map(reader);
                            }
                        });
                    }
                });
                return new Data(getUsers);
            }
        }
    }

    public static class GetUser {
        /**
         * A single required field, which the marshaller and Mapper look up at index 0.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public GetUser(@Nonnull String __typename) {
            // A user entry without __typename makes the constructor throw rather than create a
            // GetUser with a null field.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], GetUser.this.__typename);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "GetUser{"
                    + "__typename=" + __typename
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
                // Equality rests on __typename alone, so any two entries of the same type compare
                // equal.
                return this.__typename.equals(that.__typename);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Example: h = 1 * 1000003 = 1000003, then XOR with __typename's hash; the result is
            // computed once and cached.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<GetUser> {
            @Override
            public GetUser map(ResponseReader reader) {
                // Reads with the same field definition the marshaller writes with, so reading and
                // writing stay in step.
                final String __typename = reader.readString($responseFields[0]);
                return new GetUser(__typename);
            }
        }
    }
}
