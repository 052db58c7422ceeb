// Stand-in for DSBridge's wendu.dsbridge.CompletionHandler<T> under its shortened name a_2: the
// handler a JavaScript API method answers the page through. a(value) hands the reply back.
package wendu.dsbridge;

public interface a_2<T> {
    void a(T value);
}
