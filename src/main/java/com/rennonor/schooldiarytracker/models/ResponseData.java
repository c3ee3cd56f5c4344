/*
 * Carries an HTTP status code and body text, both fixed at construction. NetworkUtils gives an
 * empty body when the server sends none.
 */
package com.rennonor.schooldiarytracker.models;

/**
 * A server answer: its status code and body.
 */
public class ResponseData {

    private int responseCode;

    private String response;

    public ResponseData(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
