/*
 * Reads an attribute table from a class-file stream and returns the parsed Code attribute, or null
 * if none appears.
 */
package priteRa;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class ClassFileReader {
    public ClassFileReader(byte marker) {}

    public static CodeAttribute readCodeAttribute(DataInputStream in, ConstantPool cp) throws IOException {
        int attrCount = in.readUnsignedShort();
        CodeAttribute codeAttr = null;
        for (int i = 0; i < attrCount; i++) {
            String attrName = cp.getString(in.readUnsignedShort());
            int attrLength = in.readInt();
            if (attrName.equals("Code")) {
                codeAttr = CodeAttribute.readFrom(in, cp);
            } else {
                // Any other attribute is read and discarded by its declared length, so the next
                // read starts at the following entry.
                in.readFully(new byte[attrLength]);
            }
        }
        return codeAttr;
    }
}
