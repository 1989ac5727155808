// Stand-in for Apollo's com.apollographql.apollo.fetcher.ResponseFetcher: where a query's answer
// may come from (network, cache). The AppSync client stand-in keeps no cache, so only the type is here.
package com.apollographql.apollo.fetcher;

public interface ResponseFetcher {
}
