package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.widget.Button;

/**
 * Stand-in for Twitter Kit's TwitterLoginButton: the SDK's code only locks on its class.
 */
public class TwitterLoginButton extends Button {
    public TwitterLoginButton(Context context) {
        super(context);
    }
}
