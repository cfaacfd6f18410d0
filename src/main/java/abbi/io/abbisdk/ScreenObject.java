/*
 * Row model for a selectable list, built from campaigns, label triples or goals. Each factory maps
 * source fields onto name, label and goalType. Rows start unselected, except goal rows, which copy
 * the goal's own flag. If any source item throws, the error is logged and the rows built so far
 * are returned.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.List;

public class ScreenObject {
    /**
     * label and goalType default to empty strings, so rows whose source lacks them never return
     * null for these fields. name has no default.
     */
    public String label = "";
    public String name;
    public boolean selected;
    public String goalType = "";

    /**
     * A null list throws inside the try and yields an empty result.
     */
    public static List<ScreenObject> fromStepList(List<Campaign> steps) {

        List<ScreenObject> screenObjects = new ArrayList<>();

        try {
            for (int i = 0; i < steps.size(); i++) {
                Campaign step = steps.get(i);

                // Rows from campaigns are ItemEntry instances built from the campaign, not plain
                // ScreenObjects.
                ScreenObject obj = new ItemEntry(step);

                String label = step.getName();
                // Campaign name becomes the label and the campaign id becomes the name. A null
                // value keeps the default.
                if (label != null) {
                    obj.setLabel(label);
                }

                String name = step.getId();
                if (name != null) {
                    obj.setName(name);
                }

                obj.setSelected(false);

                screenObjects.add(obj);
            }
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
        return screenObjects;
    }

    public static List<ScreenObject> fromScreens(List<LabelTriple> triples) {
        List<ScreenObject> screensObject = new ArrayList<>();

        try {
            // A null or empty list returns an empty result without entering the loop.
            if (triples != null && triples.size() != 0) {
                for (int i = 0; i < triples.size(); i++) {
                    LabelTriple triple = triples.get(i);
                    ScreenObject obj = new ScreenObject();
                    // The fields cross over: the triple's label becomes the row name, its value
                    // becomes the row label, and its hint becomes goalType.
                    String label = triple.getLabel();
                    if (label != null)
                        obj.setName(label);
                    String value = triple.getValue();
                    if (value != null)
                        obj.setLabel(value);
                    String hint = triple.getHint();
                    if (hint != null)
                        obj.setGoalType(hint);
                    obj.setSelected(false);

                    screensObject.add(obj);
                }
            }

        } catch (Exception e) {
            String message = "Can't add screensObject object from JSON - " + e.getMessage();
            SdkLogger.error(message);
        }
        return screensObject;
    }

    public static List<ScreenObject> fromGoals(List<GoalData> goals) {
        List<ScreenObject> screensObject = new ArrayList<>();

        try {
            // A null or empty list returns an empty result.
            if (goals != null && goals.size() != 0) {
                for (int i = 0; i < goals.size(); i++) {
                    GoalData goal = goals.get(i);
                    ScreenObject obj = new ScreenObject();
                    // The row name is the goal id, which the list parses as a number.
                    obj.setName(goal.getId());
                    obj.setLabel(goal.getLabel());
                    String goalType = "";
                    // Only an exact "RBG" gives "Rule Based Goal". Any other type, including null,
                    // gives "API Goal".
                    if (goal.getType() != null && goal.getType().equals("RBG")) {
                        goalType = "Rule Based Goal";
                    } else {
                        goalType = "API Goal";
                    }
                    obj.setGoalType(goalType);
                    obj.setSelected(goal.isSelected());

                    screensObject.add(obj);
                }
            }

        } catch (Exception e) {
            String message = "Can't add screensObject object from JSON - " + e.getMessage();
            SdkLogger.error(message);
        }
        return screensObject;
    }

    public String getGoalType() {
        return goalType;
    }

    public void setGoalType(String goalType) {
        this.goalType = goalType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }
}
