/*
 * Receives events from JavaScript running in a WebView, either directly through the annotated
 * methods or through handleMessage, which picks a handler by name from a JSON message. Element
 * events are parsed into an ElementDescriptor from the JSON plus the WebView's current location,
 * then delivered only to listeners registered under that descriptor's key. Click events go to
 * every click listener, and screen events go to every screen listener. Almost every callback
 * catches and logs its own failures, so a malformed payload ends with a log line rather than an
 * exception.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.ABBI;
import abbi.io.abbisdk.ActivityTracker2;
import abbi.io.abbisdk.AppConfig;
import abbi.io.abbisdk.AttributeModel;
import abbi.io.abbisdk.ElementDescriptor;
import abbi.io.abbisdk.ViewGeometry;
import abbi.io.abbisdk.SdkLogger;

import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class WMJsBridgeInterface {

    private final String TAG = "WMJsBridgeInterface";
    /**
     * Held weakly so the bridge does not keep the WebView alive, and handed to ViewGeometry each
     * time an element payload is turned into a descriptor.
     */
    private final WeakReference mWebView;
    /**
     * Maps an element key to an ArrayList of ElementListener; a key is removed once its list
     * empties, so any entry present holds at least one listener.
     */
    private final HashMap mElementListeners;
    private final ArrayList mScreenListeners;
    private final ArrayList mClickListeners;

    public WMJsBridgeInterface(WebView webView) {
        this.mElementListeners = new HashMap();
        this.mScreenListeners = new ArrayList();
        this.mClickListeners = new ArrayList();
        this.mWebView = new WeakReference(webView);
    }

    /**
     * Unlike the click and screen lists, duplicates are not filtered here, so a listener added
     * twice for one key is notified twice per event.
     */
    public void addElementListener(String elementKey, ElementListener listener) {
        if (elementKey == null || listener == null) {
            return;
        }

        if (this.mElementListeners.get(elementKey) != null) {
            ((ArrayList) this.mElementListeners.get(elementKey)).add(listener);
        } else {
            ArrayList list = new ArrayList();
            list.add(listener);
            this.mElementListeners.put(elementKey, list);
        }
    }

    /**
     * ArrayList.remove drops only the first matching occurrence, so a listener added twice must be
     * removed twice.
     */
    public void removeElementListener(String elementKey, ElementListener listener) {
        if (elementKey == null) {
            return;
        } else if (this.mElementListeners.get(elementKey) == null) {
            return;
        }


        ((ArrayList) this.mElementListeners.get(elementKey)).remove(listener);
        // Removing the emptied list keeps getElementListenersCount at 0 for the key and stops the
        // map from collecting dead keys.
        if (((ArrayList) this.mElementListeners.get(elementKey)).size() == 0) {
            this.mElementListeners.remove(elementKey);
        }
    }

    public void addClickListener(ClickListener listener) {
        if (listener != null && !this.mClickListeners.contains(listener)) {
            this.mClickListeners.add(listener);
        }
    }

    public void removeClickListener(ClickListener listener) {
        if (listener != null) {
            this.mClickListeners.remove(listener);
        }
    }

    public void addScreenListener(ScreenListener listener) {
        if (listener != null && !this.mScreenListeners.contains(listener)) {
            this.mScreenListeners.add(listener);
        }
    }

    public void removeScreenListener(ScreenListener listener) {
        if (listener != null) {
            this.mScreenListeners.remove(listener);
        }
    }

    /**
     * Returns 0 for an unknown key, and also for null, since HashMap accepts a null lookup.
     */
    public int getElementListenersCount(String elementKey) {
        ArrayList list = (ArrayList) mElementListeners.get(elementKey);
        return list != null ? list.size() : 0;
    }

    // Invokes the public method named by "handler", passing "data" when present.
    public void handleMessage(JSONObject message) {
        try {
            // optString returns "" when "handler" is missing, which the isEmpty check turns into a
            // silent return; "data" falls back to null so its absence selects the zero-argument
            // overload.
            String functionName = message.optString("handler");
            String data = message.optString("data", null);
            if (TextUtils.isEmpty(functionName)) {
                return;
            }
            if (data != null) {
                // getMethod throws NoSuchMethodException rather than returning null, which the
                // catch logs. Example: {"handler":"onScreenChange","data":"home"} calls
                // onScreenChange("home"), while {"handler":"onBridgeUnloaded"} calls
                // onBridgeUnloaded().
                Method method = this.getClass().getMethod(functionName, String.class);
                if (method != null && isMessageHandler(method)) {
                    // An exception thrown inside the handler arrives wrapped in
                    // InvocationTargetException and is logged by the catch below.
                    method.invoke(this, data);
                }
            } else {
                Method method = this.getClass().getMethod(functionName);
                if (method != null && isMessageHandler(method)) {
                    method.invoke(this);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    /**
     * Accepts annotated methods, or zero-argument methods declared by this class or a subclass;
     * that admits onBridgeUnloaded and rejects public methods inherited from Object such as
     * toString.
     */
    private static boolean isMessageHandler(Method method) {
        if (method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
            return true;
        }
        return method.getParameterTypes().length == 0
                && WMJsBridgeInterface.class.isAssignableFrom(method.getDeclaringClass());
    }

    @android.webkit.JavascriptInterface
    public void onTrackElementChangedFrame(String elementDataJson) {
        try {
            // Location is read on every event, so the descriptor carries the WebView's position at
            // the moment of the event.
            ElementDescriptor elementDescriptor = new ElementDescriptor(elementDataJson, ViewGeometry.getViewLocation(mWebView));
            String key = elementDescriptor.getKey();
            ArrayList listeners = (ArrayList) this.mElementListeners.get(key);
            if (listeners != null) {
                // Iterates the live list, so a listener that adds or removes listeners for this
                // key during the callback triggers ConcurrentModificationException, which is
                // caught and leaves later listeners unnotified.
                Iterator<ElementListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ElementListener listener = iterator.next();
                    listener.onFrameChanged(elementDescriptor);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "FAILED onTrackElementChangedFrame: " + elementDataJson);
        }
    }

    /**
     * Same routing as the frame event: parse, look up by key, notify each listener; keys nobody
     * registered are ignored.
     */
    @android.webkit.JavascriptInterface
    public void onTrackElementChangedVisibility(String elementDataJson) {
        try {
            ElementDescriptor elementDescriptor = new ElementDescriptor(elementDataJson, ViewGeometry.getViewLocation(mWebView));
            String key = elementDescriptor.getKey();
            ArrayList listeners = (ArrayList) this.mElementListeners.get(key);
            if (listeners != null && listeners.size() > 0) {
                Iterator<ElementListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ElementListener listener = iterator.next();
                    listener.onVisibilityChanged(elementDescriptor);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "onTrackElementChangedVisibility: " + elementDataJson);
        }
    }

    /**
     * Notifies only listeners of this element's key; onElementClicked broadcasts to click
     * listeners regardless of key.
     */
    @android.webkit.JavascriptInterface
    public void onTrackElementClicked(String elementDataJson) {
        try {
            ElementDescriptor elementDescriptor = new ElementDescriptor(elementDataJson, ViewGeometry.getViewLocation(mWebView));
            String key = elementDescriptor.getKey();
            ArrayList listeners = (ArrayList) this.mElementListeners.get(key);
            if (listeners != null) {
                Iterator<ElementListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ElementListener listener = iterator.next();
                    listener.onClicked(elementDescriptor);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, e.toString());
        }
    }

    /**
     * Routed by key like the other element events, and delivered through onEditorAction2.
     */
    @android.webkit.JavascriptInterface
    public void onTrackElementEditorAction(String elementDataJson) {
        try {
            ElementDescriptor elementDescriptor = new ElementDescriptor(elementDataJson, ViewGeometry.getViewLocation(mWebView));
            String key = elementDescriptor.getKey();
            ArrayList listeners = (ArrayList) this.mElementListeners.get(key);
            if (listeners != null && listeners.size() > 0) {
                Iterator<ElementListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ElementListener listener = iterator.next();
                    listener.onEditorAction2(elementDescriptor);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, e.toString());
        }
    }

    /**
     * Routed by key like the other element events; on failure the raw payload is logged, not the
     * exception.
     */
    @android.webkit.JavascriptInterface
    public void onTrackElementFocusOut(String elementDataJson) {
        try {
            ElementDescriptor elementDescriptor = new ElementDescriptor(elementDataJson, ViewGeometry.getViewLocation(mWebView));
            String key = elementDescriptor.getKey();
            ArrayList listeners = (ArrayList) this.mElementListeners.get(key);
            if (listeners != null && listeners.size() > 0) {
                Iterator<ElementListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ElementListener listener = iterator.next();
                    listener.onFocusOut(elementDescriptor);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "onTrackElementFocusOut: " + elementDataJson);
        }
    }

    /**
     * The descriptor is parsed even when no click listener is registered, so a malformed payload
     * still produces a log line.
     */
    @android.webkit.JavascriptInterface
    public void onElementClicked(String elementDataJson) {
        try {
            if (mClickListeners != null) {
                ElementDescriptor elementDescriptor = new ElementDescriptor(elementDataJson, ViewGeometry.getViewLocation(mWebView));
                Iterator<ClickListener> iterator = mClickListeners.iterator();
                while (iterator.hasNext()) {
                    ClickListener listener = iterator.next();
                    listener.onClick(elementDescriptor);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "onElementClicked: " + elementDataJson);
        }
    }

    /**
     * Expects a JSON object of attribute name to value and keeps only keys matching a configured
     * attribute name case-insensitively. Example: {"Plan":"gold"} with a public attribute "plan"
     * calls setUserAttribute("Plan", "gold"), using the JSON key rather than the configured name.
     * Without SDK config nothing is stored.
     */
    @android.webkit.JavascriptInterface
    public void onAppDataLoaded(String data) {
        try {
            AppConfig appConfig = ActivityTracker2.getInstance().getSdkData();
            if (appConfig != null) {
                ArrayList mAttributes = appConfig.getAttributes();

                JSONObject attributes = new JSONObject(data);
                for (Iterator<String> it = attributes.keys(); it.hasNext(); ) {
                    String key = it.next();
                    for (AttributeModel attrModel : (ArrayList<AttributeModel>) mAttributes) {
                        if (attrModel.getName() != null) {
                            if (attrModel.getName().toLowerCase().equals(key.toLowerCase())) {
                                // The configured attribute decides whether the value is stored as
                                // public or private; a key matching several attributes is set once
                                // per match.
                                if (attrModel.isPublic()) {
                                    ABBI.setUserAttribute(key, attributes.optString(key));
                                } else {
                                    ABBI.setPrivateUserAttribute(key, attributes.optString(key));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "FAILED onAppDataLoaded: " + data);
        }
    }

    @android.webkit.JavascriptInterface
    public void onScreenChange(String screenName) {
        try {
            // The screen name is forwarded unchanged, including null or empty values.
            for (ScreenListener listener : (ArrayList<ScreenListener>) this.mScreenListeners) {
                listener.onScreenChanged(screenName);
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, e.toString());
        }
    }

    @android.webkit.JavascriptInterface
    public void onScreenElementClicked(String elementKey) {
        // Unlike the other callbacks this one has no try/catch, so an exception from a listener
        // propagates to the caller.
        if (elementKey == null) {
            return;
        }

        for (ScreenListener listener : (ArrayList<ScreenListener>) this.mScreenListeners) {
            listener.onScreenElementClicked(elementKey);
        }
    }

    /**
     * Not annotated, so JavaScript cannot call it directly, but handleMessage still reaches it as
     * a zero-argument method of this class.
     */
    public void onBridgeUnloaded() {
        try {
            for (ScreenListener listener : (ArrayList<ScreenListener>) this.mScreenListeners) {
                listener.onBridgeUnloaded();
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, e.toString());
        }
    }

    /**
     * Expects a JSON object of element key to integer code. Example: {"a":1,"b":0,"c":-1,"d":5}
     * maps a to VISIBLE, b to INVISIBLE, and both c and d to GONE.
     */
    @android.webkit.JavascriptInterface
    public void onScreenElementsChangedVisibility(String elementsVisibilityJson) {
        try {
            JSONObject visibilityObj = new JSONObject(elementsVisibilityJson);
            HashMap mapVisibility = new HashMap();
            for (Iterator<String> it = visibilityObj.keys(); it.hasNext(); ) {
                String elementKey = it.next();
                // optInt yields 0 for a value that cannot be read as a number, so such entries
                // become INVISIBLE rather than GONE.
                int oldVisibility = visibilityObj.optInt(elementKey);
                Visibility visibility;
                switch (oldVisibility) {
                    case 0:
                        visibility = Visibility.INVISIBLE;
                        break;
                    case 1:
                        visibility = Visibility.VISIBLE;
                        break;
                    case -1:
                    default:
                        visibility = Visibility.GONE;
                        break;
                }

                mapVisibility.put(elementKey, visibility);
            }

            // Every listener receives the same map instance, so a change one listener makes to it
            // is seen by the listeners after it.
            for (ScreenListener listener : (ArrayList<ScreenListener>) this.mScreenListeners) {
                listener.onElementsVisibilityChanged(mapVisibility);
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, e.toString());
        }
    }
}
