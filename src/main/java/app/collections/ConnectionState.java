/*
 * Exposes a connection's address, status code and connected state, plus settable roaming and
 * suspended flags.
 */
package app.collections;

public interface ConnectionState {

    String getAddress();

    int getStatusCode();

    boolean isConnected();

    boolean isSuspended();

    void setRoaming(boolean value);

    void setSuspended(boolean value);
}
