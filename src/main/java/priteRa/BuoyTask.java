package priteRa;

/** A step of the buoy's start that reports through a TaskCallback. */
public abstract class BuoyTask {
    public abstract void execute(TaskCallback callback);
}
