/*
 * Sets up crash and usage reporting for an Android app. init checks the API key, wraps the default
 * uncaught exception handler and records device and package details. It then starts a background
 * thread that builds the report URLs, sends pending pings, crashes and events, and shows a stored
 * fix notification. start2 reaches its ping check only on its first call, and sends a ping when
 * the stored last-ping time is missing or more than ten seconds old. A static extras map holds
 * key-value pairs for crash reports.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class BugSense {

	/**
	 * When true, exceptions caught during setup are printed instead of being dropped without a
	 * trace.
	 */
	public static boolean			debug					= false;
	private static Reporter reporter = null;
	/**
	 * Guards start2 so its ping logic runs at most once per process; it is set once and never
	 * cleared.
	 */
	private static boolean			initialized				= false;
	private static SharedPreferences	prefs					= null;
	private static SharedPreferences.Editor	prefsEditor				= null;
	static String	versionName				= "";
	static String	versionCode				= "";
	static String	packageName				= "";
	private static HashMap<String, String>	extras					= new HashMap<String,String>();

	// The SharedPreferences key which stores the timestamp of the last ping.
	private static final String	SHARED_PREF_KEY_LAST_UPDATE_TIME	= "lastping";

	protected static Reporter getReporter() {
		return reporter;
	}


	/**
	 * The handler install and utility init run on every call, but only the first call gets past
	 * the initialized guard.
	 */
	public static void start2(Context ctx)
	{
		installUncaughtHandler();
		BugSenseUtils.init(ctx);
		
		if (!initialized) {
			initialized = true;
		}
		else {
			return;
		}

		try {
			final SharedPreferences prefs = ctx
					.getSharedPreferences(BugSenseConfig.prefsName, Context.MODE_PRIVATE);

			final Long lastPingReport = prefs.getLong(
					SHARED_PREF_KEY_LAST_UPDATE_TIME, 0);
									// A stored 0 means no ping was ever recorded; otherwise a ping
									// goes out only after more than 10000 ms. For example, a last
									// ping at 1,000 allows a new one once the clock passes 11,000.
									// The new time is committed before the ping thread starts.
									if ( (lastPingReport == 0)
										|| (System.currentTimeMillis() > (lastPingReport + 10000))) {
					// remember that we already sent a ping
										prefs.edit()
											.putLong(SHARED_PREF_KEY_LAST_UPDATE_TIME,
													System.currentTimeMillis())
											.commit();
										// send the ping off to the server
										new Thread(new PingTask("")).start();										
					}

		} catch (NullPointerException e) {
			if (BugSense.debug) {
				e.printStackTrace();
			}
		}
	}
	
	public static void init(final Context context, final String apiKey)
	{			
		// A null context makes init do nothing at all, leaving startTime and the key untouched.
		if (context == null ){
			return;
		}
		
		BugSenseConfig.startTime = System.currentTimeMillis();
		
		// Keys of 8 to 14 characters pass. A 7- or 15-character key throws, and by then only
		// startTime has been set.
		if (apiKey == null || apiKey.length() < 8 || apiKey.length() > 14){
			throw new IllegalArgumentException("Your BugSense API Key is invalid!");
		}
		
		BugSenseConfig.apiKey = apiKey;
		
		// Installed before the package lookup, so the wrapped handler is already in place for the
		// rest of setup.
		installUncaughtHandler();
		
        BugSenseConfig.phoneModel = Build.MODEL;
        BugSenseConfig.androidVersion = Build.VERSION.RELEASE;
        
        try {
        	// A failure here is swallowed, and the app version and package fields keep their
        	// previous values.
        	PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        	BugSenseConfig.appVersion = packageInfo.versionName;
        	BugSenseConfig.appVersionCode = String.valueOf(packageInfo.versionCode);
        	BugSenseConfig.appPackage = packageInfo.packageName;
        }
        catch (Exception e) {
        	if (BugSense.debug){
        		e.printStackTrace();
        	}
        }
        
        BugSenseUtils.init(context);
        
        // Grab the filesDir path for later use.
        try {
                BugSenseConfig.filesPath = context.getFilesDir()
                                .getAbsolutePath();
        }
        catch (Exception e) {
        	if (BugSense.debug){
        		e.printStackTrace();
        	}
		}
        
        // check if path returned fine
        if (BugSenseConfig.filesPath == null) {
        	// Without a files path init stops here, so the device id, the URLs, pending sends and
        	// the ping are all skipped.
        	return;
        }
        if (BugSense.debug){
    		String message = "Files Path set to: " + BugSenseConfig.filesPath;
    	}
        BugSenseConfig.deviceData = BugSenseUtils.getDeviceData();

        // The device id lookup, the network sends and the file reading run off the calling thread;
        // everything in it relies on filesPath having been set.
        new Thread(new Runnable() {

			@Override
			public void run()
			{
				BugSenseConfig.deviceId = IdProvider.getId(context);
				if( BugSenseConfig.useAltServer )
				{
					BugSenseConfig.crashUrl = "http://alt.bugsense.com/api/errors";
					// The contains check stops a repeated init from adding the key twice. With the
					// alt server the analytics URL is replaced outright, e.g. key K and device D
					// give one ending in ticks/K/D.
					if( !BugSenseConfig.analyticsUrl.contains(BugSenseConfig.apiKey) )
						BugSenseConfig.analyticsUrl =  "http://alt.bugsense.com/api/ticks/" + BugSenseConfig.apiKey + "/" + BugSenseConfig.deviceId;
				}
				else
				{
					// The key and device id are appended to whatever base analyticsUrl already
					// holds.
					if( !BugSenseConfig.analyticsUrl.contains(BugSenseConfig.apiKey) )
						BugSenseConfig.analyticsUrl += BugSenseConfig.apiKey + "/" + BugSenseConfig.deviceId;
				}
				
				if (BugSense.debug) {
					String message = "Crash     URL set to: " + BugSenseConfig.crashUrl;
					message = "Analytics URL set to: " + BugSenseConfig.analyticsUrl;
				}

				PingSender.prepare();
                try {
                        prefs = context.getSharedPreferences(BugSenseConfig.prefsName, Context.MODE_PRIVATE);
                        prefsEditor = prefs.edit();
						// Stores the current time as the last ping before start2 reads that same
						// key.
						prefsEditor.putLong(SHARED_PREF_KEY_LAST_UPDATE_TIME, System.currentTimeMillis()).commit();
                }
                catch (Exception e) {
                	if (BugSense.debug){
                		e.printStackTrace();
                	}
                }
				// Pending items are sent before start2 gets the chance to queue a fresh ping.
				BugSense.sendPending();
				start2(context);
				
                // Only the first line of the file is read, and the file is then deleted. A line
                // longer than 5 characters is shown through FixNotifier. A read failure leaves the
                // line empty, so nothing is shown, but the file is still deleted.
                File file = new File(BugSenseConfig.filesPath + "/fixnotification");
                if (file.exists()) {
                        String line = "";
                        
                        BufferedReader reader = null;
                        try {
                        		
                        	    reader = new BufferedReader( new FileReader (file.getAbsolutePath()));
                        	    line = reader.readLine();
                        }
                        catch (Exception e) {
                                line = "";
                        }
                        if (reader != null) {
                                try {
                                        reader.close();
                                }
                                catch (IOException e) {
                                        e.printStackTrace();
                                }
                        }
                        if (file.exists()) {
                                file.delete();
                        }
                        if (line != null && line.length() > 5) {
                                FixNotifier.show(context, line);
                        }
                }

			}
		}).start();
		        
	}
	
	/**
	 * Set extras for crash report
	 * @param crashExtras Map of extras
	 */
	public static void addExtras(HashMap<String,String> crashExtras) {
		
		if (BugSense.extras == null) {
			BugSense.extras = new HashMap<String,String>();
		}
		
		// Values pass through BugSenseUtils.clean while keys are stored as given, so an existing
		// key is overwritten. A null map throws NullPointerException.
		for (Map.Entry<String,String> entry : crashExtras.entrySet()) {
			
			String key = entry.getKey();
			String value = BugSenseUtils.clean(entry.getValue());
			
			BugSense.extras.put(key, value);
			
		}
	}
	
	public static void sendPending() {
		// Sends when deferral is off or sendMode is 1, in the order ping, then crash, then event.
		if (BugSenseConfig.deferSending == false || BugSenseConfig.sendMode == 1) {
			PingSender.getInstance().sendPending();
			CrashSender.getInstance().sendPending();
			EventSender.getInstance().sendPending();
		}
	}

	/**
	 * @return BugSense Custom Crash Extras
	 */
	public static HashMap<String,String> getExtras() {
		if (BugSense.extras == null) {
			BugSense.extras = new HashMap<String,String>();
		}
		// Returns the shared map itself, so changes made by one caller are seen by every later
		// getExtras caller.
		return BugSense.extras;
	}
	
	private static void installUncaughtHandler()
	{
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		if (h != null && debug) {
			String message = "current handler class="
					+ h.getClass().getName();
		}
		// The instanceof check keeps the repeated calls from init and start2 from wrapping the
		// handler more than once. The previous handler, which may be null, is passed to the new
		// one.
		if (!(h instanceof ExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(h));
		}
	}
}
