/*
 * Exception whose constructor hands the given text to Exception as its message, plus three shared
 * user-facing strings for network, phone-number and server failures.
 */
package com.rennonor.schooldiarytracker.utils;

public class ErrorMessages extends Exception {

    public static String MESSAGE_NETWORK = "Please check network connection.";
    public static String MESSAGE_NMBER_INVALID = "The field Phone/country code is invalid";
    public static String MESSAGE_INTERNAL_SERVER_ERROR = "Error occurred at server, please try again.";

    public ErrorMessages(String defaultMessage) {
        super(defaultMessage);
    }
}
