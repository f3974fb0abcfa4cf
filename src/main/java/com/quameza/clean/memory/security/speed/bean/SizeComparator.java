/*
 * Orders CacheNode objects by totalSize, largest first.
 */
package com.quameza.clean.memory.security.speed.bean;

import java.util.Comparator;

public final class SizeComparator implements Comparator {
  final CacheNode node;

  public SizeComparator(CacheNode node) {
    this.node = node;
  }

  /**
   * Returns 1 when the first node is smaller, so it sorts later; e.g. 100 against 300 gives 1,
   * putting 300 first. Arguments that are not CacheNodes throw on the cast.
   */
  public final int compare(Object obj1, Object obj2) {
    CacheNode node1 = (CacheNode) obj1;
    CacheNode node2 = (CacheNode) obj2;

    if (node1.totalSize < node2.totalSize) {
      return 1;
    } else if (node1.totalSize == node2.totalSize) {
      return 0;
    } else {
      return -1;
    }
  }
}
