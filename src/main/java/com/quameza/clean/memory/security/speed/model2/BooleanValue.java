/*
 * Mutable holder for one boolean flag, set at construction and publicly writable.
 */
package com.quameza.clean.memory.security.speed.model2;

public final class BooleanValue {
    public boolean enabled;

    public BooleanValue(boolean enabled) {
        this.enabled = enabled;
    }
}
