/*
 * Runs a Runnable on a fresh background Thread, either right away, once after a delay, or
 * repeatedly with a pause before each run. Each call starts the thread and returns at once without
 * handing it back.
 */
package at.lineapp.lineapplib.utils.threading;

public class ThreadUtils
{
    public static void runEvery(final Runnable runnable, final long intervalMillis)
    {
        new Thread() {
            @Override
            public void run()
            {
                // Thread.interrupted() clears the flag, and a caught InterruptedException clears
                // it too, so the loop ends only when the interrupt arrives outside sleep.
                while(!this.interrupted())
                {
                    try
                    {
                        // Runtime adds to the pause: 1000 ms with a 200 ms task gives runs about
                        // 1200 ms apart.
                        this.sleep(intervalMillis);
                        // Any other exception thrown here ends the loop and the thread.
                        runnable.run();
                    }
                    catch (InterruptedException ex)
                    {
                        // interruption during sleep is ignored
                    }
                }
            }
        }.start();
    }

    public static void runInNewThread(final Runnable runnable)
    {
        new Thread() {
            @Override
            public void run()
            {
                runnable.run();
            }
        }.start();
    }

    public static void runWithDelay(final Runnable runnable, final long delayMillis)
    {
        new Thread() {
            @Override
            public void run()
            {
                try
                {
                    this.sleep(delayMillis);
                    runnable.run();
                }
                catch (InterruptedException ex)
                {
                    // interrupted before the delay elapsed: the runnable is skipped
                }
            }
        }.start();
    }
}
