package com.quameza.clean.memory.security.speed.bean;

/**
 * Common type of the items the model2 holders carry (e.g. the pattern buffer of CharBuffer).
 */
public class ItemBean {
}
