/*
 * Unchecked exception holding just a detail message; it adds no state.
 */
package com.base.router.exception;

public class InitException extends RuntimeException{
    public InitException(String detailMessage){
        super(detailMessage);
    }
}
