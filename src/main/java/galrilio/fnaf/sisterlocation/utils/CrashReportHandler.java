package galrilio.fnaf.sisterlocation.utils;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Writes the stack trace of an uncaught exception to crash_report.txt in the app's files, then
 * hands the crash on to the handler that was in place before.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    public static final String REPORT_FILE = "crash_report.txt";

    private final File reportFile;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashReportHandler(File reportFile, Thread.UncaughtExceptionHandler previous) {
        this.reportFile = reportFile;
        this.previous = previous;
    }

    /**
     * Installs the handler once; later calls keep the one in place.
     */
    public static void attach(Activity activity) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashReportHandler)) {
            File file = new File(activity.getApplicationContext().getFilesDir(), REPORT_FILE);
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(file, current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try (PrintStream out = new PrintStream(new FileOutputStream(reportFile))) {
            throwable.printStackTrace(out);
        } catch (Exception e) {
            Log.e("CrashReportHandler", "report not written", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
