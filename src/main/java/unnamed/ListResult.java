package unnamed;

/**
 * One page of a bucket listing: the objects, the common prefixes (sub-folders) and the marker to
 * ask for the next page with, or null after the last page.
 */
public class ListResult {

	public S3Object[] objects;
	public String[] commonPrefixes;
	public String nextMarker;

	public ListResult(S3Object[] objects, String[] commonPrefixes, String nextMarker) {
		// The arrays are kept as passed, not copied, so the caller's later changes show here.
		this.objects = objects;
		this.commonPrefixes = commonPrefixes;
		this.nextMarker = nextMarker;
	}
}
