/*
 * Describes one GraphQL read that fetches the message connection of one conversation and turns the
 * JSON reply into immutable Java objects. A caller builds the query through the constructor or the
 * Builder, and both reject a null conversation id. Variables then gives that id to the Apollo
 * runtime, both as a key/value map and as a marshaller. On a reply, responseFieldMapper supplies
 * Data.Mapper, which reads allMessageConnection through AllMessageConnection.Mapper, which reads
 * each list entry through Message.Mapper. Each result type can also write itself back out through
 * its marshaller, using the same $responseFields table its Mapper reads, so indexes, types and
 * nullability must agree in both directions.
 */
package com.renronia.app.aideprofessionals;

import com.renronia.app.aideprofessionals.type.CustomType;
import com.renronia.app.aideprofessionals.type.MessageType;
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
 * Query for the messages of one conversation, newest first. nextToken is null when nothing
 * follows.
 */
public final class GetMessageQuery
        implements Query<GetMessageQuery.Data, GetMessageQuery.Data, GetMessageQuery.Variables> {
    /**
     * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text. If the query changes, update
     * both, and the id returned by operationId as well.
     */
    public static final String OPERATION_DEFINITION = "query getMessage($conversationId: ID!) {\n  allMessageConnection(conversationId: $conversationId) {\n    __typename\n    messages {\n      __typename\n      id\n      content\n      authorId\n      createdAt\n      messageType\n      fileName\n      folderName\n      isRead\n    }\n    nextToken\n  }\n}";
    /**
     * queryDocument returns this constant, so this is the text sent to the server; the fields it
     * selects must match the $responseFields tables below, or the mappers have nothing to read for
     * them.
     */
    public static final String QUERY_DOCUMENT = "query getMessage($conversationId: ID!) {\n"
            + "  allMessageConnection(conversationId: $conversationId) {\n"
            + "    __typename\n"
            + "    messages {\n"
            + "      __typename\n"
            + "      id\n"
            + "      content\n"
            + "      authorId\n"
            + "      createdAt\n"
            + "      messageType\n"
            + "      fileName\n"
            + "      folderName\n"
            + "      isRead\n"
            + "    }\n"
            + "    nextToken\n"
            + "  }\n"
            + "}";
    /**
     * A single shared instance is returned by name(); the string matches the operation name
     * written inside the query text.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "getMessage";
        }
    };
    /**
     * Set once in the constructor and never replaced, so every call to variables() returns the
     * same object.
     */
    private final Variables variables;

    /**
     * Utils.checkNotNull throws when conversationId is null, before any Variables exist, matching
     * the ID! (non-null) variable declared in the query.
     */
    public GetMessageQuery(@Nonnull String conversationId) {
        Utils.checkNotNull(conversationId, "conversationId == null");
        this.variables = new Variables(conversationId);
    }

    /**
     * A fixed id paired with the query text; per the note above it must change whenever
     * QUERY_DOCUMENT changes.
     */
    @Override
    public String operationId() {
        return "1d92cc0f1e7e35931c9da2657a2e35c525747899dfd8e49661e4e089f85d419c";
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Both type parameters of Query are Data, so the parsed object already is the caller's result
     * and is returned unchanged.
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
        // A fresh Data.Mapper per call; its nested mappers are final fields with no state kept
        // between reads.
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
     * Carries the one conversationId in two forms: valueMap for key/value access and marshaller
     * for writing the request. Both use the key conversationId, which must match $conversationId
     * in the query text.
     */
    public static final class Variables extends Operation.Variables {
        @Nonnull
        private final String conversationId;

        /**
         * Insertion order follows the operation's variables; the map is transient, so it is not
         * serialized with the object.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        /**
         * Package-private, so instances come only from the GetMessageQuery constructor, which has
         * already rejected null; no second check is made here.
         */
        Variables(@Nonnull String conversationId) {
            this.conversationId = conversationId;
            this.valueMap.put("conversationId", conversationId);
        }

        @Nonnull
        public String conversationId() {
            return this.conversationId;
        }

        @Override
        public Map<String, Object> valueMap() {
            // Callers get a read-only view, so they cannot add, remove or replace variables
            // through it.
            return Collections.unmodifiableMap(this.valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    // The id is written as a plain string even though its GraphQL type is ID.
                    writer.writeString("conversationId", Variables.this.conversationId);
                }
            };
        }
    }

    public static final class Builder {
        @Nonnull
        private String conversationId;

        Builder() {
        }

        public Builder conversationId(@Nonnull String conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public GetMessageQuery build() {
            // Catches a builder whose conversationId was never set; the constructor then checks
            // the same value again.
            Utils.checkNotNull(this.conversationId, "conversationId == null");
            return new GetMessageQuery(this.conversationId);
        }
    }

    /**
     * The allMessageConnection field may be null in the response, e.g. when the API answers with an error.
     */
    public static class Data implements Operation.Data {
        /**
         * The single entry describes allMessageConnection: its argument map says the
         * conversationId argument takes the value of the query variable of the same name, and the
         * true flag marks the field optional.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forObject("allMessageConnection", "allMessageConnection", new UnmodifiableMapBuilder<String, Object>(1)
                .put("conversationId", new UnmodifiableMapBuilder<String, Object>(2)
                    .put("kind", "Variable")
                    .put("variableName", "conversationId")
                .build())
            .build(), true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final AllMessageConnection allMessageConnection;

        /**
         * $toString, $hashCode and $hashCodeMemoized cache values computed on first use and never
         * reset; they are volatile so a value written by one thread is visible to others.
         */
        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable AllMessageConnection allMessageConnection) {
            this.allMessageConnection = allMessageConnection;
        }

        @Nullable
        public AllMessageConnection allMessageConnection() {
            return this.allMessageConnection;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // A null allMessageConnection is handed to the writer as a null marshaller
                    // instead of calling marshaller() on null.
                    writer.writeObject($responseFields[0], Data.this.allMessageConnection != null ? Data.this.allMessageConnection.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                    + "allMessageConnection=" + allMessageConnection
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
                // Equality rests only on allMessageConnection; two null connections count as
                // equal.
                return ((this.allMessageConnection == null) ? (that.allMessageConnection == null) : this.allMessageConnection.equals(that.allMessageConnection));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Computed once: h starts at 1, is multiplied by 1000003 and XORed with the field's
            // hash, using 0 for null. For a null connection this gives 1 * 1000003 ^ 0 = 1000003.
            // The flag is written after $hashCode, so a thread that sees it true also sees the
            // stored hash.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= (allMessageConnection == null) ? 0 : allMessageConnection.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * Created once per Data.Mapper and reused for every map call.
             */
            final AllMessageConnection.Mapper allMessageConnectionFieldMapper = new AllMessageConnection.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // The anonymous ObjectReader passes nested parsing to
                // allMessageConnectionFieldMapper, so Data never reads the connection's own fields
                // itself.
                final AllMessageConnection allMessageConnection = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<AllMessageConnection>() {
                    @Override
                    public AllMessageConnection read(ResponseReader reader) {
                        return allMessageConnectionFieldMapper.map(reader);
                    }
                });
                return new Data(allMessageConnection);
            }
        }
    }

    public static class AllMessageConnection {
        /**
         * __typename is required (false) while messages and nextToken are optional. Indexes 0 to 2
         * are used directly by Mapper and by marshaller, so the entries cannot be reordered
         * without changing both.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forList("messages", "messages", null, true, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forString("nextToken", "nextToken", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        /**
         * The constructor stores the reference it receives; a null here means the server sent no
         * list.
         */
        @Nullable
        final List<Message> messages;

        /**
         * The query text declares no variable through which this token could be sent back.
         */
        @Nullable
        final String nextToken;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public AllMessageConnection(@Nonnull String __typename, @Nullable List<Message> messages, @Nullable String nextToken) {
            // Only __typename is checked, so a connection with null messages and null nextToken is
            // still accepted.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.messages = messages;
            this.nextToken = nextToken;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public List<Message> messages() {
            return this.messages;
        }

        @Nullable
        public String nextToken() {
            return this.nextToken;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], AllMessageConnection.this.__typename);
                    // The list writer gets each element as Object; it is cast to Message and
                    // written through that message's own marshaller.
                    writer.writeList($responseFields[1], AllMessageConnection.this.messages, new ResponseWriter.ListWriter() {
                        @Override
                        public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
                            listItemWriter.writeObject(((Message) value).marshaller());
                        }
                    });
                    writer.writeString($responseFields[2], AllMessageConnection.this.nextToken);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "AllMessageConnection{"
                    + "__typename=" + __typename + ", "
                    + "messages=" + messages + ", "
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
            if (o instanceof AllMessageConnection) {
                AllMessageConnection that = (AllMessageConnection) o;
                // __typename is compared directly because the constructor forbids null; messages
                // and nextToken use the null-safe pattern, and list equality compares the Message
                // entries in order.
                return this.__typename.equals(that.__typename)
                    && ((this.messages == null) ? (that.messages == null) : this.messages.equals(that.messages))
                    && ((this.nextToken == null) ? (that.nextToken == null) : this.nextToken.equals(that.nextToken));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Same scheme as Data.hashCode over three fields, each step multiplying by 1000003 and
            // XORing the next hash (0 for null); int overflow wraps around, which only scrambles
            // the value further.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (messages == null) ? 0 : messages.hashCode();
                h *= 1000003;
                h ^= (nextToken == null) ? 0 : nextToken.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<AllMessageConnection> {
            /**
             * Reused for every list element of every map call.
             */
            final Message.Mapper messageFieldMapper = new Message.Mapper();

            @Override
            public AllMessageConnection map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // readList calls the ListReader once per element; each element is read as an
                // object and passed to messageFieldMapper, so the list keeps the order of the
                // response.
                final List<Message> messages = reader.readList($responseFields[1], new ResponseReader.ListReader<Message>() {
                    @Override
                    public Message read(ResponseReader.ListItemReader listItemReader) {
                        return listItemReader.readObject(new ResponseReader.ObjectReader<Message>() {
                            @Override
                            public Message read(ResponseReader reader) {
                                return messageFieldMapper.map(reader);
                            }
                        });
                    }
                });
                // Fields are read in the order declared in $responseFields: __typename, messages,
                // then nextToken.
                final String nextToken = reader.readString($responseFields[2]);
                // If __typename came back null, the constructor's check throws here.
                return new AllMessageConnection(__typename, messages, nextToken);
            }
        }
    }

    public static class Message {
        /**
         * id is a required ID, authorId an optional ID; messageType is declared as a plain string
         * and converted to the MessageType enum by Mapper; isRead is an optional boolean.
         */
        static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forString("content", "content", null, true, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forCustomType("authorId", "authorId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forString("createdAt", "createdAt", null, true, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forString("messageType", "messageType", null, true, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forString("fileName", "fileName", null, true, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forString("folderName", "folderName", null, true, Collections.<ResponseField.Condition>emptyList()),
            ResponseField.forBoolean("isRead", "isRead", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nonnull
        final String id;

        @Nullable
        final String content;

        @Nullable
        final String authorId;

        @Nullable
        final String createdAt;

        /**
         * Held as an enum, though it travels as a string and is converted in both directions.
         */
        @Nullable
        final MessageType messageType;

        @Nullable
        final String fileName;

        @Nullable
        final String folderName;

        /**
         * A Boolean rather than boolean, so an absent value stays null instead of turning into
         * false.
         */
        @Nullable
        final Boolean isRead;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        public Message(@Nonnull String __typename, @Nonnull String id, @Nullable String content, @Nullable String authorId, @Nullable String createdAt, @Nullable MessageType messageType, @Nullable String fileName, @Nullable String folderName, @Nullable Boolean isRead) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            // Only __typename and id are checked; the seven other fields may be null.
            this.id = Utils.checkNotNull(id, "id == null");
            this.content = content;
            this.authorId = authorId;
            this.createdAt = createdAt;
            this.messageType = messageType;
            this.fileName = fileName;
            this.folderName = folderName;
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
        public String content() {
            return this.content;
        }

        @Nullable
        public String authorId() {
            return this.authorId;
        }

        @Nullable
        public String createdAt() {
            return this.createdAt;
        }

        @Nullable
        public MessageType messageType() {
            return this.messageType;
        }

        @Nullable
        public String fileName() {
            return this.fileName;
        }

        @Nullable
        public String folderName() {
            return this.folderName;
        }

        @Nullable
        public Boolean isRead() {
            return this.isRead;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], Message.this.__typename);
                    // These casts hold because entries 1 and 3 were built with forCustomType;
                    // moving other entries into those indexes would make the casts fail.
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], Message.this.id);
                    writer.writeString($responseFields[2], Message.this.content);
                    writer.writeCustom((ResponseField.CustomTypeField) $responseFields[3], Message.this.authorId);
                    writer.writeString($responseFields[4], Message.this.createdAt);
                    // The enum is written back by its constant name, the same string valueOf
                    // accepts in Mapper, so a message that is read and then written keeps its
                    // type.
                    writer.writeString($responseFields[5], Message.this.messageType != null ? Message.this.messageType.name() : null);
                    writer.writeString($responseFields[6], Message.this.fileName);
                    writer.writeString($responseFields[7], Message.this.folderName);
                    writer.writeBoolean($responseFields[8], Message.this.isRead);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Message{"
                    + "__typename=" + __typename + ", "
                    + "id=" + id + ", "
                    + "content=" + content + ", "
                    + "authorId=" + authorId + ", "
                    + "createdAt=" + createdAt + ", "
                    + "messageType=" + messageType + ", "
                    + "fileName=" + fileName + ", "
                    + "folderName=" + folderName + ", "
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
            if (o instanceof Message) {
                Message that = (Message) o;
                // __typename and id are compared directly since the constructor forbids null;
                // every other field uses the null-safe pattern.
                return this.__typename.equals(that.__typename)
                    && this.id.equals(that.id)
                    && ((this.content == null) ? (that.content == null) : this.content.equals(that.content))
                    && ((this.authorId == null) ? (that.authorId == null) : this.authorId.equals(that.authorId))
                    && ((this.createdAt == null) ? (that.createdAt == null) : this.createdAt.equals(that.createdAt))
                    && ((this.messageType == null) ? (that.messageType == null) : this.messageType.equals(that.messageType))
                    && ((this.fileName == null) ? (that.fileName == null) : this.fileName.equals(that.fileName))
                    && ((this.folderName == null) ? (that.folderName == null) : this.folderName.equals(that.folderName))
                    && ((this.isRead == null) ? (that.isRead == null) : this.isRead.equals(that.isRead));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Nine rounds of multiply by 1000003 then XOR, one per field in declaration order,
            // using 0 for each null field; the result is cached after the first call.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= id.hashCode();
                h *= 1000003;
                h ^= (content == null) ? 0 : content.hashCode();
                h *= 1000003;
                h ^= (authorId == null) ? 0 : authorId.hashCode();
                h *= 1000003;
                h ^= (createdAt == null) ? 0 : createdAt.hashCode();
                h *= 1000003;
                h ^= (messageType == null) ? 0 : messageType.hashCode();
                h *= 1000003;
                h ^= (fileName == null) ? 0 : fileName.hashCode();
                h *= 1000003;
                h ^= (folderName == null) ? 0 : folderName.hashCode();
                h *= 1000003;
                h ^= (isRead == null) ? 0 : isRead.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Message> {
            @Override
            public Message map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // The ID value is read through the CustomType.ID entry and stored as a String.
                final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
                final String content = reader.readString($responseFields[2]);
                final String authorId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[3]);
                final String createdAt = reader.readString($responseFields[4]);
                final String messageTypeName = reader.readString($responseFields[5]);
                // MessageType.valueOf throws IllegalArgumentException when the server sends a name
                // that matches no constant; only a null value maps to null.
                final MessageType messageType = messageTypeName != null ? MessageType.valueOf(messageTypeName) : null;
                final String fileName = reader.readString($responseFields[6]);
                final String folderName = reader.readString($responseFields[7]);
                final Boolean isRead = reader.readBoolean($responseFields[8]);
                // The constructor throws here if __typename or id came back null.
                return new Message(__typename, id, content, authorId, createdAt, messageType, fileName, folderName, isRead);
            }
        }
    }
}
