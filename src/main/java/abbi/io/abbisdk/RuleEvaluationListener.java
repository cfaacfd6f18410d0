/*
 * Receives a rule's final expression string along with its goal id.
 */
package abbi.io.abbisdk;

public interface RuleEvaluationListener {

    void onResult(String value, String goalId);
}
