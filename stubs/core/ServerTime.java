// Stand-in for Firebase's server timestamp value: the in-memory server takes the time of the write.
package core;

import java.util.Date;

public final class ServerTime {

    private ServerTime() {}

    public static Date now() {
        return new Date();
    }
}
