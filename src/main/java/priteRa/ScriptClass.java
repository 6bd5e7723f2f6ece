package priteRa;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A script class: one javac class file read from the downloaded files or the assets, with its
 * constant pool, members, static fields and the default instance that GameApp's calls run on.
 * Loaded classes are cached by name; ScriptVm runs their methods.
 */
public final class ScriptClass {
    private static final HashMap<String, ScriptClass> cache = new HashMap<String, ScriptClass>();
    /** Names that are no script class (no such file): their calls go to the natives. */
    private static final HashSet<String> absent = new HashSet<String>();
    static ScriptNatives natives;

    public String name;
    public String superName;
    /** The super class when it is a script class, else null. */
    public ScriptClass superClass;
    public String[] interfaces;
    public int accessFlags;
    public ConstantPool cp;
    public HashMap<String, ClassMember> fields;
    public HashMap<String, ClassMember> methods;
    /** Static field values by name: Integer for int-like types, Long for long, else the reference. */
    public final HashMap<String, Object> statics = new HashMap<String, Object>();
    /** Constant pool entries the code uses, resolved once (see ScriptVm). */
    Object[] sites;
    ScriptObject instance;

    /** An object of a script class: its class and its instance fields by name. */
    public static final class ScriptObject {
        public final ScriptClass type;
        public final HashMap<String, Object> fields = new HashMap<String, Object>();
        /** What the Java super class constructor built (none for java/lang/Object): its inherited Java methods run on it. */
        public Object base;

        public ScriptObject(ScriptClass type) {
            this.type = type;
            for (ScriptClass c = type; c != null; c = c.superClass) {
                for (ClassMember f : c.fields.values()) {
                    if (!f.isStatic() && !fields.containsKey(f.name)) {
                        fields.put(f.name, defaultValue(f.descriptor));
                    }
                }
            }
        }

        public String toString() {
            if (base != null) {
                // the Java super's text, under the script class's name (as Throwable's "name: message")
                String text = base.toString();
                String javaName = base.getClass().getName();
                return text.startsWith(javaName) ? type.name.replace('/', '.') + text.substring(javaName.length()) : text;
            }
            return type.name + "@" + Integer.toHexString(hashCode());
        }
    }

    /** Drops every loaded class, and with them the shared constant pools. */
    public static void clearCache() {
        cache.clear();
        absent.clear();
        ConstantPool.stringCount = 0;
        ConstantPool.longCount = 0;
    }

    public static void register(ScriptNatives scriptNatives) {
        natives = scriptNatives;
    }

    /** The script class in name + ".class" (e.g. "scriptPages/PageMain"), or null when there is none. */
    public static ScriptClass load(String name) {
        ScriptClass c = find(name);
        if (c == null) {
            DebugLog.logDebug("ScriptClass: no class " + name);
        }
        return c;
    }

    /** Loads (once) and returns the script class, or null when no file holds it. */
    static ScriptClass find(String name) {
        ScriptClass c = cache.get(name);
        if (c != null || absent.contains(name)) {
            return c;
        }
        InputStream in = ScriptEngine.open(name + ".class");
        if (in == null) {
            absent.add(name);
            return null;
        }
        c = new ScriptClass();
        try {
            c.read(new DataInputStream(new ByteArrayInputStream(StreamUtils.readAll(in))));
        } catch (IOException e) {
            throw new IllegalStateException("bad class file " + name, e);
        } finally {
            StreamUtils.closeQuietly(in);
        }
        cache.put(name, c);
        if (c.superName != null) {
            c.superClass = find(c.superName);
        }
        for (ClassMember f : c.fields.values()) {
            if (f.isStatic()) {
                c.statics.put(f.name, defaultValue(f.descriptor));
            }
        }
        c.invoke(c.methods.get("<clinit>()V"));
        return c;
    }

    private void read(DataInputStream in) throws IOException {
        if (in.readInt() != 0xCAFEBABE) {
            throw new IOException("not a class file");
        }
        in.readUnsignedShort();
        in.readUnsignedShort();
        cp = new ConstantPool(in);
        accessFlags = in.readUnsignedShort();
        name = className(in.readUnsignedShort());
        int superIndex = in.readUnsignedShort();
        superName = superIndex == 0 ? null : className(superIndex);
        interfaces = new String[in.readUnsignedShort()];
        for (int i = 0; i < interfaces.length; i++) {
            interfaces[i] = className(in.readUnsignedShort());
        }
        fields = ClassMember.readMembers(in, cp);
        methods = ClassMember.readMembers(in, cp);
        ClassFileReader.readCodeAttribute(in, cp);
        sites = new Object[cp.tags.length];
    }

    /** The name of the class entry at index i of the constant pool. */
    String className(int i) {
        return cp.getString(cp.getInt(i));
    }

    static Object defaultValue(String descriptor) {
        switch (descriptor.charAt(0)) {
            case 'J':
                return Long.valueOf(0);
            case 'Z':
                return Boolean.FALSE;
            case 'C':
                return Character.valueOf((char) 0);
            case 'L':
            case '[':
                return null;
            default:
                return Integer.valueOf(0);
        }
    }

    /** The method keyed "name(desc)" here or in a script super class; null when none. */
    public ClassMember findMethod(String nameDesc) {
        ScriptClass c = declarer(nameDesc);
        return c == null ? null : c.methods.get(nameDesc);
    }

    /** The class of this chain that declares the method, or null. */
    ScriptClass declarer(String nameDesc) {
        for (ScriptClass c = this; c != null; c = c.superClass) {
            if (c.methods.containsKey(nameDesc)) {
                return c;
            }
        }
        return null;
    }

    /** The class of this chain that declares the field, or null. */
    ScriptClass fieldOwner(String fieldName) {
        for (ScriptClass c = this; c != null; c = c.superClass) {
            if (c.statics.containsKey(fieldName)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Runs a method found by findMethod with no arguments; an instance method runs on this class's
     * default instance (made by its no-argument constructor on first use). A return value stays on
     * ValueStack. A null member does nothing.
     */
    public void invoke(ClassMember member) {
        if (member == null) {
            return;
        }
        if (!member.isStatic()) {
            if (instance == null) {
                instance = new ScriptObject(this);
                ClassMember init = methods.get("<init>()V");
                if (init != null) {
                    ValueStack.pushObject(instance);
                    ScriptVm.execute(this, init);
                }
            }
            ValueStack.pushObject(instance);
        }
        ScriptVm.execute(declarer(member.name + member.descriptor), member);
    }

    /** Whether this class is, extends or implements the named class (script or Java). */
    boolean isA(String className) {
        if (className.equals(name)) {
            return true;
        }
        for (String i : interfaces) {
            ScriptClass ic = find(i);
            if (i.equals(className) || (ic != null && ic.isA(className))) {
                return true;
            }
        }
        if (superClass != null) {
            return superClass.isA(className);
        }
        return superName != null && natives.isSubclass(superName, className);
    }

    /** The first super class of the chain that is no script class (e.g. java/lang/Object). */
    String javaSuper() {
        ScriptClass c = this;
        while (c.superClass != null) {
            c = c.superClass;
        }
        return c.superName;
    }
}
