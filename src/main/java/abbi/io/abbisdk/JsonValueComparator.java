package abbi.io.abbisdk;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a JSON goal definition from the first field, counts the matching goal occurrences and
 * compares the expected value against that count with the configured operator.
 */
public class JsonValueComparator extends ValueComparator {
    public JsonValueComparator() {
        super();
    }

    /**
     * @return boolean - always true for this implementation.
     */
    @Override
    public boolean requiresExtraction() {
        return true;
    }

    /**
     * Parses the JSON value of the first field and evaluates its operator against the number of
     * matching goal occurrences.
     * @param fieldList - field list of the ConfigItem expected to have a single Json value.
     * @return Integer - the operator's result, or 0 if it could not be evaluated.
     */
    @Override
    public Integer getDynamicValue(List fieldList) {
        try {
            AttributeValue val = (AttributeValue) fieldList.get(0);
            String val1Str = val.getValue();
            if (val1Str != null) {
                JSONObject valueJson = JsonParser.parse(val1Str);
                if (valueJson != null) {
                    String event = valueJson.optString("name");
                    String id = valueJson.optString("session");
                    JSONArray attributes = valueJson.optJSONArray("attributes");
                    String op = valueJson.optString("operator");
                    int occurrences;
                    if (attributes != null) {
                        // Additional entries in the attributes array are ignored.
                        JSONObject att = (JSONObject) attributes.get(0);
                        occurrences = GoalsManager.getInstance().countMatchingGoals(event, id, att.optString("key"), att.optString("operator"), att.optString("value"));
                    } else {
                        occurrences = GoalsManager.getInstance().countMatchingGoals(event, id, null, null, null);
                    }
                    int expectedCount = Integer.parseInt(valueJson.optString("value"));
                    if (ComparatorRegistry.operators.containsKey(op)) {
                        BaseOperator operator = (BaseOperator) ComparatorRegistry.operators.get(op);
                        // The expected value goes first and the counted occurrences second, as the
                        // operator receives them as strings.
                        return operator.evaluate(String.valueOf(expectedCount), String.valueOf(occurrences));
                    }
                }
            }

        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return 0;
    }

    /**
     * @return boolean - always true for this implementation.
     */
    @Override
    public boolean isDynamic() {
        return true;
    }
}
