package priteRa;

import java.util.Vector;

/**
 * The Vector that scripts create (new java/util/Vector); VectorBridge runs their calls on it.
 */
public class ObjectVector extends Vector<Object> {
    public ObjectVector() {
    }

    public ObjectVector(int capacity) {
        super(capacity);
    }
}
