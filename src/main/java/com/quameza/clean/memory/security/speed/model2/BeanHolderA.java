/*
 * Holds one ItemBean from the constructor in a private field with no accessor.
 */
package com.quameza.clean.memory.security.speed.model2;

import com.quameza.clean.memory.security.speed.bean.ItemBean;

public final class BeanHolderA {
    private ItemBean item;

    public BeanHolderA(ItemBean comparableItem) {
        this.item = comparableItem;
    }
}
