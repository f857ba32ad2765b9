/*
 * Mutable result the loader fills for each request, through setters that may run in any order. The
 * request and data start as null, and the error stays 0 unless setError sets a code; callers read
 * the error to tell a failure from loaded data.
 */
package fails.ndroidz.com.objects;

/**
 * What the {@link fails.ndroidz.com.core.Loader} got for one {@link LoadRequest}: the data, or an error
 *
 */
public class LoadResult {
	private LoadRequest request;
	/**
	 * Loaded data ( Bitmap or String )
	 */
	private Object data;
	/**
	 * One of the Loader.ERROR_ constants, 0 when there is no error
	 */
	private int error=0;
	
	public LoadRequest getRequest() {
		return request;
	}
	public void setRequest(LoadRequest request) {
		this.request=request;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data=data;
	}
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error=error;
	}
}
