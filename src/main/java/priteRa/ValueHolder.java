/*
 * Holds one shared instance, sInstance, to which both scale and hashCode delegate.
 */
package priteRa;

public final class ValueHolder {
    public static final ValueHolder sInstance = new ValueHolder();

    public final ValueHolder scale(double value) {
        return this.sInstance.scale(value);
    }

    @Override
    public final int hashCode() {
        return this.sInstance.hashCode();
    }
}
