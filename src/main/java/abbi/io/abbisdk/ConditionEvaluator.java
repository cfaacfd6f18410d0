/*
 * Evaluates a promotion step's wait condition. bindElement finds the promotion and reads the
 * condition text for the step's filter id. It resolves values, rewrites each SLEEP,
 * NEXT_STEP_VISIBLE, STEP_ELEMENT_VISIBLE, STEP_ELEMENT_EXISTS, SCREEN_WAS_CHANGED and
 * SCREEN_WAS_INTERACTED call into true or false, then parses and evaluates the result and reports
 * it to the handler. The shared cache keeps each function's last answer between evaluation passes.
 * Asynchronous element lookups, touches and keyboard closes therefore write into the cache and are
 * seen by a later pass, not the current one.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;
import abbi.io.abbisdk.PromotionRegistry2.RegistryListener;

import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.text.TextUtils;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ConditionEvaluator implements ItemSource, KeyboardToggleListener, RegistryListener {
   /**
    * Screen captured by the first SCREEN_WAS_CHANGED check; later checks compare the current
    * screen against it.
    */
   public String initialScreen = null;
   /**
    * Milliseconds left for SLEEP: set from the argument in seconds times 1000, then lowered by 500
    * on each pass.
    */
   public double sleepRemaining = 0.0D;
   /**
    * Held weakly and empty until bindElement, so get() can return null and each use checks for it.
    */
   public WeakReference<ActionStepHandler> handlerRef;
   public String promotionId;
   // results of the condition functions, keyed by the function call text
   public final HashMap<String, Boolean> cache;

   public ConditionEvaluator() {
      this.handlerRef = new WeakReference<ActionStepHandler>((ActionStepHandler)null);
      this.promotionId = "";
      this.cache = new HashMap<>();
   }

   /**
    * Lets StepResultCallback store asynchronous lookup results in this evaluator's cache.
    */
   public static HashMap<String, Boolean> cacheOf(ConditionEvaluator evaluator) {
      return evaluator.cache;
   }

   @Override
   public int getSize() {
      return 600;
   }

   // returns null while an asynchronous lookup is still pending
   public final Boolean checkStep(PromotionStep step, boolean requireVisible, String key) {
      // A step with no element, a holder with no view, an inactive holder when requireVisible is
      // set, or any exception all give false.
      boolean found = false;
      try {
         if (step.getElement() != null) {
            ElementInfo info = step.getElement().getInfo();
            if (info != null && info.isAsyncLookup()) {
               ElementFinder2.findElementAsync(step.getElement(), false, new StepResultCallback(this, key, requireVisible));
               return null;
            }

            // Synchronous search in the activity that is current right now.
            PromotionViewHolder result = ElementFinder2.findElementInActivity(new WeakReference<>(ActivityTracker2.getInstance().getCurrentActivity()), step.getElement(), false, requireVisible);
            if (result != null && result.getView() != null && (!requireVisible || result.isActive())) {
               found = true;
            }
         }
      } catch (Exception e) {
         SdkLogger.error(e.toString());
      }

      return found;
   }

   public final Boolean checkStepAt(Integer index, boolean requireVisible, String key) {
      Boolean result = false;
      // Preview mode reads the promotion from the registry, otherwise from the manager; a missing
      // promotion or step gives false.
      PromotionFlow promotion = (PromotionFlow)(PowerModeManager.getInstance().isPreviewMode() ? PromotionRegistry.getInstance().findPromotion(this.promotionId) : PromotionManager.getInstance().getPromotionById(this.promotionId));
      if (promotion != null && promotion.getStep(index) != null) {
         PromotionStep step = promotion.getStep(index);
         if (step != null) {
            result = this.checkStep(step, requireVisible, key);
         }
      }

      return result;
   }

   public final String replaceFunctions(String expression) {
      if (expression.contains("SLEEP")) {
         // With no cached SLEEP value, the first pass parses the argument and caches false.
         // Example: SLEEP(1.5) gives 1500, and passes leave 1000, 500, then 0, so the third pass
         // caches true. All SLEEP calls share the single "SLEEP" key.
         for(Matcher matcher = Pattern.compile("SLEEP\\((.*?)\\)").matcher(expression); matcher.find(); expression = expression.replaceFirst("SLEEP\\((.*?)\\)", String.valueOf(this.getResult("SLEEP")))) {
            if (this.getResult("SLEEP") == null) {
               this.sleepRemaining = Double.parseDouble(this.extractArgument("SLEEP", matcher.group())) * 1000.0D;
               this.cache.put("SLEEP", false);
            }

            // each evaluation pass counts down 500 ms
            this.sleepRemaining -= 500.0D;
            if (this.sleepRemaining <= 0.0D) {
               this.cache.put("SLEEP", true);
            }
         }
      }

      if (expression.contains("NEXT_STEP_VISIBLE")) {
         Boolean notVisible = false;
         PromotionStep nextStep;
         Boolean visible;
         // Checks the handler's step with visibility required; no handler or no step counts as not
         // visible.
         if (this.handlerRef.get() != null && (nextStep = ((ActionStepHandler)this.handlerRef.get()).getStep()) != null) {
            visible = this.checkStep(nextStep, true, "NEXT_STEP_VISIBLE");
         } else {
            visible = notVisible;
         }

         // Null means an asynchronous lookup is pending: the previous cached answer stays, or
         // false on the first pass.
         if (visible == null) {
            if (this.cache.get("NEXT_STEP_VISIBLE") == null) {
               this.cache.put("NEXT_STEP_VISIBLE", notVisible);
            }
         } else {
            this.cache.put("NEXT_STEP_VISIBLE", visible);
         }

         // The loop body is empty because each occurrence is replaced in the update clause with
         // the cached value.
         for(Matcher matcher = Pattern.compile("NEXT_STEP_VISIBLE\\(\\)").matcher(expression); matcher.find(); expression = expression.replaceFirst("NEXT_STEP_VISIBLE\\(\\)", String.valueOf(this.getResult("NEXT_STEP_VISIBLE")))) {
            ;
         }
      }

      if (expression.contains("STEP_ELEMENT_VISIBLE")) {
         Matcher matcher = Pattern.compile("STEP_ELEMENT_VISIBLE\\((.*?)\\)").matcher(expression);

         // Each call is checked and cached under its full text, e.g. STEP_ELEMENT_VISIBLE(2) looks
         // up step index 2. A non-numeric argument throws NumberFormatException, which reaches
         // bindElement's catch.
         while(matcher.find()) {
            String call = matcher.group();
            Integer index = Integer.valueOf(call.substring("STEP_ELEMENT_VISIBLE".length() + 1, call.lastIndexOf(')')));
            Boolean result = this.checkStepAt(index, true, call);
            if (result == null) {
               if (this.cache.get(call) == null) {
                  this.cache.put(call, false);
               }
            } else {
               this.cache.put(call, result);
            }

            // replaceFirst rewrites the leftmost remaining call, which is the one the matcher just
            // found in the original text.
            expression = expression.replaceFirst("STEP_ELEMENT_VISIBLE\\((.*?)\\)", String.valueOf(this.getResult(call)));
         }
      }

      if (expression.contains("STEP_ELEMENT_EXISTS")) {
         Matcher matcher = Pattern.compile("STEP_ELEMENT_EXISTS\\((.*?)\\)").matcher(expression);

         while(matcher.find()) {
            String call = matcher.group();
            Integer index = Integer.valueOf(call.substring("STEP_ELEMENT_EXISTS".length() + 1, call.lastIndexOf(')')));
            // Same as the visible check, but the element only has to be found, not active.
            Boolean result = this.checkStepAt(index, false, call);
            if (result == null) {
               if (this.cache.get(call) == null) {
                  this.cache.put(call, false);
               }
            } else {
               this.cache.put(call, result);
            }

            expression = expression.replaceFirst("STEP_ELEMENT_EXISTS\\((.*?)\\)", String.valueOf(this.getResult(call)));
         }
      }

      if (expression.contains("SCREEN_WAS_CHANGED")) {
         // wasScreenChanged runs once per occurrence, so on a first pass the first call records
         // the screen and any later call compares against it.
         for(Matcher matcher = Pattern.compile("SCREEN_WAS_CHANGED\\(\\)").matcher(expression); matcher.find(); expression = expression.replaceFirst("SCREEN_WAS_CHANGED\\(\\)", String.valueOf(this.wasScreenChanged()))) {
            ;
         }
      }

      if (expression.contains("SCREEN_WAS_INTERACTED")) {
         for(Matcher matcher = Pattern.compile("SCREEN_WAS_INTERACTED\\(\\)").matcher(expression); matcher.find(); expression = expression.replaceFirst("SCREEN_WAS_INTERACTED\\(\\)", String.valueOf(this.wasScreenInteracted()))) {
            ;
         }
      }

      return expression;
   }

   public final String extractArgument(String function, String call) {
      // For example, SLEEP(1.5) yields "1.5".
      return call.substring(function.length() + 1, call.lastIndexOf(')'));
   }

   @Override
   public void bindElement(PromotionStep step, ActionStepHandler handler) {
      try {
         // Kept for the next-step check and for promotion lookups in checkStepAt.
         this.handlerRef = new WeakReference<ActionStepHandler>(handler);
         this.promotionId = step.getPromotionId();
         WMPromotionObject promotion;
         if (PowerModeManager.getInstance().isPreviewMode()) {
            promotion = PromotionRegistry.getInstance().findPromotion(this.promotionId);
         } else {
            promotion = PromotionManager.getInstance().getPromotionById(this.promotionId);
         }

         // No promotion ends the wait step with false.
         if (promotion == null) {
            SdkLogger.error(LogCategory.SWT, "failed to eval promotion: promoId is empty");
            handler.onFinished(false);
            return;
         }

         JSONObject conditions = ((PromotionFlow)promotion).getStepsFilter();
         boolean satisfied = false;
         if (conditions != null) {
            // An absent or empty condition for this filter id ends the step with false.
            String condition = conditions.optString(step.getFilterId(), "");
            if (TextUtils.isEmpty(condition)) {
               handler.onFinished(false);
               return;
            }

            // Values are resolved before function calls are rewritten, so resolution sees the
            // original call text.
            String resolved = this.replaceFunctions(ValueResolver.getInstance().resolve(condition));
            SdkLogger.debug(LogCategory.SWT, "start to eval wait for step: " + resolved);
            if (ConditionExpression.parse(resolved).evaluate()) {
               satisfied = true;
               // A satisfied condition is reported as an action, which moves the flow on. Every
               // other outcome passes false.
               handler.onAction(null);
            }
         }

         if (!satisfied) {
            handler.onFinished(false);
         }
      } catch (Exception e) {
         SdkLogger.error("failed to handle with wait for step " + e.getMessage());
      }
   }

   @Override
   public void reportVisibility(boolean state) {
   }

   @Override
   public int getViewType() {
      return 500;
   }

   public final Boolean getResult(String key) {
      // Null means the function has not been seen yet; SLEEP and SCREEN_WAS_INTERACTED use that to
      // run their first-pass setup.
      Boolean result;
      if (!this.cache.containsKey(key)) {
         result = null;
      } else {
         result = this.cache.get(key);
      }

      return result;
   }

   @Override
   public void forwardTouch(MotionEvent event) {
      // Only the start of a touch counts as interaction.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         this.markInteracted();
      }

   }

   @Override
   public void onToggleSoftKeyboard(boolean visible) {
      // The soft keyboard being hidden also counts as interaction.
      if (!visible) {
         this.markInteracted();
      }

   }

   public final boolean wasScreenChanged() {
      // Once the cache holds true, the answer stays true without checking the screen again.
      Boolean cached = this.getResult("SCREEN_WAS_CHANGED");
      boolean changed = true;
      if (cached == Boolean.TRUE) {
         return true;
      } else {
         String currentView = EventManager.getInstance().getCurrentView();
         if (this.initialScreen != null) {
            if (!EventManager.getInstance().isCurrentScreen(this.initialScreen)) {
               this.cache.put("SCREEN_WAS_CHANGED", true);
            } else {
               changed = false;
               this.cache.put("SCREEN_WAS_CHANGED", false);
            }

            return changed;
         } else {
            // On the first call the handler's token is taken as the start screen, falling back to
            // the current view; this call always returns false.
            if (this.handlerRef.get() != null) {
               this.initialScreen = ((ActionStepHandler)this.handlerRef.get()).getToken();
            }

            if (this.initialScreen == null) {
               this.initialScreen = currentView;
            }

            return false;
         }
      }
   }

   public final boolean wasScreenInteracted() {
      if (this.getResult("SCREEN_WAS_INTERACTED") == Boolean.TRUE) {
         return true;
      } else {
         // The first call caches false and registers for touch and keyboard events; markInteracted
         // later flips it to true.
         if (this.getResult("SCREEN_WAS_INTERACTED") == null) {
            this.cache.put("SCREEN_WAS_INTERACTED", false);
            PromotionRegistry2.getInstance().register(this);
            KeyboardUtils.addListener(new WeakReference<>(ActivityTracker2.getInstance().getCurrentActivity()), this);
         }

         return false;
      }
   }

   public final void markInteracted() {
      // After true is cached, both listeners are removed, so later events no longer reach this
      // evaluator.
      this.cache.put("SCREEN_WAS_INTERACTED", true);
      KeyboardUtils.removeListener(this);
      PromotionRegistry2.getInstance().unregister(this);
   }
}
