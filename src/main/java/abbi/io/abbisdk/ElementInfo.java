/*
 * A single flag telling whether the element lookup is asynchronous, exposed under two getter names
 * that return the same value.
 */
package abbi.io.abbisdk;

/**
 * How a step's element is looked up: a web element ("is_hybrid") is found asynchronously through
 * the JS bridge, a native one synchronously in the current activity.
 */
public class ElementInfo {
    public final boolean asyncLookup;

    public ElementInfo(boolean asyncLookup) {
        this.asyncLookup = asyncLookup;
    }

    public boolean isAsyncLookup() {
        return asyncLookup;
    }

    public boolean isAsync() {
        return asyncLookup;
    }
}
