// Stand-in for Play Billing's ConsumeResponseListener: gets the result and the consumed token.
package billing;

import com.android.billingclient.api.BillingResult;

public interface ConsumeListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
