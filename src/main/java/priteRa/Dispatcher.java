/*
 * Declares an abstract dispatcher: post takes a Runnable and returns a Dispatcher, and isIdle
 * reports a boolean.
 */
package priteRa;

public abstract class Dispatcher {

    public abstract Dispatcher post(Runnable runnable);

    public abstract boolean isIdle();

}
