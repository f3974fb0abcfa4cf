// Stand-in for the maker's response-cache entry (shortened as d.a.a.a_2 in the app); the stand-in caches nothing.
package com.fw.basemodules.request;

public final class CacheEntry {
    public String body;
    public long time;
}
