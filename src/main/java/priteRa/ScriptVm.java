/*
 * Runs script methods one call at a time: execute opens a new frame on ValueStack, moves the
 * arguments from the operand stack into typed local arrays, and hands the bytecode to run, which
 * loops until a return opcode leaves the result at the stack height the method started with. The
 * invoke and field opcodes resolve their constant pool entry once into a Site cached in the
 * class's sites array, then go to a script method, a script field map, or ScriptNatives. Anything
 * thrown inside the loop is matched against the method's exception table; a match resumes at the
 * handler with the thrown value alone on the stack, otherwise the stack is cut back and the
 * exception leaves to the calling execute. Locals are split by kind, with ints in li, longs in ll
 * and references in lr, each indexed by the bytecode's slot number.
 */
package priteRa;

import priteRa.ScriptClass.ScriptObject;

/**
 * The bytecode interpreter. Script methods run on ValueStack: one shared typed operand stack (a
 * long is one slot) and a local frame per call level (frameInt/frameLong/frameRef, a long in the
 * first of its two local slots). Only int and long arithmetic exist: the VM has no float or
 * double. Calls whose owner is no script class go to the registered ScriptNatives.
 */
public final class ScriptVm {

    /** A thrown value that is no unchecked Java exception: a script object or a checked exception. */
    public static final class ScriptThrow extends RuntimeException {
        /**
         * What catch clauses are matched against: run unwraps it before looking up a handler, so
         * the wrapper is never seen by script code.
         */
        public final Object value;

        public ScriptThrow(Object value) {
            // The cause is set only for a Throwable; a script object only gives its text as the
            // message.
            super(String.valueOf(value), value instanceof Throwable ? (Throwable) value : null);
            this.value = value;
        }
    }

    /** A method or field entry of a constant pool, resolved on its first use. */
    static final class Site {
        /**
         * The internal name of the entry's class, e.g. "java/lang/String", read through its class
         * entry.
         */
        String owner;
        String name;
        String desc;
        /**
         * name + desc, e.g. "draw(II)V", the key under which ClassMember maps hold methods.
         */
        String key;
        /** Operand slots of the arguments, receiver not counted (a long counts 1). */
        int argSlots;
        /** The owner when it is a script class. */
        ScriptClass script;
        /** A script method called without dispatch (static, special), and its class. */
        ScriptClass declarer;
        /**
         * Set only for static and special calls on a script owner, on their first run.
         */
        ClassMember member;
        /** The last receiver class of a virtual call and the method it found. */
        ScriptClass lastType;
        /**
         * A one-entry cache: a site whose receiver class changes between calls resolves again each
         * time; a null lastMember means that class chain lacks the method and the call goes to the
         * natives.
         */
        ScriptClass lastDeclarer;
        ClassMember lastMember;
        /** The call or field outside the script classes. */
        ScriptNatives.Call call;
        /**
         * Resolved only when the access falls through to reflection: a non-script owner or a
         * receiver that is no ScriptObject.
         */
        java.lang.reflect.Field field;
        /** A script field's owner (static) and the field's Java type (Object for a reference). */
        ScriptClass fieldOwner;
        /**
         * Drives the push and pop conversion of field values; it means something only for field
         * sites.
         */
        Class<?> type;
    }

    /** Grows the shared constant pools ahead of a class with count entries. */
    public static void reserveConstants(int count) {
        // Each pool grows to exactly what is needed, copying only the used part: with stringCount
        // 10, length 12 and count 5 the new array holds 15, with entries 0 to 9 copied.
        if (ConstantPool.stringCount + count > ConstantPool.stringConstants.length) {
            String[] grown = new String[ConstantPool.stringCount + count];
            System.arraycopy(ConstantPool.stringConstants, 0, grown, 0, ConstantPool.stringCount);
            ConstantPool.stringConstants = grown;
        }
        if (ConstantPool.longCount + count > ConstantPool.longConstants.length) {
            long[] grown = new long[ConstantPool.longCount + count];
            System.arraycopy(ConstantPool.longConstants, 0, grown, 0, ConstantPool.longCount);
            ConstantPool.longConstants = grown;
        }
    }

    /**
     * Runs a method of cls: pops its arguments (and the receiver of an instance method) into a new
     * frame and leaves its return value on the stack.
     */
    static void execute(ScriptClass cls, ClassMember m) {
        // Methods with no code, such as abstract ones, have no CodeAttribute and cannot be run.
        CodeAttribute ca = (CodeAttribute) m.attributes;
        if (ca == null) {
            throw new IllegalStateException("no code: " + cls.name + "." + m.name + m.descriptor);
        }
        // The frame is opened before the arguments are popped, so they land in the callee's
        // arrays; the finally closes it even when an exception leaves the method.
        ValueStack.nextFrame();
        try {
            int[] li = ValueStack.frame();
            long[] ll = ValueStack.frameLong();
            Object[] lr = ValueStack.frameObject();
            // In an instance method slot 0 holds the receiver and the arguments start at 1.
            int off = m.isStatic() ? 0 : 1;
            byte[] slots = ClassMember.parseArgSlots(m.descriptor, m.argSize);
            // Walks the argument slots from the last down, matching the pop order of the stack.
            for (int s = m.argSize - 1; s >= 0; s--) {
                switch (slots[s]) {
                    case 1:
                        li[s + off] = ValueStack.popInt();
                        break;
                    case 2:
                        // A 2 at index s marks the second slot of a long, which lives at the first
                        // slot; s-- skips that slot. For (IJ)V on an instance, the long lands in
                        // ll[2] and the int in li[1], javac's numbering.
                        ll[s - 1 + off] = ValueStack.popLong();
                        s--;
                        break;
                    default:
                        // Any other mark is a reference.
                        lr[s + off] = ValueStack.popObject();
                }
            }
            if (off == 1) {
                // The receiver is popped last because it was pushed before the arguments.
                lr[0] = ValueStack.popObject();
            }
            run(cls, ca, li, ll, lr);
        } finally {
            ValueStack.prevFrame();
        }
    }

    /**
     * Big-endian unsigned 16-bit operand, as the class file stores it.
     */
    private static int u2(byte[] c, int p) {
        return ((c[p] & 0xFF) << 8) | (c[p + 1] & 0xFF);
    }

    private static int s2(byte[] c, int p) {
        // Sign-extends for branch offsets: bytes 0xFF 0xFD give 65533, which becomes -3.
        return (short) u2(c, p);
    }

    private static int s4(byte[] c, int p) {
        // Big-endian signed 32-bit; the shift of the high half carries its sign into bit 31.
        return (u2(c, p) << 16) | u2(c, p + 2);
    }

    private static void run(ScriptClass cls, CodeAttribute ca, int[] li, long[] ll, Object[] lr) {
        final byte[] code = ca.code;
        // Stack height after the arguments were popped; every return and every caught exception
        // cuts the stack back to it.
        final int base = ValueStack.getTop();
        int pc = 0;
        // Start of the current instruction, kept because pc may have moved on when a throw
        // happens; exception ranges are matched on it.
        int at = 0;
        // The outer loop re-enters the inner one after a handler sets pc.
        while (true) {
            try {
                while (true) {
                    at = pc;
                    int op = code[pc] & 0xFF;
                    switch (op) {
                        case 0: // nop
                            pc++;
                            break;
                        case 1: // aconst_null
                            ValueStack.pushObject(null);
                            pc++;
                            break;
                        case 2: case 3: case 4: case 5: case 6: case 7: case 8: // iconst_m1..5
                            // iconst_m1 (2) pushes -1 and iconst_5 (8) pushes 5.
                            ValueStack.pushInt(op - 3);
                            pc++;
                            break;
                        case 9: case 10: // lconst_0/1
                            // lconst_0 (9) pushes 0 and lconst_1 (10) pushes 1.
                            ValueStack.pushLong(op - 9);
                            pc++;
                            break;
                        case 16: // bipush
                            // The operand is a signed byte, so 0xFF pushes -1.
                            ValueStack.pushInt(code[pc + 1]);
                            pc += 2;
                            break;
                        case 17: // sipush
                            ValueStack.pushInt(s2(code, pc + 1));
                            pc += 3;
                            break;
                        case 18: // ldc
                            // ldc's index is one unsigned byte; ldc_w and ldc2_w take two.
                            pushConstant(cls, code[pc + 1] & 0xFF);
                            pc += 2;
                            break;
                        case 19: case 20: // ldc_w, ldc2_w
                            pushConstant(cls, u2(code, pc + 1));
                            pc += 3;
                            break;
                        case 21: // iload
                            // Slot indexes are unsigned bytes, so slot 200 is reached and not -56.
                            ValueStack.pushInt(li[code[pc + 1] & 0xFF]);
                            pc += 2;
                            break;
                        case 22: // lload
                            ValueStack.pushLong(ll[code[pc + 1] & 0xFF]);
                            pc += 2;
                            break;
                        case 25: // aload
                            ValueStack.pushObject(lr[code[pc + 1] & 0xFF]);
                            pc += 2;
                            break;
                        // iload_0..3 read li[0] to li[3]; the lload and aload groups below work
                        // the same way.
                        case 26: case 27: case 28: case 29:
                            ValueStack.pushInt(li[op - 26]);
                            pc++;
                            break;
                        case 30: case 31: case 32: case 33:
                            ValueStack.pushLong(ll[op - 30]);
                            pc++;
                            break;
                        case 42: case 43: case 44: case 45:
                            ValueStack.pushObject(lr[op - 42]);
                            pc++;
                            break;
                        case 46: { // iaload
                            // The index is popped before the array because it lies on top; a wrong
                            // array type throws ClassCastException, which is matched against
                            // handlers like any throw.
                            int i = ValueStack.popInt();
                            ValueStack.pushInt(((int[]) ValueStack.popObject())[i]);
                            pc++;
                            break;
                        }
                        case 47: { // laload
                            int i = ValueStack.popInt();
                            ValueStack.pushLong(((long[]) ValueStack.popObject())[i]);
                            pc++;
                            break;
                        }
                        case 50: { // aaload
                            int i = ValueStack.popInt();
                            ValueStack.pushObject(((Object[]) ValueStack.popObject())[i]);
                            pc++;
                            break;
                        }
                        case 51: { // baload (boolean arrays are byte arrays here)
                            int i = ValueStack.popInt();
                            Object a = ValueStack.popObject();
                            // A byte element is sign-extended, so a stored 0xFF reads as -1.
                            ValueStack.pushInt(a instanceof boolean[] ? (((boolean[]) a)[i] ? 1 : 0) : ((byte[]) a)[i]);
                            pc++;
                            break;
                        }
                        case 52: { // caload
                            int i = ValueStack.popInt();
                            ValueStack.pushInt(((char[]) ValueStack.popObject())[i]);
                            pc++;
                            break;
                        }
                        case 53: { // saload
                            int i = ValueStack.popInt();
                            ValueStack.pushInt(((short[]) ValueStack.popObject())[i]);
                            pc++;
                            break;
                        }
                        case 54: // istore
                            // Stores pop into the slot named by the unsigned byte operand.
                            li[code[pc + 1] & 0xFF] = ValueStack.popInt();
                            pc += 2;
                            break;
                        case 55: // lstore
                            ll[code[pc + 1] & 0xFF] = ValueStack.popLong();
                            pc += 2;
                            break;
                        case 58: // astore
                            lr[code[pc + 1] & 0xFF] = ValueStack.popObject();
                            pc += 2;
                            break;
                        case 59: case 60: case 61: case 62:
                            // istore_0..3 write li[0] to li[3]; lstore and astore below follow the
                            // same pattern.
                            li[op - 59] = ValueStack.popInt();
                            pc++;
                            break;
                        case 63: case 64: case 65: case 66:
                            ll[op - 63] = ValueStack.popLong();
                            pc++;
                            break;
                        case 75: case 76: case 77: case 78:
                            lr[op - 75] = ValueStack.popObject();
                            pc++;
                            break;
                        case 79: { // iastore
                            // Pop order is value, then index, then array: the reverse of how they
                            // were pushed.
                            int v = ValueStack.popInt();
                            int i = ValueStack.popInt();
                            ((int[]) ValueStack.popObject())[i] = v;
                            pc++;
                            break;
                        }
                        case 80: { // lastore
                            long v = ValueStack.popLong();
                            int i = ValueStack.popInt();
                            ((long[]) ValueStack.popObject())[i] = v;
                            pc++;
                            break;
                        }
                        case 83: { // aastore
                            Object v = ValueStack.popObject();
                            int i = ValueStack.popInt();
                            ((Object[]) ValueStack.popObject())[i] = v;
                            pc++;
                            break;
                        }
                        case 84: { // bastore
                            int v = ValueStack.popInt();
                            int i = ValueStack.popInt();
                            Object a = ValueStack.popObject();
                            if (a instanceof boolean[]) {
                                ((boolean[]) a)[i] = (v & 1) != 0;
                            } else {
                                ((byte[]) a)[i] = (byte) v;
                            }
                            pc++;
                            break;
                        }
                        case 85: { // castore
                            int v = ValueStack.popInt();
                            int i = ValueStack.popInt();
                            ((char[]) ValueStack.popObject())[i] = (char) v;
                            pc++;
                            break;
                        }
                        case 86: { // sastore
                            int v = ValueStack.popInt();
                            int i = ValueStack.popInt();
                            ((short[]) ValueStack.popObject())[i] = (short) v;
                            pc++;
                            break;
                        }
                        case 87: // pop
                            // One slot, even for a long, since a long takes one slot here.
                            ValueStack.dropTop();
                            pc++;
                            break;
                        case 88: // pop2: one long slot or two slots
                            ValueStack.dropTop();
                            // Reads the kind of the slot just dropped, one above the new top: if
                            // it was a long (type 1), one pop is the whole value.
                            if (ValueStack.types[ValueStack.idx + 1] != 1) {
                                ValueStack.dropTop();
                            }
                            pc++;
                            break;
                        case 89: // dup
                            ValueStack.dup();
                            pc++;
                            break;
                        case 90: // dup_x1
                            ValueStack.dupX1();
                            pc++;
                            break;
                        case 91: // dup_x2; value2 a long: dup_x1 on slots
                            // Looks at the slot under the top: a long there is one slot, so the
                            // value moves under one slot and not two.
                            if (ValueStack.types[ValueStack.idx - 1] == 1) {
                                ValueStack.dupX1();
                            } else {
                                ValueStack.dupX2();
                            }
                            pc++;
                            break;
                        case 92: // dup2; a long: dup
                            // A long on top is a single slot, so a plain dup copies the whole
                            // value.
                            if (ValueStack.type() == 1) {
                                ValueStack.dup();
                            } else {
                                ValueStack.dup2();
                            }
                            pc++;
                            break;
                        case 93: // dup2_x1; a long: dup_x1
                            // As with dup2, a long on top moves as one slot.
                            if (ValueStack.type() == 1) {
                                ValueStack.dupX1();
                            } else {
                                ValueStack.dup2X1();
                            }
                            pc++;
                            break;
                        case 94: { // dup2_x2, by the slot kinds of its four forms
                            int[] t = ValueStack.types;
                            int top = ValueStack.idx;
                            // Two longs give dupX1; a long over two single slots gives dupX2; two
                            // single slots over a long give dup2X1; four single slots give dup2X2.
                            if (t[top] == 1) {
                                if (t[top - 1] == 1) {
                                    ValueStack.dupX1();
                                } else {
                                    ValueStack.dupX2();
                                }
                            } else if (t[top - 2] == 1) {
                                ValueStack.dup2X1();
                            } else {
                                ValueStack.dup2X2();
                            }
                            pc++;
                            break;
                        }
                        case 95: // swap
                            ValueStack.swap();
                            pc++;
                            break;
                        case 96: {
                            // The right operand is popped first; int arithmetic wraps, so
                            // Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
                            int b = ValueStack.popInt();
                            ValueStack.pushInt(ValueStack.popInt() + b);
                            pc++;
                            break;
                        }
                        case 97: {
                            long b = ValueStack.popLong();
                            ValueStack.pushLong(ValueStack.popLong() + b);
                            pc++;
                            break;
                        }
                        case 100: {
                            int b = ValueStack.popInt();
                            ValueStack.pushInt(ValueStack.popInt() - b);
                            pc++;
                            break;
                        }
                        case 101: {
                            long b = ValueStack.popLong();
                            ValueStack.pushLong(ValueStack.popLong() - b);
                            pc++;
                            break;
                        }
                        case 104: {
                            int b = ValueStack.popInt();
                            ValueStack.pushInt(ValueStack.popInt() * b);
                            pc++;
                            break;
                        }
                        case 105: {
                            long b = ValueStack.popLong();
                            ValueStack.pushLong(ValueStack.popLong() * b);
                            pc++;
                            break;
                        }
                        case 108: {
                            int b = ValueStack.popInt();
                            // A zero divisor throws ArithmeticException, which meets the handler
                            // search; Integer.MIN_VALUE / -1 wraps to Integer.MIN_VALUE.
                            ValueStack.pushInt(ValueStack.popInt() / b);
                            pc++;
                            break;
                        }
                        case 109: {
                            long b = ValueStack.popLong();
                            ValueStack.pushLong(ValueStack.popLong() / b);
                            pc++;
                            break;
                        }
                        case 112: {
                            int b = ValueStack.popInt();
                            // The result has the dividend's sign: -7 % 3 is -1.
                            ValueStack.pushInt(ValueStack.popInt() % b);
                            pc++;
                            break;
                        }
                        case 113: {
                            long b = ValueStack.popLong();
                            ValueStack.pushLong(ValueStack.popLong() % b);
                            pc++;
                            break;
                        }
                        case 116:
                            ValueStack.pushInt(-ValueStack.popInt());
                            pc++;
                            break;
                        case 117:
                            ValueStack.pushLong(-ValueStack.popLong());
                            pc++;
                            break;
                        case 120: case 122: case 124: { // ishl, ishr, iushr
                            int s = ValueStack.popInt();
                            int v = ValueStack.popInt();
                            // The shift count is masked to its low 5 bits, so 1 << 33 gives 2; for
                            // the long shifts below it is the low 6 bits.
                            ValueStack.pushInt(op == 120 ? v << s : op == 122 ? v >> s : v >>> s);
                            pc++;
                            break;
                        }
                        case 121: case 123: case 125: { // lshl, lshr, lushr
                            int s = ValueStack.popInt();
                            long v = ValueStack.popLong();
                            ValueStack.pushLong(op == 121 ? v << s : op == 123 ? v >> s : v >>> s);
                            pc++;
                            break;
                        }
                        case 126: case 128: case 130: { // iand, ior, ixor
                            int b = ValueStack.popInt();
                            int a = ValueStack.popInt();
                            ValueStack.pushInt(op == 126 ? a & b : op == 128 ? a | b : a ^ b);
                            pc++;
                            break;
                        }
                        case 127: case 129: case 131: { // land, lor, lxor
                            long b = ValueStack.popLong();
                            long a = ValueStack.popLong();
                            ValueStack.pushLong(op == 127 ? a & b : op == 129 ? a | b : a ^ b);
                            pc++;
                            break;
                        }
                        case 132: // iinc
                            // The constant is a signed byte: 0xFF adds -1.
                            li[code[pc + 1] & 0xFF] += code[pc + 2];
                            pc += 3;
                            break;
                        case 133:
                            // i2l widens with sign; l2i below keeps the low 32 bits.
                            ValueStack.pushLong(ValueStack.popInt());
                            pc++;
                            break;
                        case 136:
                            ValueStack.pushInt((int) ValueStack.popLong());
                            pc++;
                            break;
                        case 145:
                            ValueStack.pushInt((byte) ValueStack.popInt());
                            pc++;
                            break;
                        case 146:
                            // i2c zero-extends, so -1 becomes 65535; i2b and i2s sign-extend.
                            ValueStack.pushInt((char) ValueStack.popInt());
                            pc++;
                            break;
                        case 147:
                            ValueStack.pushInt((short) ValueStack.popInt());
                            pc++;
                            break;
                        case 148: { // lcmp
                            long b = ValueStack.popLong();
                            // Long.compare pushes -1, 0 or 1, as lcmp requires.
                            ValueStack.pushInt(Long.compare(ValueStack.popLong(), b));
                            pc++;
                            break;
                        }
                        case 153: case 154: case 155: case 156: case 157: case 158: { // if<cond>
                            int v = ValueStack.popInt();
                            boolean jump;
                            switch (op) {
                                case 153: jump = v == 0; break;
                                case 154: jump = v != 0; break;
                                case 155: jump = v < 0; break;
                                case 156: jump = v >= 0; break;
                                case 157: jump = v > 0; break;
                                default: jump = v <= 0;
                            }
                            // Branch offsets count from the opcode's own pc; a branch not taken
                            // skips the 3-byte instruction.
                            pc += jump ? s2(code, pc + 1) : 3;
                            break;
                        }
                        case 159: case 160: case 161: case 162: case 163: case 164: { // if_icmp<cond>
                            int b = ValueStack.popInt();
                            int a = ValueStack.popInt();
                            boolean jump;
                            switch (op) {
                                case 159: jump = a == b; break;
                                case 160: jump = a != b; break;
                                case 161: jump = a < b; break;
                                case 162: jump = a >= b; break;
                                case 163: jump = a > b; break;
                                default: jump = a <= b;
                            }
                            pc += jump ? s2(code, pc + 1) : 3;
                            break;
                        }
                        case 165: case 166: { // if_acmpeq/ne
                            Object b = ValueStack.popObject();
                            Object a = ValueStack.popObject();
                            // Identity comparison: taken when sameness matches the opcode, with
                            // 165 taken on equal and 166 on different.
                            pc += (a == b) == (op == 165) ? s2(code, pc + 1) : 3;
                            break;
                        }
                        case 167: // goto
                            pc += s2(code, pc + 1);
                            break;
                        case 170: { // tableswitch
                            // The operands start at the next multiple of 4 after the opcode,
                            // counted from the code's start: at pc 5 or 7 that is 8; at p come the
                            // default, then low, then high, then the offsets.
                            int p = (pc + 4) & ~3;
                            int key = ValueStack.popInt();
                            int low = s4(code, p + 4);
                            int high = s4(code, p + 8);
                            // With low 10, high 12 and key 11 the offset is read at p + 16; a key
                            // outside the range takes the default.
                            pc += key < low || key > high ? s4(code, p) : s4(code, p + 12 + (key - low) * 4);
                            break;
                        }
                        case 171: { // lookupswitch
                            int p = (pc + 4) & ~3;
                            int key = ValueStack.popInt();
                            // n match/offset pairs follow the count; they are searched linearly
                            // and the default remains when none matches.
                            int n = s4(code, p + 4);
                            int target = s4(code, p);
                            for (int i = 0; i < n; i++) {
                                if (s4(code, p + 8 + i * 8) == key) {
                                    target = s4(code, p + 12 + i * 8);
                                    break;
                                }
                            }
                            pc += target;
                            break;
                        }
                        case 172: { // ireturn
                            int v = ValueStack.popInt();
                            // Leftover operands are discarded before the result is pushed, so the
                            // caller sees only the result where the arguments had been.
                            ValueStack.setTop(base);
                            ValueStack.pushInt(v);
                            return;
                        }
                        case 173: { // lreturn
                            long v = ValueStack.popLong();
                            ValueStack.setTop(base);
                            ValueStack.pushLong(v);
                            return;
                        }
                        case 176: { // areturn
                            Object v = ValueStack.popObject();
                            ValueStack.setTop(base);
                            ValueStack.pushObject(v);
                            return;
                        }
                        case 177: // return
                            ValueStack.setTop(base);
                            return;
                        case 178: case 179: case 180: case 181: // get/putstatic, get/putfield
                            // 178 getstatic, 179 putstatic, 180 getfield, 181 putfield, all with a
                            // two-byte index.
                            field(cls, u2(code, pc + 1), op);
                            pc += 3;
                            break;
                        case 182: case 183: case 184: case 185: // invokes
                            invoke(cls, u2(code, pc + 1), op);
                            // invokeinterface has two more operand bytes, a count and a zero, that
                            // are read past unused.
                            pc += op == 185 ? 5 : 3;
                            break;
                        case 187: { // new
                            String name = cls.className(u2(code, pc + 1));
                            ScriptClass c = ScriptClass.find(name);
                            // A script class gets a ScriptObject with default fields; any other
                            // class gets what newObject returns.
                            ValueStack.pushObject(c != null ? new ScriptObject(c) : natives().newObject(name));
                            pc += 3;
                            break;
                        }
                        case 188: { // newarray
                            int n = ValueStack.popInt();
                            // The atype byte goes to ValueStack unchanged.
                            ValueStack.pushObject(ValueStack.newArrayOfType(code[pc + 1], n, 0));
                            pc += 2;
                            break;
                        }
                        case 189: { // anewarray
                            String name = cls.className(u2(code, pc + 1));
                            int n = ValueStack.popInt();
                            // An array class name is used as is; a plain class is wrapped, so
                            // "java/lang/String" becomes "Ljava/lang/String;".
                            ValueStack.pushObject(ValueStack.newArray(name.charAt(0) == '[' ? name : "L" + name + ";", n));
                            pc += 3;
                            break;
                        }
                        case 190: // arraylength
                            ValueStack.pushInt(java.lang.reflect.Array.getLength(ValueStack.popObject()));
                            pc++;
                            break;
                        case 191: { // athrow
                            Object t = ValueStack.popObject();
                            // The null check comes first, since the instanceof tests below would
                            // send a null to ScriptThrow.
                            if (t == null) {
                                throw new NullPointerException("athrow null");
                            }
                            if (t instanceof RuntimeException) {
                                throw (RuntimeException) t;
                            }
                            if (t instanceof Error) {
                                throw (Error) t;
                            }
                            // Script objects and checked exceptions go out wrapped; the catch
                            // below unwraps them.
                            throw new ScriptThrow(t);
                        }
                        case 192: // checkcast: lenient, the value stays
                            pc += 3;
                            break;
                        case 193: { // instanceof
                            Object v = ValueStack.popObject();
                            ValueStack.pushInt(isInstance(v, cls.className(u2(code, pc + 1))) ? 1 : 0);
                            pc += 3;
                            break;
                        }
                        case 194: case 195: // monitorenter/exit
                            // Monitors only drop their object; nothing is locked.
                            ValueStack.dropTop();
                            pc++;
                            break;
                        case 196: { // wide
                            int wop = code[pc + 1] & 0xFF;
                            // Wide forms take a 16-bit slot index.
                            int n = u2(code, pc + 2);
                            switch (wop) {
                                // wide iinc has a 16-bit constant, so it adds 2 to the 4 added
                                // below, 6 bytes in all.
                                case 132: li[n] += s2(code, pc + 4); pc += 2; break;
                                case 21: ValueStack.pushInt(li[n]); break;
                                case 22: ValueStack.pushLong(ll[n]); break;
                                case 25: ValueStack.pushObject(lr[n]); break;
                                case 54: li[n] = ValueStack.popInt(); break;
                                case 55: ll[n] = ValueStack.popLong(); break;
                                case 58: lr[n] = ValueStack.popObject(); break;
                                default: throw new IllegalStateException("unsupported wide opcode " + wop);
                            }
                            pc += 4;
                            break;
                        }
                        case 197: { // multianewarray
                            String name = cls.className(u2(code, pc + 1));
                            // The count of dimensions is an unsigned byte after the two-byte
                            // index.
                            ValueStack.pushObject(ValueStack.buildArray(name, code[pc + 3] & 0xFF));
                            pc += 4;
                            break;
                        }
                        case 198: case 199: { // ifnull/ifnonnull
                            Object v = ValueStack.popObject();
                            pc += (v == null) == (op == 198) ? s2(code, pc + 1) : 3;
                            break;
                        }
                        case 200: // goto_w
                            // The 32-bit offset also counts from the opcode.
                            pc += s4(code, pc + 1);
                            break;
                        default:
                            throw new IllegalStateException("unsupported opcode " + op + " in " + cls.name);
                    }
                }
            } catch (Throwable t) {
                // The value handlers test and receive: the wrapped object for a ScriptThrow, else
                // the Java throwable itself.
                Object thrown = t instanceof ScriptThrow ? ((ScriptThrow) t).value : t;
                // at, not pc, as pc may already point past the throwing instruction.
                int handler = handler(cls, ca, at, thrown);
                if (handler < 0) {
                    // the frame's operands go with it, as the exception leaves the method
                    ValueStack.setTop(base);
                    // The original Throwable is rethrown, so a ScriptThrow stays wrapped for the
                    // caller's frame, and execute's finally closes this frame.
                    throw t;
                }
                // A handler starts with an empty operand stack holding only the thrown value.
                ValueStack.setTop(base);
                ValueStack.pushObject(thrown);
                pc = handler;
            }
        }
    }

    private static ScriptNatives natives() {
        // Set through ScriptClass.register; running code that leaves the script classes before
        // that is an error.
        if (ScriptClass.natives == null) {
            throw new IllegalStateException("no ScriptNatives registered");
        }
        return ScriptClass.natives;
    }

    /** The handler of the exception table that catches thrown at pc, or -1. */
    private static int handler(ScriptClass cls, CodeAttribute ca, int pc, Object thrown) {
        // Each entry holds start, end (exclusive), handler pc and catch type index; the first
        // match in table order wins.
        for (int[] e : ca.exceptions) {
            // A type index of 0 catches everything, as for finally blocks.
            if (pc >= e[0] && pc < e[1] && (e[3] == 0 || isInstance(thrown, cls.className(e[3])))) {
                return e[2];
            }
        }
        return -1;
    }

    static boolean isInstance(Object v, String className) {
        // null matches no class, so instanceof on null pushes 0.
        if (v == null) {
            return false;
        }
        if (v instanceof ScriptObject) {
            // A script object is checked along its script class chain, its interfaces, and the
            // Java super at the end.
            return ((ScriptObject) v).type.isA(className);
        }
        return natives().isInstance(v, className);
    }

    private static void pushConstant(ScriptClass cls, int i) {
        ConstantPool cp = cls.cp;
        // Tags of the class file format: 3 int, 5 long, 8 string; other kinds, such as class
        // literals, throw.
        switch (cp.getTag(i)) {
            case 3:
                ValueStack.pushInt(cp.getInt(i));
                break;
            case 5:
                ValueStack.pushLong(cp.getLong(i));
                break;
            case 8:
                // A string entry holds the index of its text, which getString looks up.
                ValueStack.pushObject(cp.getString(cp.getInt(i)));
                break;
            default:
                throw new IllegalStateException("unsupported constant kind " + cp.getTag(i) + " in " + cls.name);
        }
    }

    /** The method or field entry at index i, resolved once. */
    private static Site site(ScriptClass cls, int i) {
        // sites is indexed like the constant pool; a slot stays null until its first use.
        Site s = (Site) cls.sites[i];
        if (s == null) {
            ConstantPool cp = cls.cp;
            // ref packs the class index in the high 16 bits and the name-and-type index in the low
            // ones: 0x00070012 gives class entry 7 and name-and-type 18; nat packs name and
            // descriptor the same way.
            int ref = cp.getInt(i);
            int nat = cp.getInt(ref & 0xFFFF);
            s = new Site();
            s.owner = cls.className(ref >>> 16);
            s.name = cp.getString(nat >>> 16);
            s.desc = cp.getString(nat & 0xFFFF);
            s.key = s.name + s.desc;
            // Method descriptors start with '(' and references with 'L' or '[', all taken as
            // Object; a primitive field gets its own class.
            s.type = "L[(".indexOf(s.desc.charAt(0)) >= 0 ? Object.class : ScriptNatives.javaClass(s.desc);
            // Used by invoke to find the receiver under the arguments.
            s.argSlots = ClassMember.countArgSlots(s.desc, true);
            // find may load the owner class on this first use and so run its static initializer.
            s.script = ScriptClass.find(s.owner);
            cls.sites[i] = s;
        }
        return s;
    }

    private static void invoke(ScriptClass cls, int i, int op) {
        Site s = site(cls, i);
        if (op == 182 || op == 185) {
            // The receiver lies argSlots below the top and is only peeked at: with top 10 and two
            // int arguments it is at 8, and execute or call pops it later.
            Object receiver = ValueStack.stackRef[ValueStack.getTop() - s.argSlots];
            if (receiver == null) {
                throw new NullPointerException(s.owner + "." + s.name + " on null");
            }
            if (receiver instanceof ScriptObject) {
                ScriptClass type = ((ScriptObject) receiver).type;
                // The lookup runs again only when the receiver's class differs from the last
                // call's.
                if (type != s.lastType) {
                    s.lastDeclarer = type.declarer(s.key);
                    s.lastMember = s.lastDeclarer == null ? null : s.lastDeclarer.methods.get(s.key);
                    s.lastType = type;
                }
                // When the receiver's chain has no such script method, the call drops through to
                // the natives on the Java super.
                if (s.lastMember != null) {
                    execute(s.lastDeclarer, s.lastMember);
                    return;
                }
            }
        } else if (s.script != null && s.member == null) {
            // Static and special calls on a script owner resolve once, walking up the script
            // supers; a failure is an error, not a native call.
            s.declarer = s.script.declarer(s.key);
            if (s.declarer == null) {
                throw new IllegalStateException("no method " + s.owner + "." + s.key);
            }
            s.member = s.declarer.methods.get(s.key);
        }
        // Non-null only for a static or special call on a script owner.
        if (s.member != null) {
            execute(s.declarer, s.member);
            return;
        }
        // Resolved once per site; later calls reuse the same Call, whatever the receiver.
        if (s.call == null) {
            // outside the script classes: a script owner's inherited Java members are its Java super's
            s.call = natives().resolve(s.script != null ? s.script.javaSuper() : s.owner, s.name, s.desc, op == 184);
        }
        // call pops the arguments and the receiver itself and pushes any result.
        natives().call(s.call);
    }

    private static void field(ScriptClass cls, int i, int op) {
        Site s = site(cls, i);
        boolean isStatic = op == 178 || op == 179;
        // Script statics live in the statics map of the class that declares them, found once by
        // walking up the supers.
        if (s.script != null && isStatic) {
            if (s.fieldOwner == null) {
                s.fieldOwner = s.script.fieldOwner(s.name);
                if (s.fieldOwner == null) {
                    throw new IllegalStateException("no field " + s.owner + "." + s.name);
                }
            }
            if (op == 178) {
                // Stored values are converted by the field type: a static boolean is held as a
                // Boolean and pushed as 0 or 1.
                ScriptNatives.push(s.fieldOwner.statics.get(s.name), s.type);
            } else {
                s.fieldOwner.statics.put(s.name, ScriptNatives.pop(s.type));
            }
            return;
        }
        if (!isStatic) {
            // getfield has the object on top; putfield has the value on top, one slot even for a
            // long, with the object just under it.
            int at = ValueStack.getTop() - (op == 181 ? 1 : 0);
            Object obj = ValueStack.stackRef[at];
            if (obj == null) {
                throw new NullPointerException(s.owner + "." + s.name + " of null");
            }
            if (obj instanceof ScriptObject) {
                if (op == 180) {
                    // The object is dropped before the value is pushed, so the value takes its
                    // place.
                    ValueStack.dropTop();
                    ScriptNatives.push(((ScriptObject) obj).fields.get(s.name), s.type);
                } else {
                    // The value comes off first, then the object under it.
                    Object v = ScriptNatives.pop(s.type);
                    ValueStack.dropTop();
                    ((ScriptObject) obj).fields.put(s.name, v);
                }
                return;
            }
        }
        if (s.field == null) {
            // Any other field is reflected: a non-script owner's static, or an instance field of
            // an object that is no ScriptObject.
            s.field = natives().field(s.owner, s.name);
        }
        if (op == 178 || op == 180) {
            natives().getField(s.field, !isStatic);
        } else {
            natives().putField(s.field, !isStatic);
        }
    }
}
