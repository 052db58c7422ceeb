// Stand-in for DSBridge's wendu.dsbridge.CompletionHandler<T>: the handler a JavaScript API
// method answers the page through. complete(value) hands the reply back.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    /**
     * Only complete(T) is declared here; DSBridge's CompletionHandler also has complete() and
     * setProgressData(T).
     */
    void complete(T value);
}
