// Stand-in for the AppSync SDK's com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient: sends
// the app's generated GraphQL operations to the AppSync API. Here the API is backend.ChatGraph in
// the same process (the chat conversations, messages and users of the backend stand-in's data).
// Each operation goes with the user pool id token of its auth provider; the answer's data is built
// into the operation's own Data through its responseFieldMapper(). Callbacks run on one background
// dispatcher thread, in the order the calls were made.
package com.amazonaws.mobileconnectors.appsync;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.appsync.sigv4.CognitoUserPoolsAuthProvider;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Error;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ScalarType;
import com.apollographql.apollo.api.Subscription;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.fetcher.ResponseFetcher;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.ChatGraph;

public class AWSAppSyncClient {
    /** One daemon thread delivers every client's callbacks, so they arrive in call order. */
    private static final ExecutorService DISPATCHER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "appsync-dispatcher");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final AWSConfiguration configuration;
    private final CognitoUserPoolsAuthProvider authProvider;
    /**
     * Stored but never read, so a subscription here never reconnects, unlike AppSync's client,
     * which resubscribes after a dropped connection when this flag is set.
     */
    private final boolean subscriptionsAutoReconnect;

    private AWSAppSyncClient(Builder builder) {
        this.context = builder.context;
        this.configuration = builder.configuration;
        this.authProvider = builder.authProvider;
        this.subscriptionsAutoReconnect = builder.subscriptionsAutoReconnect;
    }

    public static Builder builder() {
        return new Builder();
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> AppSyncQueryCall<T> query(Query<D, T, V> query) {
        return new OperationCall<>(query);
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> AppSyncMutationCall<T> mutate(Mutation<D, T, V> mutation) {
        return new OperationCall<>(mutation);
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> AppSyncSubscriptionCall<T> subscribe(Subscription<D, T, V> subscription) {
        return new SubscriptionCall<>(subscription);
    }

    private String token() {
        return authProvider == null ? null : authProvider.getLatestAuthToken();
    }

    /** The operation's response: its Data read from the answer's data, plus the answer's errors. */
    private static <D extends Operation.Data, T, V extends Operation.Variables> Response<T> response(
            Operation<D, T, V> operation, ChatGraph.Result result) throws ApolloException {
        D data;
        try {
            data = operation.responseFieldMapper().map(new JsonObjectReader(result.data));
        } catch (RuntimeException e) {
            throw new ApolloException("Failed to parse http response", e);
        }
        List<Error> errors = new ArrayList<>();
        for (String message : result.errors) {
            // Each error keeps only its message; its locations and custom attributes are always
            // empty here, where AppSync's client would fill them from the answer.
            errors.add(new Error(message, Collections.<Error.Location>emptyList(), Collections.<String, Object>emptyMap()));
        }
        return Response.<T>builder(operation).data(operation.wrapData(data)).errors(errors).build();
    }

    private static ApolloException unauthorized(ChatGraph.Unauthorized e) {
        return new ApolloException("Failed to execute http call: 401 Unauthorized", e);
    }

    public static final class Builder {
        private Context context;
        private AWSConfiguration configuration;
        private CognitoUserPoolsAuthProvider authProvider;
        private boolean subscriptionsAutoReconnect;

        Builder() {
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder cognitoUserPoolsAuthProvider(CognitoUserPoolsAuthProvider authProvider) {
            this.authProvider = authProvider;
            return this;
        }

        /** Kept for the builder's sake: an in-process subscription has no connection to lose. */
        public Builder subscriptionsAutoReconnect(boolean subscriptionsAutoReconnect) {
            this.subscriptionsAutoReconnect = subscriptionsAutoReconnect;
            return this;
        }

        public AWSAppSyncClient build() {
            if (context == null) throw new IllegalStateException("A context is required");
            return new AWSAppSyncClient(this);
        }
    }

    /** A query or mutation: runs once against the API when enqueued. */
    private final class OperationCall<D extends Operation.Data, T, V extends Operation.Variables>
            implements AppSyncQueryCall<T>, AppSyncMutationCall<T> {
        private final Operation<D, T, V> operation;
        /**
         * Stored and never read, so every query runs against the API whatever fetcher it is given;
         * AppSync's client would answer cache-first fetchers from its local cache.
         */
        private ResponseFetcher fetcher;

        OperationCall(Operation<D, T, V> operation) {
            this.operation = operation;
        }

        @Override
        public AppSyncQueryCall<T> responseFetcher(ResponseFetcher fetcher) {
            this.fetcher = fetcher;
            return this;
        }

        @Override
        public void enqueue(final GraphQLCall.Callback<T> callback) {
            DISPATCHER.execute(() -> {
                Response<T> response;
                try {
                    ChatGraph.Result result = ChatGraph.execute(operation.queryDocument(),
                            operation.variables().valueMap(), token());
                    response = response(operation, result);
                } catch (ChatGraph.Unauthorized e) {
                    callback.onFailure(unauthorized(e));
                    return;
                } catch (ApolloException e) {
                    callback.onFailure(e);
                    return;
                } catch (RuntimeException e) {
                    // Any other runtime failure of the in-process call is reported under the
                    // client's own message, the cause kept inside.
                    callback.onFailure(new ApolloException("Failed to execute http call", e));
                    return;
                }
                callback.onResponse(response);
            });
        }
    }

    /** A subscription: registered with the API on execute, delivering each event it is sent. */
    private final class SubscriptionCall<D extends Operation.Data, T, V extends Operation.Variables>
            implements AppSyncSubscriptionCall<T> {
        private final Subscription<D, T, V> subscription;
        private volatile boolean cancelled;
        private Runnable unsubscribe;

        SubscriptionCall(Subscription<D, T, V> subscription) {
            this.subscription = subscription;
        }

        @Override
        public void execute(final Callback<T> callback) {
            try {
                Runnable stop = ChatGraph.subscribe(subscription.queryDocument(), subscription.variables().valueMap(),
                        token(), result -> DISPATCHER.execute(() -> deliver(result, callback)));
                synchronized (this) {
                    unsubscribe = stop;
                }
            } catch (final ChatGraph.Unauthorized e) {
                DISPATCHER.execute(() -> callback.onFailure(unauthorized(e)));
            } catch (final RuntimeException e) {
                DISPATCHER.execute(() -> callback.onFailure(new ApolloException("Failed to subscribe", e)));
            }
        }

        private void deliver(ChatGraph.Result result, Callback<T> callback) {
            if (cancelled) return;
            Response<T> response;
            try {
                response = response(subscription, result);
            } catch (ApolloException e) {
                callback.onFailure(e);
                return;
            }
            callback.onResponse(response);
        }

        @Override
        public void cancel() {
            cancelled = true;
            Runnable stop;
            synchronized (this) {
                stop = unsubscribe;
                unsubscribe = null;
            }
            if (stop != null) stop.run();
        }
    }

    /** Reads an answer object (a JSON object of the API's result) field by field for a mapper. */
    private static final class JsonObjectReader implements ResponseReader {
        private final JsonObject object;

        JsonObjectReader(JsonObject object) {
            this.object = object;
        }

        private JsonElement value(ResponseField field) {
            JsonElement e = object.get(field.responseName());
            return e == null || e.isJsonNull() ? null : e;
        }

        @Override
        public String readString(ResponseField field) {
            return string(value(field));
        }

        @Override
        public Integer readInt(ResponseField field) {
            JsonElement e = value(field);
            return e == null ? null : e.getAsInt();
        }

        @Override
        public Long readLong(ResponseField field) {
            JsonElement e = value(field);
            return e == null ? null : e.getAsLong();
        }

        @Override
        public Double readDouble(ResponseField field) {
            JsonElement e = value(field);
            return e == null ? null : e.getAsDouble();
        }

        @Override
        public Boolean readBoolean(ResponseField field) {
            return bool(value(field));
        }

        @Override
        public <T> T readObject(ResponseField field, ResponseReader.ObjectReader<T> reader) {
            JsonElement e = value(field);
            return e == null ? null : reader.read(new JsonObjectReader(e.getAsJsonObject()));
        }

        @Override
        public <T> List<T> readList(ResponseField field, ListReader<T> reader) {
            JsonElement e = value(field);
            return e == null ? null : list(e.getAsJsonArray(), reader);
        }

        @Override
        public <T> T readCustomType(ResponseField.CustomTypeField field) {
            return custom(value(field), field.scalarType());
        }

        /** No operation of the app selects fragments. */
        @Override
        public <T> T readConditional(ResponseField field, ConditionalTypeReader<T> reader) {
            // Apollo's own reader reads fragments; this one throws instead.
            throw new UnsupportedOperationException("fragments are not read: " + field.responseName());
        }
    }

    /** Reads one item of an answer list. */
    private static final class JsonItemReader implements ResponseReader.ListItemReader {
        private final JsonElement item;

        JsonItemReader(JsonElement item) {
            this.item = item == null || item.isJsonNull() ? null : item;
        }

        @Override
        public String readString() {
            return string(item);
        }

        @Override
        public Integer readInt() {
            return item == null ? null : item.getAsInt();
        }

        @Override
        public Long readLong() {
            return item == null ? null : item.getAsLong();
        }

        @Override
        public Double readDouble() {
            return item == null ? null : item.getAsDouble();
        }

        @Override
        public Boolean readBoolean() {
            return bool(item);
        }

        @Override
        public <T> T readCustomType(ScalarType scalarType) {
            return custom(item, scalarType);
        }

        @Override
        public <T> T readObject(ResponseReader.ObjectReader<T> reader) {
            return item == null ? null : reader.read(new JsonObjectReader(item.getAsJsonObject()));
        }

        @Override
        public <T> List<T> readList(ResponseReader.ListReader<T> reader) {
            return item == null ? null : list(item.getAsJsonArray(), reader);
        }
    }

    private static <T> List<T> list(JsonArray array, ResponseReader.ListReader<T> reader) {
        List<T> out = new ArrayList<>();
        for (JsonElement item : array) out.add(reader.read(new JsonItemReader(item)));
        return out;
    }

    private static String string(JsonElement e) {
        return e == null ? null : e.getAsString();
    }

    private static Boolean bool(JsonElement e) {
        if (e == null) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsInt() != 0;
        return "true".equalsIgnoreCase(p.getAsString()) || "1".equals(p.getAsString());
    }

    /** A custom scalar (the schema's ID) as the Java type it maps to. */
    @SuppressWarnings("unchecked")
    private static <T> T custom(JsonElement e, ScalarType scalarType) {
        if (e == null) return null;
        // Converts by the scalar's Java type alone; AppSync's client would use a CustomTypeAdapter
        // added on its builder, and this builder has no way to add one.
        Class<?> type = scalarType.javaType();
        if (type == Integer.class) return (T) Integer.valueOf(e.getAsInt());
        if (type == Long.class) return (T) Long.valueOf(e.getAsLong());
        if (type == Boolean.class) return (T) bool(e);
        return (T) e.getAsString();
    }
}
