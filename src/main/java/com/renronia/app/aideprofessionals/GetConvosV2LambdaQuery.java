/*
 * Defines a paged GraphQL query that fetches the conversations of one page, optionally filtered by
 * an mpId, and turns the response into immutable Java objects. A caller builds the query through
 * the constructor or the Builder, which fixes the Variables. The Apollo client then sends
 * QUERY_DOCUMENT with those variables and calls responseFieldMapper to parse the reply. Parsing
 * goes top-down: Data.Mapper reads the getConvosV2Lambda object, its mapper reads the convos list,
 * and each Convo.Mapper reads its nested User, LastMessage and Request. Each response class keeps
 * a static $responseFields array, and both its Mapper and its marshaller index into it, so reading
 * and writing follow the same field order. Every response class caches its toString text and hash
 * code after the first call.
 */
package com.renronia.app.aideprofessionals;

import com.renronia.app.aideprofessionals.type.ConversationType;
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

public final class GetConvosV2LambdaQuery implements Query<GetConvosV2LambdaQuery.Data, GetConvosV2LambdaQuery.Data, GetConvosV2LambdaQuery.Variables> {
  /**
   * GraphQL text for the operation. mpId is an optional ID and page a required Int, while the page
   * size is fixed at 10 inside the text rather than passed as a variable.
   */
  public static final String OPERATION_DEFINITION = "query GetConvosV2Lambda($mpId: ID, $page: Int!) {\n  getConvosV2Lambda(mpId: $mpId, limit: 10, page: $page) {\n    __typename\n    convos {\n      __typename\n      id\n      convoType\n      mpId\n      userId\n      requestId\n      createdAt\n      unreadMsgs\n      expireTime\n      active\n      acceptedByMp\n      user {\n        __typename\n        username\n        userId\n        onlineTime\n      }\n      lastMessage {\n        __typename\n        content\n      }\n      request {\n        __typename\n        status\n        updated_at\n      }\n    }\n  }\n}";

  /**
   * Text returned by queryDocument. Selecting __typename at every level supplies the non-null
   * __typename that each response class constructor requires.
   */
  public static final String QUERY_DOCUMENT = "query GetConvosV2Lambda($mpId: ID, $page: Int!) {\n"
      + "  getConvosV2Lambda(mpId: $mpId, limit: 10, page: $page) {\n"
      + "    __typename\n"
      + "    convos {\n"
      + "      __typename\n"
      + "      id\n"
      + "      convoType\n"
      + "      mpId\n"
      + "      userId\n"
      + "      requestId\n"
      + "      createdAt\n"
      + "      unreadMsgs\n"
      + "      expireTime\n"
      + "      active\n"
      + "      acceptedByMp\n"
      + "      user {\n"
      + "        __typename\n"
      + "        username\n"
      + "        userId\n"
      + "        onlineTime\n"
      + "      }\n"
      + "      lastMessage {\n"
      + "        __typename\n"
      + "        content\n"
      + "      }\n"
      + "      request {\n"
      + "        __typename\n"
      + "        status\n"
      + "        updated_at\n"
      + "      }\n"
      + "    }\n"
      + "  }\n"
      + "}";

  /**
   * Shared name object returned by name(); one instance serves every query built from this class.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetConvosV2Lambda";
    }
  };

  /**
   * Set once in the constructor; the query holds no other per-instance state.
   */
  private final GetConvosV2LambdaQuery.Variables variables;

  /**
   * page is a primitive, so it always has a value. A null mpId is kept and stored in the variables
   * map as a null value rather than dropped.
   */
  public GetConvosV2LambdaQuery(@Nullable String mpId, int page) {
    variables = new GetConvosV2LambdaQuery.Variables(mpId, page);
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public ResponseFieldMapper<GetConvosV2LambdaQuery.Data> responseFieldMapper() {
    // Returns a new Data.Mapper, which creates its nested mapper chain when it is constructed.
    return new Data.Mapper();
  }

  @Override
  public GetConvosV2LambdaQuery.Variables variables() {
    return variables;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Returns a constant identifier string that does not depend on the variables, so every page and
   * mpId share the same value.
   */
  @Override
  public String operationId() {
    return "f79d6783ec6fa34f2c82336d8e0d4e573574635eb909913a8b4fb2854b5495fc";
  }

  /**
   * Data serves as both the parsed type and the wrapped result type, so the parsed object is
   * passed through unchanged.
   */
  @Override
  public Data wrapData(GetConvosV2LambdaQuery.Data data) {
    return data;
  }

  /**
   * Starts a Builder whose page is 0 and mpId null until their setters are called.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Nested lastMessage selection: only its content text, which may be null.
   */
  public static class LastMessage {
    /**
     * Index 0 is __typename (non-null) and index 1 is content (nullable). Mapper.map and the
     * marshaller both read these by index, so reordering the array breaks both.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("content", "content", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final String content;

    /**
     * Cached toString text, filled on the first call. The fields are final, so the cached text
     * always matches them.
     */
    private volatile String $toString;

    /**
     * Cached hash, which counts only once $hashCodeMemoized is true. If two threads race, both
     * compute the same value from the final fields.
     */
    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * __typename must be non-null, and checkNotNull fails with the given message otherwise; a null
     * content is accepted.
     */
    public LastMessage(@Nonnull String __typename, @Nullable String content) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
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
      // Returns a fresh writer that emits the two fields in $responseFields order, mirroring what
      // Mapper.map reads.
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], LastMessage.this.__typename);
          writer.writeString($responseFields[1], LastMessage.this.content);
        }
      };
    }

    @Override
    public String toString() {
      // Builds the text only on the first call; later calls return the cached string.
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
        // __typename is compared directly because the constructor guarantees it is non-null.
        // content is compared null-safely, so two null contents count as equal.
        return this.__typename.equals(that.__typename)
         && ((this.content == null) ? (that.content == null) : this.content.equals(that.content));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Folds each field in turn: multiply by 1000003, then XOR in the field's hash, with null
      // counting as 0. For example, the first step turns 1 into 1000003 before __typename's hash
      // is XORed in, and a null content leaves h as it is after the second multiply.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (content == null) ? 0 : this.content.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<LastMessage> {
      @Override
      public LastMessage map(ResponseReader reader) {
        // Reads the fields in array order. If the reader returns null for __typename, the
        // constructor rejects it.
        final String __typename = reader.readString($responseFields[0]);
        final String content = reader.readString($responseFields[1]);
        return new LastMessage(__typename, content);
      }
    }
  }

  /**
   * One conversation in the returned page: its ids, flags and counters, plus three optional nested
   * objects.
   */
  public static class Convo {
    /**
     * Fourteen fields. The ID-typed ones use CustomType.ID and go through readCustomType and
     * writeCustom; the rest use plain string, int, boolean or object readers. __typename and
     * convoType are the only non-nullable entries, matching the two checkNotNull calls in the
     * constructor.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("convoType", "convoType", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("mpId", "mpId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("userId", "userId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("requestId", "requestId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("createdAt", "createdAt", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("unreadMsgs", "unreadMsgs", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("expireTime", "expireTime", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("active", "active", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("acceptedByMp", "acceptedByMp", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("user", "user", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("lastMessage", "lastMessage", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("request", "request", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final String id;

    /**
     * Enum parsed from the response string; the constructor refuses null.
     */
    @Nonnull
    final ConversationType convoType;

    @Nullable
    final String mpId;

    @Nullable
    final String userId;

    @Nullable
    final String requestId;

    @Nullable
    final String createdAt;

    /**
     * Counters are boxed Integers, so an absent value stays null instead of becoming 0.
     */
    @Nullable
    final Integer unreadMsgs;

    @Nullable
    final Integer expireTime;

    /**
     * Boxed Booleans keep three states: true, false, or null when no value is sent.
     */
    @Nullable
    final Boolean active;

    @Nullable
    final Boolean acceptedByMp;

    @Nullable
    final User user;

    @Nullable
    final LastMessage lastMessage;

    @Nullable
    final Request request;

    /**
     * Same lazy toString cache as in the other response classes.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Takes every field in $responseFields order. Only __typename and convoType are checked for
     * null; the rest, including the nested objects, are stored as given.
     */
    public Convo(@Nonnull String __typename, @Nullable String id, @Nonnull ConversationType convoType,
        @Nullable String mpId, @Nullable String userId, @Nullable String requestId,
        @Nullable String createdAt, @Nullable Integer unreadMsgs, @Nullable Integer expireTime,
        @Nullable Boolean active, @Nullable Boolean acceptedByMp, @Nullable User user,
        @Nullable LastMessage lastMessage, @Nullable Request request) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = id;
      this.convoType = Utils.checkNotNull(convoType, "convoType == null");
      this.mpId = mpId;
      this.userId = userId;
      this.requestId = requestId;
      this.createdAt = createdAt;
      this.unreadMsgs = unreadMsgs;
      this.expireTime = expireTime;
      this.active = active;
      this.acceptedByMp = acceptedByMp;
      this.user = user;
      this.lastMessage = lastMessage;
      this.request = request;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String id() {
      return this.id;
    }

    @Nonnull
    public ConversationType convoType() {
      return this.convoType;
    }

    @Nullable
    public String mpId() {
      return this.mpId;
    }

    @Nullable
    public String userId() {
      return this.userId;
    }

    @Nullable
    public String requestId() {
      return this.requestId;
    }

    @Nullable
    public String createdAt() {
      return this.createdAt;
    }

    @Nullable
    public Integer unreadMsgs() {
      return this.unreadMsgs;
    }

    @Nullable
    public Integer expireTime() {
      return this.expireTime;
    }

    @Nullable
    public Boolean active() {
      return this.active;
    }

    @Nullable
    public Boolean acceptedByMp() {
      return this.acceptedByMp;
    }

    @Nullable
    public User user() {
      return this.user;
    }

    @Nullable
    public LastMessage lastMessage() {
      return this.lastMessage;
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
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], Convo.this.id);
          // Writes convoType by its enum constant name, which is the same text Mapper.map passes
          // to valueOf, so a marshalled Convo reads back to the same constant.
          writer.writeString($responseFields[2], Convo.this.convoType.name());
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[3], Convo.this.mpId);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[4], Convo.this.userId);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[5], Convo.this.requestId);
          writer.writeString($responseFields[6], Convo.this.createdAt);
          writer.writeInt($responseFields[7], Convo.this.unreadMsgs);
          writer.writeInt($responseFields[8], Convo.this.expireTime);
          writer.writeBoolean($responseFields[9], Convo.this.active);
          writer.writeBoolean($responseFields[10], Convo.this.acceptedByMp);
          // Nested objects are written through their own marshallers, and a null child is passed
          // to writeObject as a null marshaller.
          writer.writeObject($responseFields[11], Convo.this.user != null ? Convo.this.user.marshaller() : null);
          writer.writeObject($responseFields[12], Convo.this.lastMessage != null ? Convo.this.lastMessage.marshaller() : null);
          writer.writeObject($responseFields[13], Convo.this.request != null ? Convo.this.request.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Convo{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "convoType=" + convoType + ", "
          + "mpId=" + mpId + ", "
          + "userId=" + userId + ", "
          + "requestId=" + requestId + ", "
          + "createdAt=" + createdAt + ", "
          + "unreadMsgs=" + unreadMsgs + ", "
          + "expireTime=" + expireTime + ", "
          + "active=" + active + ", "
          + "acceptedByMp=" + acceptedByMp + ", "
          + "user=" + user + ", "
          + "lastMessage=" + lastMessage + ", "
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
        // Compares all fourteen fields. The nested User, LastMessage and Request use their own
        // equals, so two Convos match only when their children match field by field.
        return this.__typename.equals(that.__typename)
         && ((this.id == null) ? (that.id == null) : this.id.equals(that.id))
         && this.convoType.equals(that.convoType)
         && ((this.mpId == null) ? (that.mpId == null) : this.mpId.equals(that.mpId))
         && ((this.userId == null) ? (that.userId == null) : this.userId.equals(that.userId))
         && ((this.requestId == null) ? (that.requestId == null) : this.requestId.equals(that.requestId))
         && ((this.createdAt == null) ? (that.createdAt == null) : this.createdAt.equals(that.createdAt))
         && ((this.unreadMsgs == null) ? (that.unreadMsgs == null) : this.unreadMsgs.equals(that.unreadMsgs))
         && ((this.expireTime == null) ? (that.expireTime == null) : this.expireTime.equals(that.expireTime))
         && ((this.active == null) ? (that.active == null) : this.active.equals(that.active))
         && ((this.acceptedByMp == null) ? (that.acceptedByMp == null) : this.acceptedByMp.equals(that.acceptedByMp))
         && ((this.user == null) ? (that.user == null) : this.user.equals(that.user))
         && ((this.lastMessage == null) ? (that.lastMessage == null) : this.lastMessage.equals(that.lastMessage))
         && ((this.request == null) ? (that.request == null) : this.request.equals(that.request));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same multiply-and-XOR fold as the other classes, applied over the fourteen fields in
      // declaration order; the nested objects contribute their own memoized hashes.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (id == null) ? 0 : this.id.hashCode();
        h *= 1000003;
        h ^= this.convoType.hashCode();
        h *= 1000003;
        h ^= (mpId == null) ? 0 : this.mpId.hashCode();
        h *= 1000003;
        h ^= (userId == null) ? 0 : this.userId.hashCode();
        h *= 1000003;
        h ^= (requestId == null) ? 0 : this.requestId.hashCode();
        h *= 1000003;
        h ^= (createdAt == null) ? 0 : this.createdAt.hashCode();
        h *= 1000003;
        h ^= (unreadMsgs == null) ? 0 : this.unreadMsgs.hashCode();
        h *= 1000003;
        h ^= (expireTime == null) ? 0 : this.expireTime.hashCode();
        h *= 1000003;
        h ^= (active == null) ? 0 : this.active.hashCode();
        h *= 1000003;
        h ^= (acceptedByMp == null) ? 0 : this.acceptedByMp.hashCode();
        h *= 1000003;
        h ^= (user == null) ? 0 : this.user.hashCode();
        h *= 1000003;
        h ^= (lastMessage == null) ? 0 : this.lastMessage.hashCode();
        h *= 1000003;
        h ^= (request == null) ? 0 : this.request.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Holds one mapper per nested object type and reuses them for every Convo this mapper reads.
     */
    public static final class Mapper implements ResponseFieldMapper<Convo> {
      final User.Mapper userFieldMapper = new User.Mapper();

      final LastMessage.Mapper lastMessageFieldMapper = new LastMessage.Mapper();

      final Request.Mapper requestFieldMapper = new Request.Mapper();

      @Override
      public Convo map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readCustomType returns Object, and the cast fails at runtime if the reader yields
        // anything other than a String for an ID.
        final String id = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String convoTypeStr = reader.readString($responseFields[2]);
        // A null string leaves convoType null, which the Convo constructor then rejects. Text with
        // no matching ConversationType constant makes valueOf throw IllegalArgumentException, and
        // the match is exact, including case.
        final ConversationType convoType = convoTypeStr != null ? ConversationType.valueOf(convoTypeStr) : null;
        final String mpId = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[3]);
        final String userId = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[4]);
        final String requestId = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[5]);
        final String createdAt = reader.readString($responseFields[6]);
        final Integer unreadMsgs = reader.readInt($responseFields[7]);
        final Integer expireTime = reader.readInt($responseFields[8]);
        final Boolean active = reader.readBoolean($responseFields[9]);
        final Boolean acceptedByMp = reader.readBoolean($responseFields[10]);
        // The nested user object is handed to the shared User.Mapper through an ObjectReader;
        // lastMessage and request follow the same pattern with their own mappers.
        final User user = reader.readObject($responseFields[11], new ResponseReader.ObjectReader<User>() {
          @Override
          public User read(ResponseReader reader) {
            return userFieldMapper.map(reader);
          }
        });
        final LastMessage lastMessage = reader.readObject($responseFields[12], new ResponseReader.ObjectReader<LastMessage>() {
          @Override
          public LastMessage read(ResponseReader reader) {
            return lastMessageFieldMapper.map(reader);
          }
        });
        final Request request = reader.readObject($responseFields[13], new ResponseReader.ObjectReader<Request>() {
          @Override
          public Request read(ResponseReader reader) {
            return requestFieldMapper.map(reader);
          }
        });
        // Arguments go in the same order as the constructor's parameters, which is also the
        // $responseFields order.
        return new Convo(__typename, id, convoType, mpId, userId, requestId, createdAt, unreadMsgs, expireTime, active, acceptedByMp, user, lastMessage, request);
      }
    }
  }

  /**
   * Holds the query's input values both as typed fields and in an insertion-ordered map, with mpId
   * first and then page.
   */
  public static final class Variables extends Operation.Variables {
    /**
     * Marked transient, so Java serialization skips it; it is filled only in the constructor.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    @Nullable
    private final String mpId;

    private final int page;

    /**
     * Package-private, so instances come only through the query constructor, which the Builder
     * also calls.
     */
    Variables(@Nullable String mpId, int page) {
      this.mpId = mpId;
      this.page = page;
      this.valueMap.put("mpId", mpId);
      this.valueMap.put("page", page);
    }

    @Nullable
    public String mpId() {
      return mpId;
    }

    public int page() {
      return page;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Hands out a read-only view, so callers cannot change the variables the query sends.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Writes mpId through writeString and then page through writeInt. mpId is passed as is,
      // including null.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("mpId", mpId);
          writer.writeInt("page", page);
        }
      };
    }
  }

  /**
   * Root of the response. It holds the single getConvosV2Lambda object, which may be null.
   */
  public static class Data implements Operation.Data {
    /**
     * The argument map describes the call's arguments. limit is a fixed literal, while page and
     * mpId are entries of kind Variable that name which operation variable supplies their value.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("getConvosV2Lambda", "getConvosV2Lambda", new UnmodifiableMapBuilder<String, Object>(3)
        .put("limit", "10.0")
        .put("page", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "page")
        .build())
        .put("mpId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "mpId")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final GetConvosV2Lambda getConvosV2Lambda;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable GetConvosV2Lambda getConvosV2Lambda) {
      this.getConvosV2Lambda = getConvosV2Lambda;
    }

    @Nullable
    public GetConvosV2Lambda getConvosV2Lambda() {
      return this.getConvosV2Lambda;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null getConvosV2Lambda is passed to writeObject as a null marshaller.
          writer.writeObject($responseFields[0], getConvosV2Lambda != null ? getConvosV2Lambda.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "getConvosV2Lambda=" + getConvosV2Lambda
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
        // Equality rests only on the single nested object, compared null-safely.
        return ((this.getConvosV2Lambda == null) ? (that.getConvosV2Lambda == null) : this.getConvosV2Lambda.equals(that.getConvosV2Lambda));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (getConvosV2Lambda == null) ? 0 : this.getConvosV2Lambda.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper, and its own constructor creates the Convo.Mapper and the
       * mappers for the deeper objects.
       */
      final GetConvosV2Lambda.Mapper getConvosV2LambdaFieldMapper = new GetConvosV2Lambda.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // Parsing of the whole tree starts here and descends through the nested mappers.
        final GetConvosV2Lambda getConvosV2Lambda = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<GetConvosV2Lambda>() {
          @Override
          public GetConvosV2Lambda read(ResponseReader reader) {
            return getConvosV2LambdaFieldMapper.map(reader);
          }
        });
        return new Data(getConvosV2Lambda);
      }
    }
  }

  /**
   * The user attached to a conversation. username is required, while userId and onlineTime are
   * optional.
   */
  public static class User {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("username", "username", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("userId", "userId", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("onlineTime", "onlineTime", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String username;

    @Nullable
    final String userId;

    @Nullable
    final Integer onlineTime;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Both __typename and username are checked for null, matching the two non-nullable entries in
     * $responseFields.
     */
    public User(@Nonnull String __typename, @Nonnull String username, @Nullable String userId,
        @Nullable Integer onlineTime) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.username = Utils.checkNotNull(username, "username == null");
      this.userId = userId;
      this.onlineTime = onlineTime;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nonnull
    public String username() {
      return this.username;
    }

    @Nullable
    public String userId() {
      return this.userId;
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
          writer.writeString($responseFields[1], User.this.username);
          // userId goes through writeCustom as an ID custom type, matching how the mapper reads
          // it.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], User.this.userId);
          writer.writeInt($responseFields[3], User.this.onlineTime);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "User{"
          + "__typename=" + __typename + ", "
          + "username=" + username + ", "
          + "userId=" + userId + ", "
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
         && this.username.equals(that.username)
         && ((this.userId == null) ? (that.userId == null) : this.userId.equals(that.userId))
         && ((this.onlineTime == null) ? (that.onlineTime == null) : this.onlineTime.equals(that.onlineTime));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same fold over four fields; a null userId or onlineTime contributes 0 after its multiply.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.username.hashCode();
        h *= 1000003;
        h ^= (userId == null) ? 0 : this.userId.hashCode();
        h *= 1000003;
        h ^= (onlineTime == null) ? 0 : this.onlineTime.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<User> {
      @Override
      public User map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String username = reader.readString($responseFields[1]);
        // The cast to String fails at runtime if readCustomType returns another type for the ID.
        final String userId = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
        final Integer onlineTime = reader.readInt($responseFields[3]);
        return new User(__typename, username, userId, onlineTime);
      }
    }
  }

  /**
   * Data about the request tied to a conversation. status and updated_at are kept as raw strings
   * and never parsed.
   */
  public static class Request {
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
      // Only __typename is required; status and updated_at may both be null.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.status = status;
      this.updated_at = updated_at;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String status() {
      return this.status;
    }

    @Nullable
    public String updated_at() {
      return this.updated_at;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], Request.this.__typename);
          writer.writeString($responseFields[1], Request.this.status);
          writer.writeString($responseFields[2], Request.this.updated_at);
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
        // Compares __typename directly and the two optional strings null-safely.
        return this.__typename.equals(that.__typename)
         && ((this.status == null) ? (that.status == null) : this.status.equals(that.status))
         && ((this.updated_at == null) ? (that.updated_at == null) : this.updated_at.equals(that.updated_at));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (status == null) ? 0 : this.status.hashCode();
        h *= 1000003;
        h ^= (updated_at == null) ? 0 : this.updated_at.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Request> {
      @Override
      public Request map(ResponseReader reader) {
        // Reads the three fields in array order and passes them straight to the constructor.
        final String __typename = reader.readString($responseFields[0]);
        final String status = reader.readString($responseFields[1]);
        final String updated_at = reader.readString($responseFields[2]);
        return new Request(__typename, status, updated_at);
      }
    }
  }

  /**
   * Result of the getConvosV2Lambda field: the list of convos for the requested page.
   */
  public static class GetConvosV2Lambda {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("convos", "convos", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    /**
     * Null when the response holds no list; otherwise the list built by the reader.
     */
    @Nullable
    final List<Convo> convos;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Stores the list reference it is given.
     */
    public GetConvosV2Lambda(@Nonnull String __typename, @Nullable List<Convo> convos) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.convos = convos;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public List<Convo> convos() {
      return this.convos;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], GetConvosV2Lambda.this.__typename);
          // Each element is cast to Convo and written through its own marshaller, so the list must
          // hold only Convo objects.
          writer.writeList($responseFields[1], GetConvosV2Lambda.this.convos, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((Convo) value).marshaller());
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "GetConvosV2Lambda{"
          + "__typename=" + __typename + ", "
          + "convos=" + convos
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof GetConvosV2Lambda) {
        GetConvosV2Lambda that = (GetConvosV2Lambda) o;
        return this.__typename.equals(that.__typename)
         && ((this.convos == null) ? (that.convos == null) : this.convos.equals(that.convos));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        // A null list contributes 0. Otherwise the list's hash is used, which combines the
        // memoized hashes of its Convo elements.
        h ^= (convos == null) ? 0 : this.convos.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<GetConvosV2Lambda> {
      /**
       * A single Convo.Mapper, with its nested mappers, serves every item in the list.
       */
      final Convo.Mapper convoFieldMapper = new Convo.Mapper();

      @Override
      public GetConvosV2Lambda map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Each list item is read as an object and parsed by convoFieldMapper, so the resulting
        // list keeps the response's order.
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
        return new GetConvosV2Lambda(__typename, convos);
      }
    }
  }

  /**
   * Mutable holder for the two variables. build can be called more than once, and each call makes
   * a new query from the current values.
   */
  public static final class Builder {
    @Nullable
    private String mpId;

    /**
     * Stays 0 if page() is never called, because it is a primitive int.
     */
    private int page;

    Builder() {
    }

    /**
     * Returns this builder so the setters can be chained.
     */
    public Builder mpId(@Nullable String mpId) {
      this.mpId = mpId;
      return this;
    }

    public Builder page(int page) {
      this.page = page;
      return this;
    }

    /**
     * Passes the current mpId and page to the query constructor, which wraps them in a new
     * Variables object.
     */
    public GetConvosV2LambdaQuery build() {
      return new GetConvosV2LambdaQuery(mpId, page);
    }
  }
}
