/*
 * Plain holder for Firebase app options, filled field by field through setters and read back from
 * the public fields.
 */
package firebasebridge;

/**
 * The Firebase options of the "Catalog" app, filled from string resources.
 */
public class FirebaseConfig {

    /**
     * Nothing checks these values; any option never set stays null.
     */
    public String applicationId;
    public String gcmSenderId;
    public String apiKey;
    public String projectId;
    public String databaseUrl;
    public String storageBucket;

    public void setApplicationId(String applicationId) { this.applicationId = applicationId; }

    public void setGcmSenderId(String gcmSenderId) { this.gcmSenderId = gcmSenderId; }

    public void setApiKey(String apiKey) { this.apiKey = apiKey; }

    public void setProjectId(String projectId) { this.projectId = projectId; }

    public void setDatabaseUrl(String databaseUrl) { this.databaseUrl = databaseUrl; }

    public void setStorageBucket(String storageBucket) { this.storageBucket = storageBucket; }
}
