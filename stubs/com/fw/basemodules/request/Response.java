// Stand-in for the maker's HTTP response type: status code and parsed body.
package com.fw.basemodules.request;

public final class Response {
    public final int code;
    private final Object body;

    public Response(int code, Object body) {
        this.code = code;
        this.body = body;
    }

    /** The body as the builder's parser made it (a String for StringParser). */
    public Object getBody() {
        return body;
    }
}
