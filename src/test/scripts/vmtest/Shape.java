package vmtest;

/** Test page: an interface the script classes implement. */
public interface Shape {
    int area();
}
