package pl.peltalio.utils;

/**
 * Timer that can be used to measure time and make pauses
 *
 */
public class Timer {
    public static final long ONE_SEC = 1000;
    private long timeStart;
    public Timer() {
        reset();
    }
    /**
     * Resets timer
     */
    public void reset() {
        timeStart = System.currentTimeMillis();
    }
    /**
     * Returns miliseconds from last reset()
     */
    public long get() {
        return System.currentTimeMillis() - timeStart;
    }
    /**
     * Sleeps until "when moment", starting from last reset
     * If 5ms or less remain, it does nothing
     */
    public void sleepUntil(long when) {
        // Ignore, when 5ms or less remain
        long timeToSleep = when - get();
        // For example, after a reset, sleepUntil(100) called at 40 ms sleeps 60 ms, while a call
        // at 96 ms returns at once.
        if(timeToSleep > 5){
            sleep(timeToSleep);
        }
    }
    /**
     * sleep for specified time, and return how long it slept
     */
    public static long sleep(long milis) throws RuntimeInterruptedException{
        final long sTime = System.currentTimeMillis();
        try {
            Thread.sleep(milis);
        } catch (InterruptedException e) {
            // Thread.sleep clears the interrupt flag when it throws, and it is not set again here.
            throw new RuntimeInterruptedException("Utils.sleep interrupted", e);
        }
        // Returns the real elapsed time, which can exceed the requested time.
        return System.currentTimeMillis() - sTime;
    }
}
