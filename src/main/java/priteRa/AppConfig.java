package priteRa;

/**
 * Engine settings the pages may set: ready makes GameHost.isReady report true whatever the view's
 * redraw flag.
 */
public final class AppConfig {
    public static boolean ready = false;
}
