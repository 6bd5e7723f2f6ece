/*
 * Runs numeric helper operations on ValueStack by small opcode. lookupMethodCode turns a method
 * name and a JVM descriptor into an opcode from 1 to 10, or -1 if there is no match. executeOpcode
 * pops that operation's operands, calls the matching MathUtils method and pushes the result. The
 * two methods share this numbering, so a code must be looked up before it is executed.
 */
package priteRa;

public final class MathBridge {
  // Operands are popped in reverse order: the last argument comes off the stack first.
  public static void executeOpcode(byte opcode) {
    // An opcode that matches no case pops and pushes nothing.
    switch (opcode) {

      case 2: {
        // For each indexOf case the array is on top of the stack, with the value to search for
        // beneath it.
        int[] values = (int[]) ValueStack.popObject();
        ValueStack.pushInt(MathUtils.indexOf(ValueStack.popInt(), values));
        break;
      }
      case 7: {
        byte[] values = (byte[]) ValueStack.popObject();
        ValueStack.pushInt(MathUtils.indexOf(ValueStack.popInt(), values));
        break;
      }
      case 3: {
        long[] values = (long[]) ValueStack.popObject();
        ValueStack.pushInt(MathUtils.indexOf(ValueStack.popLong(), values));
        break;
      }
      case 9:
        int maxRight = ValueStack.popInt();
        ValueStack.pushInt(MathUtils.max(ValueStack.popInt(), maxRight));
        break;
      case 5: {
        short[] values = (short[]) ValueStack.popObject();
        ValueStack.pushInt(MathUtils.indexOf((short) ValueStack.popInt(), values));
        break;
      }
      case 4: {
        short[] values = (short[]) ValueStack.popObject();
        ValueStack.pushInt(MathUtils.indexOf(ValueStack.popInt(), values));
        break;
      }
      case 8:
        ValueStack.pushInt(MathUtils.abs(ValueStack.popInt()));
        break;
      case 1:
        int minRight = ValueStack.popInt();
        ValueStack.pushInt(MathUtils.min(ValueStack.popInt(), minRight));
        break;
      case 10:
        ValueStack.pushInt(MathUtils.getRandam(ValueStack.popInt()));
        break;
      case 6:
        int exponent = ValueStack.popInt();
        // Only the pow result is pushed as a long, as its (II)J descriptor requires.
        ValueStack.pushLong(MathUtils.pow(ValueStack.popInt(), exponent));
    }
  }

  public static byte lookupMethodCode(String name, String desc) {
    int code;

    if ((name.equals("min")) && (desc.equals("(II)I"))) {
      code = 1;
    } else if ((name.equals("isContains")) && (desc.equals("(I[I)I"))) {
      code = 2;
    } else if ((name.equals("isContains")) && (desc.equals("(J[J)I"))) {
      code = 3;
    } else if ((name.equals("isContains")) && (desc.equals("(I[S)I"))) {
      code = 4;
    } else if ((name.equals("isContains")) && (desc.equals("(S[S)I"))) {
      code = 5;
    } else if ((name.equals("pow")) && (desc.equals("(II)J"))) {
      code = 6;
    } else if ((name.equals("isContains")) && (desc.equals("(I[B)I"))) {
      code = 7;
    } else if ((name.equals("abs")) && (desc.equals("(I)I"))) {
      code = 8;
    } else if ((name.equals("max")) && (desc.equals("(II)I"))) {
      code = 9;
    } else if ((name.equals("getRandam")) && (desc.equals("(I)I"))) {
      code = 10;
    } else {
      DebugLog.logDebug("ERROR:     BaseMath can not find the method:" + name + "." + desc);
      code = -1;
    }

    // An unmatched name gives -1, which is still -1 after the byte cast.
    return (byte) code;
  }
}
