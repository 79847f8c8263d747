/*
 * One chart sample: a timestamp in milliseconds and a value on the divider-scaled scale.
 */
package pl.peltalio.ui.gagues;

public class AxisMeasureModel {
    long time;
    float value;

    public AxisMeasureModel(long time, float value) {
        this.time = time;
        this.value = value;
    }
}
