/*
 * Bridges script calls to BaseUtil methods through a one-byte opcode. findOpcode matches a
 * BaseUtil method name and JVM descriptor to an opcode from 1 to 28, or -1 if nothing matches.
 * invoke later takes that opcode, pops the arguments from ValueStack, calls the method and pushes
 * any result back. The two methods share only the numbering, and that numbering is the contract:
 * each opcode returned by findOpcode has to select the case in invoke that pops matching argument
 * types. The stack is the only channel for arguments and results.
 */
package priteRa;

public final class BridgeDispatch {
    // Arguments come off the script stack last-first, then the matching BaseUtil method runs.
    public static void invoke(byte opcode) {
        switch (opcode) {
            case 1:
                ValueStack.pushInt(BaseUtil.isDigital((String) ValueStack.popObject()) ? 1 : 0);
                break;
            case 2:
                ValueStack.pushInt(BaseUtil.intValue((String) ValueStack.popObject()));
                break;
            // The five arraycopy cases (3, 6, 20, 21, 27) differ only in the array cast. The
            // caller pushes src, srcPos, dest, destPos and length, so length comes off first. For
            // arraycopy(a, 0, b, 2, 5) the pops yield 5, 2, b, 0, a.
            case 3: {
                int length = ValueStack.popInt();
                int destPos = ValueStack.popInt();
                short[] dest = (short[]) ValueStack.popObject();
                int srcPos = ValueStack.popInt();
                short[] src = (short[]) ValueStack.popObject();
                BaseUtil.arraycopy(src, srcPos, dest, destPos, length);
                break;
            }
            // Seven ints are popped into locals and the first argument is popped inline in the
            // call, which restores the pushed order. This overload returns an int, which is pushed
            // as it is.
            case 4: {
                int eighth = ValueStack.popInt();
                int seventh = ValueStack.popInt();
                int sixth = ValueStack.popInt();
                int fifth = ValueStack.popInt();
                int fourth = ValueStack.popInt();
                int third = ValueStack.popInt();
                int second = ValueStack.popInt();
                ValueStack.pushInt((BaseUtil.inField(ValueStack.popInt(), second, third, fourth, fifth, sixth, seventh, eighth)));
                break;
            }
            // getField takes a long and then an int. The int was pushed last, so it is popped
            // first, and the long comes off with popLong.
            case 5: {
                int field = ValueStack.popInt();
                long value = ValueStack.popLong();
                ValueStack.pushInt((BaseUtil.getField(value, field)));
                break;
            }
            case 6: {
                int length = ValueStack.popInt();
                int destPos = ValueStack.popInt();
                String[] dest = (String[]) ValueStack.popObject();
                int srcPos = ValueStack.popInt();
                String[] src = (String[]) ValueStack.popObject();
                BaseUtil.arraycopy(src, srcPos, dest, destPos, length);
                break;
            }
            // The mode and the second string come off first. The first string argument is popped
            // inside the call.
            case 7: {
                int mode = ValueStack.popInt();
                String content = (String) ValueStack.popObject();
                BaseUtil.sendSms((String) ValueStack.popObject(), content, mode);
                break;
            }
            case 8:
                ValueStack.pushInt(BaseUtil.getScreenH());
                break;
            // The candidate array was pushed after the string, so it is popped first. isConstain's
            // int result is pushed unchanged.
            case 9: {
                String[] candidates = (String[]) ValueStack.popObject();
                ValueStack.pushInt((BaseUtil.isConstain((String) ValueStack.popObject(), candidates)));
                break;
            }
            case 10:
                ValueStack.pushInt((BaseUtil.isDigitalOrEn((String) ValueStack.popObject()) ? 1 : 0));
                break;
            case 11:
                BaseUtil.browseURL((String) ValueStack.popObject());
                break;
            case 12:
                ValueStack.pushObject(BaseUtil.urlDecode((String) ValueStack.popObject()));
                break;
            case 13:
                BaseUtil.print((String) ValueStack.popObject());
                break;
            // This six-int inField returns a boolean, pushed as 1 or 0. findOpcode tells it apart
            // from case 4 only by descriptor.
            case 14: {
                int sixth = ValueStack.popInt();
                int fifth = ValueStack.popInt();
                int fourth = ValueStack.popInt();
                int third = ValueStack.popInt();
                int second = ValueStack.popInt();
                ValueStack.pushInt((BaseUtil.inField(ValueStack.popInt(), second, third, fourth, fifth, sixth)
                                ? 1
                                : 0));
                break;
            }
            // longValue returns a long, so its result goes back with pushLong, not pushInt.
            case 15:
                ValueStack.pushLong((BaseUtil.longValue((String) ValueStack.popObject())));
                break;
            case 16:
                ValueStack.pushInt(BaseUtil.int16Value((String) ValueStack.popObject()));
                break;
            // getSmsResult is matched with a byte return ("()B"), and the value widens to int for
            // pushInt.
            case 17:
                ValueStack.pushInt(BaseUtil.getSmsResult());
                break;
            case 18:
                BaseUtil.exit();
                break;
            case 19:
                ValueStack.pushInt(BaseUtil.getScreenW());
                break;
            case 20: {
                int length = ValueStack.popInt();
                int destPos = ValueStack.popInt();
                long[] dest = (long[]) ValueStack.popObject();
                int srcPos = ValueStack.popInt();
                long[] src = (long[]) ValueStack.popObject();
                BaseUtil.arraycopy(src, srcPos, dest, destPos, length);
                break;
            }
            case 21: {
                int length = ValueStack.popInt();
                int destPos = ValueStack.popInt();
                byte[] dest = (byte[]) ValueStack.popObject();
                int srcPos = ValueStack.popInt();
                byte[] src = (byte[]) ValueStack.popObject();
                BaseUtil.arraycopy(src, srcPos, dest, destPos, length);
                break;
            }
            // The time value is a long and is pushed with pushLong, like case 15.
            case 22:
                ValueStack.pushLong(BaseUtil.getCurTime());
                break;
            case 23:
                ValueStack.pushObject(BaseUtil.md5((String) ValueStack.popObject()));
                break;
            case 24:
                ValueStack.pushObject(BaseUtil.toString((byte[]) ValueStack.popObject()));
                break;
            case 25:
                ValueStack.pushObject(BaseUtil.urlEncode((String) ValueStack.popObject()));
                break;
            case 26:
                BaseUtil.println((String) ValueStack.popObject());
                break;
            case 27: {
                int length = ValueStack.popInt();
                int destPos = ValueStack.popInt();
                int[] dest = (int[]) ValueStack.popObject();
                int srcPos = ValueStack.popInt();
                int[] src = (int[]) ValueStack.popObject();
                BaseUtil.arraycopy(src, srcPos, dest, destPos, length);
                break;
            }
            // replace(String, int, String): the replacement is on top, then the index, and the
            // source string is popped last, inside the call.
            case 28: {
                String replacement = (String) ValueStack.popObject();
                int index = ValueStack.popInt();
                ValueStack.pushObject(BaseUtil.replace((String) ValueStack.popObject(), index, replacement));
                break;
            }
            default:
                break;
        }
    }

    /**
     * The descriptor is compared as well as the name because arraycopy has five overloads and
     * inField has two. A new bridged method needs a new number here and a matching case in invoke.
     * Each comparison uses exact string equality, so a descriptor differing in any character falls
     * through to -1.
     */
    public static byte findOpcode(String methodName, String desc) {
        byte methodId;
        if (methodName.equals("isDigital") && desc.equals("(Ljava/lang/String;)Z")) {
            methodId = 1;
        } else if (methodName.equals("intValue") && desc.equals("(Ljava/lang/String;)I")) {
            methodId = 2;
        } else if (methodName.equals("arraycopy") && desc.equals("([SI[SII)V")) {
            methodId = 3;
        } else if (methodName.equals("inField") && desc.equals("(IIIIIIII)I")) {
            methodId = 4;
        } else if (methodName.equals("getField") && desc.equals("(JI)I")) {
            methodId = 5;
        } else if (methodName.equals("arraycopy") && desc.equals("([Ljava/lang/String;I[Ljava/lang/String;II)V")) {
            methodId = 6;
        } else if (methodName.equals("sendSms") && desc.equals("(Ljava/lang/String;Ljava/lang/String;I)V")) {
            methodId = 7;
        } else if (methodName.equals("getScreenH") && desc.equals("()I")) {
            methodId = 8;
        } else if (methodName.equals("isConstain") && desc.equals("(Ljava/lang/String;[Ljava/lang/String;)I")) {
            methodId = 9;
        } else if (methodName.equals("isDigitalOrEn") && desc.equals("(Ljava/lang/String;)Z")) {
            methodId = 10;
        } else if (methodName.equals("browseURL") && desc.equals("(Ljava/lang/String;)V")) {
            methodId = 11;
        } else if (methodName.equals("urlDecode") && desc.equals("(Ljava/lang/String;)Ljava/lang/String;")) {
            methodId = 12;
        } else if (methodName.equals("print") && desc.equals("(Ljava/lang/String;)V")) {
            methodId = 13;
        } else if (methodName.equals("inField") && desc.equals("(IIIIII)Z")) {
            methodId = 14;
        } else if (methodName.equals("longValue") && desc.equals("(Ljava/lang/String;)J")) {
            methodId = 15;
        } else if (methodName.equals("int16Value") && desc.equals("(Ljava/lang/String;)I")) {
            methodId = 16;
        } else if (methodName.equals("getSmsResult") && desc.equals("()B")) {
            methodId = 17;
        } else if (methodName.equals("exit") && desc.equals("()V")) {
            methodId = 18;
        } else if (methodName.equals("getScreenW") && desc.equals("()I")) {
            methodId = 19;
        } else if (methodName.equals("arraycopy") && desc.equals("([JI[JII)V")) {
            methodId = 20;
        } else if (methodName.equals("arraycopy") && desc.equals("([BI[BII)V")) {
            methodId = 21;
        } else if (methodName.equals("getCurTime") && desc.equals("()J")) {
            methodId = 22;
        } else if (methodName.equals("md5") && desc.equals("(Ljava/lang/String;)Ljava/lang/String;")) {
            methodId = 23;
        } else if (methodName.equals("toString") && desc.equals("([B)Ljava/lang/String;")) {
            methodId = 24;
        } else if (methodName.equals("urlEncode") && desc.equals("(Ljava/lang/String;)Ljava/lang/String;")) {
            methodId = 25;
        } else if (methodName.equals("println") && desc.equals("(Ljava/lang/String;)V")) {
            methodId = 26;
        } else if (methodName.equals("arraycopy") && desc.equals("([II[III)V")) {
            methodId = 27;
        } else if (methodName.equals("replace") && desc.equals("(Ljava/lang/String;ILjava/lang/String;)Ljava/lang/String;")) {
            methodId = 28;
        } else {
            DebugLog.logDebug("ERROR:     BaseUtil can not find the method:" + methodName + "." + desc);
            methodId = -1;
        }
        return methodId;
    }
}
