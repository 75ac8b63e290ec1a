package unnamed;

/**
 * A task that IdleTaskThread runs again once delay milliseconds have passed since lastRunTime
 * (-1 until the first run, so a new task is due at once; a delay of 0 disables it).
 */
public class DeferredTask implements Runnable {
	public long delay = 0L;
	public long lastRunTime = -1L;
	public Runnable task = null;
	/** Run the task on a thread of its own, so a slow task does not hold up the others. */
	public boolean background = false;

	/** For subclasses that set delay and task themselves. */
	public DeferredTask() {
	}

	public DeferredTask(Runnable task, long delay, boolean background) {
		this.task = task;
		this.delay = delay;
		this.background = background;
	}

	public void run() {
		// Without a task, running does nothing.
		if (task == null) {
			return;
		}
		if (background) {
			// Each background run starts a new thread, so an earlier run may still be going.
			new Thread(task, "deferred").start();
		} else {
			task.run();
		}
	}
}
