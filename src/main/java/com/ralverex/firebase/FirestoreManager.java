/*
 * Gives out one Catalog, a FirestoreCatalog made on the first get() call.
 */
package com.ralverex.firebase;

/**
 * Holds the single catalog, created on first use.
 */
public class FirestoreManager {

    public interface Catalog {
        int getUserDataCount();
        String getUserDataElement(int index);
        void loadGamesCatalog();
        String getGamesDataElement(int index);
        int getGamesDataCount();
        void setUserData(String userData);
    }

    private static Catalog catalog;

    public static Catalog get() {
        // The first call creates the catalog; later calls return that same object.
        if( catalog == null){
            catalog = new FirestoreCatalog();
        }
        return catalog;
    }
}
