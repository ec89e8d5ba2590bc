package app.messaging.core.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls a listener after a delay and then once every period, on the looper of the thread that
 * scheduled it, until cancelled.
 */
public class RepeatingTimer {

    public interface TimerListener {
        void onTick();
    }

    public Handler handler;
    public Runnable tick;

    // A new schedule replaces the one before it.
    public void schedule(final TimerListener listener, long delayMs, final long periodMs) {
        cancel();
        handler = new Handler(Looper.myLooper());
        tick = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, periodMs);
                listener.onTick();
            }
        };
        handler.postDelayed(tick, delayMs);
    }

    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }
}
