/*
 * Mutable holder for one long value, set at construction and publicly writable.
 */
package com.quameza.clean.memory.security.speed.model2;

public final class LongValue {
    public long value;

    public LongValue(long value) {
        this.value = value;
    }
}
