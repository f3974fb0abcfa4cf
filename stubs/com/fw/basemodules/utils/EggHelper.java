// Stand-in for the maker's library class com.fw.basemodules.utils.EggHelper (only its listener type is used).
package com.fw.basemodules.utils;

public final class EggHelper {

    public interface EggListener {
        void onEggTriggered();

        boolean isEggEnabled();

        void onEggCancelled();
    }
}
