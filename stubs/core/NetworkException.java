// Stand-in for Firebase's network exception: a call made while the device has no active network.
package core;

public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
