/*
 * Holds a placement position string; setPosition merges the old and new values so that
 * "horizontal" paired with "left" or "right", in either order, is stored as "left_horizontal" or
 * "right_horizontal".
 */
package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.List;

public abstract class Placement {
    public String position;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        // With no previous value, or a pair that matches neither rule, the new value is stored as
        // given.
        if (this.position!=null) {
            List<String> posList = new ArrayList<>();
            posList.add(this.position);
            posList.add(position);
            if (posList.contains("horizontal") && posList.contains("left")) {
                position = "left_horizontal";
            } else if (posList.contains("horizontal") && posList.contains("right")) {
                position = "right_horizontal";
            }
        }
        this.position = position;
    }
}
