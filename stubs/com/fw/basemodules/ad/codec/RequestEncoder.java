// Stand-in for the maker's library class com.fw.basemodules.ad.codec.RequestEncoder: encodes request parameter
// values with the same wire encoding as the server's answers (StringCipher, key -15).
package com.fw.basemodules.ad.codec;

import com.fw.basemodules.utils.StringCipher;

public class RequestEncoder {

    public String encode(String value) {
        return StringCipher.transform(value, -15);
    }
}
