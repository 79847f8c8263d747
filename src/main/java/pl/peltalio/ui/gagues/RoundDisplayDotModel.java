/*
 * Holds one mark on a round gauge: its value, a state from the four constants, whether it is
 * large, and three points for its outer end, inner end and label.
 */
package pl.peltalio.ui.gagues;

import android.graphics.Point;

public class RoundDisplayDotModel {

	public static final int NORMAL = 0;
	public static final int ACTIVE = 1;
    public static final int ALERT = 2;
    public static final int ACTIVE_ALERT = 3;


	public Point pointOut;
	public Point pointIn;
	public Point pointText;
	public float value;
	public int state;
	public boolean isBig;

	/**
	 * points needs at least three entries, in the order out, in, text.
	 */
	RoundDisplayDotModel(float value, Point[] points, int state, boolean isBig) {
		this.value = value;
		this.pointOut = points[0];
		this.pointIn = points[1];
		this.pointText = points[2];
		this.state = state;
		this.isBig = isBig;
	}

	@Override
	public String toString() {
		return "Point out: " + pointOut.toString() + " Point in: " + pointIn.toString() + " Point text: " + pointText.toString() + "VALUE: " + value;
	}
}
