/*
 * Contract for a CTA element: validity, id, type and value, plus listener and widget wiring.
 */
package abbi.io.abbisdk;

public interface CtaComponent {
    boolean isValid();

    long getCtaId();

    String getType();

    Object getValue();

    void setListener(PromotionListener listener);

    void setValue(Object value);

    void setWidget(RatingField widget);
}
