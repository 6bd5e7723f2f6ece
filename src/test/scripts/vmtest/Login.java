package vmtest;

/** Test page: a subclass whose name holds an 'L' (argument slot parsing). */
public class Login extends Box {
    public Login(int side) {
        super(side, side);
    }

    public int area() {
        return super.area() + 1;
    }

    public String name() {
        return "login";
    }
}
