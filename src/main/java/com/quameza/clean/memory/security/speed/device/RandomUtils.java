/*
 * Hands out bounded random ints from one shared Random; bound must be positive or nextInt throws.
 */
package com.quameza.clean.memory.security.speed.device;

import java.util.Random;

public final class RandomUtils {
    private static final Random random = new Random();

    // Returns a value from 0 to bound - 1.
    public static int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
