// Stand-in for DSBridge's completion handler as JsApi names it (wendu.dsbridge.JsCallback, the
// same role as CompletionHandler / a_2): a(value) hands a method's reply back to the page.
package wendu.dsbridge;

public interface JsCallback<T> extends a_2<T> {
}
