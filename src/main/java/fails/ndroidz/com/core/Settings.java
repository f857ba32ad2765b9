package fails.ndroidz.com.core;

/**
 * Configuration for fails
 *
 */
public class Settings {
	/**
	 * Path for server script for number of images
	 */
	public static final String SERVER_SCRIPT_PATH="http://app.example/fails/index.php";
	/**
	 * Path for server image folder ( server side )
	 */
	public static final String SERVER_IMAGE_PATH="http://app.example/fails/img/";
	/**
	 * Path for server stats script
	 */
	public static final String SERVER_STATS_PATH="http://app.example/fails/stats.php";
	/**
	 * Extension of the images
	 */
	public static final String IMAGE_EXTENSION=".jpg";
}
