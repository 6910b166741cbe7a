package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task: the result of an asynchronous call; the stand-ins hand out
 * tasks that are already complete.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result; throws the task's exception if it is of the given type. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Exception getException();
}
