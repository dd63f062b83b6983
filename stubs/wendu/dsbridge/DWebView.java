/*
 * Stand-in for DSBridge's DWebView (wendu.dsbridge, not served): a WebView whose page calls the
 * methods of registered objects by name. The page calls _dsbridge.call("namespace.method", args),
 * args being JSON {"data": <argument>, "_dscbstub": <callback name, for an asynchronous call>}.
 * A synchronous method returns {"code":0,"data":<value>}; an asynchronous one gets a
 * CompletionHandler whose values reach window[<callback name>] through evaluateJavascript.
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    public static final String BRIDGE_NAME = "_dsbridge";

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub's constructor only registers the bridge object, unlike DSBridge's DWebView,
        // which also turns on JavaScript in the view's settings.
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    private void sendToPage(String callback, Object value, boolean last) {
        String script = "try{window." + callback + "(" + JSONObject.quote(String.valueOf(value)) + ");"
                + (last ? "delete window." + callback + ";" : "") + "}catch(e){console.error(e)}";
        post(() -> evaluateJavascript(script, null));
    }

    private static String answer(int code, Object data) {
        try {
            return new JSONObject().put("code", code).put("data", data == null ? "" : data).toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    private class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            int dot = methodName.lastIndexOf('.');
            Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
            String name = methodName.substring(dot + 1);
            if (target == null) {
                return answer(-1, "no object registered for " + methodName);
            }
            try {
                JSONObject args = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
                Object data = args.opt("data");
                String callback = args.optString("_dscbstub", null);
                if (callback != null) {
                    Method method = target.getClass().getMethod(name, Object.class, CompletionHandler.class);
                    if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                        return answer(-1, methodName + " is not a JavascriptInterface method");
                    }
                    method.invoke(target, data, new CompletionHandler<Object>() {
                        @Override
                        public void complete(Object retValue) {
                            sendToPage(callback, retValue, true);
                        }

                        @Override
                        public void setProgressData(Object value) {
                            sendToPage(callback, value, false);
                        }
                    });
                    return answer(0, null);
                }
                Method method = target.getClass().getMethod(name, Object.class);
                if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                    return answer(-1, methodName + " is not a JavascriptInterface method");
                }
                return answer(0, method.invoke(target, data));
            } catch (NoSuchMethodException e) {
                return answer(-1, "no method " + methodName + " for this kind of call");
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                return answer(-1, cause.toString());
            }
        }
    }
}
