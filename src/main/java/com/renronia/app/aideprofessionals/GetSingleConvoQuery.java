/*
 * Describes one GraphQL read that fetches a single conversation by id, with its accepted flag, the
 * user it belongs to and the status of its request, and turns the JSON reply into immutable Java
 * objects. A caller builds the query with a non-null id through the constructor or the Builder;
 * Variables passes that id to the Apollo runtime. On a reply, Data.Mapper reads getConvo through
 * GetConvo.Mapper, which reads the nested user and request objects through User.Mapper and
 * Request.Mapper. Each type can also marshal itself back out using the same $responseFields table
 * its Mapper reads, so indexes and nullability must agree in both directions.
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
 * Query for one conversation by id: whether the professional accepted it, the patient (Cognito
 * id, user id and name) and the status of its request.
 */
public final class GetSingleConvoQuery
        implements Query<GetSingleConvoQuery.Data, GetSingleConvoQuery.Data, GetSingleConvoQuery.Variables> {
    /**
     * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text. If the query changes, update
     * both, and the id returned by operationId as well.
     */
    public static final String OPERATION_DEFINITION = "query getSingleConvo($id: ID!) {\n  getConvo(id: $id) {\n    __typename\n    acceptedByMp\n    userId\n    user {\n      __typename\n      userId\n      username\n    }\n    request {\n      __typename\n      status\n    }\n  }\n}";
    /**
     * queryDocument returns this constant, so this is the text sent to the server; each field it
     * selects must have a matching entry in the $responseFields tables below.
     */
    public static final String QUERY_DOCUMENT = "query getSingleConvo($id: ID!) {\n"
            + "  getConvo(id: $id) {\n"
            + "    __typename\n"
            + "    acceptedByMp\n"
            + "    userId\n"
            + "    user {\n"
            + "      __typename\n"
            + "      userId\n"
            + "      username\n"
            + "    }\n"
            + "    request {\n"
            + "      __typename\n"
            + "      status\n"
            + "    }\n"
            + "  }\n"
            + "}";
    /**
     * A single shared instance returned by name(); the string matches the operation name inside
     * the query text.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "getSingleConvo";
        }
    };
    /**
     * Set once in the constructor and never replaced.
     */
    private final Variables variables;

    /**
     * Utils.checkNotNull throws on a null id before Variables is built, matching the ID!
     * (non-null) variable in the query.
     */
    public GetSingleConvoQuery(@Nonnull String id) {
        Utils.checkNotNull(id, "id == null");
        this.variables = new Variables(id);
    }

    /**
     * A fixed id paired with the query text; per the note above it has to change whenever
     * QUERY_DOCUMENT changes.
     */
    @Override
    public String operationId() {
        return "b095d1a53d12a06e94c8f5f16393797672d85a3afd0f26d3c79d2c94d23ef30d";
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Both type parameters of Query are Data, so the parsed object is returned unchanged.
     */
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
     * Holds the single id in two forms, valueMap and marshaller; both use the key id, which must
     * match $id in the query text.
     */
    public static final class Variables extends Operation.Variables {
        @Nonnull
        private final String id;

        /**
         * Insertion order follows the operation's variables; the map is transient, so it is not
         * serialized with the object.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        /**
         * Package-private, so it is reached only through the query constructor, which has already
         * rejected null.
         */
        Variables(@Nonnull String id) {
            this.id = id;
            this.valueMap.put("id", id);
        }

        @Nonnull
        public String id() {
            return this.id;
        }

        @Override
        public Map<String, Object> valueMap() {
            // Callers get a read-only view and cannot change the variables through it.
            return Collections.unmodifiableMap(this.valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    // Written as a plain string even though the GraphQL type is ID.
                    writer.writeString("id", Variables.this.id);
                }
            };
        }
    }

    public static final class Builder {
        @Nonnull
        private String id;

        Builder() {
        }

        public Builder id(@Nonnull String id) {
            this.id = id;
            return this;
        }

        public GetSingleConvoQuery build() {
            // Catches a builder whose id was never set; the constructor repeats the same check.
            Utils.checkNotNull(this.id, "id == null");
            return new GetSingleConvoQuery(this.id);
        }
    }

    /**
     * The getConvo field may be null in the response, e.g. when the API answers with an error.
     */
    public static class Data implements Operation.Data {
        /**
         * The single entry describes getConvo: its argument map binds the id argument to the query
         * variable id, and the true flag marks the field optional.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forObject("getConvo", "getConvo", new UnmodifiableMapBuilder<String, Object>(1)
                .put("id", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "id")
                .build())
            .build(), true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final GetConvo getConvo;

        /**
         * Lazily filled caches for toString and hashCode, never reset; volatile makes a value
         * written by one thread visible to others.
         */
        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable GetConvo getConvo) {
            this.getConvo = getConvo;
        }

        @Nullable
        public GetConvo getConvo() {
            return this.getConvo;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // A null getConvo is passed as a null marshaller instead of calling
                    // marshaller() on null.
                    writer.writeObject($responseFields[0], Data.this.getConvo != null ? Data.this.getConvo.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                    + "getConvo=" + getConvo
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
                // Equality rests only on getConvo; two nulls count as equal.
                return ((this.getConvo == null) ? (that.getConvo == null) : this.getConvo.equals(that.getConvo));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Computed once as (1 * 1000003) ^ hash of getConvo, with 0 for null, so a missing
            // conversation always hashes to 1000003; the flag is set after $hashCode so readers
            // that see it true see the hash.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= (getConvo == null) ? 0 : getConvo.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * Created once per Data.Mapper and reused on every map call.
             */
            final GetConvo.Mapper getConvoFieldMapper = new GetConvo.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                final GetConvo getConvo = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<GetConvo>() {
                    @Override
                    public GetConvo read(ResponseReader reader) {
                        return getConvoFieldMapper.map(reader);
                    }
                });
                return new Data(getConvo);
            }
        }
    }

    public static class GetConvo {
        /**
         * Only __typename is required; acceptedByMp, userId, user and request are all optional.
         * Indexes 0 to 4 are used directly by Mapper and marshaller, so order matters.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forBoolean("acceptedByMp", "acceptedByMp", null, true, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forCustomType("userId", "userId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forObject("user", "user", null, true, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forObject("request", "request", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        /**
         * A Boolean rather than boolean, so an absent value stays null instead of reading as
         * false.
         */
        @Nullable
        final Boolean acceptedByMp;

        @Nullable
        final String userId;

        /**
         * Nested object built by User.Mapper; null when the server sends no user.
         */
        @Nullable
        final User user;

        @Nullable
        final Request request;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public GetConvo(@Nonnull String __typename, @Nullable Boolean acceptedByMp, @Nullable String userId, @Nullable User user, @Nullable Request request) {
            // Only __typename is checked; every other field may be null.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.acceptedByMp = acceptedByMp;
            this.userId = userId;
            this.user = user;
            this.request = request;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public Boolean acceptedByMp() {
            return this.acceptedByMp;
        }

        @Nullable
        public String userId() {
            return this.userId;
        }

        @Nullable
        public User user() {
            return this.user;
        }

        @Nullable
        public Request request() {
            return this.request;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], GetConvo.this.__typename);
                    writer.writeBoolean($responseFields[1], GetConvo.this.acceptedByMp);
                    // The cast holds because entry 2 was built with forCustomType; user and
                    // request below are written through their own marshallers, or as null.
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], GetConvo.this.userId);
                    writer.writeObject($responseFields[3], GetConvo.this.user != null ? GetConvo.this.user.marshaller() : null);
                    writer.writeObject($responseFields[4], GetConvo.this.request != null ? GetConvo.this.request.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "GetConvo{"
                    + "__typename=" + __typename + ", "
                    + "acceptedByMp=" + acceptedByMp + ", "
                    + "userId=" + userId + ", "
                    + "user=" + user + ", "
                    + "request=" + request
                    + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof GetConvo) {
                GetConvo that = (GetConvo) o;
                // __typename is compared directly since it cannot be null; the other four fields
                // use the null-safe pattern, and user and request compare by their own equals.
                return this.__typename.equals(that.__typename)
                    && ((this.acceptedByMp == null) ? (that.acceptedByMp == null) : this.acceptedByMp.equals(that.acceptedByMp))
                    && ((this.userId == null) ? (that.userId == null) : this.userId.equals(that.userId))
                    && ((this.user == null) ? (that.user == null) : this.user.equals(that.user))
                    && ((this.request == null) ? (that.request == null) : this.request.equals(that.request));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Five rounds of multiply by 1000003 then XOR, one per field in declaration order,
            // with 0 for each null; user and request contribute their own cached hashes.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (acceptedByMp == null) ? 0 : acceptedByMp.hashCode();
                h *= 1000003;
                h ^= (userId == null) ? 0 : userId.hashCode();
                h *= 1000003;
                h ^= (user == null) ? 0 : user.hashCode();
                h *= 1000003;
                h ^= (request == null) ? 0 : request.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Both nested mappers are created once per GetConvo.Mapper and reused across calls.
         */
        public static final class Mapper implements ResponseFieldMapper<GetConvo> {
            final User.Mapper userFieldMapper = new User.Mapper();
            final Request.Mapper requestFieldMapper = new Request.Mapper();

            @Override
            public GetConvo map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final Boolean acceptedByMp = reader.readBoolean($responseFields[1]);
                final String userId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
                // The anonymous ObjectReader hands nested parsing to userFieldMapper, so GetConvo
                // never reads the user's fields itself.
                final User user = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<User>() {
                    @Override
                    public User read(ResponseReader reader) {
                        return userFieldMapper.map(reader);
                    }
                });
                // The request object is parsed the same way, through requestFieldMapper.
                final Request request = reader.readObject($responseFields[4], new ResponseReader.ObjectReader<Request>() {
                    @Override
                    public Request read(ResponseReader reader) {
                        return requestFieldMapper.map(reader);
                    }
                });
                // The constructor throws here if __typename came back null.
                return new GetConvo(__typename, acceptedByMp, userId, user, request);
            }
        }
    }

    public static class User {
        /**
         * __typename and username are required, while userId is optional; indexes 0 to 2 are used
         * directly by Mapper and marshaller.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forCustomType("userId", "userId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forString("username", "username", null, false, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nullable
        final String userId;

        @Nonnull
        final String username;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        /**
         * username is checked as well as __typename, so a user object whose username came back
         * null fails here even though the user field itself is optional.
         */
        public User(@Nonnull String __typename, @Nullable String userId, @Nonnull String username) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.userId = userId;
            this.username = Utils.checkNotNull(username, "username == null");
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public String userId() {
            return this.userId;
        }

        @Nonnull
        public String username() {
            return this.username;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], User.this.__typename);
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], User.this.userId);
                    writer.writeString($responseFields[2], User.this.username);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "User{"
                    + "__typename=" + __typename + ", "
                    + "userId=" + userId + ", "
                    + "username=" + username
                    + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof User) {
                User that = (User) o;
                // userId may be null and uses the null-safe pattern; __typename and username are
                // compared directly because the constructor forbids null.
                return this.__typename.equals(that.__typename)
                    && ((this.userId == null) ? (that.userId == null) : this.userId.equals(that.userId))
                    && this.username.equals(that.username);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Three rounds of multiply by 1000003 then XOR over __typename, userId (0 when null)
            // and username, cached after the first call.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (userId == null) ? 0 : userId.hashCode();
                h *= 1000003;
                h ^= username.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<User> {
            @Override
            public User map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // The ID value is read through the CustomType.ID entry and stored as a String.
                final String userId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
                final String username = reader.readString($responseFields[2]);
                return new User(__typename, userId, username);
            }
        }
    }

    public static class Request {
        /**
         * status is declared as a plain string, not an enum, so any value the server sends is kept
         * as is.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forString("status", "status", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nullable
        final String status;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        /**
         * Only __typename is checked; status may be null.
         */
        public Request(@Nonnull String __typename, @Nullable String status) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.status = status;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public String status() {
            return this.status;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], Request.this.__typename);
                    writer.writeString($responseFields[1], Request.this.status);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Request{"
                    + "__typename=" + __typename + ", "
                    + "status=" + status
                    + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Request) {
                Request that = (Request) o;
                // __typename is compared directly; status uses the null-safe pattern.
                return this.__typename.equals(that.__typename)
                    && ((this.status == null) ? (that.status == null) : this.status.equals(that.status));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Computed once as ((1 * 1000003) ^ hash of __typename) * 1000003 ^ hash of status,
            // with 0 for a null status.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (status == null) ? 0 : status.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Request> {
            @Override
            public Request map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final String status = reader.readString($responseFields[1]);
                // The constructor throws here if __typename came back null.
                return new Request(__typename, status);
            }
        }
    }
}
