/*
 * Passes a completion result on to a Dispatcher. A failure is forwarded with a null result. On
 * success, the stored request is handed over through setResult.
 */
package app.net.io;

import android.content.Context;

import app.net.core.Request;
import app.net.core.callback.Callback;
import app.net.core.dispatch.Dispatcher;

public final class ExecuteCallback implements Callback
{

    public final Dispatcher sink;
    public final Request request;

    public ExecuteCallback(Context context, Dispatcher sink, Request request)
    {
        this.sink = sink;
        this.request = request;
    }

    @Override
    public final void onComplete(Exception e)
    {
        if(e != null)
            sink.complete(e, null);
        else
            execute();
    }

    private void execute()
    {
        try
        {
            // An exception thrown while the result is being set takes the same complete(e, null)
            // path as a failure reported upstream.
            sink.setResult(request);
        }
        catch(Exception e)
        {
            sink.complete(e, null);
        }
    }
}
