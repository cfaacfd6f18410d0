/*
 * Maps a step-type index to a new ItemSource: 2 through 8 each get their own class. Indexes 0 and
 * 1, and any unlisted value such as 9 or -1, fall back to TimedPromotionLoader. Every call returns
 * a fresh instance.
 */
package abbi.io.abbisdk;

public abstract class StepFactory {

    public static ItemSource createStep(int index) {
        ItemSource step;

        switch (index) {
            case 4:
                step = new AttributeDataStep();
                break;
            case 3:
                step = new ConditionEvaluator();
                break;
            case 2:
                step = new DefaultPolicy();
                break;
            case 5:
                step = new SplitStepHandler();
                break;
            case 7:
                step = new ExtraStep();
                break;
            case 8:
                step = new SwtActionStep();
                break;
            case 0:
            case 1:
                step = new TimedPromotionLoader();
                break;
            case 6:
                step = new EmptyPromotionLoader();
                break;
            default:
                step = new TimedPromotionLoader();
                break;
        }
        return step;
    }
}
