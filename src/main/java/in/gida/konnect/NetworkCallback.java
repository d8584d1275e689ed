/*
 * Receives the reply text of a NetworkHandler request; the text may be null.
 */
package in.gida.konnect;

public interface NetworkCallback {
    void onComplete(String response);
}
