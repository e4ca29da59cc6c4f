// Stand-in for Play Billing's BillingClientStateListener: told how the connection setup went.
package billing;

import com.android.billingclient.api.BillingResult;

public interface BillingStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
