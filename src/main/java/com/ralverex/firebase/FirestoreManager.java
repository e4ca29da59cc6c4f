package com.ralverex.firebase;

/**
 * Holds the single catalog, created on first use.
 */
public class FirestoreManager {

    public interface Catalog {
        int getRemoteCount();
        String getRemoteEntry(int index);
        void loadCatalog();
        String getItem(int index);
        int getItemCount();
        void saveItem(String alias);
    }

    private static Catalog catalog;

    public static Catalog get() {
        if( catalog == null){
            catalog = new FirestoreCatalog();
        }
        return catalog;
    }
}
