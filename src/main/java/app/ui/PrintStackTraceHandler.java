/*
 * Stateless failure listener shared through a single instance whose only action is printing the
 * exception's stack trace.
 */
package app.ui;

import com.google.android.gms.tasks.OnFailureListener;

public final class PrintStackTraceHandler
implements OnFailureListener {
    public static final PrintStackTraceHandler INSTANCE = new PrintStackTraceHandler();

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private PrintStackTraceHandler() {
    }

    @Override
    public final void onFailure(Exception exception) {
        exception.printStackTrace();
    }
}
