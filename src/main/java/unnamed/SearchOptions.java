package unnamed;

/**
 * Criteria of a file search. Only what the file model uses is here so far; with no criteria
 * set every file matches.
 */
public class SearchOptions {
	public boolean enabled = true;
	public int maxDepth = Integer.MAX_VALUE;

	public boolean matches(FileEntry3 file) {
		return true;
	}
}
