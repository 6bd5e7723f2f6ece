/*
 * Reads a constant pool from a stream into two parallel arrays indexed by pool slot. tags holds
 * each entry's kind byte, and values holds either the number itself or an index into the static
 * longConstants or stringConstants tables. Those tables are shared by every pool and are appended
 * to by addLong and addString rather than overwritten, so indices stored by one pool keep pointing
 * at the same constants after later pools load. Kinds that carry no usable value are read past so
 * the stream stays aligned with the next entry.
 */
package priteRa;

import java.io.DataInputStream;
import java.io.IOException;

public final class ConstantPool {
    public byte[] tags;
    public int[] values;
    /**
     * Each shared table grows by 100 slots whenever it is full; longCount and stringCount are the
     * next free indices.
     */
    public static long[] longConstants = new long[500];
    public static int longCount = 0;
    public static String[] stringConstants = new String[20000];
    public static int stringCount = 0;

    public ConstantPool(DataInputStream dataInputStream) throws IOException {
        int count = dataInputStream.readUnsignedShort();
        ScriptVm.reserveConstants(count);
        this.tags = new byte[count];
        this.values = new int[count];
        // Slot 0 is not read from the stream: it keeps tag 0 and value -1, and the loop starts at
        // 1.
        this.tags[0] = 0;
        this.values[0] = -1;
        for (int i = 1; i < count; i++) {
            this.tags[i] = dataInputStream.readByte();
            switch (this.tags[i]) {
                case 1:
                    // values holds the string's index in stringConstants, not the text.
                    this.values[i] = addString(dataInputStream.readUTF());
                    break;
                case 3:
                    this.values[i] = dataInputStream.readInt();
                    break;
                case 5:
                    // The long's table index is copied into the following slot too, and i skips
                    // over that slot.
                    this.values[i] = addLong(dataInputStream.readLong());
                    // A long constant fills two slots.
                    int next = i + 1;
                    this.tags[next] = this.tags[i];
                    this.values[next] = this.values[i];
                    i = next;
                    break;
                case 7:
                case 8:
                    // An unsigned two-byte value is stored as it is.
                    this.values[i] = dataInputStream.readUnsignedShort();
                    break;
                // Kinds the VM does not run (float, double, method handle and type, dynamic,
                // invokedynamic, module, package): their payload is read past. A double fills two
                // slots.
                case 4:
                    dataInputStream.readInt();
                    break;
                case 6:
                    dataInputStream.readLong();
                    // The skipped second slot keeps tag 0 and value 0.
                    i++;
                    break;
                case 15:
                    dataInputStream.readByte();
                    dataInputStream.readUnsignedShort();
                    break;
                case 16:
                case 19:
                case 20:
                    dataInputStream.readUnsignedShort();
                    break;
                case 17:
                case 18:
                    dataInputStream.readInt();
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    // Four bytes are stored as one int, so two two-byte fields arrive packed, with
                    // the first in the high half.
                    this.values[i] = dataInputStream.readInt();
                    break;
                default:
                    DebugLog.logError(new Exception("unsupported constant type:" + ((int) this.tags[i])));
                    break;
            }
        }
    }

    public int getInt(int i) {
        return this.values[i];
    }

    /**
     * Only meaningful for a slot tagged as a long; a slot of any other kind would have its value
     * read as a table index.
     */
    public long getLong(int i) {
        return longConstants[this.values[i]];
    }

    /**
     * Only meaningful for a slot tagged as a string, for the same reason as getLong.
     */
    public String getString(int i) {
        return stringConstants[this.values[i]];
    }

    public byte getTag(int i) {
        return this.tags[i];
    }

    /**
     * Example: with 500 longs stored in a 500-slot table, a 600-slot table is made, the value goes
     * to index 500, longCount becomes 501, and 500 is returned.
     */
    public static int addLong(long value) {
        int i = longCount;
        long[] pool = longConstants;
        if (i >= pool.length) {
            long[] grown = new long[i + 100];
            System.arraycopy(pool, 0, grown, 0, i);
            longConstants = grown;
        }
        longConstants[i] = value;
        longCount = i + 1;
        return i;
    }

    public static int addString(String value) {
        int i = stringCount;
        String[] pool = stringConstants;
        if (i >= pool.length) {
            String[] grown = new String[i + 100];
            System.arraycopy(pool, 0, grown, 0, i);
            stringConstants = grown;
        }
        stringConstants[i] = value;
        stringCount = i + 1;
        return i;
    }
}
