/*
 * Registers itself for the application's activity lifecycle callbacks as soon as it is built, and
 * passes each of the seven lifecycle events on to a delegate that can be replaced at any time.
 * Events are dropped while no delegate is set. Whatever delegate is present when an event arrives
 * receives it, so swapping delegates takes effect from the next event.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityCallbackForwarder implements Application.ActivityLifecycleCallbacks {
    // lifecycle callbacks are forwarded to this delegate when it is set
    public Application.ActivityLifecycleCallbacks delegate;

    /**
     * Creating an instance is enough to start receiving events, because registration happens here.
     * This class never unregisters, so the forwarder stays hooked in for as long as the
     * application keeps it.
     */
    public ActivityCallbackForwarder(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void setDelegate(Application.ActivityLifecycleCallbacks delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // With no delegate the event is discarded, not queued, so anything that happens before
        // setDelegate is never seen by a later delegate.
        if(delegate != null) {
            delegate.onActivityCreated(activity, bundle);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(delegate != null) {
            delegate.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(delegate != null) {
            delegate.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(delegate != null) {
            delegate.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if(delegate != null) {
            delegate.onActivitySaveInstanceState(activity, bundle);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(delegate != null) {
            delegate.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(delegate != null) {
            delegate.onActivityStopped(activity);
        }
    }
}
