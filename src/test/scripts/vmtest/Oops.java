package vmtest;

/** Test page: a script exception whose message its Java super keeps. */
public class Oops extends Exception {
    public int code;

    public Oops(int code) {
        super("code " + code);
        this.code = code;
    }
}
