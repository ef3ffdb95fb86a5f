/*
 * Unchecked exception that carries only a message, so it needs no throws clause.
 */
package com.zoho.dbanalyzer.exception;

public class InputInvalidException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InputInvalidException(String message) {
        super(message);
    }
}
