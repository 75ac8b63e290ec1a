/*
 * Collects TransferRequest settings in static fields through chained static setters, then build
 * copies them into a new request and resets every field. The state is static and shared, so one
 * setter-and-build sequence must finish before another starts. A value that is set but not yet
 * built carries over into the next request.
 */
package unnamed;

public final class RequestBuilder
{
	private static boolean initial_shift = false;
	private static boolean optionFlag = false;

	private static String comment = null;
	private static String itemName = null;
	private static String label = null;

	// dir or symlink flag
	private static int fileType = -1;

	private static char marker = 0;

	private static Object target = null;

	private RequestBuilder()
	{
	}

	private static void clearVariables()
	{
		label = null;
		comment = null;
		itemName = null;
		target = null;

		initial_shift = false;
		fileType = -1;
		optionFlag = false;
        marker = 0;
	}

	private static RequestBuilder instance = new RequestBuilder();

	public static RequestBuilder withName(String name)
	{
		itemName = name;
		return instance;
	}

	public static RequestBuilder asDirectory()
	{
		// fileType is 1 for a directory, -2 for a symlink and -1 when neither was chosen;
		// whichever of asDirectory and asSymlink is called later wins.
		fileType = 1;
		return instance;
	}

    public static RequestBuilder withComment(String comment)
	{
		RequestBuilder.comment = comment;
		return instance;
	}

	public static RequestBuilder asSymlink()
	{
		fileType = -2;
		return instance;
	}

	public static RequestBuilder withLabel(String label)
	{
		RequestBuilder.label = label;
		return instance;
	}

	public static TransferRequest build(String remoteDir) throws IllegalArgumentException
	{
		TransferRequest request = new TransferRequest(remoteDir, label);

		request.longName = itemName;
		request.required = initial_shift;
		request.optionalArg = optionFlag;
		request.fileType = fileType;
	    request.target = target;
		request.marker = marker;
		request.comment = comment;

		clearVariables();

		return request;
	}
}
