/*
 * Defines a GraphQL subscription with no variables for the Apollo client, and turns each pushed
 * result into immutable value objects. The outer operation supplies the document text, a fixed
 * identifier and the root mapper. Data wraps one nullable SubscribeToNewSent, which holds the
 * message fields and a nullable nested Request. Each class's Mapper reads fields by position from
 * its static $responseFields array, and each marshaller writes them back in that same order. The
 * value classes compute their toString and hashCode once and cache them in volatile fields.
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
 * Data is used as both the raw and the wrapped result type, so wrapData below can hand back its
 * argument unchanged.
 */
public final class SubscribeToNewSentSubscription implements Subscription<SubscribeToNewSentSubscription.Data, SubscribeToNewSentSubscription.Data, Operation.Variables> {
  /**
   * The server receives this selection text. Every field named here must have a matching entry in
   * the $responseFields arrays of the nested classes, because the mappers read only those entries.
   * A field added here but not there is never read.
   */
  public static final String OPERATION_DEFINITION = "subscription SubscribeToNewSent {\n"
      + "  subscribeToNewSent {\n"
      + "    __typename\n"
      + "    id\n"
      + "    content\n"
      + "    conversationId\n"
      + "    authorId\n"
      + "    createdAt\n"
      + "    isRead\n"
      + "    fileName\n"
      + "    folderName\n"
      + "    messageType\n"
      + "    convoUnreadMsgs\n"
      + "    request {\n"
      + "      __typename\n"
      + "      status\n"
      + "      updated_at\n"
      + "    }\n"
      + "  }\n"
      + "}";

  /**
   * Holds the same string as OPERATION_DEFINITION. queryDocument() returns it.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One anonymous OperationName is shared by every instance, and name() always returns it.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "SubscribeToNewSent";
    }
  };

  /**
   * The operation takes no arguments, so the shared empty variables object is used and never
   * replaced.
   */
  private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

  @Override
  public String operationId() {
    // Returns a fixed constant that depends on no instance state.
    return "df23c946c55bb5a185a8c8edfdeac236631039b4fc5767a0dd480e908960e716";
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
    // A fresh Data.Mapper is built on every call. It creates a SubscribeToNewSent.Mapper, which in
    // turn creates a Request.Mapper, so one call sets up the whole mapping chain.
    return new Data.Mapper();
  }

  @Override
  public Data wrapData(Data data) {
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Returns a Builder that has nothing to set. Its build() just creates a new subscription.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * The package-private constructor keeps code outside this package from creating a Builder
     * except through builder().
     */
    Builder() {
    }

    public SubscribeToNewSentSubscription build() {
      return new SubscribeToNewSentSubscription();
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The only root field. Its optional flag is true, so the server may send null for it.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("subscribeToNewSent", "subscribeToNewSent", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final SubscribeToNewSent subscribeToNewSent;

    /**
     * Lazily built toString result. If two threads race, each builds an equal string, so the last
     * write loses nothing.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * A separate flag is needed because a computed hash of 0 could not otherwise be told apart
     * from "not yet computed".
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable SubscribeToNewSent subscribeToNewSent) {
      this.subscribeToNewSent = subscribeToNewSent;
    }

    public @Nullable SubscribeToNewSent subscribeToNewSent() {
      return this.subscribeToNewSent;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // When the payload is null, a null marshaller is passed, so the field is written as null
          // instead of being skipped.
          writer.writeObject($responseFields[0], subscribeToNewSent != null ? subscribeToNewSent.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "subscribeToNewSent=" + subscribeToNewSent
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
        // Null-aware comparison: two Data objects with null payloads are equal.
        return ((this.subscribeToNewSent == null) ? (that.subscribeToNewSent == null) : this.subscribeToNewSent.equals(that.subscribeToNewSent));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // h starts at 1 and is multiplied by 1000003, then XORed with the payload hash. A null
      // payload hashes to 1 * 1000003 ^ 0 = 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (subscribeToNewSent == null) ? 0 : subscribeToNewSent.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper and reused for every nested read done through this mapper.
       */
      final SubscribeToNewSent.Mapper subscribeToNewSentFieldMapper = new SubscribeToNewSent.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The anonymous ObjectReader hands the nested reader to the field mapper, which builds the
        // SubscribeToNewSent from the object's own fields.
        final SubscribeToNewSent subscribeToNewSent = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<SubscribeToNewSent>() {
          @Override
          public SubscribeToNewSent read(ResponseReader reader) {
            return subscribeToNewSentFieldMapper.map(reader);
          }
        });
        return new Data(subscribeToNewSent);
      }
    }
  }

  public static class SubscribeToNewSent {
    /**
     * Positions matter: the marshaller and mapper both index this array, so reordering entries
     * without changing both would pair values with the wrong fields. Only __typename, id and
     * conversationId are marked non-optional. The three forCustomType entries carry CustomType.ID
     * and are read as String.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("content", "content", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("conversationId", "conversationId", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("authorId", "authorId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("createdAt", "createdAt", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("isRead", "isRead", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("fileName", "fileName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("folderName", "folderName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("messageType", "messageType", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("convoUnreadMsgs", "convoUnreadMsgs", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("request", "request", null, true, Collections.<ResponseField.Condition>emptyList())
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
    final Boolean isRead;

    @Nullable
    final String fileName;

    @Nullable
    final String folderName;

    /**
     * Stored as the MessageType enum even though the wire field is declared with forString. The
     * mapper and marshaller convert by constant name.
     */
    @Nullable
    final MessageType messageType;

    @Nullable
    final Integer convoUnreadMsgs;

    @Nullable
    final Request request;

    /**
     * Same lazy caching scheme as in Data: the first call to toString or hashCode computes the
     * value and later calls reuse it.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Values are not copied or validated beyond the three null checks below, and the caches are
     * filled later from these final fields.
     */
    public SubscribeToNewSent(@Nonnull String __typename, @Nonnull String id, @Nullable String content, @Nonnull String conversationId, @Nullable String authorId, @Nullable String createdAt, @Nullable Boolean isRead, @Nullable String fileName, @Nullable String folderName, @Nullable MessageType messageType, @Nullable Integer convoUnreadMsgs, @Nullable Request request) {
      // Utils.checkNotNull throws with the given message when the value is null. A response
      // carrying null for __typename, id or conversationId therefore fails here, inside the
      // mapper.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.content = content;
      this.conversationId = Utils.checkNotNull(conversationId, "conversationId == null");
      this.authorId = authorId;
      this.createdAt = createdAt;
      this.isRead = isRead;
      this.fileName = fileName;
      this.folderName = folderName;
      this.messageType = messageType;
      this.convoUnreadMsgs = convoUnreadMsgs;
      this.request = request;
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

    public @Nonnull String conversationId() {
      return this.conversationId;
    }

    public @Nullable String authorId() {
      return this.authorId;
    }

    public @Nullable String createdAt() {
      return this.createdAt;
    }

    public @Nullable Boolean isRead() {
      return this.isRead;
    }

    public @Nullable String fileName() {
      return this.fileName;
    }

    public @Nullable String folderName() {
      return this.folderName;
    }

    public @Nullable MessageType messageType() {
      return this.messageType;
    }

    public @Nullable Integer convoUnreadMsgs() {
      return this.convoUnreadMsgs;
    }

    public @Nullable Request request() {
      return this.request;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // The cast holds because entry 1 was built with forCustomType. The same applies to
          // entries 3 and 4 below.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], id);
          writer.writeString($responseFields[2], content);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[3], conversationId);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[4], authorId);
          writer.writeString($responseFields[5], createdAt);
          writer.writeBoolean($responseFields[6], isRead);
          writer.writeString($responseFields[7], fileName);
          writer.writeString($responseFields[8], folderName);
          // An enum is written by its constant name(), which is the inverse of the
          // MessageType.valueOf call in the mapper.
          writer.writeString($responseFields[9], messageType != null ? messageType.name() : null);
          writer.writeInt($responseFields[10], convoUnreadMsgs);
          // A null request is written as a null object. Otherwise Request's own marshaller writes
          // its three fields.
          writer.writeObject($responseFields[11], request != null ? request.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "SubscribeToNewSent{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "content=" + content + ", "
          + "conversationId=" + conversationId + ", "
          + "authorId=" + authorId + ", "
          + "createdAt=" + createdAt + ", "
          + "isRead=" + isRead + ", "
          + "fileName=" + fileName + ", "
          + "folderName=" + folderName + ", "
          + "messageType=" + messageType + ", "
          + "convoUnreadMsgs=" + convoUnreadMsgs + ", "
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
      if (o instanceof SubscribeToNewSent) {
        SubscribeToNewSent that = (SubscribeToNewSent) o;
        // All twelve fields take part. The three non-null fields use plain equals, the rest use
        // null-aware comparisons, and request delegates to Request.equals.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id)
         && ((this.content == null) ? (that.content == null) : this.content.equals(that.content))
         && this.conversationId.equals(that.conversationId)
         && ((this.authorId == null) ? (that.authorId == null) : this.authorId.equals(that.authorId))
         && ((this.createdAt == null) ? (that.createdAt == null) : this.createdAt.equals(that.createdAt))
         && ((this.isRead == null) ? (that.isRead == null) : this.isRead.equals(that.isRead))
         && ((this.fileName == null) ? (that.fileName == null) : this.fileName.equals(that.fileName))
         && ((this.folderName == null) ? (that.folderName == null) : this.folderName.equals(that.folderName))
         && ((this.messageType == null) ? (that.messageType == null) : this.messageType.equals(that.messageType))
         && ((this.convoUnreadMsgs == null) ? (that.convoUnreadMsgs == null) : this.convoUnreadMsgs.equals(that.convoUnreadMsgs))
         && ((this.request == null) ? (that.request == null) : this.request.equals(that.request));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each field's hash is folded in with a multiply then an XOR, in declaration order, with int
      // overflow wrapping silently. Null fields add 0. Because every step depends on the previous
      // result, the same values in different fields give different hashes.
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
        h ^= (isRead == null) ? 0 : isRead.hashCode();
        h *= 1000003;
        h ^= (fileName == null) ? 0 : fileName.hashCode();
        h *= 1000003;
        h ^= (folderName == null) ? 0 : folderName.hashCode();
        h *= 1000003;
        h ^= (messageType == null) ? 0 : messageType.hashCode();
        h *= 1000003;
        h ^= (convoUnreadMsgs == null) ? 0 : convoUnreadMsgs.hashCode();
        h *= 1000003;
        h ^= (request == null) ? 0 : request.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<SubscribeToNewSent> {
      /**
       * Built once per SubscribeToNewSent.Mapper, so every nested request object read by this
       * mapper reuses it.
       */
      final Request.Mapper requestFieldMapper = new Request.Mapper();

      @Override
      public SubscribeToNewSent map(ResponseReader reader) {
        // Reads follow the array order. Nullable fields may come back null, while null for the
        // three required fields is caught later by the constructor's checks.
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String content = reader.readString($responseFields[2]);
        final String conversationId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[3]);
        final String authorId = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[4]);
        final String createdAt = reader.readString($responseFields[5]);
        final Boolean isRead = reader.readBoolean($responseFields[6]);
        final String fileName = reader.readString($responseFields[7]);
        final String folderName = reader.readString($responseFields[8]);
        final String messageTypeStr = reader.readString($responseFields[9]);
        // MessageType.valueOf throws IllegalArgumentException when the server's string matches no
        // constant name exactly. Only a null string maps to a null messageType.
        final MessageType messageType = messageTypeStr != null ? MessageType.valueOf(messageTypeStr) : null;
        final Integer convoUnreadMsgs = reader.readInt($responseFields[10]);
        // The callback maps the nested request object. The returned Request is null when the field
        // holds null.
        final Request request = reader.readObject($responseFields[11], new ResponseReader.ObjectReader<Request>() {
          @Override
          public Request read(ResponseReader reader) {
            return requestFieldMapper.map(reader);
          }
        });
        // The argument order must match the constructor's parameter order. Several parameters
        // share the String type, so swapping two of them would still compile.
        return new SubscribeToNewSent(__typename, id, content, conversationId, authorId, createdAt, isRead, fileName, folderName, messageType, convoUnreadMsgs, request);
      }
    }
  }

  public static class Request {
    /**
     * Entry names match the selection text, including the snake_case updated_at. Only __typename
     * is marked non-optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("status", "status", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("updated_at", "updated_at", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final String status;

    @Nullable
    final String updated_at;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Request(@Nonnull String __typename, @Nullable String status, @Nullable String updated_at) {
      // Only __typename is enforced. status and updated_at are kept as the raw strings the server
      // sent.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.status = status;
      this.updated_at = updated_at;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nullable String status() {
      return this.status;
    }

    public @Nullable String updated_at() {
      return this.updated_at;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Written in the same order the mapper reads them, with null values passed through as
          // null.
          writer.writeString($responseFields[1], status);
          writer.writeString($responseFields[2], updated_at);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Request{"
          + "__typename=" + __typename + ", "
          + "status=" + status + ", "
          + "updated_at=" + updated_at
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
        // __typename is compared directly because the constructor guarantees it is non-null. The
        // other two fields are compared null-aware.
        return this.__typename.equals(that.__typename)
         && ((this.status == null) ? (that.status == null) : this.status.equals(that.status))
         && ((this.updated_at == null) ? (that.updated_at == null) : this.updated_at.equals(that.updated_at));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same fold as the other classes. For example, with both nullable fields null the result is
      // ((1000003 ^ t) * 1000003) * 1000003, where t is the __typename hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (status == null) ? 0 : status.hashCode();
        h *= 1000003;
        h ^= (updated_at == null) ? 0 : updated_at.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Request> {
      @Override
      public Request map(ResponseReader reader) {
        // The reads fill a new Request each time. A null __typename from the server makes the
        // constructor throw.
        final String __typename = reader.readString($responseFields[0]);
        final String status = reader.readString($responseFields[1]);
        final String updated_at = reader.readString($responseFields[2]);
        return new Request(__typename, status, updated_at);
      }
    }
  }
}
