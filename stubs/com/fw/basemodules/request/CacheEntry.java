// Stand-in for the maker's response-cache entry; the stand-in caches nothing.
package com.fw.basemodules.request;

public final class CacheEntry {
    public String body;
    public long time;
}
