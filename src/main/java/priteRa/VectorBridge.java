/*
 * Maps calls on a vector type, identified by method name and JVM descriptor, to small opcodes, and
 * executes those opcodes against ObjectVector instances on the shared ValueStack.
 * lookupVectorOpcode turns a name and descriptor into a byte. invokeVectorMethod later pops the
 * arguments and then the receiver, calls the matching ObjectVector method, and pushes any result.
 * Arguments leave the stack in reverse order, last argument first, with the receiver popped last.
 * Boolean results are pushed as the ints 1 or 0, and methods whose descriptor returns V push
 * nothing.
 */
package priteRa;

public final class VectorBridge {

    public static byte lookupVectorOpcode(String methodName, String descriptor) {
        byte targetOpcode = -1;

        // Any constructor matches whatever its descriptor; case 1 then inspects the stack to tell
        // the overloads apart.
        if (methodName.equals("<init>")) {
            targetOpcode = 1;
        } else if (methodName.equals("isEmpty") && descriptor.equals("()Z")) {
            targetOpcode = 2;
        } else if (methodName.equals("lastElement") && descriptor.equals("()Ljava/lang/Object;")) {
            targetOpcode = 5;
        } else if (methodName.equals("contains") && descriptor.equals("(Ljava/lang/Object;)Z")) {
            targetOpcode = 3;
        } else if (methodName.equals("size") && descriptor.equals("()I")) {
            targetOpcode = 4;
        } else if (methodName.equals("addElement") && descriptor.equals("(Ljava/lang/Object;)V")) {
            targetOpcode = 6;
        } else if (methodName.equals("add") && descriptor.equals("(Ljava/lang/Object;)Z")) {
            // add gets its own code because its descriptor returns Z, unlike addElement, so case
            // 16 must push a result.
            targetOpcode = 16;
        } else if (methodName.equals("insertElementAt") && descriptor.equals("(Ljava/lang/Object;I)V")) {
            targetOpcode = 7;
        } else if (methodName.equals("removeAllElements") && descriptor.equals("()V")) {
            targetOpcode = 8;
        } else if (methodName.equals("removeElementAt") && descriptor.equals("(I)V")) {
            targetOpcode = 9;
        } else if (methodName.equals("removeElement") && descriptor.equals("(Ljava/lang/Object;)V")) {
            targetOpcode = 10;
        } else if (methodName.equals("removeElement") && descriptor.equals("(Ljava/lang/Object;)Z")) {
            // This form returns Z, so it maps to 19, which pushes the outcome; the V form maps to
            // 10, which pushes nothing.
            targetOpcode = 19;
        } else if (methodName.equals("elementAt") && descriptor.equals("(I)Ljava/lang/Object;")) {
            targetOpcode = 11;
        } else if (methodName.equals("copyInto") && descriptor.equals("([Ljava/lang/Object;)V")) {
            targetOpcode = 12;
        } else if (methodName.equals("indexOf") && descriptor.equals("(Ljava/lang/Object;)I")) {
            targetOpcode = 13;
        } else if (methodName.equals("setElementAt") && descriptor.equals("(Ljava/lang/Object;I)V")) {
            targetOpcode = 14;
        } else if (methodName.equals("clear") && descriptor.equals("()V")) {
            targetOpcode = 15;
        } else if (methodName.equals("capacity") && descriptor.equals("()I")) {
            targetOpcode = 17;
        } else if (methodName.equals("remove") && descriptor.equals("(I)Ljava/lang/Object;")) {
            targetOpcode = 18;
        } else if (methodName.equals("remove") && descriptor.equals("(Ljava/lang/Object;)Z")) {
            // remove by object returns Z and maps to 20; remove by index returns the removed
            // element and maps to 18.
            targetOpcode = 20;
        } else {
            // Unknown pairs are logged with name and descriptor and yield -1, which
            // invokeVectorMethod ignores because no case matches it.
            Logger.logDebug(("VectorClass->未知的函数：" + methodName) + "." + descriptor);
        }

        return targetOpcode;
    }

    public static void invokeVectorMethod(byte opcode) {
        switch (opcode) {
            case 1: {
                ObjectVector vector = null;
                // When the top entry has type 0 it is read as an int size. Example: with X, ref
                // and 10 on the stack, 10 and ref are popped, ObjectVector(10) is created, X is
                // dropped, and the new vector is pushed.
                if (ValueStack.type() == 0) {
                    int size = ValueStack.popInt();
                    if (size > 0) {
                        ValueStack.popObject();
                        vector = new ObjectVector(size);
                    } else {
                        // A size of zero or less keeps the object already on the stack instead of
                        // creating a new vector.
                        vector = (ObjectVector) ValueStack.popObject();
                    }
                } else {
                    vector = (ObjectVector) ValueStack.popObject();
                }
                // One more entry below the receiver is removed before the vector is pushed, in
                // every branch.
                ValueStack.dropTop();
                ValueStack.pushObject(vector);
                break;
            }
            case 2: {
                ValueStack.pushInt(((ObjectVector) ValueStack.popObject()).isEmpty() ? 1 : 0);
                break;
            }
            case 3: {
                // The argument is popped before the receiver because the receiver was pushed
                // first.
                Object element = ValueStack.popObject();
                ValueStack.pushInt(((ObjectVector) ValueStack.popObject()).contains(element) ? 1 : 0);
                break;
            }
            case 4: {
                ValueStack.pushInt(((ObjectVector) ValueStack.popObject()).size());
                break;
            }
            case 5: {
                ValueStack.pushObject(((ObjectVector) ValueStack.popObject()).lastElement());
                break;
            }
            case 6: {
                // addElement's result, if any, is not pushed, matching its V descriptor.
                Object element = ValueStack.popObject();
                ((ObjectVector) ValueStack.popObject()).addElement(element);
                break;
            }
            case 7: {
                // For insertElementAt(Object, int) the index is on top, then the element, then the
                // receiver.
                int index = ValueStack.popInt();
                Object element = ValueStack.popObject();
                ((ObjectVector) ValueStack.popObject()).insertElementAt(element, index);
                break;
            }
            case 8: {
                ((ObjectVector) ValueStack.popObject()).removeAllElements();
                break;
            }
            case 9: {
                int index = ValueStack.popInt();
                ((ObjectVector) ValueStack.popObject()).removeElementAt(index);
                break;
            }
            case 10: {
                // Any result of removeElement is dropped here, because this opcode comes from the
                // V descriptor.
                Object element = ValueStack.popObject();
                ((ObjectVector) ValueStack.popObject()).removeElement(element);
                break;
            }
            case 11: {
                int index = ValueStack.popInt();
                ValueStack.pushObject(((ObjectVector) ValueStack.popObject()).elementAt(index));
                break;
            }
            case 12: {
                // The popped value must be an Object[], or the cast throws ClassCastException.
                Object[] array = (Object[]) ValueStack.popObject();
                ((ObjectVector) ValueStack.popObject()).copyInto(array);
                break;
            }
            case 13: {
                Object element = ValueStack.popObject();
                ValueStack.pushInt(((ObjectVector) ValueStack.popObject()).indexOf(element));
                break;
            }
            case 14: {
                // For setElementAt the index is popped first, then the element, then the receiver,
                // mirroring insertElementAt.
                int index = ValueStack.popInt();
                Object element = ValueStack.popObject();
                ((ObjectVector) ValueStack.popObject()).setElementAt(element, index);
                break;
            }
            case 15: {
                ((ObjectVector) ValueStack.popObject()).clear();
                break;
            }
            case 16: {
                Object element = ValueStack.popObject();
                ((ObjectVector) ValueStack.popObject()).addElement(element);
                // add always reports success by pushing 1 after addElement.
                ValueStack.pushInt(1);
                break;
            }
            case 17: {
                ValueStack.pushInt(((ObjectVector) ValueStack.popObject()).capacity());
                break;
            }
            case 18: {
                int index = ValueStack.popInt();
                // The removed element is pushed as the call's result.
                ValueStack.pushObject(((ObjectVector) ValueStack.popObject()).remove(index));
                break;
            }
            case 19: {
                Object element = ValueStack.popObject();
                // The boolean from removeElement is pushed as 1 or 0, as the Z descriptor
                // requires.
                ValueStack.pushInt(((ObjectVector) ValueStack.popObject()).removeElement(element) ? 1 : 0);
                break;
            }
            case 20: {
                Object element = ValueStack.popObject();
                ValueStack.pushInt(((ObjectVector) ValueStack.popObject()).remove(element) ? 1 : 0);
                break;
            }
        }
    }
}
