/*
 * Works only while LogConfig.enabled is set. logError prints the stack trace, then sends the
 * exception text and every stack frame, one per line, through LogConfig.log between banner lines.
 * logDebug writes the message to standard output.
 */
package priteRa;

public class DebugLog {

    public static void logError(Exception ex) {
        if (LogConfig.enabled) {
            ex.printStackTrace();
            LogConfig.log("========================ERROR==========================");
            LogConfig.log(new StringBuffer().append(ex.toString()).append(" : ").append(ex.getMessage()).toString());
            StackTraceElement[] stackTraceElements = ex.getStackTrace();
            int elementCount = stackTraceElements.length;
            for (int index = 0; index < elementCount; index++) {
                LogConfig.log(stackTraceElements[index].toString());
            }
            LogConfig.log("========================================================");
        }
    }

    public static void logDebug(String msg) {
        if (LogConfig.enabled) {
            System.out.println(msg);
        }
    }
}
