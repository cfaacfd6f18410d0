/*
 * Keeps one shared registry of tracked elements and decides which of them are visible on the
 * current screen. updateElements merges element data by key into elementsByKey, queues a
 * ScreenChangeTask for the pending screen, and starts a repeating RefreshTask on a background
 * worker. Each tick calls updateVisibilityStates, which looks native elements up in the current
 * activity and asks the JS bridge about the others. Visibility, click and interaction callbacks
 * hand their work to ThreadPools as separate task objects, which reach this manager through the
 * static accessors. visibleElements is a screen-filtered subset of elementsByKey, and
 * loadedElementKeys holds the web elements the bridge has already answered for.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.ScreenListener;
import abbi.io.abbisdk.jsbridge.WMJsBridgeInterface;
import abbi.io.abbisdk.jsbridge.Visibility;
import abbi.io.abbisdk.jsbridge.WebViewJsBridge;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ElementStateManager implements ScreenListener, BroadcastListener
{
    /**
     * Singleton reference; volatile so that the double-checked lock in getInstance publishes a
     * fully built manager.
     */
    public static volatile ElementStateManager instance;
    /**
     * Monitor used only by getInstance.
     */
    public static final Object instanceLock = new Object();

    /**
     * Set once the bridge-loaded broadcast arrives; until then updateVisibilityStates never
     * queries the bridge for non-native elements.
     */
    public boolean bridgeLoaded = false;
    /**
     * Guards scheduleRefresh so that a single refresh chain runs; RefreshTask re-posts itself only
     * while this stays true.
     */
    public boolean refreshScheduled = false;
    /**
     * Delay in milliseconds used for the first post and for every re-post of the refresh task.
     */
    public int refreshIntervalMs = 1000;
    /**
     * All known element states by key, filled and updated by updateElements.
     */
    public ConcurrentHashMap<String, ElementState> elementsByKey = new ConcurrentHashMap<>();
    public BackgroundWorker timer;
    public Runnable refreshTask;
    /**
     * Replaced wholesale by ScreenChangeTask with the subset that belongs to the current screen;
     * hasVisibleElements tests its size.
     */
    public ConcurrentHashMap<String, ElementState> visibleElements = new ConcurrentHashMap<>();
    /**
     * Keys of web elements whose description the bridge has returned; cleared on bridge load and
     * on every screen change.
     */
    public HashSet<String> loadedElementKeys = new HashSet<>();
    // pending screen details
    public String pendingScreenKey;

    /**
     * Registers for the bridge-loaded broadcast up front so onBroadcast can attach the screen
     * listener; the worker created here runs RefreshTask.
     */
    public ElementStateManager() {
        BroadcastRegistry.getInstance().register(this, "walkme.sdk.BUS_KEY_JS_BRIDGE_LOADED");
        this.timer = new BackgroundWorker("WMElementStateManager");
    }

    /**
     * The static pass-throughs below let the separate task and callback classes reach this
     * manager's methods and fields; they add no locking of their own.
     */
    public static ElementState findElementByDescription(ElementStateManager manager, ElementDescription desc) {
        return manager.findElementByDescription(desc);
    }

    public static ElementState getElementForView(ElementStateManager manager, WeakReference<View> viewRef) {
        return manager.getElementForView(viewRef);
    }

    public static ConcurrentHashMap<String, ElementState> filterElements(ElementStateManager manager, String currentScreen) {
        return manager.filterElements(currentScreen);
    }

    /**
     * Returns the map it stored, so the caller can use the value inline.
     */
    public static ConcurrentHashMap<String, ElementState> setVisibleElements(ElementStateManager manager, ConcurrentHashMap<String, ElementState> elements) {
        manager.visibleElements = elements;
        return elements;
    }

    public static void refreshVisibility(ElementStateManager manager) {
        manager.updateVisibilityStates();
    }

    public static void updateElement(ElementStateManager manager, ElementState state) {
        manager.resetElement(state);
    }

    public static String setPendingScreenKey(ElementStateManager manager, String key) {
        manager.pendingScreenKey = key;
        return key;
    }

    public static boolean isRefreshScheduled(ElementStateManager manager) {
        return manager.refreshScheduled;
    }

    public static Runnable getRefreshTask(ElementStateManager manager) {
        return manager.refreshTask;
    }

    public static int getRefreshIntervalMs(ElementStateManager manager) {
        return manager.refreshIntervalMs;
    }

    public static BackgroundWorker getTimer(ElementStateManager manager) {
        return manager.timer;
    }

    public static HashSet<String> getLoadedElementKeys(ElementStateManager manager) {
        return manager.loadedElementKeys;
    }

    public static ConcurrentHashMap<String, ElementState> getVisibleElements(ElementStateManager manager) {
        return manager.visibleElements;
    }

    public static ConcurrentHashMap<String, ElementState> getElementsByKey(ElementStateManager manager) {
        return manager.elementsByKey;
    }

    /**
     * Stops the old instance's refresh worker before replacing it, so its RefreshTask does not
     * keep ticking against a manager that is no longer the instance.
     */
    public static void reinitialize() {
        if (instance != null) {
            instance.stopRefresh();
        }
        instance = new ElementStateManager();
    }

    /**
     * Double-checked lazy creation: the volatile field is read once into a local, the lock is
     * taken only when it is null, and it is re-read inside the lock so two racing callers end up
     * sharing one manager.
     */
    public static ElementStateManager getInstance() {
        ElementStateManager result = instance;
        if (result == null) {
            synchronized (instanceLock) {
                result = instance;
                if (result == null) {
                    result = new ElementStateManager();
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * Stops the worker and then clears the field; the next getInstance builds a new manager, whose
     * constructor registers for the broadcast again.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance.stopRefresh();
            instance = null;
        }
    }

    @Override
    public void onBridgeUnloaded() {
    }

    /**
     * Shared by the click and interaction paths; a null state, as produced by an unmatched view or
     * description, is ignored.
     */
    public final void resetElement(ElementState state) {
        if (state != null) {
            state.markTouched();
            state.setEnabled(true);
        }
    }

    @Override
    public void onScreenChanged(String screen) {

    }

    @Override
    public void onBroadcast(String event, Bundle data) {
        // The constant is compared against event, so event must not be null here.
        if (event.equals("walkme.sdk.BUS_KEY_JS_BRIDGE_LOADED")) {
            // listen to states updates from JS
            WebViewJsBridge.getInstance().addScreenListener(this);
            this.bridgeLoaded = true;
            // Clearing the loaded keys makes every web element be queried again on the next
            // refresh, since the newly loaded bridge has answered none of them.
            this.loadedElementKeys.clear();
        }
    }

    public void onViewInteracted(WeakReference<View> viewRef, int interactionType, int interactedValue) {
        // Skips work when no element is visible on the current screen or the view has already been
        // collected; the task re-reads the weak reference when it runs.
        if (!hasVisibleElements() || viewRef.get() == null) return;

        // create task and submit it to intraction queue
        final InteractionUpdateTask interactionUpdateTask = new InteractionUpdateTask(this, viewRef, interactionType, interactedValue);
        // Runs off the caller's thread; the task either starts an asynchronous WebView capture or
        // matches a native view.
        ThreadPools.executeParallel(interactionUpdateTask);
    }

    /**
     * Called when a set of elements' visibility changes.
     */
    @Override
    public void onElementsVisibilityChanged(HashMap<String, Visibility> elementsVisibilityData) {
        // Null maps are dropped here, so VisibilityUpdateTask can iterate its map without a check.
        if (elementsVisibilityData == null) return;

        final VisibilityUpdateTask visibilityUpdateTask = new VisibilityUpdateTask(this, elementsVisibilityData);
        ThreadPools.executeParallel(visibilityUpdateTask);
    }

    /**
     * Synchronized so two responses cannot interleave their merges. Each key in elements creates a
     * new ElementState when unknown, or else the existing state applies the response; the
     * on-screen flag is true only when keysOnScreen is non-null and contains the key. Example:
     * keys a and b, keysOnScreen [a], a already known: a is updated with true and b is created
     * with false.
     */
    public synchronized void updateElements(List<String> keysOnScreen, JSONObject elements, int fe_version) {
        if (elements == null) return;
        try {
            Iterator<String> i = elements.keys();
            while (i.hasNext()) {
                String key = i.next();
                // optJSONObject gives null when the value is not a JSON object, and that null is
                // passed on to Campaign or applyResponse.
                JSONObject details = elements.optJSONObject(key);
                ElementState state = elementsByKey.get(key);
                if (state == null) {
                    ElementState state2 = new ElementState(new Campaign(details), (keysOnScreen != null && keysOnScreen.contains(key)), fe_version);
                    elementsByKey.put(key, state2);
                } else {
                    state.applyResponse(fe_version, details, keysOnScreen != null && keysOnScreen.contains(key));
                }
            }
            // screen handling: if there was a screen change, let's refresh the elements now.
            String pendingScreen = pendingScreenKey;
            // Read and cleared before queuing; because ScreenChangeTask stores its screen back
            // into this field when it finishes, every later response re-filters for the last known
            // screen.
            pendingScreenKey = null;
            onScreenChanged2(pendingScreen);

            // if no timer exists yet, create one
            if (!this.refreshScheduled) {
                // Starts the refresh chain on the first merge that gets this far; later calls see
                // the flag and skip.
                scheduleRefresh();
            }

        } catch (Exception e) {
            // Any failure is logged and swallowed, leaving keys merged so far in place and
            // possibly skipping the screen and refresh steps.
            SdkLogger.error(e.toString());
        }
    }

    /**
     * Called when a screen element is clicked.
     *
     * @param key The unique key of the element that was clicked.
     */
    @Override
    public void onScreenElementClicked(String key) {

        // The reset runs on the pool, so the bridge callback returns at once.
        ElementResetTask resetTimerTask = new ElementResetTask(this, key);
        ThreadPools.executeParallel(resetTimerTask);

    }

    public ElementState getElement(String key) {
        return this.elementsByKey.get(key);
    }

    /**
     * Builds a new map of elements that belong on currentScreen: those flagged to ignore the
     * screen, those whose details name exactly this screen, and those whose screen is null or
     * empty; elements without details are left out. Example: screens "home", "", null and "cart"
     * with currentScreen "home" keep the first three.
     */
    public final ConcurrentHashMap<String, ElementState> filterElements(String currentScreen) {
        ConcurrentHashMap<String, ElementState> result = new ConcurrentHashMap<>();
        Iterator<String> i = elementsByKey.keySet().iterator();
        while (i.hasNext()) {
            String key = i.next();
            ElementState e = elementsByKey.get(key);
            if (e != null && e.getDetails() != null) {
                boolean isTooltip = false;
                String details_screen = e.getDetails().getScreen();
                if (e.getData().getFeFlags() != null && e.getData().getFeFlags().isIgnoreScreen()) // fe flag ignore_screen: the element (a tooltip) belongs on every screen
                {
                    isTooltip = true;
                }
                // && binds tighter than ||, so this reads: isTooltip, or a non-null screen equal
                // to currentScreen, or an empty screen.
                if (isTooltip || details_screen != null && details_screen.equals(currentScreen) || TextUtils.isEmpty(details_screen)) {
                    result.put(key, e);
                }
            }
        }
        return result;
    }

    public final boolean hasVisibleElements() {
        return this.visibleElements.size() > 0;
    }

    /**
     * Null keys are ignored, as is a key equal to the current pending key; otherwise the filtering
     * runs on the pool.
     */
    public void onScreenChanged2(String key) {
        if (key == null || key.equals(this.pendingScreenKey)) {
            return;
        }

        // update the list of pending elements to be checked
        final ScreenChangeTask screenChangedUpdateTask = new ScreenChangeTask(this, key);
        ThreadPools.executeParallel(screenChangedUpdateTask);
    }

    /**
     * Posts one RefreshTask after refreshIntervalMs; the task re-posts itself, so this method
     * makes only the first post.
     */
    public final void scheduleRefresh() {
        if (!refreshScheduled) {
            refreshScheduled = true;
            refreshTask = new RefreshTask(this);
            timer.postDelayed(refreshTask, refreshIntervalMs);
        }
    }

    /**
     * Clearing the flag and the task makes a RefreshTask that is already running skip its re-post,
     * and quitting the worker stops later posts.
     */
    public void stopRefresh() {
        this.refreshScheduled = false;
        if (timer != null) {
            timer.quit();
        }
        refreshTask = null;
    }

    /**
     * Called on each refresh tick. Elements that are not detailed are located as native views in
     * the current activity; the others are requested from the bridge until their key is in the
     * loaded set, which is cleared on each screen change.
     */
    public final void updateVisibilityStates() {

        if (!hasVisibleElements()) return;

        try {
            // iterate on candidate (visible) elements
            Iterator<String> elementKeys = visibleElements.keySet().iterator();
            while (elementKeys.hasNext()) {
                String elementKey = elementKeys.next();
                ElementState elementState = visibleElements.get(elementKey);
                // native elements are looked up in the current activity,
                // the others are requested once from the JS bridge.
                if (elementState != null && !elementState.isDetailed()) {
                    // Both maps are re-checked because ScreenChangeTask can swap visibleElements
                    // and states can be removed while this loop runs.
                    if (visibleElements.get(elementKey) != null && elementsByKey.get(elementKey) != null) {
                        // fetch the view corresponding to the element state.
                        PromotionViewHolder viewHolder = ElementFinder2.findElementInActivity(
                                new WeakReference<Activity>(ActivityTracker2.getInstance().getCurrentActivity()),
                                visibleElements.get(elementKey).getData(),
                                false, true);

                        // An active view sets shown and dismissed; a view that is found but not
                        // active keeps dismissed and clears shown; no view clears both.
                        if (viewHolder != null && viewHolder.isActive()) {    // verify if active before viewholder check
                            elementsByKey.get(elementKey).setShown(true);
                            elementsByKey.get(elementKey).setDismissed(true);
                        } else if (viewHolder != null && viewHolder.getView() != null) {

                            elementsByKey.get(elementKey).setDismissed(true);

                            // Checked before shown is cleared, so a hidden element that was
                            // shown is marked as shown before.
                            if (elementsByKey.get(elementKey).isShownFlag())
                                elementsByKey.get(elementKey).setFocused(true);
                            elementsByKey.get(elementKey).setShown(false);
                        } else {
                            if (elementsByKey.get(elementKey).isShownFlag()) {
                                elementsByKey.get(elementKey).setFocused(true);
                            }

                            elementsByKey.get(elementKey).setShown(false);
                            elementsByKey.get(elementKey).setDismissed(false);
                        }
                    }
                } else if (!loadedElementKeys.contains(elementKey) && bridgeLoaded && elementState != null) {
                    // The callback fills in the description and marks the key loaded, so this
                    // query is not repeated while the key stays in the loaded set.
                    WebViewJsBridge.getInstance().findElementForSegmentation(elementKey, elementState.getData(), new ElementQueryCallback(this, elementKey));
                }
            }
        } catch (Exception e) {
            // A failure ends this pass for the remaining elements; the next tick starts over from
            // the beginning.
            SdkLogger.error(e.toString());
        }
    }

    /**
     * Returns the first visible temporary element whose found view is active and either is the
     * interacted view or contains it; non-temporary elements are never looked up. A cleared weak
     * reference gives null.
     */
    public final ElementState getElementForView(WeakReference<View> viewRef) {
        for (ElementState elementState : visibleElements.values()) {

            // Checked on every pass because the view can be collected while the loop runs.
            if (viewRef.get() == null) return null;

            if (elementState.isTemporary()) {

                PromotionViewHolder promoHolder = ElementFinder2.findElementInActivity(
                        new WeakReference<Activity>(ActivityTracker2.getInstance().getCurrentActivity()),
                        elementState.getData(),
                        false, true);

                if (promoHolder != null && promoHolder.isActive() && promoHolder.getView() != null && viewRef.get() != null && (promoHolder.getView().equals(viewRef.get()) || ViewUtils.containsView(new WeakReference<View>(promoHolder.getView()), viewRef))) {
                    return elementState;
                }

            }
        }
        return null;
    }

    /**
     * Returns the first visible element whose description contains the captured path, in the map's
     * iteration order, so with several matches any one of them may be returned. Exceptions during
     * matching are logged and give null.
     */
    public final ElementState findElementByDescription(ElementDescription desc) {
        try {
            for (ElementState elementState : visibleElements.values()) {
                ElementDescription elementDescription2 = elementState.getDetails();
                if (elementDescription2 != null) {
                    if (elementDescription2.containsPath(desc)) {
                        return elementState;
                    }
                }
            }
        } catch (Exception ex) {
            SdkLogger.error("failed to getElementOnScreenByDescription " + ex.getMessage());
        }
        return null;
    }

}
