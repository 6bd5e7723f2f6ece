package vmtest;

/** Test page: a script exception. */
public class Oops extends Exception {
    public int code;

    public Oops(int code) {
        this.code = code;
    }
}
