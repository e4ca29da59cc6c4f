// Stand-in for Firebase's FirebaseOptions: the project settings an app is made with.
package com.google.firebase;

public final class FirebaseOptions {

    /**
     * Unlike the library's FirebaseOptions, this stub stores the API key and GCM sender ID but has
     * no getters for them.
     */
    private final String applicationId, gcmSenderId, apiKey, projectId, databaseUrl, storageBucket;

    private FirebaseOptions(Builder b) {
        applicationId = b.applicationId;
        gcmSenderId = b.gcmSenderId;
        apiKey = b.apiKey;
        projectId = b.projectId;
        databaseUrl = b.databaseUrl;
        storageBucket = b.storageBucket;
    }

    public String getApplicationId() { return applicationId; }

    public String getProjectId() { return projectId; }

    public String getDatabaseUrl() { return databaseUrl; }

    public String getStorageBucket() { return storageBucket; }

    public static final class Builder {
        private String applicationId, gcmSenderId, apiKey, projectId, databaseUrl, storageBucket;

        public Builder setApplicationId(String v) { applicationId = v; return this; }

        public Builder setGcmSenderId(String v) { gcmSenderId = v; return this; }

        public Builder setApiKey(String v) { apiKey = v; return this; }

        public Builder setProjectId(String v) { projectId = v; return this; }

        public Builder setDatabaseUrl(String v) { databaseUrl = v; return this; }

        public Builder setStorageBucket(String v) { storageBucket = v; return this; }

        public FirebaseOptions build() {
            if (applicationId == null || applicationId.isEmpty())
                throw new IllegalStateException("ApplicationId must be set.");
            return new FirebaseOptions(this);
        }
    }
}
