/*
 * Describes a GraphQL subscription with no arguments that asks for the newest message and turns
 * each pushed payload into typed Java objects and back, using the Apollo Android runtime. The
 * outer class supplies the operation text, its name, a fixed id string and an empty variable set.
 * responseFieldMapper hands out Data.Mapper, which reads the single nullable object field and
 * passes its contents to SubscribeToNewMessage.Mapper. The marshallers walk the same ResponseField
 * arrays at the same indices to write values back out. Data and SubscribeToNewMessage are
 * immutable value holders that cache their toString and hashCode results after the first call.
 */
package com.renronia.app.aideprofessionals;

import com.renronia.app.aideprofessionals.type.CustomType;
import com.renronia.app.aideprofessionals.type.MessageType;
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
 * The first two type arguments are both Data, because the parsed response is handed to callers
 * without any wrapping; see wrapData.
 */
public final class SubscribeToNewMessageSubscription implements Subscription<SubscribeToNewMessageSubscription.Data, SubscribeToNewMessageSubscription.Data, Operation.Variables> {
  /**
   * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text, and queryDocument returns only
   * QUERY_DOCUMENT. A field added to the selection also needs a matching ResponseField entry, plus
   * mapper and marshaller steps, in SubscribeToNewMessage.
   */
  public static final String OPERATION_DEFINITION = "subscription SubscribeToNewMessage {\n"
      + "  subscribeToNewMessage {\n"
      + "    __typename\n"
      + "    id\n"
      + "    createdAt\n"
      + "    content\n"
      + "    authorId\n"
      + "    conversationId\n"
      + "    messageType\n"
      + "    fileName\n"
      + "    folderName\n"
      + "    isRead\n"
      + "  }\n"
      + "}";

  public static final String QUERY_DOCUMENT = "subscription SubscribeToNewMessage {\n"
      + "  subscribeToNewMessage {\n"
      + "    __typename\n"
      + "    id\n"
      + "    createdAt\n"
      + "    content\n"
      + "    authorId\n"
      + "    conversationId\n"
      + "    messageType\n"
      + "    fileName\n"
      + "    folderName\n"
      + "    isRead\n"
      + "  }\n"
      + "}";

  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "SubscribeToNewMessage";
    }
  };

  /**
   * The subscription declares no variables, so the shared empty set is used and Builder has
   * nothing to configure.
   */
  private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

  @Override
  public String operationId() {
    // Returns a fixed string unchanged on every call. Nothing in this class computes it from
    // QUERY_DOCUMENT or checks it against that text.
    return "12feabc99b5024006e2f3b5eb4d50b2b8facd24b3ff253ac7621fafd5f421809";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public Operation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    // A new mapper is created on each call. Each Data.Mapper holds its own nested
    // SubscribeToNewMessage.Mapper.
    return new Data.Mapper();
  }

  @Override
  public Data wrapData(Data data) {
    // Identity conversion, since the response type and the type exposed to callers are the same
    // class.
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The constructor is package-private, so code outside this package obtains a Builder through
   * builder(). build() reads no state, and every instance it returns is configured the same way.
   */
  public static final class Builder {
    Builder() {
    }

    public SubscribeToNewMessageSubscription build() {
      return new SubscribeToNewMessageSubscription();
    }
  }

  public static class Data implements Operation.Data {
    /**
     * A single entry describes the nullable subscribeToNewMessage object with no inclusion
     * conditions. Both the marshaller and Data.Mapper address it by index 0.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("subscribeToNewMessage", "subscribeToNewMessage", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final SubscribeToNewMessage subscribeToNewMessage;

    public Data(@Nullable SubscribeToNewMessage subscribeToNewMessage) {
      this.subscribeToNewMessage = subscribeToNewMessage;
    }

    @Nullable
    public SubscribeToNewMessage subscribeToNewMessage() {
      return this.subscribeToNewMessage;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        public void marshal(ResponseWriter writer) {
          // When the nested object is absent, null is written for the field; otherwise writing is
          // delegated to the nested object's own marshaller.
          writer.writeObject($responseFields[0], subscribeToNewMessage != null ? subscribeToNewMessage.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // The string is built lazily from final fields. If two threads race, both build an equal
      // string, and the volatile field makes either result visible.
      if ($toString == null) {
        $toString = "Data{"
          + "subscribeToNewMessage=" + subscribeToNewMessage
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
        return ((this.subscribeToNewMessage == null) ? (that.subscribeToNewMessage == null) : this.subscribeToNewMessage.equals(that.subscribeToNewMessage));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The separate memo flag is needed because a computed hash can legitimately be 0, so
      // $hashCode alone cannot mean "not yet computed". With a null nested object, h = 1 * 1000003
      // ^ 0 = 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (subscribeToNewMessage == null) ? 0 : subscribeToNewMessage.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * One nested mapper is created per Data.Mapper and reused for every map call it handles.
       */
      final SubscribeToNewMessage.Mapper subscribeToNewMessageFieldMapper = new SubscribeToNewMessage.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The anonymous ObjectReader forwards the nested reader to the shared field mapper. If the
        // payload has no object here, Data is built holding null.
        final SubscribeToNewMessage subscribeToNewMessage = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<SubscribeToNewMessage>() {
          @Override
          public SubscribeToNewMessage read(ResponseReader reader) {
            return subscribeToNewMessageFieldMapper.map(reader);
          }
        });
        return new Data(subscribeToNewMessage);
      }
    }
  }

  public static class SubscribeToNewMessage {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("createdAt", "createdAt", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("content", "content", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("authorId", "authorId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("conversationId", "conversationId", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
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
    final String createdAt;

    @Nullable
    final String content;

    /**
     * authorId is declared with CustomType.ID in the field table but is held and read here as a
     * String, like id and conversationId.
     */
    @Nullable
    final String authorId;

    @Nonnull
    final String conversationId;

    @Nullable
    final MessageType messageType;

    @Nullable
    final String fileName;

    @Nullable
    final String folderName;

    @Nullable
    final Boolean isRead;

    public SubscribeToNewMessage(@Nonnull String __typename, @Nonnull String id, @Nullable String createdAt, @Nullable String content, @Nullable String authorId, @Nonnull String conversationId, @Nullable MessageType messageType, @Nullable String fileName, @Nullable String folderName, @Nullable Boolean isRead) {
      // Only the three required fields are checked. A payload missing any of them makes the Mapper
      // throw while constructing the object, rather than returning a partly filled message.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.createdAt = createdAt;
      this.content = content;
      this.authorId = authorId;
      this.conversationId = Utils.checkNotNull(conversationId, "conversationId == null");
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
    public String createdAt() {
      return this.createdAt;
    }

    @Nullable
    public String content() {
      return this.content;
    }

    @Nullable
    public String authorId() {
      return this.authorId;
    }

    @Nonnull
    public String conversationId() {
      return this.conversationId;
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
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // The cast is needed because the array's static type is ResponseField. Indices 1, 4 and
          // 5 are built with forCustomType, so the cast holds there and nowhere else.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], id);
          writer.writeString($responseFields[2], createdAt);
          writer.writeString($responseFields[3], content);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[4], authorId);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[5], conversationId);
          // The enum is sent as its constant name, and the Mapper reverses this with
          // MessageType.valueOf. A null messageType is written as null.
          writer.writeString($responseFields[6], messageType != null ? messageType.name() : null);
          writer.writeString($responseFields[7], fileName);
          writer.writeString($responseFields[8], folderName);
          writer.writeBoolean($responseFields[9], isRead);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // All ten fields appear in declaration order. Null values print as "null" through string
        // concatenation.
        $toString = "SubscribeToNewMessage{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "createdAt=" + createdAt + ", "
          + "content=" + content + ", "
          + "authorId=" + authorId + ", "
          + "conversationId=" + conversationId + ", "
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
      if (o instanceof SubscribeToNewMessage) {
        SubscribeToNewMessage that = (SubscribeToNewMessage) o;
        // The required fields are compared directly, since the constructor rejects null for them.
        // Each nullable field is compared null-safely, so two nulls count as equal.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id)
         && ((this.createdAt == null) ? (that.createdAt == null) : this.createdAt.equals(that.createdAt))
         && ((this.content == null) ? (that.content == null) : this.content.equals(that.content))
         && ((this.authorId == null) ? (that.authorId == null) : this.authorId.equals(that.authorId))
         && this.conversationId.equals(that.conversationId)
         && ((this.messageType == null) ? (that.messageType == null) : this.messageType.equals(that.messageType))
         && ((this.fileName == null) ? (that.fileName == null) : this.fileName.equals(that.fileName))
         && ((this.folderName == null) ? (that.folderName == null) : this.folderName.equals(that.folderName))
         && ((this.isRead == null) ? (that.isRead == null) : this.isRead.equals(that.isRead));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each step multiplies by 1000003 and then XORs in the next field's hash, following
      // declaration order, with int overflow wrapping. A null field contributes 0. For example, if
      // every field after id were null, it would still alter h only by the later multiplications.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= (createdAt == null) ? 0 : createdAt.hashCode();
        h *= 1000003;
        h ^= (content == null) ? 0 : content.hashCode();
        h *= 1000003;
        h ^= (authorId == null) ? 0 : authorId.hashCode();
        h *= 1000003;
        h ^= conversationId.hashCode();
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

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public static final class Mapper implements ResponseFieldMapper<SubscribeToNewMessage> {
      @Override
      public SubscribeToNewMessage map(ResponseReader reader) {
        // The reads follow the index order of $responseFields. Values are collected into locals so
        // that the constructor's null checks run once, at the end.
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String createdAt = reader.readString($responseFields[2]);
        final String content = reader.readString($responseFields[3]);
        final String authorId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[4]);
        // A null conversationId passes through here and is rejected by checkNotNull when the
        // constructor runs.
        final String conversationId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[5]);
        final String _messageType = reader.readString($responseFields[6]);
        // valueOf needs an exact constant name; a string that matches no MessageType constant
        // makes it throw IllegalArgumentException. A null or absent value stays null.
        final MessageType messageType = _messageType != null ? MessageType.valueOf(_messageType) : null;
        final String fileName = reader.readString($responseFields[7]);
        final String folderName = reader.readString($responseFields[8]);
        // readBoolean returns a boxed Boolean, so a missing isRead is kept as null rather than
        // turned into false.
        final Boolean isRead = reader.readBoolean($responseFields[9]);
        return new SubscribeToNewMessage(__typename, id, createdAt, content, authorId, conversationId, messageType, fileName, folderName, isRead);
      }
    }
  }
}
