/*
 * Abstract base for a prioritized rule whose subclasses resolve an AttributeValue from a list of
 * screen changes; only the two-argument constructor marks it conditional and stores a mode.
 */
package abbi.io.abbisdk;

import java.util.List;

public abstract class Condition {

    public int priority;

    public boolean isEnabled() {
        return false;
    }

    public boolean conditional;
    public int mode;

    public Condition(int priority){
        this.priority = priority;
    }

    public Condition(int priority, int mode){
        this(priority);
        conditional = true;
        this.mode = mode;
    }

    /**
     * A negative priority counts as unset; zero and above are set.
     */
    public boolean isUnset(){
        return priority <0;
    }

    // mode 2 always matches, 1 only when true, 0 only when false
    public final boolean matchesMode(boolean isTrue){
        return mode == 2 || (mode == 1 && isTrue)
                || (mode == 0 && !isTrue);
    }

    public abstract AttributeValue resolve(List<AttributeValue> screenChanges);

    public int getPriority() {
        return priority;
    }

    public boolean isRequired() {
        return false;
    }

    /**
     * Always false after the one-argument constructor, since conditional then stays false whatever
     * the mode.
     */
    public boolean matchesWhen(boolean isTrue) {
        return (conditional && matchesMode(isTrue));
    }

}
