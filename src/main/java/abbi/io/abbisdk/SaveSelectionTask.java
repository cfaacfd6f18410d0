/*
 * Saves a simulate selection. Promotion ids and goal ids are each joined into comma-terminated
 * text and stored. Goal names are saved from the registry's pending items, and then the simulate
 * mode dialog opens. Example: ids "a" and "b" are stored as "a,b,"; a null array stores empty
 * text.
 */
package abbi.io.abbisdk;

class SaveSelectionTask implements Runnable {
    private final long[] goalIds;
    private final String[] promotionIds;
    private final PromotionPreviewScreen owner;

    SaveSelectionTask(PromotionPreviewScreen owner, String[] promotionIds, long[] goalIds) {
        this.owner = owner;
        this.promotionIds = promotionIds;
        this.goalIds = goalIds;
    }

    @Override
    public void run() {
        StringBuilder idStore = new StringBuilder();

        if (promotionIds != null) {
            for (String id : promotionIds) {
                idStore.append(id);
                idStore.append(",");
            }
        }
        owner.savePromotionIds(idStore.toString());
        idStore = new StringBuilder();
        if (goalIds != null) {
            for (long id : goalIds) {
                idStore.append(id);
                idStore.append(",");
            }
        }
        owner.saveGoalIds(idStore.toString());
        // the simulate list's goals (PowerModeMenu's goals load) give the names of the picked ids
        PromoStorage.getInstance().saveGoalNames(goalIds, PromotionRegistry.getInstance().getPendingItems());
        owner.showSimulateModeDialog();
    }
}
