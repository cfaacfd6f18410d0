/*
 * Contract for switching something on or off by a boolean flag.
 */
package abbi.io.abbisdk;

public interface EnabledToggle {
    void setIsEnabled (boolean isEnabled);
}
