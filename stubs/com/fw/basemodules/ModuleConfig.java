// Stand-in for the maker's library class com.fw.basemodules.ModuleConfig (request options of the log server).
package com.fw.basemodules;

public final class ModuleConfig {

    private ModuleConfig() {
    }

    public static final class Logs {
        /** Request option for log uploads; the stand-in request builder needs none. */
        public static Object option = null;

        private Logs() {
        }
    }
}
