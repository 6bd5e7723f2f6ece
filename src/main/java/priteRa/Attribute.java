package priteRa;

/**
 * An attribute read from a class file. ClassMember keeps the one the VM needs (its Code).
 */
public abstract class Attribute {
}
