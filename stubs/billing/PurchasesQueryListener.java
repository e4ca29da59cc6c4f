// Stand-in for Play Billing's PurchasesResponseListener: gets the purchases the user owns.
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesQueryListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
