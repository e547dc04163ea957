// Stand-in for the crash-reporting service: hands over to ErrorReporter, which only logs.
package rs.lib.mp;

public final class ErrorLog {
    private ErrorLog() {
    }

    public static void report(Throwable e) {
        ErrorReporter.report(e);
    }
}
