package abbi.io.abbisdk;

/**
 * A connector cell of the flow grid, drawn between step cells: "blank", "vertical", "horizontal"
 * or "horizontal_vertical", merged later by setPosition (for example "left_horizontal").
 */
public class StringItem extends Placement {

    public StringItem(String position) {
        super();
        setPosition(position);
    }
}
