/*
 * A single callback, removeRequest, which is given the full URL string of a request.
 */
package app.network.callback;

public interface ErrorListener {
    void removeRequest(String fullUrl);
}
