// Stand-in for the BugSense crash-reporting SDK (uncaught-exception handler), which is not served: queues the crash with its extras in CrashSender, then hands on to the previous handler.
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        CrashSender.getInstance().add(thread.getName() + " " + BugSense.getExtras() + "\n" + trace);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
