package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Stand-in for Play services' account picker, the screen that GoogleSignInClient's intent opens:
 * it answers at once with the account a test set through GoogleSignIn.setAccount (and a fresh
 * server auth code when the options asked for one), or as cancelled (status 12501).
 */
public class SignInHubActivity extends Activity {
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_ACCOUNT_ID = "accountId";
    static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    static final String EXTRA_STATUS = "status";
    static final int SIGN_IN_CANCELLED = 12501;
    private static final SecureRandom random = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String accountId = GoogleSignIn.pickedAccount();
        Intent data = new Intent();
        if (accountId == null) {
            data.putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
            setResult(RESULT_CANCELED, data);
        } else {
            data.putExtra(EXTRA_ACCOUNT_ID, accountId);
            if (getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) {
                data.putExtra(EXTRA_SERVER_AUTH_CODE, String.format(Locale.US, "4/%016x", random.nextLong()));
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
