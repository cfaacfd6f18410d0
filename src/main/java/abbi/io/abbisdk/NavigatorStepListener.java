/*
 * Callback for one web element descriptor delivered, or for the end of lookups.
 */
package abbi.io.abbisdk;

public interface NavigatorStepListener {
    void onStepReady(ElementDescriptor step, boolean isAddStep);
    void onFinish();
}
