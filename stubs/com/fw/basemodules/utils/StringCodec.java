// Stand-in for the maker's library class com.fw.basemodules.utils.StringCodec: the same wire encoding as
// StringCipher (decode undoes what StringCipher.transform wrote and vice versa).
package com.fw.basemodules.utils;

public final class StringCodec {

    public static String decode(String text, int key) {
        return StringCipher.transform(text, key);
    }
}
