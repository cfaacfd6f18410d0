/*
 * Receives the result of an asynchronous element search and stores true or false in the
 * evaluator's cache under the call text. A holder counts only when non-null and, if visibility is
 * required, active.
 */
package abbi.io.abbisdk;

public class StepResultCallback implements FindResultCallback {
   public final boolean requireVisible;
   public final ConditionEvaluator evaluator;
   public final String key;

   public StepResultCallback(ConditionEvaluator evaluator, String key, boolean requireVisible) {
      this.evaluator = evaluator;
      this.key = key;
      this.requireVisible = requireVisible;
   }

   @Override
   public void onResult(PromotionViewHolder result) {
      boolean found;
      if (result != null && (!this.requireVisible || result.isActive())) {
         found = true;
      } else {
         found = false;
      }

      ConditionEvaluator.cacheOf(this.evaluator).put(this.key, found);
   }
}
