/*
 * Receives a failure as an ErrorType through onError, or a text through onMessage.
 */
package app.collections;

public interface ErrorListener {
    void onError(ErrorType reason);
    void onMessage(String data);
}
