/*
 * Final type with no members, which cannot be subclassed.
 */
package com.quameza.clean.memory.security.speed.model2;

public final class PlaceholderL {
}
