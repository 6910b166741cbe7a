/*
 * Unchecked exception with only a detail message and no further fields.
 */
package com.base.router.exception;

public class NoRouteFoundException extends RuntimeException{
    public NoRouteFoundException(String detailMessage) {
        super(detailMessage);
    }
}
