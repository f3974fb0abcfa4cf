/*
 * Plain data holder for a titled group with a summary and a list of named cache paths.
 */
package com.quameza.clean.memory.security.speed.bean;

import java.util.ArrayList;
import java.util.List;

public final class CacheGroup {
  public String title;
  public String summary;
  /**
   * Starts as an empty list, so items can be added right away.
   */
  public List<CacheItem> items = new ArrayList<>();

  public final static class CacheItem {
    public String name;
    public String path;
  }
}
