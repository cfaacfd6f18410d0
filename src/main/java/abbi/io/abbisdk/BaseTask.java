/*
 * Declares an empty abstract base class with no fields or methods.
 */
package abbi.io.abbisdk;

public abstract class BaseTask {
}
