/*
 * Base for the four promotion conditions. Its factories pair include or exclude by promotion,
 * passing the int 1 or 0, with by type, which uses the no-argument form. resolveIndex always
 * answers 0 and every instance reports enabled and required, so subclasses decide through
 * defaultIndex.
 */
package abbi.io.abbisdk;

import java.util.List;

public abstract class PromotionCondition extends IndexResolver {
    public PromotionCondition() {
        super(1);
    }

    public PromotionCondition(int i) {
        super(1, i);
    }

    public static PromotionCondition excludeByPromotion() {
        return new ExcludeCondition(0);
    }

    public static PromotionCondition excludeByType() {
        return new NoMatchCondition();
    }

    public static PromotionCondition includeByPromotion() {
        return new IncludeCondition(1);
    }

    public static PromotionCondition includeByType() {
        return new MatchCondition();
    }

    @Override
    public Integer resolveIndex(List list) {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isRequired() {
        return true;
    }
}
