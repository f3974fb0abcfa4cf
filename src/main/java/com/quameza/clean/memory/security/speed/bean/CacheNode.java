/*
 * Tree node for cache scan results, each node carrying a size and a selection state. addChild adds
 * a child's size into its parent's total. applySelectState pushes ALL or INVERT down the whole
 * subtree, setting selected size equal to total size. Leaf nodes for app system cache or process
 * memory display the app label in place of the package name.
 */
package com.quameza.clean.memory.security.speed.bean;

import android.content.Context;
import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.c.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public final class CacheNode {

  /**
   * Selection states numbered 1 to 4, stored as plain ints in selectState.
   */
  public static final class SelectState {

    public static final int NONE = 1;
    public static final int ALL = 2;
    public static final int PARTIAL = 3;
    public static final int  INVERT = 4;
    private static final int[] VALUES={NONE,ALL,PARTIAL,INVERT};
    protected  SelectState() {}
  }

  public static enum CacheType {
    ALL_TYPES, APP_SYSTEM_CACHE, APP_SD_CACHE, EMPTY_FILE, TMP_FILE, LOG_FILE,
    PHOTO_THUMBNAILS, PROCESS_MEMORY, APK_FILES, FAKE_INFO ;

    private CacheType() {
    }
  }

  public List<CacheNode> children;
  public int level ;
  public String displayName;
  public String originalPath;
  public String path;
  public CacheType type;
  public long totalSize;
  public long selectedSize;
  public int selectState;
  public boolean checked;
  public int appType;
  public boolean protectedApp;

  /**
   * isParent gives the node an empty child list; the given totalSize covers only this node, and
   * addChild raises it as children are added.
   */
  public CacheNode(Context context, String path, CacheType type, long totalSize, int selectState, boolean isParent) {
    this.level = 0;
    this.path = path;
    this.type = type;
    this.totalSize = totalSize;

    if (isParent) {
      this.children = new ArrayList<>();
    } else {
      if (type == CacheType.APP_SYSTEM_CACHE || type == CacheType.PROCESS_MEMORY) {
        // Show the app label instead of the package name when available
        this.originalPath = this.path;
        this.path = PackageHelper.getAppLabel(context, this.path);
        if (TextUtils.isEmpty(this.path)) {
          this.path = this.originalPath;
        }
      }
    }
    this.displayName = this.path;

    // Called last so totalSize is already set; a new node has no children yet, so only it is
    // affected.
    applySelectState(selectState);
  }

  public final void applySelectState(int state) {
    this.selectState = state;
    // NONE and PARTIAL only record the state: selectedSize keeps its previous value and children
    // are left unchanged.
    if (state == SelectState.ALL || state == SelectState.INVERT) {
      if (state == SelectState.ALL) {
        this.selectedSize = this.totalSize;
      } else if (state == SelectState.INVERT) {
        this.selectedSize = this.totalSize;
      }

      int childNodeCount = this.getChildCount();
      for (int i = 0; i < childNodeCount; ++i) {
        CacheNode childNode = this.getChild(i);

        if (childNode != null) {
          // Recursion carries the state to every descendant, not just direct children.
          childNode.applySelectState(state);
        }
      }
    }
  }

  public final int getChildCount() {
    if (this.children == null) {
      return 0;
    }
    return this.children.size();
  }

  /**
   * An index past the end gives null instead of throwing; a negative index still throws from
   * List.get.
   */
  public final CacheNode getChild(int position) {
    if (this.children == null || this.children.size() <= position) {
      return null;
    }
    return this.children.get(position);
  }

  public final void addChild(CacheNode node) {
    if (this.children == null) {
      this.children = new ArrayList<>();
    }

    // The child's total at the time of adding is counted once; later changes to the child are not
    // passed up. E.g. a parent of 0 with children of 100 and 50 ends at 150.
    this.children.add(node);
    this.totalSize += node.totalSize;
  }
}
