package elreno.util;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * Calls a Callable, logging any exception it throws instead of passing it on.
 */
public final class CallableInvoker {

    private static final String TAG = "CallableInvoker";

    private CallableInvoker() {
    }

    /**
     * A null callable is ignored.
     */
    public static void invoke(Callable<Boolean> callable) {
        if (callable != null) {
            try {
                callable.call();
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }
}
