// Stand-in for the JSON library's JSONException that the app imports: thrown when text is no valid JSON
// or does not fit the type asked for (the work is done by Gson, see JSON).
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {

    public JSONException() {
        super();
    }

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
