/*
 * Immutable holder of one loader request: an item id, a path and a request type. The id has no
 * getter, so only the constructor ever sets it, and the class never reads it.
 */
package fails.ndroidz.com.objects;

/**
 * One thing for the {@link fails.ndroidz.com.core.Loader} to load: a path and its request type
 *
 */
public class LoadRequest {
	/**
	 * Id of the loaded item ( image id, 0 for the scripts )
	 */
	private int id;
	/**
	 * Url to load
	 */
	private String path;
	/**
	 * One of the Loader.REQUEST_ constants
	 */
	private int requestType;
	
	public LoadRequest(int id, String path, int requestType) {
		this.id=id;
		this.path=path;
		this.requestType=requestType;
	}
	public String getPath() {
		return path;
	}
	public int getRequestType() {
		return requestType;
	}
}
