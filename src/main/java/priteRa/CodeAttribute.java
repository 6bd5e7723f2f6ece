package priteRa;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A method's Code attribute: stack and local sizes, the bytecode and the exception table, each
 * entry {start_pc, end_pc, handler_pc, catch_type}. Nested attributes are read past.
 */
public final class CodeAttribute extends Attribute {
    public int maxStack;
    public int maxLocals;
    public byte[] code;
    public int[][] exceptions;

    /** Reads the attribute body; the caller has already read its name and length. */
    public static CodeAttribute readFrom(DataInputStream in, ConstantPool cp) throws IOException {
        CodeAttribute attr = new CodeAttribute();
        attr.maxStack = in.readUnsignedShort();
        attr.maxLocals = in.readUnsignedShort();
        attr.code = new byte[in.readInt()];
        in.readFully(attr.code);
        attr.exceptions = new int[in.readUnsignedShort()][4];
        for (int[] entry : attr.exceptions) {
            for (int i = 0; i < 4; i++) {
                entry[i] = in.readUnsignedShort();
            }
        }
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            in.readUnsignedShort();
            in.readFully(new byte[in.readInt()]);
        }
        return attr;
    }
}
