package services;

/**
 * Holds the one Platform the bridge and the services share.
 */
public final class PlatformRegistry {
    private static Platform platform;

    private PlatformRegistry() {
    }

    /**
     * Synchronized so that concurrent first calls still make only one Platform.
     */
    public static synchronized Platform getPlatform() {
        if (platform == null) {
            platform = new Platform();
        }
        return platform;
    }
}
