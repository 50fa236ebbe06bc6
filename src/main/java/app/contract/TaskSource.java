/*
 * Contract for a source whose fetch and id lookups both return Play services tasks.
 */
package app.contract;

import com.google.android.gms.tasks.Task;

public interface TaskSource {
    Task fetch(boolean refresh);

    Task getId();
}
