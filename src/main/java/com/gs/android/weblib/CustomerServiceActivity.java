package com.gs.android.weblib;

import android.os.Bundle;

import com.base.annotation.annotation.Route;
import com.gs.android.base.net.Host;

/**
 * The customer service page (Host.customerServiceUrl, from resources or the SDK config), opened by
 * GameSDK.customerService and the user center's menu: the notice screen showing that URL.
 */
@Route(path = "/web/CustomerServiceActivity")
public class CustomerServiceActivity extends NotificationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate so that NotificationActivity reads it there. It
        // replaces any url the caller put in the intent.
        getIntent().putExtra("url", Host.customerServiceUrl);
        super.onCreate(savedInstanceState);
    }
}
