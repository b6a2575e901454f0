/*
 * Runs a Callable on whichever thread executes this runnable, then posts a ResultDelivery carrying
 * this runnable and the result to the handler, so delivery happens on the handler's thread.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Callable;

public class CallableResultRunnable implements Runnable {
    public final TaskExecutor owner;
    public final Callable callable;
    public final Handler handler;
    public final ResultCallback callback;

    public CallableResultRunnable(TaskExecutor owner, Callable callable, Handler handler, ResultCallback callback) {
        this.owner = owner;
        this.callable = callable;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Stays null when call throws an Exception; an Error is not caught, so nothing is posted
        // in that case.
        Object result = null;
        try {
            result = callable.call();
        } catch (Exception e) {
            // a failed call delivers a null result
        }
        this.handler.post(new ResultDelivery(this, result));
    }
}
