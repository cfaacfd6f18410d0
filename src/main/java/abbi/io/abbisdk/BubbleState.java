/*
 * Static factories that build a new bubble state object on every call and return it as an
 * EventListener, plus the shared cap on displayed text length. Several factories take their
 * arguments in a different order from the constructor they call, so check the mapping before
 * changing either side.
 */
package abbi.io.abbisdk;

public abstract class BubbleState {
    /**
     * It is public and not final, so a change is seen by every later getMaxTextLength call;
     * TextState and PreciseCaptureState cut displayed text to this many characters.
     */
    public static int MAX_TEXT_LENGTH = 50;

    public static int getMaxTextLength() {
        return MAX_TEXT_LENGTH;
    }

    public static EventListener promotionState(StepSnapshot promotion) {
        return new PromotionState(promotion);
    }

    public static EventListener navigateState(boolean promoted) {
        return new NavigateState(promoted);
    }

    /**
     * text and hideInput swap places on the way into the constructor.
     */
    public static EventListener textState(boolean isValid, String text, boolean hideInput) {
        return new TextState(isValid, hideInput, text);
    }

    public static EventListener badgeState(boolean showBadge, boolean isValid) {
        return new BadgeState(isValid, showBadge);
    }

    /**
     * mode becomes captureState, and input moves to the last constructor argument.
     */
    public static EventListener preciseCaptureState(boolean isValid, boolean showBadge, String input, int mode, boolean hideInput) {
        return new PreciseCaptureState(isValid, showBadge, mode, hideInput, input);
    }

    public static EventListener hiddenState() {
        return new HiddenState();
    }

    public static EventListener walkthroughState(StepSnapshot promotion) {
        return new WalkthroughState(promotion);
    }

    public static EventListener toggleState(boolean visible) {
        return new ToggleState(visible);
    }

    public static EventListener bubbleState() {
        return new PlainBubbleState();
    }

    public static EventListener mainBubbleState() {
        return new MainBubbleState();
    }

    public static EventListener activeState() {
        return new ActiveState();
    }

    public static EventListener defaultState() {
        return new BaseBubbleState();
    }

    public static EventListener suggestionState() {
        return new SuggestionState();
    }

    public static EventListener idleState() {
        return new IdleState();
    }

    public static EventListener infoState() {
        return new InfoState();
    }
}
