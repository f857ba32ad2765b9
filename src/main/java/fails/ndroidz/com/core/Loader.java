package fails.ndroidz.com.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import fails.ndroidz.com.objects.LoadRequest;
import fails.ndroidz.com.objects.LoadResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Download operations, extends AsyncTask, load and execute every request, then return result
 *
 */
public class Loader extends AsyncTask<LoadRequest, Integer, ArrayList<LoadResult>> {
	/**
	 * Request of number of fails
	 */
	public final static int REQUEST_NUMBER_OF_IMAGE=1;
	/**
	 * Request of bitmap
	 */
	public final static int REQUEST_BITMAP=2;
	/**
	 * Request for stats
	 */
	public final static int REQUEST_STATS=3;
	/**
	 * Unknow host error
	 */
	public static final int ERROR_INTERNET = 1;
	/**
	 * Socket error
	 */
	public static final int ERROR_INTERNET_LOST = 2;
	/**
	 * General error
	 */
	public static final int ERROR_GENERAL = 3;
	/**
	 * Callbacks for object that start this task
	 */
	private Response responder;
	/**
	 * Constructor which takes a response object to receive callbacks
	 * @param responder
	 */
	public Loader(Response responder) {
		this.responder=responder;
	}
	/**
	 * Start the request from a list of {@link LoadRequest}
	 * @param request
	 */
	public void start(ArrayList<LoadRequest> request)
	{
		LoadRequest[] req = new LoadRequest[request.size()];
		request.toArray(req);
		this.execute(req);
	}
	/**
	 * Start the task for one request
	 * @param req
	 */
	public void start(LoadRequest req)
	{
		// execute may be called only once per instance, so calling any start overload a second
		// time on the same Loader throws IllegalStateException.
		this.execute(req);
	}
	/**
	 * Execute all objects
	 * @param req
	 */
	public void start(LoadRequest... req)
	{
		this.execute(req);
	}
	
	@Override
	protected void onPreExecute() {
		responder.onTaskStart();
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		responder.onTaskProgressUpdate(values[0]);
	}
	
	@Override
	protected ArrayList<LoadResult> doInBackground(LoadRequest... params) {
		ArrayList<LoadResult> result = new ArrayList<LoadResult>();
		LoadResult loadResult=null;
		//load progress status
		int totalUnits=params.length;
		int unit=0;
		// Processing stops at the first failure. The list holds the successes in order, then at
		// most one error entry.
		for (LoadRequest r : params) {
			unit++;
			loadResult = new LoadResult();
			loadResult.setRequest(r);
			try{
				//if is BIT MAP
				if(r.getRequestType()==REQUEST_BITMAP){
					loadResult.setData(loadBitmap(r.getPath()));
				}
				else if(r.getRequestType()==REQUEST_NUMBER_OF_IMAGE || r.getRequestType()==REQUEST_STATS) {
					loadResult.setData(loadUrl(r.getPath()));
				}
				result.add(loadResult);
				// Integer percentage of requests done; with three requests this publishes 33, 66
				// and 100. It is sent only after a success, so a failure leaves the bar short of
				// 100.
				int proc = (unit * 100)/totalUnits;
				publishProgress(proc);
			}catch(SocketException e){
				loadResult.setError(ERROR_INTERNET_LOST);
				result.add(loadResult);
				break;
			}catch(UnknownHostException e){
				loadResult.setError(ERROR_INTERNET);
				result.add(loadResult);
				break;
			}catch(IOException e){
				loadResult.setError(ERROR_GENERAL);
				result.add(loadResult);
				break;
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(ArrayList<LoadResult> result) {
		// Both callbacks run on the UI thread, with results delivered before the finish notice.
		responder.onResult(result);
		responder.onTaskFinish();
	}
	/**
	 * GET InputStream from the path
	 * @param path url string
	 * @return InputStream wrapper to http connection object
	 * @throws IOException 
	 */
	private InputStream getInputStream(String path) throws IOException
	{
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.connect();
		return conn.getInputStream();
	}
	/**
	 * Load url as String
	 * @param path
	 * @return
	 * @throws IOException
	 */
	private String loadUrl(String path) throws IOException{
		InputStream  is = getInputStream(path);
    	StringBuilder buf = new StringBuilder();
       	int ch;
        // Reads one byte at a time and casts each to char, so multi-byte characters are split into
        // separate chars.
        try{
        	while((ch=is.read())!=-1)
        		buf.append((char)ch);
        }finally{
        	is.close();
        }
        return buf.toString();
	}
	/**
	 * Load bitmap
	 * @param path
	 * @return Bitmap instance
	 * @throws IOException
	 */
	private Bitmap loadBitmap(String path) throws IOException{
		Bitmap bitmap=null;
		InputStream  is = getInputStream(path);
		// decodeStream returns null when the bytes cannot be decoded. That null is stored as data
		// and no error is set.
		try{
			bitmap = BitmapFactory.decodeStream(is);
		}finally{
			is.close();
		}
		return bitmap;
	}
	
	/**
	 * Interface used for handling the callback from the Loader. The object which interacts 
	 * with the loader must implement this interface
	 *
	 */
	public interface Response{
		/**
		 * Called to notify the watcher that this task is starting (e.g. to show the progress icon)
		 */
		public void onTaskStart();
		/**
		 * Called to notify the watcher that this task is has a progress update
		 * @param progress
		 */
		public void onTaskProgressUpdate(int progress);
		/**
		 * Called to notify the watcher that this task has finished (e.g. to hide the progress icon) 
		 */
		public void onTaskFinish();
		/**
		 * Called to notify the watcher of a result from the task
		 * @param result an ArrayList<LoadResult> object holding the result objects created
		 * and returned by the task
		 */
		public void onResult(ArrayList<LoadResult> result);
	}
}
