package com.quameza.clean.memory.security.speed.bean;

public final class CharBuffer {
  public char[] chars;
  public int length;

  public CharBuffer() {
  }
}
