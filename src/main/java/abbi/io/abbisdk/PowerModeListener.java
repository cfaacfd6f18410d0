/*
 * Serializable callbacks for changed promotion ids, a selected promotion and a selected goal.
 */
package abbi.io.abbisdk;

import java.io.Serializable;

public interface PowerModeListener extends Serializable {

    void onPromotionIdsChanged(String[] promotionIds);

    void onPromotionSelected(ItemEntry justItem);

    void onGoalSelected(ScreenObject goal);
}
