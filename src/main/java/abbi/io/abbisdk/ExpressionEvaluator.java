/*
 * Wraps a shared ComparatorRegistry: an empty expression evaluates to true, and a failure,
 * including a null expression, is logged and returns the default result built first rather than
 * throwing.
 */
package abbi.io.abbisdk;

public abstract class ExpressionEvaluator {
	public static final ComparatorRegistry evaluator = new ComparatorRegistry();

	public static ComparatorRegistry.EvalResult evaluate(String expression) {
		ComparatorRegistry.EvalResult result = new ComparatorRegistry.EvalResult(false, "", false);

		try {
			if (expression.isEmpty()) {
				SdkLogger.verbose(SdkLogger.LogCategory.SEGMENTATION, "Expression is empty, return true");
				// an empty expression evaluates to true
				result.setResult(true);
			} else {
				try {
					result = evaluator.evaluate(expression);

				} catch(Exception e) {
					SdkLogger.error(SdkLogger.LogCategory.SEGMENTATION, "Failed to eval : " + e.getLocalizedMessage());
				}
			}
		} catch (Exception e) {
			SdkLogger.logException(e);
			SdkLogger.error(SdkLogger.LogCategory.SEGMENTATION, "===ERR eval " + expression + " , " + e.getLocalizedMessage());
		}

		return result;
	}
}
