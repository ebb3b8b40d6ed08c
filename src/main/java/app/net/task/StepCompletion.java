package app.net.task;

import app.net.core.Client;
import app.net.core.Stream;
import app.net.core.callback.Callback;
import app.net.core.http.filter.ReadExecutor;

public final class StepCompletion
    implements Callback
{
    public final Task task;
    public final boolean useCache;
    
    public StepCompletion(final Task task, final boolean useCache) {
        this.task = task;
        this.useCache = useCache;
    }
    
    @Override
    public final void onComplete(final Exception e) {
        if (e != null) {
            this.task.reportError(e);
        }
        else {
            if (this.useCache) {
                final Stream readExecutor = new ReadExecutor(this.task.client);
                readExecutor.setMode(0);
                this.task.emitter = readExecutor;
            }
            else {
                this.task.emitter = this.task.client;
            }
            this.task.emitter.setCallback(this.task.pendingCallback);
            this.task.pendingCallback = null;
            this.task.emitter.setEndCallback(this.task.pendingEndCallback);
            this.task.pendingEndCallback = null;
            if (this.task.ready) {
                this.task.onReady();
            }
            else {
                ((Client) this.task.client).executor.post(new ResultCallback(this));
            }
        }
    }
}
