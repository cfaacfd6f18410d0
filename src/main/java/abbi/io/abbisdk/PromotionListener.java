/*
 * Child callbacks that a promotion view receives on top of the inherited CTA callbacks.
 */
package abbi.io.abbisdk;

public interface PromotionListener  extends CtaListener {
    void registerChild(EnabledToggle component);

    void onValueChanged(CtaComponent component);

    void onInputAttached(CtaComponent component);

}
