// Stand-in for the AppSync SDK's com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers:
// the fetchers a query can be given. The client stand-in has no cache, so each of them asks the
// API (NETWORK_FIRST would fall back to the cache only when the network fails).
package com.amazonaws.mobileconnectors.appsync.fetcher;

import com.apollographql.apollo.fetcher.ResponseFetcher;

public final class AppSyncResponseFetchers {
    /**
     * Only two of the real class's fetchers exist here; CACHE_ONLY, CACHE_FIRST and
     * CACHE_AND_NETWORK are not defined.
     */
    public static final ResponseFetcher NETWORK_ONLY = new Fetcher("NETWORK_ONLY");
    public static final ResponseFetcher NETWORK_FIRST = new Fetcher("NETWORK_FIRST");

    private AppSyncResponseFetchers() {
    }

    private static final class Fetcher implements ResponseFetcher {
        private final String name;

        Fetcher(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
