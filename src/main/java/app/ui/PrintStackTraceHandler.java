package app.ui;

import tasks.ErrorListener;

public final class PrintStackTraceHandler
implements ErrorListener {
    /**
     * Holds no state, so one shared instance serves all callers; the constructor is private.
     */
    public static final PrintStackTraceHandler INSTANCE = new PrintStackTraceHandler();

    private PrintStackTraceHandler() {
    }

    @Override
    public final void onError(Exception exception) {
        exception.printStackTrace();
    }
}
