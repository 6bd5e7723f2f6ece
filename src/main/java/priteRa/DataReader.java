/*
 * Wraps an InputStream so callers get DataInputStream's big-endian primitive reads.
 */
package priteRa;

import java.io.DataInputStream;
import java.io.InputStream;

public class DataReader extends DataInputStream {
    public DataReader(InputStream in) {
        super(in);
    }
}
