package fails.ndroidz.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.qwapi.adclient.android.AdApiRegistration;
import com.qwapi.adclient.android.data.Ad;
import com.qwapi.adclient.android.data.Status;
import com.qwapi.adclient.android.requestparams.AdRequestParams;
import com.qwapi.adclient.android.view.AdEventsListener;
import com.qwapi.adclient.android.view.QWAdView;

import fails.ndroidz.com.core.Loader;
import fails.ndroidz.com.core.Settings;
import fails.ndroidz.com.objects.LoadRequest;
import fails.ndroidz.com.objects.LoadResult;

import java.util.ArrayList;

public class Main extends Activity implements Loader.Response{
	
	//instance variabiles
		private ImageView imageView;
		private Loader currentRequest;
		private AlertDialog errorAlert;
		private PowerManager.WakeLock wakeLock;
		private Context context;
		private QWAdView adView;
		
		/**
		 * Stays -1 until the count arrives, so the next click test fails and navigation forward is
		 * blocked until the first load completes.
		 */
		private int numberOfAllFails=-1;
		private int currentID;
		private ProgressDialog progressBar = null;
		private Button back;
		private Button next;
		
		private SharedPreferences prefs;
		
		//constants
		private static final String PREFS_APP = "ndroidzfails";
		private static final String PREFS_SCREEN = "ndroidzscreen";
		private static final String PREFS_ID = "ndroidzid";
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        context=this;
	    	
	    	//set fullscreen mode
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	    	
	    	//qwapi stuff
	    	AdApiRegistration.registerApplication(this);
	    	
	    	//load preferences
	    	prefs= getSharedPreferences(PREFS_APP, MODE_PRIVATE);
	    	
	    	//get from prefs the last id watched
	    	currentID=prefs.getInt(PREFS_ID, 1);
	    	
	    	//prevent phone going to sleep
	    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        	// Acquired here, released in onPause and taken again in onResume, so the screen stays
        	// on only while the activity is shown.
        	wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "fails");
        	wakeLock.acquire();
	    	
        	//progress bar config
        	progressBar = new ProgressDialog(this);
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setMessage(getString(R.string.wait));
			progressBar.setMax(100);
	    }
	    
	    @Override
	    protected void onPause() {
	    	//removing the dialog on exit/pause
	        if (progressBar.isShowing()) progressBar.dismiss();
	        //let the phone sleep while the activity is hidden
	        if (wakeLock.isHeld()) wakeLock.release();
	        super.onPause();
	    }
	    
	    @Override
	    public Object onRetainNonConfigurationInstance() {
	    	//removing the dialog on rotation
	    	if (progressBar.isShowing()) {
	    		progressBar.dismiss();
	    	}
	    	//skip the stats on the next load
	    	prefs.edit().putBoolean(PREFS_SCREEN, true).commit();
	        return super.onRetainNonConfigurationInstance();
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	//on exit save the last fail
	    	prefs.edit().putInt(PREFS_ID, currentID).commit();
	    	try{//release the wakelock
		    	if(wakeLock.isHeld()){
					wakeLock.release();
				}
	    	}catch(Exception e){}
	    	super.onDestroy();
	    }
	    
	    @Override
	    protected void onResume() {
			// The layout is inflated again on every resume, so all view fields and listeners are
			// rebound here and the old views are dropped.
			setContentView(R.layout.main);
			//keep the screen on again
			if (!wakeLock.isHeld()) wakeLock.acquire();
	    	// The flag defaults to true, so the first launch loads without stats.
	    	// onRetainNonConfigurationInstance sets it again so the activity recreated after
	    	// rotation also skips them. After that it is cleared and every later resume loads
	    	// stats.
	    	if(prefs.getBoolean(PREFS_SCREEN, true)){//decide whether to load the stats
	    		//load without stats
	    		firstLoad(false);
	    		prefs.edit().putBoolean(PREFS_SCREEN, false).commit();//next time load with stats
	    	}
	    	else{
				firstLoad(true);//load with stats
			}
			//qwapi stuff ( ADS )
			adView = (QWAdView) findViewById(R.id.QWAd);
			adView.setAdEventsListener(new QWListener(), true);
			//The back button
			back = (Button) findViewById(R.id.backBtn);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(currentID>1)
					{
						currentID=currentID-1;
						loadImg();
					}
				}
			});
			//the next button
			next = (Button) findViewById(R.id.nextBtn);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(currentID<numberOfAllFails)
					{
						v.setEnabled(true);
						currentID=currentID+1;
						loadImg();
					}
				}
			});
			//the image view
			imageView = (ImageView) findViewById(R.id.image);
			checkButtons();
	    	super.onResume();
	    }
	    /**
	     * Check if buttons needs disable or enable
	     */
	    private void checkButtons(){
	    	if(currentID==1){
	    		back.setEnabled(false);
	    	}
	    	else{
	    		back.setEnabled(true);
	    	}
	    	if(currentID==numberOfAllFails){
	    		next.setEnabled(false);
	    	}
	    	else{
	    		next.setEnabled(true);
	    	}
	    }
	    /**
	     * Display bitmap into imageview.
	     * @param image image to set
	     */
	    public void setImage(final Bitmap image){
	    	// Posting to the view lets this be called from any thread; the bitmap is applied later
	    	// on the UI thread.
	    	imageView.post(new Runnable() {
				public void run() {
					imageView.setImageDrawable(new BitmapDrawable(image));
				}
			});
	    }  
		/**
		 * Construct a load request and execute it
		 */
		public void loadImg(){
			loadImgFromServer(currentID);
		}
	    @SuppressWarnings("unchecked")
		private void loadImgFromServer(int id){
	    	LoadRequest imgLoad = new LoadRequest(currentID, Settings.SERVER_IMAGE_PATH + getFileName(id),Loader.REQUEST_BITMAP);
	    	currentRequest = new Loader(this);
			currentRequest.start(imgLoad);
	    }
	    /**
	     * Construct the requests, loads the number of images,
	     * the current image and the stats only if param loadStats is true 
	     * @param loadStats Load info stats from server
	     */
		@SuppressWarnings("unchecked")
		public void firstLoad(boolean loadStats){
	    	//set the request
			LoadRequest indexLoad = new LoadRequest(0, Settings.SERVER_SCRIPT_PATH,Loader.REQUEST_NUMBER_OF_IMAGE);
	    	LoadRequest imgLoad = new LoadRequest(currentID, Settings.SERVER_IMAGE_PATH + getFileName(currentID),Loader.REQUEST_BITMAP);
	    	// A new Loader is made on every load because an AsyncTask instance can be executed
	    	// only once.
	    	currentRequest = new Loader(this);
	    	if(loadStats){
	    		LoadRequest statsLoad = new LoadRequest(0, Settings.SERVER_STATS_PATH,Loader.REQUEST_STATS);
	    		currentRequest.start(indexLoad, statsLoad, imgLoad);
	    	}
	    	else{
	    		currentRequest.start(indexLoad, imgLoad);
	    	}
	    }
	    /**
	     * return image filename corespunding to the id
	     * @param id id of the file
	     * @return the full name
	     */
	    public String getFileName(int id){
	    	StringBuilder buf = new StringBuilder();
	    	// Pads the id with leading zeros to four digits, so 7 becomes "0007.jpg" and 123
	    	// becomes "0123.jpg"; for ids of five or more digits size is negative, the loop does
	    	// not run and 12345 gives "12345.jpg".
	    	int size = (4 -  String.valueOf(id).length());
	    	for (int i = 0; i < size; i++) {
				buf.append("0");
			}
	    	buf.append(id).append(Settings.IMAGE_EXTENSION);
	    	return buf.toString();
	    }
		//////////////////////////////////////////////////////////////////////////
	    // RESPONSES METHODS FROM LOAD REQUEST
	    //////////////////////////////////////////////////////////////////////////
		@Override
		public void onTaskStart() {
			if(!progressBar.isShowing()){
				progressBar.show();
				progressBar.setProgress(0);
			}
		}
		@Override
		public void onTaskProgressUpdate(int progress) {
			progressBar.setProgress(progress);
		}
		@Override
		public void onTaskFinish() {
			// Buttons are rechecked only while the dialog is still up. If onPause or showError
			// already dismissed it, checkButtons is skipped here.
			if (progressBar.isShowing()) {
	    		progressBar.dismiss();
	    		checkButtons();
			}
		}
		@Override
		public void onResult(ArrayList<LoadResult> result) {
			for (LoadResult loadResult : result) {
				// Loader stops at the first failure, so an error result is always the last entry.
				// Entries before it, such as the image count, have already been applied.
				if(loadResult.getError()>0){//if there is an error
					showError(loadResult.getError());
					break;
				}
				switch (loadResult.getRequest().getRequestType()) {
				case Loader.REQUEST_BITMAP:
					setImage((Bitmap)loadResult.getData());
					break;
				case Loader.REQUEST_NUMBER_OF_IMAGE:
					// If the server text does not parse as an integer, the count falls back to 1,
					// which leaves only the first image reachable with next.
					numberOfAllFails=stringToInt((String) loadResult.getData(), 1);
					break;
				}
			}
		}
		/**
		 * Display error message based on id
		 * @param errorID 
		 */
		public void showError(final int errorID){
			if (progressBar.isShowing()) {
	    		progressBar.dismiss();
			}
			// Both buttons stay disabled after an error until a later load finishes with the
			// dialog showing or the activity resumes.
			back.setEnabled(false);
    		next.setEnabled(false);
			if (errorAlert != null && errorAlert.isShowing()) {
				errorAlert.dismiss();
			}
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					switch (errorID) {
					case Loader.ERROR_INTERNET_LOST:
						builder.setMessage(getString(R.string.error_internet))
						       .setNeutralButton(getString(R.string.error_internet_cancelbtn),new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	  errorAlert.dismiss();
						           }
						       })
						       .setPositiveButton(getString(R.string.error_internet_retrybtn),new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int which) {
						        	   // Retry reloads the count and the current image but never
						        	   // the stats.
						        	   firstLoad(false);
						        	   errorAlert.dismiss();
						           }
						       });
						// Connection errors replace the picture with a placeholder. A general
						// error keeps the current image.
						setImage(((BitmapDrawable)context.getResources().getDrawable(R.drawable.noinet)).getBitmap());
						break;
					case Loader.ERROR_INTERNET:
						builder.setMessage(getString(R.string.error_internet))
								.setNeutralButton(getString(R.string.error_internet_okbtn), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										errorAlert.dismiss();
									}
								});
						setImage(((BitmapDrawable)context.getResources().getDrawable(R.drawable.noinet)).getBitmap());
						break;
					case Loader.ERROR_GENERAL:
						builder.setMessage(getString(R.string.error_io))
								.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										errorAlert.dismiss();
									}
								});
						break;
					}
					errorAlert = builder.create();
					errorAlert.show();
				}
			});
		}
		//////////////////////////////////////////////////////////////////////////
	    //  HELPERS
	    //////////////////////////////////////////////////////////////////////////
		/**
		 * Parse string to number, if a error occurs return the defaul
		 * @param value the number string
		 * @param defaul default value incase of error
		 * @return the int value or default
		 */
		private int stringToInt(String value,int defaul){
			try{
				// Integer.valueOf throws NumberFormatException for null or for text with
				// surrounding whitespace, such as "42\n", and the default is returned in that
				// case.
				defaul=Integer.valueOf(value);
			}catch (NumberFormatException e) {
				return defaul;
			}
			return defaul;
		}
		/**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**/
		//QWAPI LISTENER
		/**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**//**/
		private class QWListener implements AdEventsListener {
			@Override
			public void onAdClick(Context context, Ad ad) {}
			@Override
			public void onAdRequest(Context context, AdRequestParams params) {}
			@Override
			public void onAdRequestFailed(Context context, AdRequestParams params, Status status) {
				// The ad view is hidden when a request fails and shown again only when an ad is
				// actually displayed.
				adView.setVisibility(View.GONE);
			}
			@Override
			public void onAdRequestSuccessful(Context context, AdRequestParams params, Ad ad) {}
			@Override
			public void onDisplayAd(Context context, Ad ad) {
				adView.setVisibility(View.VISIBLE);
			}
		}
	}
