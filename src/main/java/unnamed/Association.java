package unnamed;

/**
 * A program that opens files of one extension: its name, path and parameters, and how it is
 * run (type: 0 open with the program, 1 run the file itself, 2 the system's own association).
 */
public final class Association {
	public String name;
	public String path;
	public String parameters;
	public int type;

	/**
	 * type is stored as given; values other than 0, 1 and 2 are not rejected here.
	 */
	public Association(String name, String path, String parameters, int type) {
		this.name = name;
		this.path = path;
		this.parameters = parameters;
		this.type = type;
	}
}
