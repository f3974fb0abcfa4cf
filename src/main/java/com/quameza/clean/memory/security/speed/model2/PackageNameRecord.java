/*
 * Holds an ItemBean privately together with a public name field, which the constructor fills from
 * its pkg argument.
 */
package com.quameza.clean.memory.security.speed.model2;

import com.quameza.clean.memory.security.speed.bean.ItemBean;

public final class PackageNameRecord {
    private ItemBean item;
    public String name;

    public PackageNameRecord(ItemBean comparableItem, String pkg) {
        this.item = comparableItem;
        this.name = pkg;
    }
}
