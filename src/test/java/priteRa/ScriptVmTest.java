/*
 * Runs compiled page classes from target/assets through the script VM and compares each result
 * with the same method invoked by the JVM through reflection. Before each test the ValueStack is
 * reset, the class cache is emptied, the natives are registered and ResourceFiles is rooted at
 * target/assets, so classes load fresh from disk. The call helper pushes arguments onto the shared
 * ValueStack, invokes the method by its name-and-descriptor key, pops the result by return type
 * and checks that no operand or frame is left behind. Other tests cover method lookup and argument
 * slots, instance methods, uncaught script throws and the natives.
 */
package priteRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import org.junit.Before;
import org.junit.Test;

/**
 * The script VM on test pages that the build compiles (--release 8 -g:none) into target/assets,
 * read as downloaded files through ResourceFiles. The interpreter's results are checked against
 * the same classes run by the JVM.
 */
public class ScriptVmTest {

    @Before
    public void setUp() {
        ValueStack.reset();
        ScriptClass.clearCache();
        ScriptClass.register(new ScriptNatives());
        ResourceFiles.setRoot(new File("target/assets"));
    }

    /** Pushes the arguments, runs a static method and pops its result. */
    private static Object call(String cls, String key, Object... args) {
        // Integers and chars each take one int slot and a Long goes through pushLong; anything
        // else, null included, is pushed as an object.
        for (Object a : args) {
            if (a instanceof Integer) {
                ValueStack.pushInt((Integer) a);
            } else if (a instanceof Long) {
                ValueStack.pushLong((Long) a);
            } else if (a instanceof Character) {
                ValueStack.pushInt((Character) a);
            } else {
                ValueStack.pushObject(a);
            }
        }
        ScriptClass c = ScriptClass.load(cls);
        c.invoke(c.findMethod(key));
        Object r;
        switch (key.charAt(key.indexOf(')') + 1)) {
            case 'V': r = null; break;
            case 'I': r = ValueStack.popInt(); break;
            case 'J': r = ValueStack.popLong(); break;
            default: r = ValueStack.popObject();
        }
        // These fail any method that leaves operands on the stack or a frame that was not popped.
        assertEquals("stack balanced", 0, ValueStack.getTop());
        assertEquals("frames balanced", 0, ValueStack.xidx);
        return r;
    }

    /** The same method run by the JVM on the page classes (loaded once per test, as the VM's). */
    private Object jvm(String name, Class<?>[] types, Object... args) throws Exception {
        if (loader == null) {
            // A null parent keeps the system class path out, so vmtest classes come only from
            // target/assets, the same files the VM reads; JUnit makes a new test instance per
            // test, so the loader is built once per test.
            loader = new URLClassLoader(new URL[] {new File("target/assets").toURI().toURL()}, null);
        }
        Method m = loader.loadClass("vmtest.Calc").getDeclaredMethod(name, types);
        // Lets page methods that are not public be called.
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    private URLClassLoader loader;

    @Test
    public void loadsPageFromFilesWithEveryMethodCodeAndArgumentSlots() {
        // A missing class gives null from both ResourceFiles and ScriptClass.load rather than an
        // exception; a second load of Calc returns the cached ScriptClass.
        assertNull(ResourceFiles.open("vmtest/Missing.class"));
        assertNull(ScriptClass.load("vmtest/Missing"));
        ScriptClass calc = ScriptClass.load("vmtest/Calc");
        assertSame(calc, ScriptClass.load("vmtest/Calc"));
        assertEquals("vmtest/Calc", calc.name);
        // The page is expected to have 16 method entries; each must have code and enough locals
        // for its argument slots plus one for this on an instance method.
        assertEquals(16, calc.methods.size());
        for (String key : calc.methods.keySet()) {
            ClassMember m = calc.findMethod(key);
            assertNotNull(key, m);
            CodeAttribute code = (CodeAttribute) m.getAttributes();
            assertTrue(key, code.code.length > 0 && code.maxLocals >= m.argSize + (m.isStatic() ? 0 : 1));
        }
        // int, long (two slots), a class named with an 'L', char, int[]
        ClassMember mix = calc.findMethod("mix(IJLvmtest/Login;C[I)J");
        assertTrue(mix.isStatic());
        // 6 = int 1 + long 2 + Login reference 1 + char 1 + int[] 1; Login starts with an L, so
        // the parser must read the class name up to ';' rather than take that letter as a new
        // type.
        assertEquals(6, mix.argSize);
        // One byte per slot, six in all, matching argSize.
        assertArrayEquals(new byte[] {1, 3, 2, 0, 1, 0}, ClassMember.parseArgSlots(mix.descriptor, mix.argSize));
        assertEquals(5, ClassMember.countArgSlots(mix.descriptor, true));
        assertFalse(calc.findMethod("init()V").isStatic());
        // a method of the super class is found through the subclass
        assertNotNull(ScriptClass.load("vmtest/Login").findMethod("area()I"));
        assertNull(calc.findMethod("nothing()V"));
    }

    @Test
    public void runsPagesLikeTheJvm() throws Exception {
        Class<?>[] ii = {int.class, int.class};
        // Each input runs both ways; any difference in wrap-around or sign handling shows up as
        // unequal boxed results.
        for (int[] p : new int[][] {{7, 3}, {-100, 9}, {123456, -789}}) {
            assertEquals(jvm("arithmetic", ii, p[0], p[1]), call("vmtest/Calc", "arithmetic(II)I", p[0], p[1]));
        }
        Class<?>[] li = {long.class, int.class};
        // Values include a large negative and Long.MAX_VALUE, so both halves of the two-slot long
        // matter.
        for (long x : new long[] {5, -987654321987L, Long.MAX_VALUE}) {
            assertEquals(jvm("longs", li, x, 3), call("vmtest/Calc", "longs(JI)J", x, 3));
        }
        assertEquals(jvm("loops", new Class<?>[] {int.class}, 17), call("vmtest/Calc", "loops(I)I", 17));
        for (int k : new int[] {-5, 0, 2, 3, 4, 90}) {
            assertEquals(jvm("switches", new Class<?>[] {int.class}, k), call("vmtest/Calc", "switches(I)I", k));
        }
        assertEquals(jvm("arrays", new Class<?>[0]), call("vmtest/Calc", "arrays()Ljava/lang/String;"));
        assertEquals(jvm("objects", new Class<?>[0]), call("vmtest/Calc", "objects()Ljava/lang/String;"));
        assertEquals(jvm("recursion", new Class<?>[0]), call("vmtest/Calc", "recursion()I"));
        for (int k : new int[] {0, 2}) {
            assertEquals(jvm("exceptions", new Class<?>[] {int.class}, k), call("vmtest/Calc", "exceptions(I)Ljava/lang/String;", k));
        }
    }

    @Test
    public void instanceMethodsRunOnTheDefaultInstanceAndUncaughtThrowsReachJava() {
        ScriptClass calc = ScriptClass.load("vmtest/Calc");
        // init()V runs first on the class's default instance; run() is then called five times on
        // that same instance, and only the last result, "0", is checked.
        calc.invoke(calc.findMethod("init()V"));
        String ret = null;
        for (int i = 0; i < 5; i++) {
            calc.invoke(calc.findMethod("run()Ljava/lang/String;"));
            ret = (String) ValueStack.popObject();
        }
        assertEquals("0", ret);
        calc.invoke(null);
        try {
            // fail() throws a vmtest/Oops script object that the page does not catch; it reaches
            // Java as ScriptVm.ScriptThrow carrying that object, with field code 9.
            call("vmtest/Calc", "fail()I");
            fail();
        } catch (ScriptVm.ScriptThrow e) {
            ScriptClass.ScriptObject oops = (ScriptClass.ScriptObject) e.value;
            assertEquals("vmtest/Oops", oops.type.name);
            assertEquals(9, oops.fields.get("code"));
        }
        // Even after the throw, every frame and its operands are gone.
        assertEquals(0, ValueStack.xidx);
        assertEquals("the operands of the frames left go too", 0, ValueStack.getTop());
    }

    @Test
    public void nativesRunStringsVectorsMathAndJavaClasses() {
        assertEquals("vc3falseabc:5truexnull|22bcatrue2-427ABC01ff",
                call("vmtest/Natives", "strings(Ljava/lang/String;J)Ljava/lang/String;", "abc", 5L));
        assertEquals("2cb1falsefalseb0truefalsetruefalse", call("vmtest/Natives", "vectors()Ljava/lang/String;"));
        assertEquals("-23910995116277761true", call("vmtest/Natives", "math()Ljava/lang/String;"));
        // Java constructors, fields (static and instance) and a Java exception caught by the page
        assertEquals("3,14true|bad number For input string: \"x1\"", call("vmtest/Natives", "javaObjects()Ljava/lang/String;"));
        // Running these pages leaves AppConfig.ready false.
        assertFalse(AppConfig.ready);
    }
}
