package com.bradavik.detection;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.bradavik.detection.datamodels.SEDataModelController;
import com.bradavik.detection.helper.SEDatabaseHelper;
import com.bradavik.detection.helper.SEExecutorSingleton;
import com.bradavik.detection.http.SEHttpClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Application class. Holds the application-level references and variables.
 * 
 */
public class SEApp extends Application {
	
	/**
	 * The TAG of the activity for logging
	 */
    private static final String TAG = "SEApp";

    /**
     * The single instance of this class
     */
    private static SEApp m_instance;
    
    /**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 *
	 * Trackers are stored in the Application object so that they are created
	 * only once per application instance.
	 */
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	private HashMap<TrackerName, Tracker> mTrackers;

	/**
     * The SEPrefs
     */
    private SEPrefs m_prefs;

    /**
     * The local device locale
     */
    private Locale m_deviceLocale;

    private SEHttpClient m_httpClient;
    private SEDataModelController m_dataModelController;
    
    private SEDatabaseHelper databaseHelper;
    
    private static ExecutorService executorSingleton;

    public static SEApp getInstance() {
        return m_instance;
    }
    
    /**
     * Returns the shorter side so a square of that size always fits inside the bitmap. For
     * example, 640x480 gives 480.
     */
    public static int getSquareCropDimensionForBitmap(Bitmap bitmap) {
        //use the smallest dimension of the image to crop to
        return bitmap.getWidth() >= bitmap.getHeight() ? bitmap.getHeight()
                : bitmap.getWidth();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before initInstance() runs, so code reached during initialisation that calls
        // getInstance() gets this object. Before onCreate runs, getInstance() returns null.
        m_instance = this;
        initInstance();
    }
    
    /**
     * Called only from initInstance(), so this holds the locale at process start.
     */
    private void updateDeviceLocale() {
        m_deviceLocale = Locale.getDefault();

        String language = m_deviceLocale.getLanguage();
        String country = m_deviceLocale.getCountry();
        SELog.v(TAG, "Device language " + language + " country " + country);
    }
    
    public SEHttpClient getHttpClient() {
        return m_httpClient;
    }
    
    public SEDataModelController getDataModelController() {
        return m_dataModelController;
    }
    
    public SEPrefs getPrefs() {
        return m_prefs;
    }
    
    /**
     * Builds the app-wide objects once per process, in order: locale, prefs, data model, HTTP
     * client, database. The getters return exactly what is created here.
     */
    private void initInstance() {
        SELog.v(TAG, "initInstance()");

        //init trackers
        mTrackers = new HashMap<TrackerName, Tracker>();
        
        updateDeviceLocale();

        //init prefs
        m_prefs = new SEPrefs(this);

        // init data model
        m_dataModelController = new SEDataModelController();
        
        // init http
        m_httpClient = new SEHttpClient(this);
        
        try {
			databaseHelper = new SEDatabaseHelper(this);
		} catch (Exception e) {
			SELog.e(TAG, e.getMessage());
		}
        
        databaseHelper.openDataBase();
        // The field is static, so the executor is shared through the class, not through this
        // instance.
        executorSingleton = SEExecutorSingleton.getExecutor();
    }
    
    public SEDatabaseHelper getDataBaseHelper() {
		return databaseHelper;
	}

    /**
	 * Returns the app tracker, creating it on first use.
	 */
	private synchronized Tracker getTracker() {
		// Only APP_TRACKER is ever stored. The method is synchronized so two first callers cannot
		// both create a tracker and put it in the map.
		if (!mTrackers.containsKey(TrackerName.APP_TRACKER)) {
			Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
			mTrackers.put(TrackerName.APP_TRACKER, t);
		}
		return mTrackers.get(TrackerName.APP_TRACKER);
	}

    public void sendEventToAnalytics(String eventCategory, String eventAction,
			String eventLabel) {
		// Any failure, including creating the tracker, is logged and swallowed, so analytics never
		// interrupts the caller.
		try {
			Tracker t = getTracker();
			t.send(new HitBuilders.EventBuilder().setCategory(eventCategory)
					.setAction(eventAction).setLabel(eventLabel).build());
		} catch (Exception e) {
			SELog.e(TAG, e.getMessage());
			SELog.e(TAG, e.getMessage());
		}
	}
    
    /**
     * Unlike sendEventToAnalytics, nothing is caught here, so a failure reaches the caller.
     */
    public void sendExceptionToAnalytics(Exception exception) {
    	Tracker t = getTracker();
        // Build and send exception.
        t.send(new HitBuilders.ExceptionBuilder()
                .setDescription(
                        new StandardExceptionParser(this, null) // Context and optional collection of package names
                                // to be used in reporting the exception.
                                .getDescription(Thread.currentThread().getName(), exception)) // The exception.
                .setFatal(false) // False indicates non-fatal exception.
                .build());
    }
    
    public ExecutorService getExecutorSingleton() {
    	return executorSingleton;
    }
}
