/*
 * Describes one GraphQL query, getConvos, for the Apollo client: it takes a required mpId and
 * expects a list of conversation objects plus a nextToken string. A query is created through the
 * constructor or Builder, both of which refuse a null mpId; the client sends QUERY_DOCUMENT with
 * variables().marshaller() and parses the reply through responseFieldMapper(). Parsing walks down
 * one mapper per level, Data.Mapper to GetConvos.Mapper to Convo.Mapper, which in turn uses
 * User.Mapper and Request.Mapper, and each value class can write itself back through marshaller().
 * All result classes are immutable and cache toString and hashCode after first use.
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
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Query for every conversation of a professional (mpId, a Cognito id), latest first, with the
 * patient's online time, the request status and the unread count of each. nextToken is null when
 * nothing follows.
 */
public final class GetConversationQuery
        implements Query<GetConversationQuery.Data, GetConversationQuery.Data, GetConversationQuery.Variables> {
    /**
     * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text. If the query changes, update
     * both, and the id returned by operationId as well.
     */
    public static final String OPERATION_DEFINITION = "query getConversation($mpId: ID!) {\n  getConvos(mpId: $mpId) {\n    __typename\n    convos {\n      __typename\n      mpId\n      unreadMsgs\n      user {\n        __typename\n        onlineTime\n      }\n      request {\n        __typename\n        status\n      }\n    }\n    nextToken\n  }\n}";
    /**
     * queryDocument returns this constant; the $mpId variable declared as ID! must match the key
     * written by Variables.marshaller and the variableName in Data.$responseFields. Each field
     * listed here needs a matching entry in the $responseFields array of the class at that depth.
     */
    public static final String QUERY_DOCUMENT = "query getConversation($mpId: ID!) {\n"
            + "  getConvos(mpId: $mpId) {\n"
            + "    __typename\n"
            + "    convos {\n"
            + "      __typename\n"
            + "      mpId\n"
            + "      unreadMsgs\n"
            + "      user {\n"
            + "        __typename\n"
            + "        onlineTime\n"
            + "      }\n"
            + "      request {\n"
            + "        __typename\n"
            + "        status\n"
            + "      }\n"
            + "    }\n"
            + "    nextToken\n"
            + "  }\n"
            + "}";
    /**
     * Single shared instance returned by name(), matching the operation name in the query text.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "getConversation";
        }
    };
    private final Variables variables;

    /**
     * Fails fast on a null mpId, since the query declares it non-null; the Variables constructor
     * does no check of its own and relies on this one.
     */
    public GetConversationQuery(@Nonnull String mpId) {
        Utils.checkNotNull(mpId, "mpId == null");
        this.variables = new Variables(mpId);
    }

    @Override
    public String operationId() {
        // Fixed constant, not computed from QUERY_DOCUMENT at run time, so editing the query text
        // alone leaves it unchanged.
        return "8a0879f2e1f3cbb811ba6897884a28576d1956184b94e7996d8d850b2a998ea2";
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
        // A new Data.Mapper per call; its field initialisers build the whole chain of nested
        // mappers, GetConvos down to User and Request, once for that mapper.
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
     * Carries the one mpId value, exposed by name through valueMap and written to the request
     * through marshaller.
     */
    public static final class Variables extends Operation.Variables {
        @Nonnull
        private final String mpId;

        /**
         * Insertion order follows the operation's variables; the map is transient, so it is not
         * serialized with the object.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        Variables(@Nonnull String mpId) {
            this.mpId = mpId;
            // valueMap always has exactly one entry, mpId; the constructor is package-private, so
            // only the checked query constructor creates it.
            this.valueMap.put("mpId", mpId);
        }

        @Nonnull
        public String mpId() {
            return this.mpId;
        }

        @Override
        public Map<String, Object> valueMap() {
            // A read-only view of the live map rather than a copy; attempts to change it are
            // refused.
            return Collections.unmodifiableMap(this.valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    // Writes under the name mpId, which must equal the $mpId variable in
                    // QUERY_DOCUMENT.
                    writer.writeString("mpId", Variables.this.mpId);
                }
            };
        }
    }

    /**
     * Unlike the query constructor, setting mpId to null here is allowed; the check is deferred to
     * build().
     */
    public static final class Builder {
        @Nonnull
        private String mpId;

        Builder() {
        }

        public Builder mpId(@Nonnull String mpId) {
            this.mpId = mpId;
            return this;
        }

        public GetConversationQuery build() {
            // Checks before constructing so a missing mpId fails at build(); the constructor would
            // reject it too.
            Utils.checkNotNull(this.mpId, "mpId == null");
            return new GetConversationQuery(this.mpId);
        }
    }

    /**
     * The getConvos field may be null in the response, e.g. when the API answers with an error.
     */
    public static class Data implements Operation.Data {
        /**
         * One nullable top-level field whose mpId argument is bound to the operation variable
         * mpId, not a literal. Both Mapper and marshaller address it as index 0.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forObject("getConvos", "getConvos", new UnmodifiableMapBuilder<String, Object>(1)
                .put("mpId", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "mpId")
                .build())
            .build(), true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final GetConvos getConvos;

        private volatile String $toString;

        private volatile int $hashCode;

        /**
         * Written after $hashCode; since both are volatile, a reader that sees true also sees the
         * finished hash. A race only makes two threads compute the same value, as getConvos is
         * final.
         */
        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable GetConvos getConvos) {
            this.getConvos = getConvos;
        }

        @Nullable
        public GetConvos getConvos() {
            return this.getConvos;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // A null getConvos is written as a null object instead of calling marshaller()
                    // on it.
                    writer.writeObject($responseFields[0], Data.this.getConvos != null ? Data.this.getConvos.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            // Built once; it includes the nested toString of getConvos and of every Convo in its
            // list, so the first call on a long list does the most work.
            if ($toString == null) {
                $toString = "Data{"
                    + "getConvos=" + getConvos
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
                // Two Data are equal when both getConvos are null or when they compare equal field
                // by field down the tree.
                return ((this.getConvos == null) ? (that.getConvos == null) : this.getConvos.equals(that.getConvos));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                // With getConvos null: 1 × 1000003 = 1000003, and XOR 0 leaves 1000003.
                h ^= (getConvos == null) ? 0 : getConvos.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * Created once per Data.Mapper and reused for the one getConvos object in each
             * response.
             */
            final GetConvos.Mapper getConvosFieldMapper = new GetConvos.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // Reads index 0 and hands the nested object to getConvosFieldMapper; the result
                // may be null, and Data accepts that.
                final GetConvos getConvos = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<GetConvos>() {
                    @Override
                    public GetConvos read(ResponseReader reader) {
                        return getConvosFieldMapper.map(reader);
                    }
                });
                return new Data(getConvos);
            }
        }
    }

    public static class GetConvos {
        /**
         * Positions matter: marshaller and Mapper refer to __typename as 0, convos as 1 and
         * nextToken as 2, so inserting or reordering entries must update both. Only __typename is
         * required (false); the list and the token are nullable.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forList("convos", "convos", null, true, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forString("nextToken", "nextToken", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nullable
        final List<Convo> convos;

        @Nullable
        final String nextToken;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        /**
         * convos is kept as the reference passed in; a null list and an empty list are both
         * allowed and stay distinct, so equals treats them as different.
         */
        public GetConvos(@Nonnull String __typename, @Nullable List<Convo> convos, @Nullable String nextToken) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.convos = convos;
            this.nextToken = nextToken;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public List<Convo> convos() {
            return this.convos;
        }

        @Nullable
        public String nextToken() {
            return this.nextToken;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], GetConvos.this.__typename);
                    // Each list item is cast to Convo and written through its own marshaller, so
                    // the list must hold only Convo instances.
                    writer.writeList($responseFields[1], GetConvos.this.convos, new ResponseWriter.ListWriter() {
                        @Override
                        public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
                            listItemWriter.writeObject(((Convo) value).marshaller());
                        }
                    });
                    writer.writeString($responseFields[2], GetConvos.this.nextToken);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "GetConvos{"
                    + "__typename=" + __typename + ", "
                    + "convos=" + convos + ", "
                    + "nextToken=" + nextToken
                    + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof GetConvos) {
                GetConvos that = (GetConvos) o;
                // convos is compared with List.equals, so order matters: the same conversations in
                // another order are not equal.
                return this.__typename.equals(that.__typename)
                    && ((this.convos == null) ? (that.convos == null) : this.convos.equals(that.convos))
                    && ((this.nextToken == null) ? (that.nextToken == null) : this.nextToken.equals(that.nextToken));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                // Each field step multiplies by 1000003 then XORs in the field hash; with convos
                // and nextToken both null the last two steps only multiply, so the result depends
                // on __typename alone.
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (convos == null) ? 0 : convos.hashCode();
                h *= 1000003;
                h ^= (nextToken == null) ? 0 : nextToken.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<GetConvos> {
            /**
             * Shared across all items of one list, so every Convo in a response is parsed by the
             * same mapper instance.
             */
            final Convo.Mapper convoFieldMapper = new Convo.Mapper();

            @Override
            public GetConvos map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // The outer reader yields each list item and the inner reader parses that item's
                // object with convoFieldMapper; a list of three items gives a three-element List
                // in response order.
                final List<Convo> convos = reader.readList($responseFields[1], new ResponseReader.ListReader<Convo>() {
                    @Override
                    public Convo read(ResponseReader.ListItemReader listItemReader) {
                        return listItemReader.readObject(new ResponseReader.ObjectReader<Convo>() {
                            @Override
                            public Convo read(ResponseReader reader) {
                                return convoFieldMapper.map(reader);
                            }
                        });
                    }
                });
                // nextToken is read after the list, following the field order in $responseFields.
                final String nextToken = reader.readString($responseFields[2]);
                return new GetConvos(__typename, convos, nextToken);
            }
        }
    }

    public static class Convo {
        /**
         * mpId is a custom scalar of type CustomType.ID, held here as String; the marshaller and
         * mapper cast index 1 to ResponseField.CustomTypeField, which is what forCustomType
         * produces. Indexes 0 to 4 are used positionally by both.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forCustomType("mpId", "mpId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forInt("unreadMsgs", "unreadMsgs", null, true, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forObject("user", "user", null, true, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forObject("request", "request", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nullable
        final String mpId;

        @Nullable
        final Integer unreadMsgs;

        @Nullable
        final User user;

        @Nullable
        final Request request;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        /**
         * Only __typename is checked; the other four may each be null, since their response fields
         * are all declared nullable.
         */
        public Convo(@Nonnull String __typename, @Nullable String mpId, @Nullable Integer unreadMsgs, @Nullable User user, @Nullable Request request) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.mpId = mpId;
            this.unreadMsgs = unreadMsgs;
            this.user = user;
            this.request = request;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public String mpId() {
            return this.mpId;
        }

        @Nullable
        public Integer unreadMsgs() {
            return this.unreadMsgs;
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
                    writer.writeString($responseFields[0], Convo.this.__typename);
                    // The cast is needed because writeCustom takes a CustomTypeField; mpId is
                    // written through the custom type rather than as a plain string.
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], Convo.this.mpId);
                    writer.writeInt($responseFields[2], Convo.this.unreadMsgs);
                    // Nested objects are written through their own marshaller, or as null when
                    // absent, in the same order they are read.
                    writer.writeObject($responseFields[3], Convo.this.user != null ? Convo.this.user.marshaller() : null);
                    writer.writeObject($responseFields[4], Convo.this.request != null ? Convo.this.request.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Convo{"
                    + "__typename=" + __typename + ", "
                    + "mpId=" + mpId + ", "
                    + "unreadMsgs=" + unreadMsgs + ", "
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
            if (o instanceof Convo) {
                Convo that = (Convo) o;
                // __typename is compared without a null check because the constructor enforces it;
                // every other field treats two nulls as equal and one null as unequal.
                return this.__typename.equals(that.__typename)
                    && ((this.mpId == null) ? (that.mpId == null) : this.mpId.equals(that.mpId))
                    && ((this.unreadMsgs == null) ? (that.unreadMsgs == null) : this.unreadMsgs.equals(that.unreadMsgs))
                    && ((this.user == null) ? (that.user == null) : this.user.equals(that.user))
                    && ((this.request == null) ? (that.request == null) : this.request.equals(that.request));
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
                h ^= (mpId == null) ? 0 : mpId.hashCode();
                h *= 1000003;
                // Integer's hash is its value, so unreadMsgs 3 contributes 3, while null
                // contributes 0, the same as 0 unread; only equals tells those two apart.
                h ^= (unreadMsgs == null) ? 0 : unreadMsgs.hashCode();
                h *= 1000003;
                h ^= (user == null) ? 0 : user.hashCode();
                h *= 1000003;
                h ^= (request == null) ? 0 : request.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Convo> {
            /**
             * Both nested mappers are made once per Convo.Mapper and reused for every item in the
             * list.
             */
            final User.Mapper userFieldMapper = new User.Mapper();
            final Request.Mapper requestFieldMapper = new Request.Mapper();

            @Override
            public Convo map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // Read through the custom-type field at index 1, so the value arrives as the type
                // mapped to CustomType.ID and is assigned to String here.
                final String mpId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
                final Integer unreadMsgs = reader.readInt($responseFields[2]);
                // user and request are read one after the other in field order; either can be null
                // independently of the other.
                final User user = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<User>() {
                    @Override
                    public User read(ResponseReader reader) {
                        return userFieldMapper.map(reader);
                    }
                });
                final Request request = reader.readObject($responseFields[4], new ResponseReader.ObjectReader<Request>() {
                    @Override
                    public Request read(ResponseReader reader) {
                        return requestFieldMapper.map(reader);
                    }
                });
                return new Convo(__typename, mpId, unreadMsgs, user, request);
            }
        }
    }

    /**
     * Nested user object inside each Convo, with only __typename and an optional Integer
     * onlineTime, using the same positional field and caching scheme as Convo.
     */
    public static class User {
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

        /**
         * A null onlineTime is kept as null, not turned into 0.
         */
        public User(@Nonnull String __typename, @Nullable Integer onlineTime) {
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
                    writer.writeString($responseFields[0], User.this.__typename);
                    writer.writeInt($responseFields[1], User.this.onlineTime);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "User{"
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
            if (o instanceof User) {
                User that = (User) o;
                return this.__typename.equals(that.__typename)
                    && ((this.onlineTime == null) ? (that.onlineTime == null) : this.onlineTime.equals(that.onlineTime));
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
                // Example: onlineTime 60 contributes 60 to the final XOR; null contributes 0, the
                // same as onlineTime 0.
                h ^= (onlineTime == null) ? 0 : onlineTime.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<User> {
            @Override
            public User map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final Integer onlineTime = reader.readInt($responseFields[1]);
                return new User(__typename, onlineTime);
            }
        }
    }

    /**
     * Nested request object inside each Convo, carrying status as a plain nullable String rather
     * than an enum, so any value the server sends is kept as is.
     */
    public static class Request {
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
                    // status is written as a plain string, null included.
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
                // status compares by exact String equality, so values that differ only in case are
                // not equal.
                return this.__typename.equals(that.__typename)
                    && ((this.status == null) ? (that.status == null) : this.status.equals(that.status));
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
                // Read in the same order as $responseFields: __typename at 0, status at 1.
                final String status = reader.readString($responseFields[1]);
                return new Request(__typename, status);
            }
        }
    }
}
