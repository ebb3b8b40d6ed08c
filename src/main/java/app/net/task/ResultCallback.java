package app.net.task;

/** Runs on the server's thread: tells the answer's body sink that it may be written. */
public final class ResultCallback implements Runnable {
    public final StepCompletion step;

    public ResultCallback(StepCompletion step) {
        this.step = step;
    }

    @Override
    public void run() {
        Runnable writable = step.task.emitter.writable;
        if (writable != null) {
            writable.run();
        }
    }
}
