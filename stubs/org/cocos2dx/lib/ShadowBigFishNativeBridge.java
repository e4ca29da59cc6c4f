// Stand-in for the game's native (Cocos2d-x C++) side of BigFishNativeBridge: a Robolectric shadow recording each native call.
package org.cocos2dx.lib;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BigFishNativeBridge.class)
public class ShadowBigFishNativeBridge {
    private static final List<String> calls = new ArrayList<>();
    private static String[] productIds = new String[0];
    private static List<String> consumables = new ArrayList<>();
    private static boolean purchased;

    public static synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void reset() {
        calls.clear();
        productIds = new String[0];
        consumables = new ArrayList<>();
        purchased = false;
    }

    public static synchronized void setProductIds(String... ids) {
        productIds = ids.clone();
    }

    public static synchronized void setConsumables(String... ids) {
        consumables = new ArrayList<>(Arrays.asList(ids));
    }

    public static synchronized void setPurchased(boolean isPurchased) {
        purchased = isPurchased;
    }

    private static synchronized void record(String method, Object... args) {
        StringBuilder call = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) call.append(", ");
            call.append(args[i]);
        }
        String text = call.append(')').toString();
        calls.add(text);
        System.out.println("[engine] " + text);
    }

    /**
     * Each native call here only records its name and arguments and reaches no C++ game code, so
     * nothing happens in the game.
     */
    @Implementation
    protected static void nativeGameAppCallFunction(String functionName) {
        record("nativeGameAppCallFunction", functionName);
    }

    @Implementation
    protected static void nativeGameAppCallFunctionWithString(String functionName, String parameterJson) {
        record("nativeGameAppCallFunctionWithString", functionName, parameterJson);
    }

    @Implementation
    protected static void nativeGameAppSetWalletValue(int value) {
        record("nativeGameAppSetWalletValue", value);
    }

    @Implementation
    protected static void nativeIAPHandlerConfirmId(String productId) {
        record("nativeIAPHandlerConfirmId", productId);
    }

    @Implementation
    protected static synchronized String[] nativeIAPHandlerGetAllIds() {
        record("nativeIAPHandlerGetAllIds");
        // The ids are the fixed list given to setProductIds (empty after reset), not ids supplied
        // by the game's native code.
        return productIds.clone();
    }

    @Implementation
    protected static synchronized boolean nativeIAPHandlerIsIdConsumable(String productId) {
        record("nativeIAPHandlerIsIdConsumable", productId);
        // The answer is membership in the list given to setConsumables, which reset empties, so
        // any id counts as non-consumable until a test sets it.
        return consumables.contains(productId);
    }

    @Implementation
    protected static void nativeIAPHandlerOnInAppPurchaseManagerInited() {
        record("nativeIAPHandlerOnInAppPurchaseManagerInited");
    }

    @Implementation
    protected static void nativeIAPHandlerOnPurchaseCallback(String productId, boolean canBuy, String price, String currencySign) {
        record("nativeIAPHandlerOnPurchaseCallback", productId, canBuy, price, currencySign);
    }

    @Implementation
    protected static synchronized boolean nativeIsPurchased() {
        record("nativeIsPurchased");
        // The answer is the flag given to setPurchased (false after reset), not a purchase state
        // kept by the game.
        return purchased;
    }

    @Implementation
    protected static void nativeLogToConsole(String message) {
        record("nativeLogToConsole", message);
    }

    @Implementation
    protected static void nativeLogToConsoleOnly(String message) {
        record("nativeLogToConsoleOnly", message);
    }

    @Implementation
    protected static void nativeOnPurchaseCompleted(String purchaseTag) {
        record("nativeOnPurchaseCompleted", purchaseTag);
    }

    @Implementation
    protected static void nativeOnPurchaseFailed(String purchaseTag) {
        record("nativeOnPurchaseFailed", purchaseTag);
    }
}
