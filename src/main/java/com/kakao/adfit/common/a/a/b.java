/*
 * Builds a crash report for a Throwable by putting service, error, app and device details into a d
 * object, using the referer, service name and custom data map held in fields. Those fields are set
 * through the setters, which must run before a(Throwable) for their values to appear. The referer
 * drives both getKey's web view check and whether a host entry is written. A Throwable whose
 * collected stack text never mentions com.kakao.adfit yields null. A failure while probing the
 * device is logged, and the partly filled report is still returned. The other public methods
 * return single values, such as the installation id or time-zone name, on their own.
 */
package com.kakao.adfit.common.a.a;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.kakao.adfit.common.a.a_2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class b {

    /**
     * Used for every resource and system service lookup in the report, and passed to the helper
     * calls.
     */
    private final Context context;
    /**
     * Formatted as RFC 3339 local time into the app start date entry of every report; it is fixed
     * at construction and never changed.
     */
    private final Time startTime;
    
    /**
     * Null until b(String) is called; while null, getHost returns "" so no host entry is written,
     * and getKey skips its web view check.
     */
    private String referer = null;
    private String serviceName = null;
    /**
     * Serialized into one JSON string per report; a null or empty map adds no entry.
     */
    private Map<String, String> customData = null;

    public b(Context context, Time time) {
        this.context = context;
        this.startTime = time;
    }
    
    public void a(String serviceName) {
    	this.serviceName = serviceName;
    }
    
    public String a() {
    	return this.serviceName;
    }
    
    public void b(String referer) {
    	this.referer = referer;
    }

    public void a(Map<String, String> customData) {
    	this.customData = customData;
    }

    /**
     * Fills the report in a fixed order and returns it; returns null only when a non-null
     * Throwable's trace text lacks com.kakao.adfit.
     */
    public d a(Throwable th) {
        
        d report = new d();
        
        try {
        	// Reused in turn for the stack text, the host and the orientation label.
        	String string = null;
        	
        	report.put(o.SERVICE, serviceName);
        	report.put(o.__REPORT_LIB_VERSION, a_2.a().b());
        	report.put(o.__OS, "android");
        	
        	// With a null Throwable no error entries are written, and the report carries only app
        	// and device details.
        	if (null != th) {
        		// com.kakao.adfit 에러만 수집
	            string = getStackTrace(th);
	            // Matches anywhere in the text of the whole cause chain, so an outside exception
	            // wrapping one thrown from com.kakao.adfit still passes.
	            if(null == string || string.indexOf("com.kakao.adfit") == -1) {
	            	// Unlike the catch below, which keeps the partial report, this path yields no
	            	// report at all.
	            	return null;
	            }
	            report.put(o.KEY, getKey(th));
	            string = getHost();
	            // getHost returns "" when there is no referer and null when it does not parse, so
	            // host and referer are both written only when the referer yields a host.
	            if(!TextUtils.isEmpty(string)){
	            	report.put(o.HOST, string);
	            	report.put(o.REFERER, referer);
	            }
	            // Computed again rather than reused, because string now holds the host.
	            report.put(o.__STACK_TRACE, getStackTrace(th));
        	}
            
            if(null != customData && customData.size() > 0) {
            	JSONObject jsonObject = new JSONObject(customData);
            	report.put(o.__USER_CUSTOM_DATA, jsonObject.toString());
            }
            
            report.put(o.__PACKAGE_NAME, "com.kakao.adfit.ads");
            report.put(o.__APP_START_DATE, startTime.format3339(false));
            report.put(o.__PHONE_MODEL_ID, Build.MODEL);
            report.put(o.__BRAND, Build.BRAND);
            report.put(o.__SDK_VERSION, Build.VERSION.RELEASE);
            
            report.put(o.__CPU_ABI, Build.CPU_ABI);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            	report.put(o.__CPU_ABI2, Build.CPU_ABI2);
            report.put(o.__DISPLAY, Build.DISPLAY);
            
            // Any orientation other than portrait, including undefined or square, is labelled
            // "Landscape".
            if (context.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            	string = "Portrait";
            } else {
            	string = "Landscape";
            }
            report.put(o.__UI_ORIENTATION, string);
            // Each value is formatted with one decimal in the default locale, e.g. 42.26 becomes
            // "42.3%".
            report.put(o.__FREE_RAM_PERCENT, String.format("%.1f%%", m.b(context)));
            report.put(o.__FREE_RAM_SIZE, String.format("%.1f MB", m.a(context)));
            report.put(o.__TOTAL_RAM_SIZE, String.format("%.1f MB", m.a()));
            
            report.put(o.__FREE_SPACE_PERCENT, String.format("%.1f%%", k.c()));
            report.put(o.__FREE_SPACE_SIZE, String.format("%.1f GB", k.a()));
            report.put(o.__TOTAL_SPACE_SIZE, String.format("%.1f GB", k.b()));
            
            Time time = new Time();
            time.setToNow();
            report.put(o.__APP_CRASH_DATE, time.format3339(false));
            
            report.put(o.__INSTALLATION_ID, d());
            report.put(o.__DEVICE_FEATURES, h.a(context));
            report.put(o.__ENVIRONMENT, n.a(Environment.class));
            report.put(o.__APP_VERSION_NAME, "3.0.9");
            report.put(o.__NETWORK, getNetwork());
            report.put(o.__APP_VERSION_CODE, "1");
            
            // Battery
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver registers nothing and returns the sticky battery intent holding the
            // latest state.
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            // 배터리 잔량 파악
            int batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int batteryScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Example: level 45 of scale 100 gives 0.45, written as "45.0%"; a missing extra
            // writes "N/A" instead.
            if(batteryLevel != -1 && batteryScale != -1) {
                float batteryPct = batteryLevel / (float)batteryScale;
                report.put(o.__BATTERY_STATUS, String.format("%.1f%%", batteryPct * 100.0f));
            } else {
                report.put(o.__BATTERY_STATUS, "N/A");
            }
            
            // 충전 중
            ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryStatus = context.registerReceiver(null, ifilter);
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only AC and USB count as charging; any other plugged value, or -1 when the extra is
            // absent, writes "No".
            boolean isCharging =  (chargePlug == BatteryManager.BATTERY_PLUGGED_AC
            						|| chargePlug == BatteryManager.BATTERY_PLUGGED_USB);
            
            if (isCharging) {
            	report.put(o.__PLUGGED_IN, "Yes");
            } else {
            	report.put(o.__PLUGGED_IN, "No");
            }
            
            // 디버깅 상태 체크
            if(Debug.isDebuggerConnected()) {
            	report.put(o.__DEBUGGER_ATTACHED, "Yes");
            } else {
            	report.put(o.__DEBUGGER_ATTACHED, "No");
            }
            
            // 언어 국가
            report.put(o.__REPORT_LOCALE, context.getApplicationContext().getResources().getConfiguration().locale.getDisplayName());
            
            // 시간대
            TimeZone timeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
            report.put(o.__TIME_ZONE, timeZone.getDisplayName());
            
            // 화면 정보
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics( metrics );
            report.put(o.__SCREEN_WIDTH, Integer.toString(metrics.widthPixels));
            report.put(o.__SCREEN_HEIGHT, Integer.toString(metrics.heightPixels));
            
            // 화면 밝기 정보
            int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
            // The brightness is scaled against 256, so a setting of 128 is written as "50.0%".
            report.put(o.__SCREEN_BRIGHTNESS, String.format("%.1f%%", (float)((float)brightness / 256 * 100.0)));
            
            // 업타임
            long elapsedTime = SystemClock.elapsedRealtime();
            // Each unit is reduced modulo the next larger one; e.g. 90061000 ms is 1 day, 1 hour,
            // 1 minute and 1 second, giving "01 days 01:01".
            long elapsedHours = (elapsedTime / 3600000) % 24;
            long elapsedDays = (elapsedTime / 86400000) % 365;
            long elapsedMinutes = (elapsedTime / 60000) % 60;
            report.put(o.__UPTIME, String.format("%02d days %02d:%02d", elapsedDays, elapsedHours, elapsedMinutes));
            
            // The symbol comes from the currency of the default locale.
            NumberFormat format = NumberFormat.getCurrencyInstance();
            report.put(o.__CURRENCY, format.getCurrency().getSymbol());
            
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if(proximitySensor != null) {
                report.put(o.__PROXIMITY_SENSOR_ENABLED, "Yes");
            } else {
            	report.put(o.__PROXIMITY_SENSOR_ENABLED, "No");
            }

            report.put(o.__CUSTOM_LOG_DATA, g.b());
            
            report.put(o.ADFIT_PACKAGE_NAME, context.getPackageName());
            
            String adfitVersionName = e.a(context);
            // e.a can return null here, and the report then reads "not set".
            report.put(o.ADFIT_APP_VERSION_NAME, adfitVersionName == null ? "not set" : adfitVersionName);
        } catch (Throwable th2) {
            Log.e("MobileReportLib", "[createCrashData] " + th2.getMessage());
        }

        return report;
    }
    
	/**
	 * "mobile" is returned only when the active network's type name is exactly "MOBILE"; any other
	 * connected type is labelled "wifi". The remaining strings say why no type could be read.
	 */
	private String getNetwork() {
		if (context == null) {
			return "Context was not given";
    	}
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null)
		{
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if(ni != null && ni.isConnected())
			{
				if(ni.getTypeName().equals("MOBILE"))
					return "mobile";
				else
					return "wifi";
			} else 
				return "No network activated"; 
		} else {
			return "Couldn't get the connection manager";
			
		}
	}
	
	private String getHost() {
		String host = null;
		if(referer == null) {
			return "";
		} else {
			try {
				URL url = new URL(referer);
				host = url.getHost();
			}catch(MalformedURLException ex)
			{
				Log.d("MobileReportLib", "[getHost] " + ex.getLocalizedMessage());
			}
		}
		return host;
	}
	
	/**
	 * The web view key wins over the exception type only when a referer is set and a frame's class
	 * name contains "webkit" or "webview" in any case. Only the thrown object's own frames are
	 * scanned, not its causes.
	 */
	private String getKey(Throwable th) {
		String key = null;
		
		if (referer != null) {
			StackTraceElement[] elems = th.getStackTrace();
			for (StackTraceElement elem : elems) {
				if (elem.getClassName()
						.toLowerCase()
						.contains("webkit") ||
					elem.getClassName()
						.toLowerCase()
						.contains("webview")) 	{
					key = "AND_JAVA_WEBVIEW_ERROR";
					break;
				}
			}
		}
		
		if (null == key) {
			if(th instanceof NullPointerException) {
				key = "AND_JAVA_NULL_POINTER_ACCESS";
			} else if (th instanceof OutOfMemoryError) {
				key = "AND_JAVA_OUT_OF_MEMORY";
			} else {
				key = "AND_JAVA_GENERAL_ERROR";
			}
		}
		
		return key;
	}
    
	/**
	 * Joins the strings that are neither null nor empty, each followed by a newline. For example,
	 * {"a", "", "b"} gives "a\nb\n".
	 */
	public String a(String [] strings) {
		StringWriter stringWriter = new StringWriter();
		for (String string : strings) {
			if (!TextUtils.isEmpty(string)) {
				stringWriter.write(string);
				stringWriter.append('\n');
			}
		}
		return stringWriter.toString();
	}
	
    /**
     * Prints each throwable in the cause chain into one buffer in turn; a null argument gives an
     * empty string.
     */
    private static String getStackTrace(Throwable th) {
    	StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        Throwable cause = th;
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        return sw.toString();
    }
    
    public String b() {
    	return e.a(context);
    }
    
    public String c() {
    	// Renders e.b's result as decimal text with %d.
    	return String.format("%d", e.b(context));
    }
    
    public String d() {
		return i.a(context);
    }
    
    /**
     * Gives the same text as the report's time zone entry.
     */
    public String e() {
    	TimeZone timeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
    	return timeZone.getDisplayName();
    }
}
