// Stands in for DSBridge's DWebView (wendu.dsbridge, not served by any registry).
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose page can call Java objects by name. Objects are registered with
 * addJavascriptObject; the page calls {@code _dsbridge.call("ns.method", argsJson)}, or
 * {@code "method"} for an object registered without a namespace.
 */
public class DWebView extends WebView {

    private final Map<String, Object> mJavascriptObjects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_dsbridge");
    }

    /**
     * Makes the public {@code @JavascriptInterface} methods of obj that take one Object callable
     * from the page under the namespace; a null namespace means the empty one.
     */
    public void addJavascriptObject(Object obj, String namespace) {
        mJavascriptObjects.put(namespace == null ? "" : namespace, obj);
    }

    /**
     * The page's entry: runs method ("ns.method" or "method") with argsJson parsed, a JSON object
     * as JSONObject and any other value as itself. Answers {"code":0,"data":result}, or
     * {"code":-1} when no such method is registered.
     */
    @JavascriptInterface
    public String call(String method, String argsJson) {
        int dot = method.lastIndexOf('.');
        Object obj = mJavascriptObjects.get(dot < 0 ? "" : method.substring(0, dot));
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", -1);
            if (obj == null) {
                return answer.toString();
            }
            // Only one-Object methods are found here; DSBridge also calls asynchronous methods
            // that take an Object and a CompletionHandler.
            Method target = obj.getClass().getMethod(method.substring(dot + 1), Object.class);
            if (!target.isAnnotationPresent(JavascriptInterface.class)) {
                return answer.toString();
            }
            Object arg = argsJson == null || argsJson.isEmpty() ? null : new JSONTokener(argsJson).nextValue();
            target.setAccessible(true);
            Object result = target.invoke(obj, arg == JSONObject.NULL ? null : arg);
            answer.put("code", 0);
            answer.put("data", result == null ? "" : result);
        } catch (NoSuchMethodException | JSONException e) {
            return answer.toString();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e.getCause());
        }
        return answer.toString();
    }
}
