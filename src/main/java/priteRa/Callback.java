/*
 * Defines one action that takes no arguments and returns nothing, invoked through run().
 */
package priteRa;

public interface Callback {
    void run();
}
