/*
 * Declares a class with no state and only a no-argument constructor.
 */
package pl.peltalio.ui;

public class GagueLayoutManager{

	public GagueLayoutManager() {
	}
}
