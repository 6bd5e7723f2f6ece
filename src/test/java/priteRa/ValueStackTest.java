/*
 * Checks ValueStack's dup_x1, swap and dup2_x1 on slots holding objects, ints and a long, popping
 * each value with its typed pop to confirm that both value and type survive, and that the stack
 * ends empty.
 */
package priteRa;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The JVM stack operations the script VM runs on ValueStack's typed slots. */
public class ValueStackTest {

    @Before
    public void setUp() {
        ValueStack.reset();
    }

    @Test
    public void stackOpsKeepValuesAndTypesOfMixedSlots() {
        ValueStack.pushObject("a");
        ValueStack.pushInt(7);
        ValueStack.dupX1();                // dup_x1: a 7 -> 7 a 7
        assertEquals(7, ValueStack.popInt());
        assertEquals("a", ValueStack.popObject());
        assertEquals(7, ValueStack.popInt());

        ValueStack.pushLong(5L);
        ValueStack.pushInt(1);
        ValueStack.swap();                 // swap: 5L 1 -> 1 5L
        // The long moved as one entry: after the swap popLong finds it on top.
        assertEquals(5L, ValueStack.popLong());
        assertEquals(1, ValueStack.popInt());

        ValueStack.pushInt(1);
        ValueStack.pushInt(2);
        ValueStack.pushInt(3);
        ValueStack.dup2X1();               // dup2_x1: 1 2 3 -> 2 3 1 2 3
        // Popping from the top gives 2 3 1 2 3 read backwards.
        int[] expected = {3, 2, 1, 3, 2};
        for (int value : expected) {
            assertEquals(value, ValueStack.popInt());
        }
        assertEquals(0, ValueStack.getTop());
    }
}
