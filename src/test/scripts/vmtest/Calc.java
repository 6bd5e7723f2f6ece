package vmtest;

/** Test page: the interpreter's opcodes, each method returning what the test checks. */
public class Calc {
    static int counter;
    static long big = 1L << 40;
    static int[] primes = {2, 3, 5, 7, 11};
    int ticks;

    public void init() {
        ticks = 5;
    }

    public String run() {
        ticks--;
        return ticks <= 0 ? "0" : "1";
    }

    public static long mix(int a, long b, Login l, char c, int[] d) {
        return a + b + l.area() + c + d.length;
    }

    public static int arithmetic(int a, int b) {
        int r = (a + b) * (a - b) / 3 % 1000;
        r ^= a << 3;
        r |= b >>> 1;
        r &= ~(a >> 2);
        r += -b;
        int i = 0x7fffffff;
        i++;
        return r + i + (byte) 300 + (short) 70000 + (char) -1;
    }

    public static long longs(long x, int s) {
        long y = x * 3 - (x >> s) + (x << s) + (x >>> 60) - x / 7 + x % 11;
        y = y ^ big | 5L & x;
        int cmp = x > y ? 1 : x == y ? 0 : -1;
        // long values as expressions: dup2 and dup2_x1/dup2_x2 on one long slot
        long[] ls = {x, 1};
        long before = ls[0]++ + big++;
        Box b = new Box(1, 1);
        before += b.stamp++;
        return y + cmp + (long) (int) y + -x + before + ls[0] + big + b.stamp;
    }

    public static int loops(int n) {
        int sum = 0;
        for (int i = 0; i < n; i++) {
            if (i % 3 == 0) {
                continue;
            }
            sum += i;
        }
        int j = n;
        while (j > 0) {
            j -= 2;
            sum += 1000;
        }
        do {
            sum--;
        } while (sum > 1000000);
        return sum;
    }

    public static int switches(int k) {
        int r;
        switch (k) {
            case 0: r = 10; break;
            case 1: r = 11; break;
            case 2: r = 12; break;
            case 3: r = 13; break;
            default: r = -1;
        }
        switch (k * 1000) {
            case -5000: r += 100; break;
            case 3000: r += 200; break;
            case 90000: r += 300; break;
            default: break;
        }
        return r;
    }

    public static String arrays() {
        int[][] grid = new int[3][4];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                grid[i][j] = i * j;
            }
        }
        long[] ls = new long[2];
        ls[1] = big;
        byte[] bs = {-1, 2};
        char[] cs = {'a', 'b'};
        short[] ss = {-3, 4};
        boolean[] zs = new boolean[2];
        zs[1] = true;
        String[] names = new String[2];
        names[0] = "x";
        Box[] boxes = new Box[1];
        boxes[0] = new Box(2, 3);
        int total = grid[2][3] + (int) (ls[1] >> 40) + bs[0] + cs[1] + ss[0] + (zs[1] ? 1 : 0) + boxes[0].area();
        return names[0] + total + "/" + grid.length + grid[1].length + primes[4];
    }

    public static String objects() {
        Shape[] shapes = {new Box(2, 5), new Login(3)};
        int sum = 0;
        String names = "";
        for (int i = 0; i < shapes.length; i++) {
            sum += shapes[i].area();
            names += ((Box) shapes[i]).name();
        }
        Box b = (Box) shapes[1];
        b.w += 10;
        b.stamp++;
        counter += 2;
        Calc c = new Calc();
        c.init();
        String r = c.run();
        return names + sum + (shapes[1] instanceof Login ? "L" : "-") + (shapes[0] instanceof Login ? "L" : "-")
                + (shapes[0] instanceof Shape ? "S" : "-") + b.w + "/" + b.stamp + "/" + counter + r + c.ticks;
    }

    static int fact(int n) {
        return n <= 1 ? 1 : n * fact(n - 1);
    }

    public static int recursion() {
        return fact(10);
    }

    public static String exceptions(int k) {
        String r = "";
        try {
            if (k > 0) {
                throw new Oops(k);
            }
            r += "none";
        } catch (Oops e) {
            r += "oops" + e.code + e.getMessage() + e.toString();
        } finally {
            r += ";";
        }
        try {
            r += 10 / k;
        } catch (ArithmeticException e) {
            r += "div";
        }
        try {
            int[] a = new int[1];
            a[k] = 1;
            r += "in";
        } catch (RuntimeException e) {
            r += "out";
        }
        Box none = null;
        try {
            r += k > 0 ? none.area() : none.w;
        } catch (NullPointerException e) {
            r += "null";
        }
        return r;
    }

    public static int fail() throws Oops {
        return 1 + 2 * thrower();
    }

    static int thrower() throws Oops {
        throw new Oops(9);
    }
}
