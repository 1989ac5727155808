/*
 * Defines a GraphQL mutation that sends one message in a conversation and returns the stored
 * message. Callers create it with the constructor or with Builder, and both reject a null
 * conversationId or authorId. The argument values are kept in Variables, which exposes them as an
 * ordered map and writes them out through an input marshaller. The server's reply is turned into
 * objects by Data.Mapper, which passes the nested object to SendMessage.Mapper. Data and
 * SendMessage can also write themselves back out through their marshallers, and both cache their
 * toString and hashCode results.
 */
package com.renronia.app.aideprofessionals;

import com.renronia.app.aideprofessionals.type.CustomType;
import com.renronia.app.aideprofessionals.type.MessageType;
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

public final class SendMessageMutation implements Mutation<SendMessageMutation.Data, SendMessageMutation.Data, SendMessageMutation.Variables> {
  /**
   * The variable list declares conversationId and authorId as required (ID!) and all others as
   * optional. The server argument recipientId is bound to the variable spelled $recepientId, so a
   * rename must change the declaration and the argument together. The selection set lists the ten
   * fields that SendMessage.$responseFields reads, in the same order.
   */
  public static final String OPERATION_DEFINITION = "mutation sendMessage($conversationId: ID!, $content: String, $messageType: MessageType, $authorId: ID!, $fileName: String, $folderName: String, $recepientId: ID, $requestId: String) {\n"
      + "  sendMessage(content: $content, conversationId: $conversationId, authorId: $authorId, fileName: $fileName, folderName: $folderName, messageType: $messageType, recipientId: $recepientId, requestId: $requestId) {\n"
      + "    __typename\n"
      + "    id\n"
      + "    content\n"
      + "    createdAt\n"
      + "    authorId\n"
      + "    conversationId\n"
      + "    messageType\n"
      + "    fileName\n"
      + "    folderName\n"
      + "    isRead\n"
      + "  }\n"
      + "}";

  /**
   * Holds the same string as OPERATION_DEFINITION, and queryDocument returns it, so the text sent
   * never differs from the definition.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * Shared instance returned by name(); its value matches the operation name written in
   * OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "sendMessage";
    }
  };

  private final SendMessageMutation.Variables variables;

  /**
   * The required arguments are checked here, so no mutation exists with a null conversationId or
   * authorId. Optional arguments may be null and go into Variables unchanged.
   */
  public SendMessageMutation(@Nonnull String conversationId, @Nullable String content,
      @Nullable MessageType messageType, @Nonnull String authorId, @Nullable String fileName,
      @Nullable String folderName, @Nullable String recepientId, @Nullable String requestId) {
    Utils.checkNotNull(conversationId, "conversationId == null");
    Utils.checkNotNull(authorId, "authorId == null");
    variables = new SendMessageMutation.Variables(conversationId, content, messageType, authorId, fileName, folderName, recepientId, requestId);
  }

  @Override
  public String operationId() {
    // Returns a fixed identifier string. Nothing in this class derives it from
    // OPERATION_DEFINITION, so editing the query text leaves this constant as it is.
    return "6375279b594d2744955ac5f199139729caa93a6b19e643c9a8ca15061010eddc";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public SendMessageMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<SendMessageMutation.Data> responseFieldMapper() {
    // A new mapper is made on each call. The nested SendMessage.Mapper has no fields, so any
    // instance gives the same results.
    return new SendMessageMutation.Data.Mapper();
  }

  @Override
  public SendMessageMutation.Data wrapData(SendMessageMutation.Data data) {
    // Data serves as both the raw and the wrapped type, so it is returned untouched.
    return data;
  }

  /**
   * Alternative to the eight-argument constructor, for when only some optional values are set.
   */
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Immutable holder of the eight operation variables. Each value is kept twice: in a typed field
   * used by the accessors and the marshaller, and in valueMap for valueMap().
   */
  public static final class Variables extends Operation.Variables {
    /**
     * LinkedHashMap keeps insertion order, so valueMap() lists the variables in constructor order.
     * Optional values that are null are stored as entries with null values rather than left out.
     * The map is transient, so Java serialization skips it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    @Nonnull
    private final String conversationId;

    @Nullable
    private final String content;

    @Nullable
    private final MessageType messageType;

    @Nonnull
    private final String authorId;

    @Nullable
    private final String fileName;

    @Nullable
    private final String folderName;

    @Nullable
    private final String recepientId;

    @Nullable
    private final String requestId;

    /**
     * Package-private, so callers reach it only through the outer constructor or Builder. Those
     * have already done the null checks, so none are repeated here.
     */
    Variables(@Nonnull String conversationId, @Nullable String content,
        @Nullable MessageType messageType, @Nonnull String authorId, @Nullable String fileName,
        @Nullable String folderName, @Nullable String recepientId, @Nullable String requestId) {
      this.conversationId = conversationId;
      this.content = content;
      this.messageType = messageType;
      this.authorId = authorId;
      this.fileName = fileName;
      this.folderName = folderName;
      this.recepientId = recepientId;
      this.requestId = requestId;
      // Keys must equal the variable names declared in OPERATION_DEFINITION, including
      // recepientId, because GraphQL matches variables by name.
      this.valueMap.put("conversationId", conversationId);
      this.valueMap.put("content", content);
      this.valueMap.put("messageType", messageType);
      this.valueMap.put("authorId", authorId);
      this.valueMap.put("fileName", fileName);
      this.valueMap.put("folderName", folderName);
      this.valueMap.put("recepientId", recepientId);
      this.valueMap.put("requestId", requestId);
    }

    public @Nonnull String conversationId() {
      return conversationId;
    }

    public @Nullable String content() {
      return content;
    }

    public @Nullable MessageType messageType() {
      return messageType;
    }

    public @Nonnull String authorId() {
      return authorId;
    }

    public @Nullable String fileName() {
      return fileName;
    }

    public @Nullable String folderName() {
      return folderName;
    }

    public @Nullable String recepientId() {
      return recepientId;
    }

    public @Nullable String requestId() {
      return requestId;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Read-only view over the map. The map is filled once in the constructor and never changed
      // afterwards, so the view's contents are fixed.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Writes all eight variables, optional ones that are null included. How a null is
          // encoded is up to the writer.
          writer.writeString("conversationId", conversationId);
          writer.writeString("content", content);
          // The enum is sent as its constant name: a constant named X is written as the string
          // "X". SendMessage.Mapper reverses this with valueOf.
          writer.writeString("messageType", messageType != null ? messageType.name() : null);
          writer.writeString("authorId", authorId);
          writer.writeString("fileName", fileName);
          writer.writeString("folderName", folderName);
          // Written under the key recepientId, which matches the variable declaration, not the
          // server argument name recipientId.
          writer.writeString("recepientId", recepientId);
          writer.writeString("requestId", requestId);
        }
      };
    }
  }

  public static final class Builder {
    @Nonnull
    private String conversationId;

    @Nullable
    private String content;

    @Nullable
    private MessageType messageType;

    @Nonnull
    private String authorId;

    @Nullable
    private String fileName;

    @Nullable
    private String folderName;

    @Nullable
    private String recepientId;

    @Nullable
    private String requestId;

    Builder() {
    }

    public Builder conversationId(@Nonnull String conversationId) {
      this.conversationId = conversationId;
      return this;
    }

    public Builder content(@Nullable String content) {
      this.content = content;
      return this;
    }

    public Builder messageType(@Nullable MessageType messageType) {
      this.messageType = messageType;
      return this;
    }

    public Builder authorId(@Nonnull String authorId) {
      this.authorId = authorId;
      return this;
    }

    public Builder fileName(@Nullable String fileName) {
      this.fileName = fileName;
      return this;
    }

    public Builder folderName(@Nullable String folderName) {
      this.folderName = folderName;
      return this;
    }

    public Builder recepientId(@Nullable String recepientId) {
      this.recepientId = recepientId;
      return this;
    }

    public Builder requestId(@Nullable String requestId) {
      this.requestId = requestId;
      return this;
    }

    /**
     * Fails before construction when conversationId or authorId was never set or was set to null.
     * The constructor would reject them with the same messages.
     */
    public SendMessageMutation build() {
      Utils.checkNotNull(conversationId, "conversationId == null");
      Utils.checkNotNull(authorId, "authorId == null");
      return new SendMessageMutation(conversationId, content, messageType, authorId, fileName, folderName, recepientId, requestId);
    }
  }

  /**
   * Top-level response, holding the single nullable sendMessage object.
   */
  public static class Data implements Operation.Data {
    /**
     * One field describes the sendMessage selection. Its argument map binds each server argument
     * to the variable of the same name, except recipientId, which reads recepientId. The true flag
     * marks the field as optional, matching the nullable sendMessage.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("sendMessage", "sendMessage", new UnmodifiableMapBuilder<String, Object>(8)
        .put("fileName", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "fileName")
        .build())
        .put("messageType", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "messageType")
        .build())
        .put("conversationId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "conversationId")
        .build())
        .put("requestId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "requestId")
        .build())
        .put("recipientId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "recepientId")
        .build())
        .put("folderName", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "folderName")
        .build())
        .put("authorId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "authorId")
        .build())
        .put("content", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "content")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final SendMessage sendMessage;

    /**
     * These are caches for toString and hashCode. They are volatile so that a value computed on
     * one thread is seen by others. Two racing threads may both compute, but they arrive at the
     * same value.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * A separate flag is needed because 0 is a valid hash and so cannot mean "not yet computed".
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable SendMessage sendMessage) {
      this.sendMessage = sendMessage;
    }

    public @Nullable SendMessage sendMessage() {
      return this.sendMessage;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Passes null when there is no sendMessage object, so no nested marshaller is called for
          // it.
          writer.writeObject($responseFields[0], sendMessage != null ? sendMessage.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Built once. All fields are final, so the cached string stays accurate.
      if ($toString == null) {
        $toString = "Data{"
          + "sendMessage=" + sendMessage
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      // instanceof is false for null and for other types, so both fall through to return false.
      if (o instanceof SendMessageMutation.Data) {
        SendMessageMutation.Data that = (SendMessageMutation.Data) o;
        return ((this.sendMessage == null) ? (that.sendMessage == null) : this.sendMessage.equals(that.sendMessage));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Worked example: 1 * 1000003 gives 1000003, which is then XORed with the child hash. When
        // sendMessage is null, the result is 1000003.
        int h = 1;
        h *= 1000003;
        h ^= (sendMessage == null) ? 0 : sendMessage.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<SendMessageMutation.Data> {
      /**
       * Created once per Data.Mapper and reused for every read it performs.
       */
      final SendMessage.Mapper sendMessageFieldMapper = new SendMessage.Mapper();

      @Override
      public SendMessageMutation.Data map(ResponseReader reader) {
        // The nested reader is handed to SendMessage.Mapper, which parses the object's ten fields.
        // A null result is allowed, since the Data constructor accepts null.
        final SendMessage sendMessage = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<SendMessage>() {
          @Override
          public SendMessage read(ResponseReader reader) {
            return sendMessageFieldMapper.map(reader);
          }
        });
        return new SendMessageMutation.Data(sendMessage);
      }
    }
  }

  /**
   * One message as returned by the server. __typename, id and conversationId must be non-null and
   * are checked in the constructor; every other field may be null.
   */
  public static class SendMessage {
    /**
     * Indexes 0 to 9 are shared by the marshaller and the mapper, so any reordering here must be
     * matched in both. id, authorId and conversationId use the ID custom type. The false flags
     * mark __typename, id and conversationId as required.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("content", "content", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("createdAt", "createdAt", null, true, Collections.<ResponseField.Condition>emptyList()),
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
    final String content;

    @Nullable
    final String createdAt;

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

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public SendMessage(@Nonnull String __typename, @Nonnull String id, @Nullable String content,
        @Nullable String createdAt, @Nullable String authorId, @Nonnull String conversationId,
        @Nullable MessageType messageType, @Nullable String fileName, @Nullable String folderName,
        @Nullable Boolean isRead) {
      // A response missing any of these three values fails here, instead of producing a partly
      // empty object.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.content = content;
      this.createdAt = createdAt;
      this.authorId = authorId;
      this.conversationId = Utils.checkNotNull(conversationId, "conversationId == null");
      this.messageType = messageType;
      this.fileName = fileName;
      this.folderName = folderName;
      this.isRead = isRead;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String id() {
      return this.id;
    }

    public @Nullable String content() {
      return this.content;
    }

    public @Nullable String createdAt() {
      return this.createdAt;
    }

    public @Nullable String authorId() {
      return this.authorId;
    }

    public @Nonnull String conversationId() {
      return this.conversationId;
    }

    public @Nullable MessageType messageType() {
      return this.messageType;
    }

    public @Nullable String fileName() {
      return this.fileName;
    }

    public @Nullable String folderName() {
      return this.folderName;
    }

    public @Nullable Boolean isRead() {
      return this.isRead;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Custom-type fields need the cast to CustomTypeField so the writer gets the ID scalar
          // type along with the field.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], id);
          writer.writeString($responseFields[2], content);
          writer.writeString($responseFields[3], createdAt);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[4], authorId);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[5], conversationId);
          // The enum is written as its constant name, the inverse of valueOf in Mapper.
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
        $toString = "SendMessage{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "content=" + content + ", "
          + "createdAt=" + createdAt + ", "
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
      if (o instanceof SendMessageMutation.SendMessage) {
        SendMessageMutation.SendMessage that = (SendMessageMutation.SendMessage) o;
        // Non-null fields are compared directly, and for nullable fields two nulls count as equal.
        // Equality requires all ten fields to match.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id)
         && ((this.content == null) ? (that.content == null) : this.content.equals(that.content))
         && ((this.createdAt == null) ? (that.createdAt == null) : this.createdAt.equals(that.createdAt))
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
      if (!$hashCodeMemoized) {
        // Each step multiplies by 1000003 and XORs in one field's hash, with null counting as 0,
        // and int overflow wraps around. Starting from 1, the first step gives 1000003 before
        // __typename is mixed in.
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= (content == null) ? 0 : content.hashCode();
        h *= 1000003;
        h ^= (createdAt == null) ? 0 : createdAt.hashCode();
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

    public static final class Mapper implements ResponseFieldMapper<SendMessage> {
      @Override
      public SendMessage map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String content = reader.readString($responseFields[2]);
        final String createdAt = reader.readString($responseFields[3]);
        final String authorId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[4]);
        final String conversationId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[5]);
        final MessageType messageType;
        String messageTypeStr = reader.readString($responseFields[6]);
        // Reverses the name() encoding. MessageType.valueOf throws IllegalArgumentException for a
        // string that names no constant, so an unknown value from the server stops mapping of the
        // whole object.
        messageType = messageTypeStr != null ? MessageType.valueOf(messageTypeStr) : null;
        final String fileName = reader.readString($responseFields[7]);
        final String folderName = reader.readString($responseFields[8]);
        final Boolean isRead = reader.readBoolean($responseFields[9]);
        // Arguments must follow the constructor's parameter order; here that order coincides with
        // the index order of $responseFields.
        return new SendMessage(__typename, id, content, createdAt, authorId, conversationId, messageType, fileName, folderName, isRead);
      }
    }
  }
}
