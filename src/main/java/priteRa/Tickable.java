/*
 * Declares a single callback, tick, that takes no arguments and returns nothing.
 */
package priteRa;

public interface Tickable {

	public void tick();
	
}
