// Stand-in for the maker's library class com.fw.basemodules.utils.StringCipher: the wire encoding between
// the app and the maker's server (here: the stand-in servers). Own code, not the maker's format: each letter and
// digit is mirrored within its range, so transform(transform(s, k), k) == s, and JSON punctuation stays intact.
package com.fw.basemodules.utils;

public final class StringCipher {

    private StringCipher() {
    }

    public static String transform(String text, int key) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= 'a' && c <= 'z') {
                chars[i] = (char) ('a' + 'z' - c);
            } else if (c >= 'A' && c <= 'Z') {
                chars[i] = (char) ('A' + 'Z' - c);
            } else if (c >= '0' && c <= '9') {
                chars[i] = (char) ('0' + '9' - c);
            }
        }
        return new String(chars);
    }
}
