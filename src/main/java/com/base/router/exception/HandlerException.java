/*
 * Unchecked exception that carries only a detail message, adding no fields.
 */
package com.base.router.exception;

public class HandlerException extends RuntimeException {
    public HandlerException(String detailMessage) {
        super(detailMessage);
    }
}
