/*
 * Resolves each script call site that leaves the script classes once into a Call, then runs that
 * Call against ValueStack. resolve first asks route whether the owner's simple name has a native
 * table; if it does, the Call keeps only the table and opcode, otherwise it parses the descriptor
 * into Java classes and finds a public constructor or method by reflection. call pops the
 * arguments by their declared types, invokes, and pushes the result back as stack slots; field,
 * getField and putField do the same for public fields. Exceptions from reflected code come back
 * unwrapped, and checked ones travel inside ScriptThrow.
 */
package priteRa;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import priteRa.ScriptClass.ScriptObject;

/**
 * Calls from the scripts to Java. An owner whose simple name names a native table (BaseRes,
 * BaseUtil, BaseIO, BasePaint, BaseMath, StringBuilder/StringBuffer, Vector) runs that table's
 * opcode on ValueStack; any other owner (java.lang.String, Integer, System, the priteRa statics
 * the pages call) is the real class, reached by reflection with the types of the descriptor.
 */
public final class ScriptNatives {

    /** Not yet built: what new of a reflected class pushes until its constructor runs. */
    static final Object UNBUILT = new Object();
    /**
     * route returns this when the simple name has no table, which is not the same as -1, meaning a
     * table exists but has no such method.
     */
    private static final byte NO_TABLE = -128;

    /** One call site outside the script classes, resolved once. */
    static final class Call {
        /**
         * Set, with op, only for a table call; target, params and ret then stay null, and call
         * checks this field first.
         */
        String table;
        byte op;
        /**
         * A Constructor for "<init>", else a Method whose static-ness matched the invoke kind when
         * it was resolved.
         */
        Member target;
        Class<?>[] params;
        Class<?> ret;
    }

    /**
     * The routing: the table for an owner's simple name. With op 0 it looks the method up and
     * returns its opcode (-1 when the table has no such method); else it runs op.
     */
    private static byte route(String table, String name, String desc, byte op) {
        // Only the last segment of the owner is compared, so java/lang/StringBuilder and
        // java/util/Vector reach their tables whatever their package.
        switch (table) {
            case "BaseRes":
                // With op 0 the table is only searched; nothing runs and the stack is untouched.
                if (op == 0) return NativeCallDispatcher.findOpCode(name, desc);
                NativeCallDispatcher.dispatch(op);
                return op;
            case "BaseUtil":
                if (op == 0) return BridgeDispatch.findOpcode(name, desc);
                BridgeDispatch.invoke(op);
                return op;
            case "BaseIO":
                if (op == 0) return BaseIODispatcher.findOpcode(name, desc);
                BaseIODispatcher.dispatch(op);
                return op;
            case "BaseMath":
                if (op == 0) return MathBridge.lookupMethodCode(name, desc);
                MathBridge.executeOpcode(op);
                return op;
            case "BasePaint":
                if (op == 0) return PaintOpcodes.lookupOpcode(name, desc);
                PaintOpcodes.execute(op);
                return op;
            case "StringBuilder":
            case "StringBuffer":
                if (op == 0) return StringBuilderOps.opcodeOf(name, desc);
                StringBuilderOps.execute(op);
                return op;
            case "Vector":
                if (op == 0) return VectorBridge.lookupVectorOpcode(name, desc);
                VectorBridge.invokeVectorMethod(op);
                return op;
            default:
                return NO_TABLE;
        }
    }

    /**
     * "java/util/Vector" gives "Vector"; a name with no slash gives lastIndexOf -1, so
     * substring(0) returns the whole name.
     */
    static String simpleName(String owner) {
        return owner.substring(owner.lastIndexOf('/') + 1);
    }

    Call resolve(String owner, String name, String desc, boolean isStatic) {
        Call c = new Call();
        String table = simpleName(owner);
        // A lookup only: op 0 makes route search the table without running anything.
        byte op = route(table, name, desc, (byte) 0);
        if (op != NO_TABLE) {
            if (op == -1) {
                throw new IllegalStateException("no native " + owner + "." + name + desc);
            }
            c.table = table;
            c.op = op;
            return c;
        }
        // Reflection path: the owner is a real Java class, and the parameter and return classes
        // come from the descriptor.
        Class<?> cls = javaClass(owner);
        ArrayList<Class<?>> params = new ArrayList<Class<?>>();
        int end = desc.indexOf(')');
        // Each pass takes one parameter type; for "(I[JLjava/lang/String;)V" it yields "I", then
        // "[J", then "Ljava/lang/String;", ending at index end, the ')'.
        for (int i = 1; i < end; ) {
            int next = typeEnd(desc, i);
            params.add(javaClass(desc.substring(i, next)));
            i = next;
        }
        c.params = params.toArray(new Class<?>[0]);
        // The text after ')' is the return type: "V" maps to void.class, anything else goes
        // through javaClass.
        c.ret = desc.charAt(end + 1) == 'V' ? void.class : javaClass(desc.substring(end + 1));
        try {
            if (name.equals("<init>")) {
                // getConstructor and getMethod find public members only, so a script cannot reach
                // a protected or private Java member.
                c.target = cls.getConstructor(c.params);
            } else {
                Method m = cls.getMethod(name, c.params);
                // A static method reached by invokevirtual, or the reverse, is reported as
                // missing.
                if (Modifier.isStatic(m.getModifiers()) != isStatic) {
                    throw new NoSuchMethodException(name);
                }
                c.target = m;
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("no method " + owner + "." + name + desc, e);
        }
        return c;
    }

    /** The end of the field descriptor that starts at i. */
    private static int typeEnd(String desc, int i) {
        // Array dimensions are skipped first: in "[[I" at index 0 the scan stops at 2, and the
        // result is 3.
        while (desc.charAt(i) == '[') {
            i++;
        }
        // An object type runs through its ';', so for "Ljava/lang/String;" at 0 the result is 18.
        return desc.charAt(i) == 'L' ? desc.indexOf(';', i) + 1 : i + 1;
    }

    /** The Java class of a class name ("java/lang/String", "[I") or field descriptor ("I", "Ljava/lang/String;"). */
    static Class<?> javaClass(String name) {
        switch (name) {
            case "I": return int.class;
            case "J": return long.class;
            case "Z": return boolean.class;
            case "B": return byte.class;
            case "C": return char.class;
            case "S": return short.class;
            case "F": return float.class;
            case "D": return double.class;
        }
        // Only the "L...;" form is stripped; an array name such as "[Ljava/lang/String;" keeps
        // that form, which Class.forName accepts once slashes become dots.
        if (name.charAt(0) == 'L' && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
        }
        try {
            // false: looking a class up does not run its static initializer.
            return Class.forName(name.replace('/', '.'), false, ScriptNatives.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class " + name, e);
        }
    }

    void call(Call c) {
        // A table opcode pops and pushes its own operands on ValueStack.
        if (c.table != null) {
            route(c.table, null, null, c.op);
            return;
        }
        Object[] args = new Object[c.params.length];
        // Popped last-first, because the last argument lies on top.
        for (int i = args.length - 1; i >= 0; i--) {
            args[i] = pop(c.params[i]);
        }
        try {
            if (c.target instanceof Constructor) {
                // The object under the arguments: UNBUILT from newObject, or a script object whose
                // constructor calls its Java super's constructor.
                Object self = ValueStack.popObject();
                if (self == UNBUILT) {
                    // the constructor takes the place of the new/dup pair
                    Object built = ((Constructor<?>) c.target).newInstance(args);
                    // javac's new/dup leaves two UNBUILT copies; one was popped above and this
                    // drops the other if it is on top, so only the built object remains.
                    if (ValueStack.getTop() > 0 && ValueStack.type() == 2 && ValueStack.obj(ValueStack.getTop()) == UNBUILT) {
                        ValueStack.dropTop();
                    }
                    ValueStack.pushObject(built);
                } else if (self instanceof ScriptObject && c.target.getDeclaringClass() != Object.class) {
                    // a script object's Java super class constructor: what it sets is kept in base
                    ((ScriptObject) self).base = ((Constructor<?>) c.target).newInstance(args);
                }
                // A script object whose super is java/lang/Object gets no base, and nothing is
                // pushed in any constructor case except UNBUILT.
                return;
            }
            Method m = (Method) c.target;
            // A static method takes no receiver from the stack.
            Object receiver = Modifier.isStatic(m.getModifiers()) ? null : ValueStack.popObject();
            if (receiver == null && !Modifier.isStatic(m.getModifiers())) {
                throw new NullPointerException(m.getName() + " on null");
            }
            if (receiver instanceof ScriptObject && ((ScriptObject) receiver).base != null) {
                // an inherited Java method runs on the Java super's part; toString names the script class
                if (m.getName().equals("toString")) {
                    ValueStack.pushObject(receiver.toString());
                    return;
                }
                // With a base, the inherited method runs on it; with no base, the script object
                // itself is the receiver, which suffices for java/lang/Object's methods.
                receiver = ((ScriptObject) receiver).base;
            }
            // The result is converted by the declared return type, not by its runtime class.
            push(m.invoke(receiver, args), c.ret);
        } catch (InvocationTargetException e) {
            // The wrapper is dropped so that script handlers match the real exception.
            throw rethrow(e.getCause());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a RuntimeException for the caller to throw; an Error is thrown here directly, and a
     * checked exception is wrapped so it can pass through unchecked code.
     */
    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new ScriptVm.ScriptThrow(t);
    }

    /** What new of a non-script class pushes: the builders and vectors the tables run on. */
    Object newObject(String owner) {
        // Both builder names share one Java StringBuilder, since the StringBuilder and
        // StringBuffer tables are routed to the same code.
        switch (owner) {
            case "java/lang/StringBuilder":
            case "java/lang/StringBuffer":
                return new StringBuilder();
            case "java/util/Vector":
                return new ObjectVector();
            default:
                // Every other class gets the UNBUILT marker, which its constructor call replaces
                // with the real object.
                return UNBUILT;
        }
    }

    boolean isInstance(Object v, String className) {
        try {
            // javaClass throws for a name no Java class has, which is taken as "not an instance".
            return javaClass(className).isInstance(v);
        } catch (IllegalStateException e) {
            return false; // a script class: no Java object is one
        }
    }

    boolean isSubclass(String javaName, String className) {
        try {
            // True when className is javaName itself or one of its supertypes.
            return javaClass(className).isAssignableFrom(javaClass(javaName));
        } catch (IllegalStateException e) {
            return false;
        }
    }

    Field field(String owner, String name) {
        try {
            // getField sees public fields only, inherited ones included.
            return javaClass(owner).getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("no field " + owner + "." + name, e);
        }
    }

    void getField(Field f, boolean instance) {
        try {
            // A static field is read with a null receiver; an instance field pops its object
            // first.
            push(f.get(instance ? ValueStack.popObject() : null), f.getType());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void putField(Field f, boolean instance) {
        // The value is popped before the object because putfield leaves the value on top.
        Object v = pop(f.getType());
        try {
            f.set(instance ? ValueStack.popObject() : null, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * boolean, char, byte and short each take one int slot; a boolean is any nonzero int, and byte
     * and short narrow it, so 300 becomes (byte) 44.
     */
    static Object pop(Class<?> type) {
        if (type == long.class) return ValueStack.popLong();
        if (type == int.class) return ValueStack.popInt();
        if (type == boolean.class) return ValueStack.popInt() != 0;
        if (type == char.class) return (char) ValueStack.popInt();
        if (type == byte.class) return (byte) ValueStack.popInt();
        if (type == short.class) return (short) ValueStack.popInt();
        return ValueStack.popObject();
    }

    /**
     * void pushes nothing; int, byte and short go through Number.intValue, and char through
     * unboxing to its code.
     */
    static void push(Object v, Class<?> type) {
        if (type == void.class) {
            return;
        }
        if (type == long.class) {
            ValueStack.pushLong((Long) v);
        } else if (type == boolean.class) {
            ValueStack.pushInt((Boolean) v ? 1 : 0);
        } else if (type == char.class) {
            ValueStack.pushInt((Character) v);
        } else if (type.isPrimitive()) {
            ValueStack.pushInt(((Number) v).intValue());
        } else {
            ValueStack.pushObject(v);
        }
    }
}
