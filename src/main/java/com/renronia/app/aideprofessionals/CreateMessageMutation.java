/*
 * Builds the GraphQL createMessage mutation and decodes its reply. Callers supply the variables
 * through the constructor or through Builder; they are held in Variables, which writes them out
 * through its marshaller under the names declared in OPERATION_DEFINITION. The reply is parsed by
 * Data.Mapper, which hands the nested object to CreateMessage.Mapper. Each mapper and marshaller
 * reads or writes fields by index into its class's $responseFields array, so the array order and
 * every index used must stay aligned. conversationId and authorId are checked for null before an
 * operation exists, and __typename, id and conversationId are checked when a reply object is
 * built.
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

/**
 * Uses Data both as the raw response type and as the wrapped result type, which is why wrapData
 * can return its argument unchanged.
 */
public final class CreateMessageMutation implements Mutation<CreateMessageMutation.Data, CreateMessageMutation.Data, CreateMessageMutation.Variables> {
  /**
   * The variable $recepientId is passed to the server argument recipientId, so the two spellings
   * differ on purpose. Variables marked with '!' are required, matching the non-null checks in the
   * constructor. The selected fields line up one for one with CreateMessage.$responseFields.
   */
  public static final String OPERATION_DEFINITION = "mutation createMessage($conversationId: ID!, $content: String, $messageType: MessageType, $authorId: ID!, $fileName: String, $folderName: String, $recepientId: ID, $requestId: String) {\n"
      + "  createMessage(content: $content, conversationId: $conversationId, authorId: $authorId, fileName: $fileName, folderName: $folderName, messageType: $messageType, recipientId: $recepientId, requestId: $requestId) {\n"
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
   * The query document is the operation text itself, with nothing appended to it.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * The name returned must match the operation name written in OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "createMessage";
    }
  };

  /**
   * Set once in the constructor and never replaced, so every call to variables() returns the same
   * instance.
   */
  private final CreateMessageMutation.Variables variables;

  public CreateMessageMutation(@Nonnull String conversationId,
      @Nullable String content, @Nullable MessageType messageType, @Nonnull String authorId,
      @Nullable String fileName, @Nullable String folderName, @Nullable String recepientId,
      @Nullable String requestId) {
    // Fails immediately on a missing required id, before any Variables object is created.
    Utils.checkNotNull(conversationId, "conversationId == null");
    Utils.checkNotNull(authorId, "authorId == null");
    variables = new CreateMessageMutation.Variables(conversationId, content, messageType, authorId, fileName, folderName, recepientId, requestId);
  }

  @Override
  public String operationId() {
    // Returns a fixed identifier that does not depend on the variables passed in.
    return "3d9d83da7ab7d19a68811925ffd7ce15feb195409ada2943ad5a7308f2a2b615";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public CreateMessageMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<CreateMessageMutation.Data> responseFieldMapper() {
    // Returns a new mapper on each call; it keeps no per-response state, because each read goes
    // through the reader that is passed in.
    return new CreateMessageMutation.Data.Mapper();
  }

  @Override
  public CreateMessageMutation.Data wrapData(CreateMessageMutation.Data data) {
    return data;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Mutable holder for the variables. Every field starts as null and nothing is checked until
   * build(), so the setters can be called in any order and any number of times, and the last value
   * set wins.
   */
  public static final class Builder {
    private @Nonnull String conversationId;

    private @Nullable String content;

    private @Nullable MessageType messageType;

    private @Nonnull String authorId;

    private @Nullable String fileName;

    private @Nullable String folderName;

    private @Nullable String recepientId;

    private @Nullable String requestId;

    Builder() {
    }

    /**
     * A null here is accepted by the setter and only rejected later, by build().
     */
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
     * Checks the two required ids here so the error names the missing field; the constructor then
     * checks them again.
     */
    public CreateMessageMutation build() {
      Utils.checkNotNull(conversationId, "conversationId == null");
      Utils.checkNotNull(authorId, "authorId == null");
      return new CreateMessageMutation(conversationId, content, messageType, authorId, fileName, folderName, recepientId, requestId);
    }
  }

  /**
   * Immutable set of mutation variables. It exposes them two ways: valueMap() gives a keyed view,
   * and marshaller() gives a streaming writer. Both use the variable names from the operation
   * text.
   */
  public static final class Variables extends Operation.Variables {
    private final @Nonnull String conversationId;

    private final @Nullable String content;

    private final @Nullable MessageType messageType;

    private final @Nonnull String authorId;

    private final @Nullable String fileName;

    private final @Nullable String folderName;

    private final @Nullable String recepientId;

    private final @Nullable String requestId;

    /**
     * LinkedHashMap keeps insertion order, so the keys come out in the order they are put in
     * below. The field is transient, so it is not serialized with the object.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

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
      // Every key is inserted, even when its value is null, so the map always holds eight entries
      // and absent optional values appear as null entries rather than missing keys.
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
      // Wraps the internal map so callers can read it but cannot add, remove or replace entries.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Each call returns a new marshaller that reads this object's final fields, so repeated
      // marshalling gives the same output.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("conversationId", conversationId);
          writer.writeString("content", content);
          // An enum is sent as its constant name, for example a constant named TEXT becomes
          // "TEXT"; a null messageType stays null.
          writer.writeString("messageType", messageType != null ? messageType.name() : null);
          writer.writeString("authorId", authorId);
          writer.writeString("fileName", fileName);
          writer.writeString("folderName", folderName);
          // The key is recepientId because the operation text declares $recepientId, not
          // recipientId.
          writer.writeString("recepientId", recepientId);
          writer.writeString("requestId", requestId);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * Declares the single top-level field createMessage together with its argument map. Each
     * argument resolves to the variable named by variableName, and the argument recipientId points
     * to the variable recepientId. The true flag lets the field be null in the reply.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("createMessage", "createMessage", new UnmodifiableMapBuilder<String, Object>(8)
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

    /**
     * Null when the reply carries no createMessage object; callers must check before using it.
     */
    final @Nullable CreateMessage createMessage;

    /**
     * The three memo fields are volatile so that a value cached by one thread is seen by other
     * threads.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable CreateMessage createMessage) {
      this.createMessage = createMessage;
    }

    public @Nullable CreateMessage createMessage() {
      return this.createMessage;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes a null object when createMessage is absent, rather than calling a marshaller on
          // a null reference.
          writer.writeObject($responseFields[0], createMessage != null ? createMessage.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Built lazily on first call and cached. Because createMessage is final, the cached text
      // never goes stale; if two threads race, both compute the same string.
      if ($toString == null) {
        $toString = "Data{"
          + "createMessage=" + createMessage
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
        // Two Data objects are equal when both hold null, or when their createMessage values are
        // equal.
        return ((this.createMessage == null) ? (that.createMessage == null) : this.createMessage.equals(that.createMessage));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Computed once and then cached. For a null createMessage: h = 1 * 1000003 = 1000003, then
      // 1000003 ^ 0 = 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (createMessage == null) ? 0 : createMessage.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper and reused for every nested object that mapper reads.
       */
      final CreateMessage.Mapper createMessageFieldMapper = new CreateMessage.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // Hands the nested object's fields to CreateMessage.Mapper through an ObjectReader
        // callback on the nested reader.
        final CreateMessage createMessage = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<CreateMessage>() {
          @Override
          public CreateMessage read(ResponseReader reader) {
            return createMessageFieldMapper.map(reader);
          }
        });
        return new Data(createMessage);
      }
    }
  }

  /**
   * Immutable result object for the created message. Its field set and order follow the selection
   * set in OPERATION_DEFINITION.
   */
  public static class CreateMessage {
    /**
     * Indices 0 to 9 in this array are the positions used by marshal() and Mapper.map(). The false
     * flag marks __typename, id and conversationId as required, and those are the three the
     * constructor rejects when null.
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

    final @Nonnull String __typename;

    final @Nonnull String id;

    final @Nullable String content;

    final @Nullable String createdAt;

    final @Nullable String authorId;

    final @Nonnull String conversationId;

    final @Nullable MessageType messageType;

    final @Nullable String fileName;

    final @Nullable String folderName;

    final @Nullable Boolean isRead;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public CreateMessage(@Nonnull String __typename, @Nonnull String id, @Nullable String content,
        @Nullable String createdAt, @Nullable String authorId, @Nonnull String conversationId,
        @Nullable MessageType messageType, @Nullable String fileName, @Nullable String folderName,
        @Nullable Boolean isRead) {
      // Throws at construction if a required reply field is null, so the getters for these three
      // never return null.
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
          // Needs a cast because writeCustom takes a CustomTypeField, and forCustomType produced
          // this entry as that type.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], id);
          writer.writeString($responseFields[2], content);
          writer.writeString($responseFields[3], createdAt);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[4], authorId);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[5], conversationId);
          // Writes the enum back as its constant name, which is the same form that Mapper.map()
          // parses with valueOf.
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
        $toString = "CreateMessage{"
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
      if (o instanceof CreateMessage) {
        CreateMessage that = (CreateMessage) o;
        // The three required fields are compared with equals() directly because the constructor
        // guarantees they are non-null; the nullable fields are compared with null-aware checks.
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
        // Each step multiplies by 1000003 and then XORs in the next field's hash, with 0 used for
        // a null field. Starting from h = 1 with __typename hash t, after two steps h = (1000003 ^
        // t) * 1000003 ^ id.hashCode(). The int arithmetic wraps on overflow, which does not
        // matter for a hash.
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

    public static final class Mapper implements ResponseFieldMapper<CreateMessage> {
      @Override
      public CreateMessage map(ResponseReader reader) {
        // Reads fields by the same indices that marshal() writes, so reordering $responseFields
        // would shift both sides together.
        final String __typename = reader.readString($responseFields[0]);
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String content = reader.readString($responseFields[2]);
        final String createdAt = reader.readString($responseFields[3]);
        final String authorId = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[4]);
        final String conversationId = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[5]);
        final String messageTypeStr = reader.readString($responseFields[6]);
        // A null string stays null. A non-null string must exactly match a MessageType constant
        // name, otherwise valueOf throws IllegalArgumentException and the whole mapping fails.
        final MessageType messageType = messageTypeStr != null ? MessageType.valueOf(messageTypeStr) : null;
        final String fileName = reader.readString($responseFields[7]);
        final String folderName = reader.readString($responseFields[8]);
        final Boolean isRead = reader.readBoolean($responseFields[9]);
        // The constructor's null checks turn a reply that lacks __typename, id or conversationId
        // into an exception here.
        return new CreateMessage(__typename, id, content, createdAt, authorId, conversationId, messageType, fileName, folderName, isRead);
      }
    }
  }
}
