/*
 * Single-method interface that callers implement to be told some work has completed.
 */
package abbi.io.abbisdk;

public interface Callback {
	void onComplete();
}
