package unnamed;

public interface ErrorReporter {
	void process();

	boolean isReady();

	boolean isDone();
}
