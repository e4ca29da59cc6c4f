/*
 * Tracks purchases in memory by purchase id and stores each record's sku, date and state in a
 * private SharedPreferences file, under keys made of the id plus a field suffix. Every public
 * method returns at once when FriendsApplication reports saving disabled. recordPurchase adds a
 * state 0 record in memory only. markPendingFulfill moves a record to state 2 and markInAppHandled
 * moves it to state 3, and both write it out. loadPurchases rebuilds records from stored keys,
 * after which fulfillNotCompletedPurchases hands every state 2 record to the controller's
 * afterFulfillPurchase.
 */
package app.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfishreplacer.BasePurchaseController;
import util.Stream;
import logging.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PurchaseInfoSaver {
    private static final Logger LOG = Logger.getLogger("PurchaseInfoSaver");

    private final Map<String, PurchaseInfo> pendingPurchases = new HashMap<>();
    /**
     * Maps each key suffix to a setter whose cast matches the type save() writes: String for _sku,
     * Long for _date, Integer for _state.
     */
    private final Map<String, Stream.Applier<PurchaseInfo, Object>> handlers;
    private final BasePurchaseController fulfiller;

    /**
     * Set only after a full pass, so later calls to fulfillNotCompletedPurchases do nothing.
     */
    private boolean notCompletedPurchasesHandled;

    public PurchaseInfoSaver(BasePurchaseController fulfiller) {
        this.fulfiller = fulfiller;

        this.handlers = new HashMap<String, Stream.Applier<PurchaseInfo, Object>>() {{
            put("_sku", (rec, v) -> setSku(rec, v));
            put("_date", (rec, v) -> setDate(rec, v));
            put("_state", (rec, v) -> setState(rec, v));
        }};
    }

    public void markPendingFulfill(String purchaseId) {
        if (!FriendsApplication.isPurchaseInfoSavingEnabled()) return;
        PurchaseInfo rec = pendingPurchases.get(purchaseId);
        if (rec == null) return;
        // Only ids already in memory, from recordPurchase or loadPurchases, get updated; unknown
        // ids are ignored.
        rec.state = 2;
        rec.save();
    }

    public void fulfillNotCompletedPurchases() {
        if (!FriendsApplication.isPurchaseInfoSavingEnabled()) return;
        if (notCompletedPurchasesHandled) return;
        for (String key : pendingPurchases.keySet()) {
            PurchaseInfo rec = pendingPurchases.get(key);
            if (rec == null) continue;
            if (rec.state == 2) {
                LOG.log(true, String.format("HandleNotCompletedPurchases: calling AfterFulfillPurchase. %s, %s", rec.sku, key));
                // Amount 0 and false are passed for every replayed purchase; only the id and sku
                // come from the record.
                fulfiller.afterFulfillPurchase(key, rec.sku, 0, false);
            }
        }

        notCompletedPurchasesHandled = true;
    }

    public void markInAppHandled(String purchaseId, String sku) {
        if (!FriendsApplication.isPurchaseInfoSavingEnabled()) return;
        PurchaseInfo rec = pendingPurchases.get(purchaseId);
        if (rec == null) return;

        LOG.log(true, String.format("HandledInAppFromLuaSide: %s, %s", sku, purchaseId));
        rec.state = 3;
        rec.save();
    }

    public void recordPurchase(String purchaseId, String sku, Date date) {
        if (!FriendsApplication.isPurchaseInfoSavingEnabled()) return;
        // The record stays in memory until a later state change saves it, and it replaces any
        // earlier record with the same id.
        PurchaseInfo rec = new PurchaseInfo(purchaseId, sku, date, 0);
        pendingPurchases.put(purchaseId, rec);
    }

    public void loadPurchases() {
        if (!FriendsApplication.isPurchaseInfoSavingEnabled()) return;
        Context context = Cocos2dxActivity.getContext();
        SharedPreferences sharedPrefs = context.getSharedPreferences("purchaseinfosaver", Context.MODE_PRIVATE);
        Map<String, ?> vals = sharedPrefs.getAll();
        // Preference keys are the purchase id followed by a field suffix.
        for (String key : vals.keySet()) {
            for (String suffix : handlers.keySet()) {
                // indexOf matches the suffix anywhere in the key and takes everything before it as
                // the id, e.g. "abc_state" gives 3 and id "abc".
                int suffixStart = key.indexOf(suffix);
                if (suffixStart == -1) continue;
                String purchaseId = key.substring(0, suffixStart);
                PurchaseInfo rec = pendingPurchases.get(purchaseId);
                if (rec == null) {
                    rec = new PurchaseInfo(purchaseId);
                    pendingPurchases.put(purchaseId, rec);
                }
                Object val = vals.get(key);
                Stream.Applier<PurchaseInfo, Object> handler = handlers.get(suffix);
                if (handler == null) continue;
                handler.apply(rec, val);
                // Stop at the first matching suffix so each stored value fills exactly one field.
                break;
            }
        }
    }

    private static void setSku(PurchaseInfo rec, Object v) {
        rec.sku = (String)v;
    }

    private static void setDate(PurchaseInfo rec, Object v) {
        rec.setDate((Long)v);
    }

    private static void setState(PurchaseInfo rec, Object v) {
        rec.state = (Integer)v;
    }

    private static class PurchaseInfo {
        String purchaseId;
        String sku;
        Date date;
        int state;

        public PurchaseInfo(String purchaseId) {
            this.purchaseId = purchaseId;
        }

        public PurchaseInfo(String purchaseId, String sku, Date date, int state) {
            this.purchaseId = purchaseId;
            this.sku = sku;
            this.date = date;
            this.state = state;
        }

        public void save() {
            Context context = Cocos2dxActivity.getContext();
            SharedPreferences sharedPrefs = context.getSharedPreferences("purchaseinfosaver", Context.MODE_PRIVATE);
            // All three fields go in one edit, and commit writes them synchronously before save
            // returns.
            sharedPrefs.edit()
                    .putString(purchaseId + "_sku", sku)
                    .putLong(purchaseId + "_date", date.getTime())
                    .putInt(purchaseId + "_state", state)
                    .commit();
        }

        public void setDate(long date) {
            this.date = new Date(date);
        }
    }
}
