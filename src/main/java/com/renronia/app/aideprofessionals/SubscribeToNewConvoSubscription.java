/*
 * Describes an argument-free GraphQL subscription for the Apollo client and parses each payload it
 * delivers. Data.Mapper reads the subscribeToNewConvo object and hands it to
 * SubscribeToNewConvo.Mapper. That mapper reads __typename and mpId itself and passes the nested
 * user and lastMessage objects to the User and LastMessage mappers. Every level is an immutable
 * value object whose marshaller writes its fields back through the same ResponseField array its
 * mapper reads, so each array's order serves both directions. toString and hashCode are computed
 * on first use and cached per object.
 */
package com.renronia.app.aideprofessionals;

import com.renronia.app.aideprofessionals.type.CustomType;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.Subscription;
import com.apollographql.apollo.api.internal.Utils;

import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Subscription to the conversations opened with the signed-in user: the professional's Cognito
 * id, the patient's online time and the content of the latest message.
 */
public final class SubscribeToNewConvoSubscription
        implements Subscription<SubscribeToNewConvoSubscription.Data, SubscribeToNewConvoSubscription.Data, Operation.Variables> {
    /**
     * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text. If the query changes, update
     * both, and the id returned by operationId as well.
     */
    public static final String OPERATION_DEFINITION = "subscription SubscribeToNewConvo {\n  subscribeToNewConvo {\n    __typename\n    mpId\n    user {\n      __typename\n      onlineTime\n    }\n    lastMessage {\n      __typename\n      content\n    }\n  }\n}";
    public static final String QUERY_DOCUMENT = "subscription SubscribeToNewConvo {\n"
            + "  subscribeToNewConvo {\n"
            + "    __typename\n"
            + "    mpId\n"
            + "    user {\n"
            + "      __typename\n"
            + "      onlineTime\n"
            + "    }\n"
            + "    lastMessage {\n"
            + "      __typename\n"
            + "      content\n"
            + "    }\n"
            + "  }\n"
            + "}";
    /**
     * This name matches the one after the subscription keyword in QUERY_DOCUMENT, capital S
     * included. It differs from the field name subscribeToNewConvo used inside the document.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "SubscribeToNewConvo";
        }
    };
    /**
     * The operation takes no arguments, so the shared empty variables instance is used.
     */
    private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

    /**
     * There is nothing to set: the query text is fixed and variables is the shared empty instance.
     */
    public SubscribeToNewConvoSubscription() {
    }

    @Override
    public String operationId() {
        return "a3d74ad467aeb1bfa2a4265d8e92472e2313191bfb25a83b1ab4ba3f69d68cf4";
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    @Override
    public Data wrapData(Data data) {
        // Data is both the response type and the wrapped type, so the parsed object passes through
        // unchanged.
        return data;
    }

    @Override
    public Operation.Variables variables() {
        return this.variables;
    }

    @Override
    public ResponseFieldMapper<Data> responseFieldMapper() {
        // Each call returns a new mapper, which creates one child mapper per nested level.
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
     * The builder takes no values, and build() simply calls the no-argument constructor.
     */
    public static final class Builder {
        Builder() {
        }

        public SubscribeToNewConvoSubscription build() {
            return new SubscribeToNewConvoSubscription();
        }
    }

    /**
     * The subscribeToNewConvo field may be null in the response, e.g. when the API answers with an error.
     */
    public static class Data implements Operation.Data {
        /**
         * The field has no arguments (null) and is optional (true), so a payload may carry a null
         * subscribeToNewConvo. Both the marshaller and the Mapper use index 0 of this array.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forObject("subscribeToNewConvo", "subscribeToNewConvo", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final SubscribeToNewConvo subscribeToNewConvo;

        /**
         * Lazily cached results of toString and hashCode, kept volatile so other threads see a
         * finished value. All data fields are final, so a computation repeated by two threads
         * gives the same result.
         */
        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable SubscribeToNewConvo subscribeToNewConvo) {
            this.subscribeToNewConvo = subscribeToNewConvo;
        }

        @Nullable
        public SubscribeToNewConvo subscribeToNewConvo() {
            return this.subscribeToNewConvo;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // A null nested object is written as null. Otherwise its own marshaller writes
                    // its four fields inside this one.
                    writer.writeObject($responseFields[0], Data.this.subscribeToNewConvo != null ? Data.this.subscribeToNewConvo.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                    + "subscribeToNewConvo=" + subscribeToNewConvo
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
                // Equal when both are null or the nested objects are equal, which compares the
                // whole tree down to User and LastMessage.
                return ((this.subscribeToNewConvo == null) ? (that.subscribeToNewConvo == null) : this.subscribeToNewConvo.equals(that.subscribeToNewConvo));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The hash is computed once: 1 * 1000003 ^ the nested hash, so a null
            // subscribeToNewConvo always gives 1000003.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= (subscribeToNewConvo == null) ? 0 : subscribeToNewConvo.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * One child mapper is created with this mapper and reused for every payload it reads.
             */
            final SubscribeToNewConvo.Mapper subscribeToNewConvoFieldMapper = new SubscribeToNewConvo.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // The ObjectReader only lets the child mapper read the nested fields. A payload
                // with no object here yields null, and a null is passed to the Data constructor.
                final SubscribeToNewConvo subscribeToNewConvo = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<SubscribeToNewConvo>() {
                    @Override
                    public SubscribeToNewConvo read(ResponseReader reader) {
                        return subscribeToNewConvoFieldMapper.map(reader);
                    }
                });
                return new Data(subscribeToNewConvo);
            }
        }
    }

    public static class SubscribeToNewConvo {
        /**
         * There are four entries: __typename is required, mpId is an ID custom type, and user and
         * lastMessage are nested objects; all but __typename are optional. The marshaller and the
         * Mapper use these by index 0 to 3, so reordering the array breaks both unless every index
         * moves with it.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forCustomType("mpId", "mpId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forObject("user", "user", null, true, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forObject("lastMessage", "lastMessage", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        /**
         * mpId is held as a String, so the value the client yields for CustomType.ID must be a
         * String for the assignment in Mapper to succeed.
         */
        @Nullable
        final String mpId;

        @Nullable
        final User user;

        @Nullable
        final LastMessage lastMessage;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public SubscribeToNewConvo(@Nonnull String __typename, @Nullable String mpId, @Nullable User user, @Nullable LastMessage lastMessage) {
            // A payload with no __typename fails here with the message "__typename == null". The
            // other three values may be null.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.mpId = mpId;
            this.user = user;
            this.lastMessage = lastMessage;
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
        public User user() {
            return this.user;
        }

        @Nullable
        public LastMessage lastMessage() {
            return this.lastMessage;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], SubscribeToNewConvo.this.__typename);
                    // This cast works only because entry 1 was built with forCustomType. Building
                    // that entry any other way makes this line, and the matching one in Mapper,
                    // throw ClassCastException.
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], SubscribeToNewConvo.this.mpId);
                    // Nested objects are written through their own marshallers, or as null when
                    // absent, in the same order as the array.
                    writer.writeObject($responseFields[2], SubscribeToNewConvo.this.user != null ? SubscribeToNewConvo.this.user.marshaller() : null);
                    writer.writeObject($responseFields[3], SubscribeToNewConvo.this.lastMessage != null ? SubscribeToNewConvo.this.lastMessage.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                // The text includes the nested objects' toString output, which each of them caches
                // on its own.
                $toString = "SubscribeToNewConvo{"
                    + "__typename=" + __typename + ", "
                    + "mpId=" + mpId + ", "
                    + "user=" + user + ", "
                    + "lastMessage=" + lastMessage
                    + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof SubscribeToNewConvo) {
                SubscribeToNewConvo that = (SubscribeToNewConvo) o;
                // __typename is compared directly since the constructor ensures it is non-null.
                // The other fields are compared null-safely, and nested objects through their own
                // equals, so equality is deep.
                return this.__typename.equals(that.__typename)
                    && ((this.mpId == null) ? (that.mpId == null) : this.mpId.equals(that.mpId))
                    && ((this.user == null) ? (that.user == null) : this.user.equals(that.user))
                    && ((this.lastMessage == null) ? (that.lastMessage == null) : this.lastMessage.equals(that.lastMessage));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                // For each of the four fields in order, h = h * 1000003 ^ fieldHash, with null
                // counted as 0. Because the nested hashes are themselves cached, repeated calls
                // cost only the first computation.
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (mpId == null) ? 0 : mpId.hashCode();
                h *= 1000003;
                h ^= (user == null) ? 0 : user.hashCode();
                h *= 1000003;
                h ^= (lastMessage == null) ? 0 : lastMessage.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<SubscribeToNewConvo> {
            /**
             * Both child mappers are created once per SubscribeToNewConvo.Mapper and reused for
             * every object it reads.
             */
            final User.Mapper userFieldMapper = new User.Mapper();
            final LastMessage.Mapper lastMessageFieldMapper = new LastMessage.Mapper();

            @Override
            public SubscribeToNewConvo map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // readCustomType converts the raw value through whatever the client uses for
                // CustomType.ID.
                final String mpId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
                final User user = reader.readObject($responseFields[2], new ResponseReader.ObjectReader<User>() {
                    @Override
                    public User read(ResponseReader reader) {
                        return userFieldMapper.map(reader);
                    }
                });
                final LastMessage lastMessage = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<LastMessage>() {
                    @Override
                    public LastMessage read(ResponseReader reader) {
                        return lastMessageFieldMapper.map(reader);
                    }
                });
                // The constructor rejects a null __typename. mpId, user and lastMessage may each
                // be null when the payload omits them.
                return new SubscribeToNewConvo(__typename, mpId, user, lastMessage);
            }
        }
    }

    public static class User {
        /**
         * __typename is required and onlineTime is an optional Int. The marshaller and the Mapper
         * rely on index 0 and 1 respectively.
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

        public User(@Nonnull String __typename, @Nullable Integer onlineTime) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            // onlineTime is stored as given, so null means the payload had no value.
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
                    // A null onlineTime reaches the writer as null.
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
                // __typename is compared directly, and onlineTime null-safely.
                return this.__typename.equals(that.__typename)
                    && ((this.onlineTime == null) ? (that.onlineTime == null) : this.onlineTime.equals(that.onlineTime));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // An Integer hashes to its value, so onlineTime 0 and a null onlineTime both
            // contribute 0 and give the same hash. equals still tells the two apart.
            if (!$hashCodeMemoized) {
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

        public static final class Mapper implements ResponseFieldMapper<User> {
            @Override
            public User map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // Read in array order. Only __typename is checked, by the constructor.
                final Integer onlineTime = reader.readInt($responseFields[1]);
                return new User(__typename, onlineTime);
            }
        }
    }

    public static class LastMessage {
        /**
         * __typename is required and content is an optional String. The marshaller and the Mapper
         * use index 0 and 1.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forString("content", "content", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nullable
        final String content;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public LastMessage(@Nonnull String __typename, @Nullable String content) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            // content may be null, and an empty string is kept as a distinct value.
            this.content = content;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public String content() {
            return this.content;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], LastMessage.this.__typename);
                    // A null content reaches the writer as null.
                    writer.writeString($responseFields[1], LastMessage.this.content);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "LastMessage{"
                    + "__typename=" + __typename + ", "
                    + "content=" + content
                    + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof LastMessage) {
                LastMessage that = (LastMessage) o;
                // A null content equals only another null, so null and "" are not equal here.
                return this.__typename.equals(that.__typename)
                    && ((this.content == null) ? (that.content == null) : this.content.equals(that.content));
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
                // "".hashCode() is 0, the same as the 0 used for null. An empty and a missing
                // content therefore hash alike, while equals keeps them apart.
                h ^= (content == null) ? 0 : content.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<LastMessage> {
            @Override
            public LastMessage map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // Read in array order. A missing __typename makes the constructor throw.
                final String content = reader.readString($responseFields[1]);
                return new LastMessage(__typename, content);
            }
        }
    }
}
