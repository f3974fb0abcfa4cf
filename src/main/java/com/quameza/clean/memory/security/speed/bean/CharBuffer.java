/*
 * Pairs a char array with an int length, as an ItemBean.
 */
package com.quameza.clean.memory.security.speed.bean;

public final class CharBuffer extends ItemBean {
  public char[] chars;
  public int length;

  public CharBuffer() {
  }
}
