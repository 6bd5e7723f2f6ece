package priteRa;

/** A plugin service, registered under the type it provides. */
public interface Plugin {
    Class<?> getType();
}
