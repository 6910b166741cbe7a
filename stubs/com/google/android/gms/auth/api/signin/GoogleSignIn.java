package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play services' GoogleSignIn: sign-in with a Google account. Nobody signs in unless a
 * test says so: the account picker ({@link SignInHubActivity}) answers "12501: " (cancelled)
 * unless {@link #setAccount(String)} named the account the user picks. Test-only controls:
 * setAccount, reset.
 */
public final class GoogleSignIn {
    private static String accountId;

    private GoogleSignIn() {
    }

    /** Test-only: the account the user picks at the next sign-ins. */
    public static synchronized void setAccount(String id) {
        accountId = id;
    }

    /** Test-only: nobody picks an account, nobody is signed in. */
    public static synchronized void reset() {
        accountId = null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Reads the account picker's answer. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_ID);
        if (id == null) {
            int status = data == null ? SignInHubActivity.SIGN_IN_CANCELLED
                    : data.getIntExtra(SignInHubActivity.EXTRA_STATUS, SignInHubActivity.SIGN_IN_CANCELLED);
            return completed(null, new ApiException(status, null));
        }
        return completed(new GoogleSignInAccount(id, data.getStringExtra(SignInHubActivity.EXTRA_SERVER_AUTH_CODE)), null);
    }

    static synchronized String pickedAccount() {
        return accountId;
    }

    static <T> Task<T> completed(final T result, final Exception exception) {
        return new Task<T>() {
            @Override
            public boolean isSuccessful() {
                return exception == null;
            }

            @Override
            public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
                if (exception != null) {
                    if (exceptionType.isInstance(exception)) {
                        throw exceptionType.cast(exception);
                    }
                    // The Play services Task wraps it in RuntimeExecutionException instead.
                    throw new IllegalStateException(exception);
                }
                return result;
            }

            @Override
            public Exception getException() {
                return exception;
            }
        };
    }
}
