/*
 * Builds a GraphQL query that fetches one page of a conversation's messages, ten per call, and
 * turns the JSON reply into immutable value objects. Callers create it directly or through
 * Builder, and both paths store conversationId and page in a Variables object that the Apollo
 * runtime reads through valueMap or its marshaller. Parsing runs top-down: Data.Mapper reads the
 * getMessageV2Lambda object, that class's Mapper reads the messages list, and Message.Mapper reads
 * each entry. Each level indexes its own $responseFields array by position. The marshaller methods
 * write the same tree back out, and every value class caches its toString and hashCode.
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

public final class GetMessageV2LambdaQuery implements Query<GetMessageV2LambdaQuery.Data, GetMessageV2LambdaQuery.Data, GetMessageV2LambdaQuery.Variables> {
  /**
   * Text sent to the server. conversationId is required (ID!), page is an optional Int, and limit
   * is fixed at 10, so the page size cannot be chosen per call. Every field selected here is read
   * by name through a $responseFields entry below, so adding or removing a field means editing
   * that array, the constructor, the marshaller and the Mapper of the same class together.
   */
  public static final String OPERATION_DEFINITION = "query GetMessageV2Lambda($conversationId: ID!, $page: Int) {\n"
      + "  getMessageV2Lambda(conversationId: $conversationId, limit: 10, page: $page) {\n"
      + "    __typename\n"
      + "    messages {\n"
      + "      __typename\n"
      + "      id\n"
      + "      content\n"
      + "      conversationId\n"
      + "      authorId\n"
      + "      createdAt\n"
      + "      fileName\n"
      + "      folderName\n"
      + "      messageType\n"
      + "      isRead\n"
      + "    }\n"
      + "    page\n"
      + "    total\n"
      + "  }\n"
      + "}";

  /**
   * Same string as the definition, because no fragments are appended.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared instance serves every query object; its name matches the operation name in
   * OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetMessageV2Lambda";
    }
  };

  /**
   * Created once in the constructor and never replaced, so variables() returns the same object on
   * every call.
   */
  private final GetMessageV2LambdaQuery.Variables variables;

  /**
   * page may be null. It is still stored, and it appears in the variable map as a key with a null
   * value.
   */
  public GetMessageV2LambdaQuery(@Nonnull String conversationId, @Nullable Integer page) {
    Utils.checkNotNull(conversationId, "conversationId == null");
    variables = new GetMessageV2LambdaQuery.Variables(conversationId, page);
  }

  @Override
  public String operationId() {
    // A fixed constant that does not depend on the variables, so every instance of this query
    // reports the same id.
    return "ddce31a12951ecd5b1362703a6078c0032f6765695c7065c3b1b4550dc0b25fa";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public GetMessageV2LambdaQuery.Data wrapData(GetMessageV2LambdaQuery.Data data) {
    // Identity, because the query declares the same Data class as both its raw and its wrapped
    // result type.
    return data;
  }

  @Override
  public GetMessageV2LambdaQuery.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<GetMessageV2LambdaQuery.Data> responseFieldMapper() {
    // A new mapper on each call. Each mapper builds its own nested mappers once, in its field
    // initialisers.
    return new GetMessageV2LambdaQuery.Data.Mapper();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static class Data implements Operation.Data {
    /**
     * The argument map repeats the query arguments. The two Variable entries refer by name to the
     * keys "conversationId" and "page" that Variables puts into its value map, so renaming a
     * variable means changing both places. The limit is a literal here, just as it is in the
     * document.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("getMessageV2Lambda", "getMessageV2Lambda", new UnmodifiableMapBuilder<String, Object>(3)
        .put("conversationId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "conversationId")
        .build())
        .put("limit", "10.0")
        .put("page", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "page")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final GetMessageV2Lambda getMessageV2Lambda;

    /**
     * Lazy caches for toString and hashCode. They hold only values derived from the final field,
     * so if two threads race, each computes the same result.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable GetMessageV2Lambda getMessageV2Lambda) {
      this.getMessageV2Lambda = getMessageV2Lambda;
    }

    @Nullable
    public GetMessageV2Lambda getMessageV2Lambda() {
      return this.getMessageV2Lambda;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes an explicit null for the field when the payload is absent, instead of skipping
          // it.
          writer.writeObject($responseFields[0], getMessageV2Lambda != null ? getMessageV2Lambda.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Built on first use and then reused. A concurrent first call may build it twice, but both
      // copies are equal.
      if ($toString == null) {
        $toString = "Data{"
          + "getMessageV2Lambda=" + getMessageV2Lambda
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof GetMessageV2LambdaQuery.Data) {
        GetMessageV2LambdaQuery.Data that = (GetMessageV2LambdaQuery.Data) o;
        // Two Data objects that both hold a null payload are equal.
        return ((this.getMessageV2Lambda == null) ? (that.getMessageV2Lambda == null) : this.getMessageV2Lambda.equals(that.getMessageV2Lambda));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Example: with a null payload, h = 1 * 1000003 = 1000003, then 1000003 ^ 0 stays 1000003,
      // and that value is cached.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (getMessageV2Lambda == null) ? 0 : getMessageV2Lambda.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<GetMessageV2LambdaQuery.Data> {
      /**
       * Built once per Data.Mapper and reused for every response that mapper reads.
       */
      final GetMessageV2Lambda.Mapper getMessageV2LambdaFieldMapper = new GetMessageV2Lambda.Mapper();
      
      @Override
      public Data map(ResponseReader reader) {
        // The nested reader receives the sub-object's fields and delegates them to the
        // GetMessageV2Lambda mapper. Whatever readObject returns, null included, goes straight
        // into Data.
        final GetMessageV2Lambda getMessageV2Lambda = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<GetMessageV2Lambda>() {
          @Override
          public GetMessageV2Lambda read(ResponseReader reader) {
            return getMessageV2LambdaFieldMapper.map(reader);
          }
        });
        return new Data(getMessageV2Lambda);
      }
    }
  }

  public static class GetMessageV2Lambda {
    /**
     * The positions in this array are a contract. The marshaller and the Mapper both use indexes 0
     * to 3 in this exact order, so reordering entries shuffles the fields. Only __typename is
     * declared non-nullable.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("messages", "messages", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("page", "page", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("total", "total", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final List<Message> messages;

    @Nullable
    final Integer page;

    @Nullable
    final Integer total;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public GetMessageV2Lambda(@Nonnull String __typename, @Nullable List<Message> messages,
        @Nullable Integer page, @Nullable Integer total) {
      // Only __typename is checked; messages, page and total may each be null.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.messages = messages;
      this.page = page;
      this.total = total;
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
    public Integer page() {
      return this.page;
    }

    @Nullable
    public Integer total() {
      return this.total;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Each list element is cast to Message and written through its own marshaller. This
          // relies on the list holding only Message objects, which the Mapper guarantees.
          writer.writeList($responseFields[1], messages, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((Message) value).marshaller());
            }
          });
          // writeInt receives the boxed Integer, so a null page or total is written as null.
          writer.writeInt($responseFields[2], page);
          writer.writeInt($responseFields[3], total);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "GetMessageV2Lambda{"
          + "__typename=" + __typename + ", "
          + "messages=" + messages + ", "
          + "page=" + page + ", "
          + "total=" + total
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof GetMessageV2LambdaQuery.GetMessageV2Lambda) {
        GetMessageV2LambdaQuery.GetMessageV2Lambda that = (GetMessageV2LambdaQuery.GetMessageV2Lambda) o;
        // __typename is compared directly because the constructor guarantees it is non-null. The
        // other three fields use null-safe comparisons, and two nulls count as equal.
        return this.__typename.equals(that.__typename)
         && ((this.messages == null) ? (that.messages == null) : this.messages.equals(that.messages))
         && ((this.page == null) ? (that.page == null) : this.page.equals(that.page))
         && ((this.total == null) ? (that.total == null) : this.total.equals(that.total));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Fields are mixed in declaration order: multiply by 1000003, then XOR in the field's hash,
      // with null counting as 0. int overflow simply wraps. Two objects that are equal under
      // equals therefore always produce the same hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (messages == null) ? 0 : messages.hashCode();
        h *= 1000003;
        h ^= (page == null) ? 0 : page.hashCode();
        h *= 1000003;
        h ^= (total == null) ? 0 : total.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<GetMessageV2Lambda> {
      final Message.Mapper messageFieldMapper = new Message.Mapper();
      
      @Override
      public GetMessageV2Lambda map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readList calls this reader once per array element, and every element becomes a Message
        // through the shared Message mapper.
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
        // readInt returns a boxed value, so a missing or null number stays null rather than
        // becoming 0.
        final Integer page = reader.readInt($responseFields[2]);
        final Integer total = reader.readInt($responseFields[3]);
        return new GetMessageV2Lambda(__typename, messages, page, total);
      }
    }
  }

  public static class Message {
    /**
     * id and conversationId are custom ID fields declared non-null. authorId is a nullable ID.
     * messageType is declared as a plain string here and is turned into the enum only in the
     * Mapper. Indexes 0 to 9 are shared by the marshaller and the Mapper.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("content", "content", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("conversationId", "conversationId", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("authorId", "authorId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("createdAt", "createdAt", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("fileName", "fileName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("folderName", "folderName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("messageType", "messageType", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("isRead", "isRead", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String id;

    @Nullable
    final String content;

    @Nonnull
    final String conversationId;

    @Nullable
    final String authorId;

    @Nullable
    final String createdAt;

    @Nullable
    final String fileName;

    @Nullable
    final String folderName;

    @Nullable
    final MessageType messageType;

    @Nullable
    final Boolean isRead;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Message(@Nonnull String __typename, @Nonnull String id, @Nullable String content,
        @Nonnull String conversationId, @Nullable String authorId, @Nullable String createdAt,
        @Nullable String fileName, @Nullable String folderName,
        @Nullable MessageType messageType, @Nullable Boolean isRead) {
      // Only __typename, id and conversationId are enforced. A null in any of them makes
      // construction fail with the given message, so a response missing one of these cannot
      // produce a Message.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.content = content;
      this.conversationId = Utils.checkNotNull(conversationId, "conversationId == null");
      this.authorId = authorId;
      this.createdAt = createdAt;
      this.fileName = fileName;
      this.folderName = folderName;
      this.messageType = messageType;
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

    @Nonnull
    public String conversationId() {
      return this.conversationId;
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
    public String fileName() {
      return this.fileName;
    }

    @Nullable
    public String folderName() {
      return this.folderName;
    }

    @Nullable
    public MessageType messageType() {
      return this.messageType;
    }

    @Nullable
    public Boolean isRead() {
      return this.isRead;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // The casts are valid only while entries 1, 3 and 4 are built with forCustomType. If one
          // of them is changed to another kind, this line throws ClassCastException.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], id);
          writer.writeString($responseFields[2], content);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[3], conversationId);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[4], authorId);
          writer.writeString($responseFields[5], createdAt);
          writer.writeString($responseFields[6], fileName);
          writer.writeString($responseFields[7], folderName);
          // The enum is written as its constant name, which is the inverse of the valueOf call in
          // the Mapper, so a round trip returns the same constant.
          writer.writeString($responseFields[8], messageType != null ? messageType.name() : null);
          writer.writeBoolean($responseFields[9], isRead);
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
          + "conversationId=" + conversationId + ", "
          + "authorId=" + authorId + ", "
          + "createdAt=" + createdAt + ", "
          + "fileName=" + fileName + ", "
          + "folderName=" + folderName + ", "
          + "messageType=" + messageType + ", "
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
      if (o instanceof GetMessageV2LambdaQuery.Message) {
        GetMessageV2LambdaQuery.Message that = (GetMessageV2LambdaQuery.Message) o;
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id)
         && ((this.content == null) ? (that.content == null) : this.content.equals(that.content))
         && this.conversationId.equals(that.conversationId)
         && ((this.authorId == null) ? (that.authorId == null) : this.authorId.equals(that.authorId))
         && ((this.createdAt == null) ? (that.createdAt == null) : this.createdAt.equals(that.createdAt))
         && ((this.fileName == null) ? (that.fileName == null) : this.fileName.equals(that.fileName))
         && ((this.folderName == null) ? (that.folderName == null) : this.folderName.equals(that.folderName))
         && ((this.messageType == null) ? (that.messageType == null) : this.messageType.equals(that.messageType))
         && ((this.isRead == null) ? (that.isRead == null) : this.isRead.equals(that.isRead));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same scheme as in GetMessageV2Lambda, over all ten fields in declaration order. Non-null
      // fields are hashed without a null check.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= (content == null) ? 0 : content.hashCode();
        h *= 1000003;
        h ^= conversationId.hashCode();
        h *= 1000003;
        h ^= (authorId == null) ? 0 : authorId.hashCode();
        h *= 1000003;
        h ^= (createdAt == null) ? 0 : createdAt.hashCode();
        h *= 1000003;
        h ^= (fileName == null) ? 0 : fileName.hashCode();
        h *= 1000003;
        h ^= (folderName == null) ? 0 : folderName.hashCode();
        h *= 1000003;
        h ^= (messageType == null) ? 0 : messageType.hashCode();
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
        // The result of readCustomType is cast to String. This works only if the value produced
        // for the ID type is a String; any other type throws ClassCastException here.
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String content = reader.readString($responseFields[2]);
        final String conversationId = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[3]);
        final String authorId = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[4]);
        final String createdAt = reader.readString($responseFields[5]);
        final String fileName = reader.readString($responseFields[6]);
        final String folderName = reader.readString($responseFields[7]);
        final String messageType = reader.readString($responseFields[8]);
        // Enum.valueOf accepts only an exact constant name. Any other string throws
        // IllegalArgumentException and aborts mapping of the whole response, while null skips the
        // lookup and yields a null messageType.
        final MessageType messageTypeValue = messageType != null ? MessageType.valueOf(messageType) : null;
        final Boolean isRead = reader.readBoolean($responseFields[9]);
        return new Message(__typename, id, content, conversationId, authorId, createdAt, fileName, folderName, messageTypeValue, isRead);
      }
    }
  }

  /**
   * Holds the two operation variables. It exposes them both as a map and as a marshaller that
   * writes them field by field.
   */
  public static final class Variables extends Operation.Variables {
    @Nonnull
    private final String conversationId;

    @Nullable
    private final Integer page;

    /**
     * LinkedHashMap keeps insertion order, so iteration always yields conversationId first and
     * page second. It is transient, so Java serialization leaves it out.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nonnull String conversationId, @Nullable Integer page) {
      this.conversationId = conversationId;
      this.page = page;
      // A null page is still put into the map, so the key is present with a null value rather than
      // missing.
      this.valueMap.put("conversationId", conversationId);
      this.valueMap.put("page", page);
    }

    @Nonnull
    public String conversationId() {
      return conversationId;
    }

    @Nullable
    public Integer page() {
      return page;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Callers get a read-only view of the same map, so the query's variables cannot be changed
      // through it.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // conversationId is written with writeString even though the schema declares it as ID. A
          // null page goes to writeInt as a null value.
          writer.writeString("conversationId", conversationId);
          writer.writeInt("page", page);
        }
      };
    }
  }

  /**
   * Mutable and not reused across threads. Both setters return this so calls can be chained, and
   * nothing is checked until build().
   */
  public static final class Builder {
    @Nonnull
    private String conversationId;

    @Nullable
    private Integer page;

    Builder() {
    }

    public Builder conversationId(@Nonnull String conversationId) {
      this.conversationId = conversationId;
      return this;
    }

    public Builder page(@Nullable Integer page) {
      this.page = page;
      return this;
    }

    public GetMessageV2LambdaQuery build() {
      // Only conversationId is required; page may be left unset, in which case it stays null. The
      // constructor repeats this check, so both creation paths reject a missing conversationId.
      Utils.checkNotNull(conversationId, "conversationId == null");
      return new GetMessageV2LambdaQuery(conversationId, page);
    }
  }
}
