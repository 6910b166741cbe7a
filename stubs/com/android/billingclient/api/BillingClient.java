/*
 * Routes every call to the in-process PlayStore class instead of to the Play Store app that the
 * library binds to, so no system service or purchase screen is involved.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Play Billing 3.0's BillingClient: one connection to the {@link PlayStore} of this
 * process. Every answer but queryPurchases comes on the main looper, as the library's do; a client
 * stays connected until endConnection, or until a test calls PlayStore.disconnect.
 */
public class BillingClient {

    /** The store's response codes. */
    public static final class BillingResponseCode {
        /**
         * The library defines more codes than these, such as SERVICE_UNAVAILABLE (2) and ERROR
         * (6); this stub has none of them.
         */
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** The product types; the store sells one-time products only. */
    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile BillingClientStateListener stateListener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private boolean pendingPurchasesEnabled;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        stateListener = listener;
        PlayStore.post(new Runnable() {
            @Override
            public void run() {
                if (PlayStore.connect(BillingClient.this)) {
                    ready = true;
                    listener.onBillingSetupFinished(PlayStore.result(BillingResponseCode.OK, ""));
                } else {
                    ready = false;
                    listener.onBillingSetupFinished(PlayStore.result(BillingResponseCode.BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Answers at once, from the store's record of what the user owns. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(PlayStore.result(BillingResponseCode.OK, ""), PlayStore.owned(skuType));
    }

    /** Unknown product ids are left out of the answer, as the store does. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        PlayStore.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(disconnected(), null);
                    return;
                }
                listener.onSkuDetailsResponse(PlayStore.result(BillingResponseCode.OK, ""),
                        PlayStore.products(params.getSkusList(), params.getSkuType()));
            }
        });
    }

    /** The user decides at once; the outcome reaches the builder's listener later, on the main looper. */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params.getSkuDetails() == null) {
            return PlayStore.result(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be provided.");
        }
        // The activity argument is never used here, whereas the library opens its purchase screen
        // over that activity.
        final PlayStore.Outcome outcome = PlayStore.buy(context.getPackageName(), params);
        PlayStore.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(outcome.result, outcome.purchases);
            }
        });
        return PlayStore.result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        PlayStore.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onConsumeResponse(disconnected(), params.getPurchaseToken());
                } else if (PlayStore.consume(params.getPurchaseToken())) {
                    listener.onConsumeResponse(PlayStore.result(BillingResponseCode.OK, ""), params.getPurchaseToken());
                } else {
                    listener.onConsumeResponse(PlayStore.result(BillingResponseCode.ITEM_NOT_OWNED,
                            "Item not owned by the user."), params.getPurchaseToken());
                }
            }
        });
    }

    /** Closes this client's connection; its listener is not told of a disconnect. */
    public void endConnection() {
        ready = false;
        PlayStore.leave(this);
    }

    /** The store dropped the connection: called by PlayStore.disconnect, on the main looper. */
    void dropConnection() {
        ready = false;
        BillingClientStateListener listener = stateListener;
        if (listener != null) {
            listener.onBillingServiceDisconnected();
        }
    }

    private static BillingResult disconnected() {
        return PlayStore.result(BillingResponseCode.SERVICE_DISCONNECTED,
                "Play Store service is not connected now - potentially transient state.");
    }
}
