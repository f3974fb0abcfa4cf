// Stand-in for the maker's ad library class (a failed ad load) (no registry serves it): com.fw.basemodules.ad.error.AdLoadError.
package com.fw.basemodules.ad.error;


public class AdLoadError {
    public int code;
    public String message;

    public AdLoadError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
