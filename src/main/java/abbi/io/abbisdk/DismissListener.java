/*
 * Callback a panel calls once its slide-out ends and it is removed.
 */
package abbi.io.abbisdk;

public interface DismissListener {
  void onDismissed();
}
