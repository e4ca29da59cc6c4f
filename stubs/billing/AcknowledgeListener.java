// Stand-in for Play Billing's AcknowledgePurchaseResponseListener.
package billing;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgeListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
