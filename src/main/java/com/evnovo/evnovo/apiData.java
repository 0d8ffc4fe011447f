/*
 * Carries one API reply unchanged: postRequest fills it after reading the status and parsing the
 * body, and callers only read it back through the two getters.
 */
package com.evnovo.evnovo;

import org.json.JSONObject;

/**
 * One reply of the API: its HTTP status and its JSON body, whose "data" is the token on success
 * and the server's message on error.
 */
public class apiData {

    private final Integer code;
    private final JSONObject data;

    public apiData(Integer code, JSONObject data) {
        this.code = code;
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    public JSONObject getData() {
        return data;
    }
}
