/*
 * Empty abstract base type with no fields or methods of its own.
 */
package abbi.io.abbisdk;

public abstract class CounterBase {
}
