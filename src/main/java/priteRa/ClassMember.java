package priteRa;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * One field or method entry read from a class file, keyed elsewhere by name plus descriptor.
 */
public final class ClassMember {
    public Attribute attributes;
    public byte argSize;
    public String descriptor;
    public boolean isStaticFlag;
    public String name;
    public static Hashtable<String, byte[]> descriptorCache = new Hashtable<>();
    public int accessFlags;

    /**
     * The reads must follow the class file member layout: u2 access flags, u2 name index, u2
     * descriptor index, then attributes.
     */
    public ClassMember(DataInputStream dataInputStream, ConstantPool constantPool) throws IOException {
        this.accessFlags = dataInputStream.readUnsignedShort();
        this.name = constantPool.getString(dataInputStream.readUnsignedShort());
        this.descriptor = constantPool.getString(dataInputStream.readUnsignedShort());
        this.attributes = ClassFileReader.readCodeAttribute(dataInputStream, constantPool);
        this.argSize = countArgSlots(this.descriptor, false);
        countArgSlots(this.descriptor, true);
        parseArgSlots(this.descriptor, this.argSize);
        this.isStaticFlag = (this.accessFlags & Modifier.STATIC) == Modifier.STATIC;
    }

    public Attribute getAttributes() {
        return this.attributes;
    }

    public String getName() {
        return this.name;
    }

    public byte getArgSize() {
        return this.argSize;
    }

    public boolean isStatic() {
        return this.isStaticFlag;
    }

    /**
     * The leading u2 is the member count. Overloads stay apart because the key includes the
     * descriptor, e.g. "foo(I)V". An identical key replaces the earlier member.
     */
    public static HashMap<String, ClassMember> readMembers(DataInputStream dataInputStream, ConstantPool constantPool) throws IOException {
        HashMap<String, ClassMember> hashMap = new HashMap<>();
        int count = dataInputStream.readUnsignedShort();

        for(int i = 0; i < count; ++i) {
            ClassMember member = new ClassMember(dataInputStream, constantPool);
            hashMap.put(member.name + member.descriptor, member);
        }

        return hashMap;
    }

    // Counts the argument slots of a method descriptor; a long takes two slots unless longTakesOneSlot is set
    public static byte countArgSlots(String descriptor, boolean longTakesOneSlot) {
        char[] chars = descriptor.toCharArray();
        byte count = (byte)0;

        // Scans backwards from just before ')' to '('. For "(IJ)V" this gives 3, or 2 when
        // longTakesOneSlot is set.
        for(int i = descriptor.indexOf(")") - 1; i >= 0; --i) {
            if (chars[i] == '(') {
                break;
            }

            if (chars[i] != '[') {
                if (chars[i] == 'J') {
                    // A 'J' preceded by '[' is an element of a long array, so it takes one
                    // reference slot.
                    if (chars[i - 1] != '[' && !longTakesOneSlot) {
                        ++count;
                    }
                } else if (chars[i] == ';') {
                    // Jumps back to the type's 'L' so that the letters of the class name are not
                    // counted: the first 'L' after the previous ';' or '(' (a name may hold 'L').
                    i = descriptor.indexOf('L', Math.max(descriptor.lastIndexOf(';', i - 1), descriptor.lastIndexOf('(', i - 1)) + 1);
                }

                ++count;
            }
        }

        return count;
    }

    // Builds a per-slot type map of the arguments, filled from the last slot backwards, and caches it
    public static byte[] parseArgSlots(String descriptor, int slotCount) {
        // The static cache is keyed by descriptor alone, so the first slot count seen for a
        // descriptor decides the cached array.
        byte[] slots = descriptorCache.get(descriptor);
        if (slots == null) {
            int slotType;
            char[] chars = descriptor.toCharArray();
            int closeIndex = descriptor.indexOf(")");
            // slotCount must equal countArgSlots(descriptor, false), or the backward fill runs
            // past index 0.
            slots = new byte[slotCount];

            for(int pos = closeIndex - 1; pos >= 0; --pos) {
                if (chars[pos] == '(') {
                    break;
                }

                if (chars[pos] != '[') {
                    char kind;
                    if (chars[pos] == 'J') {
                        slotType = chars[pos - 1] != '['?2:0;
                        kind = (char)slotType;
                    } else if (chars[pos] != 'B' && chars[pos] != 'Z' && chars[pos] != 'S' && chars[pos] != 'I' && chars[pos] != 'C') {
                        if (chars[pos] == ';') {
                            pos = descriptor.indexOf('L', Math.max(descriptor.lastIndexOf(';', pos - 1), descriptor.lastIndexOf('(', pos - 1)) + 1);

                            slotType = 0;
                        } else {
                            // Letters other than B, Z, S, I, C, J or an object type, such as F or
                            // D, are logged and marked 0.
                            DebugLog.logDebug("\u89e3\u6790\u65b9\u6cd5\u53c2\u6570\u9519\u8bef\uff01\uff01");
                            slotType = 0;
                        }

                        kind = (char)slotType;
                    } else {
                        slotType = chars[pos - 1] != '['?1:0;
                        kind = (char)slotType;
                    }

                    // Codes are 0 for a reference or other type, 1 for B/Z/S/I/C, and 2 then 3 for a
                    // long's upper and lower slot. "(IJ)V" with 3 slots yields [1, 3, 2].
                    if ((byte)kind == 0) {
                        slotType = slotCount - 1;
                        slotCount = slotType;
                        slots[slotType] = (byte)0;
                    } else if ((byte)kind == 1) {
                        slotType = slotCount - 1;
                        slotCount = slotType;
                        slots[slotType] = (byte)1;
                    } else if ((byte)kind == 2) {
                        slotType = slotCount - 1;
                        slotCount = slotType;
                        slots[slotType] = (byte)2;
                        slotCount = slotType - 1;
                        slots[slotCount] = (byte)3;
                    }
                }
            }

            descriptorCache.put(descriptor, slots);
        }

        return slots;
    }
}
