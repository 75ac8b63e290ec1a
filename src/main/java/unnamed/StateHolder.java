/*
 * Keeps an int state that subclasses restrict through isValidState, and lets threads block until
 * it changes. Every method that reads or writes it synchronizes on the object, so setState's
 * notifyAll wakes the threads waiting in waitForStateTimeout or awaitChange.
 */
package unnamed;

import java.io.Serializable;

public abstract class StateHolder implements Serializable {
    public int state;

    public StateHolder(int state) {
        this.state = state;
    }

    public abstract boolean isValidState(int state);

    public final synchronized void setState(int state)
            throws UnexpectedStateException {
        if (!isValidState(state))
            throw new UnexpectedStateException("The state is invalid");

        this.state = state;
        // Wakes every waiter, so each one rechecks its own target state.
        notifyAll();
    }

    public final synchronized boolean waitForState(int state)
            throws UnexpectedStateException, InterruptedException {
        return waitForStateTimeout(state, 0L);
    }

    public final synchronized boolean waitForStateTimeout(int state, long timeoutMillis)
            throws UnexpectedStateException, InterruptedException {
        if (!isValidState(state))
            throw new UnexpectedStateException("The state is invalid");

        // A negative timeout is treated like zero, which means waiting with no limit.
        if (timeoutMillis < 0)
            timeoutMillis = 0;

        long start = System.currentTimeMillis();
        while (this.state != state) {
            if (timeoutMillis == 0) {
                wait();
            } else {
                // The remainder is recomputed after each wake-up; for example, with a 500 ms
                // timeout and 320 ms elapsed, it waits at most 180 ms more.
                long remaining = timeoutMillis - (System.currentTimeMillis() - start);
                if (remaining <= 0)
                    break;
                wait(remaining);
            }
        }

        if (this.state == state)
            return true;
        else
            return false;
    }

    public final synchronized int awaitChange() throws InterruptedException {
        // Returns after the next wake-up, so the returned state can equal the previous one.
        wait();
        return this.state;
    }
}
