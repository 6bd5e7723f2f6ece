/*
 * Carries out StringBuilder calls for the script interpreter on ValueStack. opcodeOf turns a
 * method name and descriptor into an opcode, and execute performs it. Arguments are popped from
 * the top first, then the builder beneath them, and the builder or the resulting String is pushed
 * back. The constructor opcodes also remove one more slot with dropTop before the builder is
 * pushed. Opcodes outside 1 to 10 do nothing.
 */
package priteRa;

public final class StringBuilderOps {

    public static void execute(byte op) {
        switch (op) {
            case 1://init
                StringBuilder builder = null;
                // Opcode 1 covers the no-argument constructor as well as any other "<init>"
                // descriptor. A String on top means the one-string form, and it is appended to the
                // builder below; otherwise the popped object is the builder itself.
                Object obj = ValueStack.popObject();  //对象
                if (obj instanceof String) {
                    String str = (String) obj;
                    builder = (StringBuilder) ValueStack.popObject();
                    builder.append(str);
                } else {
                    builder = (StringBuilder) obj;
                }
                // Drops one more slot below the popped values before the builder is pushed back.
                ValueStack.dropTop();
                ValueStack.pushObject(builder);
                break;
            case 2://append
                String str = (String) ValueStack.popObject();
                builder = (StringBuilder) ValueStack.popObject();
                // A null String is appended as the text "null".
                builder.append(str == null ? "null" : str);
                ValueStack.pushObject(builder);
                break;
            case 3://toString
                builder = (StringBuilder) ValueStack.popObject();
                // Replaces the builder on the stack with its String.
                ValueStack.pushObject(builder.toString());
                break;
            case 4://appendI
                int intV = ValueStack.popInt();
                builder = (StringBuilder) ValueStack.popObject();
                builder.append(intV);
                ValueStack.pushObject(builder);
                break;
            case 5://appendL
                long longV = ValueStack.popLong();
                builder = (StringBuilder) ValueStack.popObject();
                builder.append(longV);
                ValueStack.pushObject(builder);
                break;
            case 6://appendO
                obj = ValueStack.popObject(); // sdk中为object
                builder = (StringBuilder) ValueStack.popObject();
                builder.append(obj);
                ValueStack.pushObject(builder);
                break;
            case 7://appendZ
                int boolV = ValueStack.popInt();
                builder = (StringBuilder) ValueStack.popObject();
                // Booleans arrive as ints; any nonzero value appends "true", so 2 also gives
                // "true".
                builder.append(boolV != 0);
                ValueStack.pushObject(builder);
                break;
            case 8://appendC
                // Chars arrive as ints and are narrowed to 16 bits; for example, 65 appends "A".
                char charV = (char) ValueStack.popInt();
                builder = (StringBuilder) ValueStack.popObject();
                builder.append(charV);
                ValueStack.pushObject(builder);
                break;
            case 9://init(capacity): the capacity is dropped, then as init()
                ValueStack.popInt();
                builder = (StringBuilder) ValueStack.popObject();
                ValueStack.dropTop();
                ValueStack.pushObject(builder);
                break;
            case 10://init(CharSequence)
                CharSequence text = (CharSequence) ValueStack.popObject();
                builder = (StringBuilder) ValueStack.popObject();
                builder.append(text);
                ValueStack.dropTop();
                ValueStack.pushObject(builder);
                break;
        }
    }

    /**
     * Maps a method name and descriptor to an opcode. Most cases accept either a StringBuilder or
     * a StringBuffer return type. "<init>" matches any descriptor (with an int or a CharSequence
     * argument its own case). Unknown calls are logged and
     * give -1.
     */
    public static byte opcodeOf(String name, String descriptor) {
        byte opcode = -1;
        // Checked before the name tests below: "(I)V" maps to 9 and "(Ljava/lang/CharSequence;)V"
        // to 10. Any other descriptor, such as "(Ljava/lang/String;)V", maps to 1.
        if (name.equals("<init>")) {
            opcode = (byte) (descriptor.equals("(I)V") ? 9 : descriptor.equals("(Ljava/lang/CharSequence;)V") ? 10 : 1);
        } else if (name.equals("append") && (descriptor.equals("(Ljava/lang/String;)Ljava/lang/StringBuilder;") || descriptor.equals("(Ljava/lang/String;)Ljava/lang/StringBuffer;"))) {
            opcode = 2;
        } else if (name.equals("toString") && descriptor.equals("()Ljava/lang/String;")) {
            opcode = 3;
        } else if (name.equals("append") && (descriptor.equals("(I)Ljava/lang/StringBuilder;") || descriptor.equals("(I)Ljava/lang/StringBuffer;"))) {
            opcode = 4;
        } else if (name.equals("append") && (descriptor.equals("(J)Ljava/lang/StringBuilder;") || descriptor.equals("(J)Ljava/lang/StringBuffer;"))) {
            opcode = 5;
        } else if (name.equals("append") && (descriptor.equals("(Ljava/lang/Object;)Ljava/lang/StringBuilder;") || descriptor.equals("(Ljava/lang/Object;)Ljava/lang/StringBuffer;"))) {
            opcode = 6;
        } else if (name.equals("append") && (descriptor.equals("(Z)Ljava/lang/StringBuilder;") || descriptor.equals("(Z)Ljava/lang/StringBuffer;"))) {
            opcode = 7;
        } else if (name.equals("append") && (descriptor.equals("(C)Ljava/lang/StringBuilder;") || descriptor.equals("(C)Ljava/lang/StringBuffer;"))) {
            opcode = 8;
        } else {
            // Unmatched calls keep -1, which execute has no case for.
            DebugLog.logDebug("StringBuilderClass->未知的函数：" + name + "." + descriptor);
        }
        return opcode;
    }

}
