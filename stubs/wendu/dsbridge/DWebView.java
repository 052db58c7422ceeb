// Stand-in for DSBridge's wendu.dsbridge.DWebView, the web view with the JavaScript bridge. Under
// Robolectric a WebView runs no script, so the page's side of the bridge is callFromPage: it calls
// a registered object's @JavascriptInterface method by name with a message, the way the page's
// script does, and hands each reply the method gives its completion handler (or its return
// value) to the caller's handler.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();

    /**
     * Only the (Context, AttributeSet) constructor exists here; DSBridge's DWebView also has one
     * taking just a Context.
     */
    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Registers an object whose @JavascriptInterface methods the page may call ("" or null: no namespace). */
    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
    }

    /**
     * The page calls "method" (or "namespace.method") with a message. The message is read as JSON
     * (an object arrives as a JSONObject, a string as a String, ...); text that is not JSON arrives
     * as it is; no message (null or blank) arrives as null. Each reply goes to reply (which may be
     * null), now or later, as the method answers. Returns false when no such method is
     * registered. An exception thrown by the method is rethrown.
     */
    public boolean callFromPage(String method, String message, final CompletionHandler<Object> reply) {
        String namespace = "";
        int dot = method.lastIndexOf('.');
        if (dot >= 0) {
            namespace = method.substring(0, dot);
            method = method.substring(dot + 1);
        }
        Object jsb = javaScriptNamespaceInterfaces.get(namespace);
        if (jsb == null) {
            return false;
        }
        Object arg = parseMessage(message);
        CompletionHandler<Object> handler = new CompletionHandler<Object>() {
            @Override
            public void complete(Object value) {
                if (reply != null) {
                    reply.complete(value);
                }
            }
        };
        for (Method m : jsb.getClass().getMethods()) {
            if (!m.getName().equals(method) || m.getAnnotation(JavascriptInterface.class) == null) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            try {
                if (types.length == 2 && types[0] == Object.class && types[1].isInstance(handler)) {
                    m.invoke(jsb, arg, handler);
                    return true;
                }
                if (types.length == 1 && types[0] == Object.class) {
                    Object ret = m.invoke(jsb, arg);
                    if (m.getReturnType() != void.class) {
                        handler.complete(ret);
                    }
                    return true;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
        return false;
    }

    private static Object parseMessage(String message) {
        if (message == null || message.trim().isEmpty()) {
            return null;
        }
        try {
            // the bridge wraps the page's argument as {"data": ...}
            return new JSONObject("{\"data\":" + message + "}").opt("data");
        } catch (JSONException e) {
            return message;
        }
    }
}
