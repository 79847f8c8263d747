/*
 * One Y-axis label: its text and its pixel row.
 */
package pl.peltalio.ui.gagues;

public class AxisTickModel {
    String value;

    public AxisTickModel(String value, float yPos) {
        this.value = value;
        this.yPos = yPos;
    }

    float yPos;

    /**
     * Parses the label text, so text that is not a number throws.
     */
    public boolean isZero() {
        return Float.valueOf(value) == 0;
    }
}
