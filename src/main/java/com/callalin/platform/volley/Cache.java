package com.callalin.platform.volley;

/**
 * The cache that a response may carry an entry for. This copy keeps no cache, so responses carry none.
 */
public interface Cache {

  /** Data and metadata for an entry returned by the cache. */
  class Entry {
    /** The data returned from cache. */
    public byte[] data;

    /** ETag for cache coherency. */
    public String etag;
  }
}
