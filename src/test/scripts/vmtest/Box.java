package vmtest;

/** Test page: a script class with fields, a virtual method and a subclass (Login). */
public class Box implements Shape {
    protected int w;
    protected int h;
    long stamp = 7L;

    public Box(int w, int h) {
        this.w = w;
        this.h = h;
    }

    public int area() {
        return w * h;
    }

    public String name() {
        return "box";
    }
}
