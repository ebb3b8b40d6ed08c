/*
 * Finishes a task step once the previous asynchronous operation reports back. On success it sets
 * the task's emitter. A chunked step gets a ChunkedWriter around the client with chunk size 0;
 * otherwise the emitter is the client itself. It then moves the pending data and end callbacks
 * onto that emitter. Next it either calls onReady at once or posts a ResultCallback to the
 * client's executor. An error skips all of this and goes to reportError.
 */
package app.net.task;

import app.net.core.Client;
import app.net.core.Stream;
import app.net.core.callback.Callback;
import app.net.core.http.filter.ChunkedWriter;

public final class StepCompletion
    implements Callback
{
    public final Task task;
    public final boolean chunked;
    
    public StepCompletion(final Task task, final boolean chunked) {
        this.task = task;
        this.chunked = chunked;
    }
    
    @Override
    public final void onComplete(final Exception e) {
        if (e != null) {
            this.task.reportError(e);
        }
        else {
            if (this.chunked) {
                final Stream chunkedWriter = new ChunkedWriter(this.task.client);
                chunkedWriter.setChunkSize(0);
                this.task.emitter = chunkedWriter;
            }
            else {
                this.task.emitter = this.task.client;
            }
            this.task.emitter.setCallback(this.task.pendingCallback);
            // Each pending field is nulled right after it is handed over, so the emitter is left
            // holding the callbacks and the task no longer does.
            this.task.pendingCallback = null;
            this.task.emitter.setEndCallback(this.task.pendingEndCallback);
            this.task.pendingEndCallback = null;
            // When the task is not ready yet, the follow-up runs later as a ResultCallback on the
            // client's executor rather than on this call stack.
            if (this.task.ready) {
                this.task.onReady();
            }
            else {
                ((Client) this.task.client).executor.post(new ResultCallback(this));
            }
        }
    }
}
