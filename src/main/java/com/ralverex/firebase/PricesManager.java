package com.ralverex.firebase;

/**
 * Holds the single F2P price table, created on first use.
 */
public class PricesManager {

    public interface F2PPrices {
        int getPrice(String alias);
        void connectToDatabase();
        String getDatabaseUrl();
        void reloadPrices();
    }

    private static F2PPrices prices;

    public static F2PPrices getInstance() {
        // Created on the first call and then kept for the process.
        if( prices == null){
            prices = new FirebaseF2PPrices();
        }
        return prices;
    }
}
