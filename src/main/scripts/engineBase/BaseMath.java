package engineBase;

/** Compile-time declarations of the BaseMath natives the pages call (the VM runs MathBridge). */
public class BaseMath {
    public static native int min(int a, int b);

    public static native int max(int a, int b);

    public static native int abs(int a);

    public static native long pow(int base, int exp);

    public static native int isContains(int value, int[] values);

    public static native int getRandam(int n);
}
