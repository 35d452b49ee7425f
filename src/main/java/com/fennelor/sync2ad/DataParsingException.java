/*
 * Checked exception for a parse failure, keeping its message and cause.
 */
package com.fennelor.sync2ad;

public class DataParsingException extends Exception {

    public DataParsingException(Throwable cause, String message) {
        super(message, cause);
    }
}
