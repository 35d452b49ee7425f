/*
 * Static helpers for the SDK: file and JSON reading and writing under an app-specific external
 * directory, zip extraction, UTC date text, device and display queries, URL protocol rewriting and
 * a logging gate. The path helpers chain: getCampaignPath, getTracksPath and getSamplesTrackPath
 * all build on getSync2AdPath, which also moves an older directory to the current name when it
 * finds one. Two pieces of static state are shared: mForceLog, set by setForceLog, decides whether
 * Log writes to logcat, and mProtocole, set by setProtocole, must be set before
 * getUrlWithRightProtocole is called. Most helpers catch their own failures, log them and return
 * null, false or an empty value rather than throwing.
 */
package com.fennelor.sync2ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 *         Many convinience methods gathered here
 */
public class AdsUtils {

    protected static String SHARED_DIRECTORY = "sync2ad";
    /**
     * Defaults to false, so Log writes nothing to logcat until setForceLog(true) is called.
     */
    private static boolean mForceLog;
    private static String TAG = "AdsUtils";
    /**
     * Stays null until setProtocole runs; getUrlWithRightProtocole dereferences it without a null
     * check.
     */
    private static String mProtocole;


    /**
     * The quotes make T and Z literal characters, so the time zone must come from setTimeZone on
     * the formatter, not from the text.
     */
    private static String SIMPLE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Depth-first: a directory's children are deleted before the directory itself, because
     * File.delete only removes an empty directory.
     */
    private static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                // listFiles returns null on an I/O error or when the path cannot be listed, so the
                // directory is left in place.
                if (files == null) {
                    return;
                }
                for (File child : fileOrDirectory.listFiles()) {
                    if (child != null) {
                        DeleteRecursive(child);
                    }
                }
            }
            Log(Log.DEBUG, TAG, "deleting " + fileOrDirectory.toString());
            fileOrDirectory.delete();
        }
    }

    /**
     * Used only on API 17 and above, where getRealMetrics exists.
     */
    @TargetApi(17)
    private static Point getDisplaySizeMinSdk17(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Point size = new Point();
        // The subtraction cancels out, so the result is the app-usable width from getMetrics; for
        // example a real width of 1080 and a usable width of 1000 gives 1080 - 80 = 1000.
        size.x = realMetrics.widthPixels - (realMetrics.widthPixels - metrics.widthPixels);
        size.y = realMetrics.heightPixels - (realMetrics.heightPixels - metrics.heightPixels);
        return size;
    }

    @TargetApi(13)
    private static Point getDisplaySizeMinSdk13(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Fallback for API levels below 13, using the deprecated getWidth and getHeight calls.
     */
    private static Point getDisplaySizeMinSdk1(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        return size;
    }

    /**
     * Overwrites the file if it exists; parent directories are not created here, so a missing
     * folder ends in a logged IOException and no file.
     */
    protected static void writeToFile(String filename, byte[] payload) {
        try {
            Log(Log.DEBUG, TAG, "Write file: " + filename);
            File file = new File(filename);
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(payload);
            }
        } catch (IOException e) {
            Log(Log.DEBUG, TAG, "exception writing file: " + e.getMessage());
        }
    }

    protected static void writeJsonToFile(String filename, JSONObject json) {
        if (filename != null) {
            try {
                File file = new File(filename);
                Log(Log.DEBUG, TAG, "Write JSON : " + filename);
                // Rebuilds the parent directory by joining all but the last segment; for
                // "/a/b/c.json" the segments are "", "a", "b", giving "//a/b", which java.io.File
                // reads as "/a/b".
                String path[] = filename.split("/");
                String pathDir = "";
                for (int i = 0; i < path.length - 1; i++) {
                    pathDir = pathDir + "/" + path[i];
                }
                File f = new File(pathDir);
                f.mkdirs();
                try (OutputStream os = new FileOutputStream(file)) {
                    os.write(json.toString().getBytes());
                }
            } catch (FileNotFoundException e) {
                Log(Log.ERROR, TAG, "File not found" + e.getMessage());
            } catch (IOException e) {
                Log(Log.ERROR, TAG, "Error writing json: " + e.getMessage());
            }

        }
    }

    /**
     * Returns null when the file is absent or reading throws; otherwise an array sized to the file
     * length at the time of the check.
     */
    protected static byte[] readFromFile(String filename) {
        byte read[] = null;
        File file = new File(filename);
        int size = 0;
        try {
            if (file.exists()) {
                size = (int) file.length();
                read = new byte[size];
                try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                    buf.read(read, 0, read.length);
                }

            } else {
                Log(Log.DEBUG, TAG, "File does not exist!");
            }
        } catch (Exception e) {
            Log(Log.ERROR, TAG, "Exception reading file: " + e.getMessage());
        }

        return read;
    }

    /**
     * Lines are joined without separators, which JSON parsing tolerates between tokens; the result
     * is null when the file is missing or its content is not a JSON object.
     */
    protected static JSONObject readJsonFromFile(String fileName) {
        File file = new File(fileName);
        JSONObject json = null;
        try {
            if (file.exists()) {
                BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                StringBuilder jsonStream = new StringBuilder();
                String line;
                while ((line = fin.readLine()) != null) {
                    jsonStream.append(line);
                }
                fin.close();
                json = new JSONObject(jsonStream.toString());
            }
        } catch (Exception e) {
            Log(Log.ERROR, TAG, "Exception reading JSON: " + e);
        }
        return json;
    }

    protected static Boolean fileExists(String filename) {
        File f = new File(filename);
        return f.exists();
    }

    protected static void removeFileOrDirectory(String filename) {
        File f = new File(filename);
        if (f.exists()) {
            DeleteRecursive(f);
        }
    }

	/**
	 * With a null context the result is "", so the derived campaign and tracks paths become the
	 * relative strings "campaigns/" and "tracks/".
	 */
	protected static String getSync2AdPath(Context ctx) {
		String path = "";
		if (ctx != null) {
            String oldPath = ctx.getExternalFilesDir(null) + "/vwads/";
            path = ctx.getExternalFilesDir(null) + "/.vwads/";
            
            // The rename runs only when the old folder exists and the new one does not, so
            // existing data in the new folder is never overwritten.
            if(fileExists(oldPath) && !fileExists(path)) {
                File f = new File(oldPath);
                f.renameTo(new File(path));
            }
		}
		return path;
	}

	protected static String getCampaignPath(Context ctx) {
		return getSync2AdPath(ctx) + "campaigns/";
	}

	protected static String getTracksPath(Context ctx) {
		return getSync2AdPath(ctx) + "tracks/";
	}

	/**
	 * track must be non-null; its id names the per-track folder that holds sample.ssbin.
	 */
	protected static String getSamplesTrackPath(Context ctx, AdsTrack track) {
		return getTracksPath(ctx) + track.getTrackId() + "/sample.ssbin";
	}

	/**
	 * Returns everything after the first "etag="; for "x;etag=abc" that is "abc". Without the
	 * marker the result is "", and a null argument throws NullPointerException.
	 */
	protected static String getEtag(String headerField_ETag) {
		String eTag = "";
		int etagPos = headerField_ETag.indexOf("etag=");
		if (etagPos != -1) {
			eTag = headerField_ETag.substring(etagPos + "etag=".length());
		}
		return eTag;
	}

	/**
	 * Returns false as soon as any IOException occurs, so entries already extracted stay on disk;
	 * it returns true only when every entry has been handled.
	 */
	protected static boolean unpackZip(String destDirectory, String filename) {
		try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filename)))) {
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			// Creates a folder for destination
			File destFolder = new File(destDirectory);
			if (!destFolder.exists()) {
				destFolder.mkdirs();
			}
			// The destination folder is created first so that its canonical path, with a trailing
			// separator, can act as the prefix that each entry's resolved path must start with.
			String destPath = destFolder.getCanonicalPath() + File.separator;
			while ((ze = zis.getNextEntry()) != null) {
				String fileName = ze.getName();
				// Skip entries that would be written outside the destination folder
				if (!new File(destDirectory + "/" + fileName).getCanonicalPath().startsWith(destPath)) {
					Log(Log.ERROR, TAG, "Skipping zip entry outside destination: " + fileName);
					continue;
				}
				if (ze.isDirectory()) {
					File dir = new File(destDirectory + "/" + fileName);
					dir.mkdirs();
					continue;
				}

				// Entries may come without their folders' own entries
				new File(destDirectory + "/" + fileName).getParentFile().mkdirs();
				try (FileOutputStream fout = new FileOutputStream(destDirectory + "/" + fileName)) {
					int count = 0;
					// Copies the current entry in chunks of up to 1024 bytes until the stream
					// reports -1, the end of that entry.
					while (count != -1) {
						count = zis.read(buffer);
						if (count != -1) {
							fout.write(buffer, 0, count);
						}
					}
				}
				zis.closeEntry();
			}

		} catch (IOException e) {
			Log(Log.ERROR, TAG, e.getMessage());
			return false;
		}
		return true;
	}
	
    protected static void setForceLog(boolean forceLog) {
        mForceLog = forceLog;
    }

    /**
     * Every message gets the "Sync2Ad::" prefix and is always handed to
     * Sync2Ad.getInstance().onLog, whatever mForceLog is; only the logcat and addLog output
     * depends on the flag.
     */
    protected static void Log(int priority, String tag, String message) {
        String msg = "Sync2Ad::" + message;
        if (mForceLog) {
            try {
                switch (priority) {
                    case Log.VERBOSE : Log.v(tag,msg);break;
                    case Log.DEBUG: Log.d(tag,msg);break;
                    case Log.INFO: Log.i(tag,msg);break;
                    case Log.WARN: Log.w(tag,msg);break;
                    case Log.ERROR: Log.e(tag,msg);break;
                    // Unknown priorities are logged at debug level.
                    default:Log.d(tag,msg);
                }
                // INFO, WARN, ERROR and any higher priority such as Log.ASSERT also go to
                // Sync2AdLoggly; VERBOSE and DEBUG do not.
                if (priority >= Log.INFO) Sync2AdLoggly.INSTANCE.addLog(msg);
            }
            catch(OutOfMemoryError oome)
            {
                Log.e(tag,oome.getMessage());
            }
        }
        Sync2Ad.getInstance().onLog(msg);
    }

    /**
     * True for large or xlarge screen-size buckets, found by masking screenLayout with
     * SCREENLAYOUT_SIZE_MASK.
     */
    protected static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Chooses the most recent display API that the running platform supports.
     */
    protected static Point getDisplaySize(Context context) {
        if (Build.VERSION.SDK_INT >= 17)
            return getDisplaySizeMinSdk17(context);
        else if (Build.VERSION.SDK_INT >= 13)
            return getDisplaySizeMinSdk13(context);
        else
            return getDisplaySizeMinSdk1(context);
    }

    protected static String getApplicationName(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(ctx.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to "(unknown)" when the package cannot be found.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    protected static String getStringUTCDateFromDate(Date utcDate) {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared between callers.
        SimpleDateFormat sdf = new SimpleDateFormat(SIMPLE_DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(utcDate);
    }

    /**
     * Returns null when the text does not match the pattern or is null; the NullPointerException
     * from parse is caught for that case.
     */
    protected static Date getDateFromStringUTCDate(String utcDate) {
        SimpleDateFormat sdf;
        Date returnDate = null;
        try {
            sdf = new SimpleDateFormat(SIMPLE_DATE_FORMAT);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            returnDate = sdf.parse(utcDate);
        } catch (ParseException e) {
            Log(Log.ERROR, TAG, e.getMessage());
        } catch (NullPointerException e) {
            Log(Log.ERROR, TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            Log(Log.ERROR, TAG, e.getMessage());
        }
        return returnDate;
    }

    protected static int findResByName(Context context, String ressource, String type) {
        return context.getResources().getIdentifier(ressource, type, context.getPackageName());
    }

    /**
     * Reading stops at the first empty line or at end of stream, and the stream is not closed
     * here, so the caller keeps ownership of it; null is returned on any read or parse error.
     */
    protected static JSONObject getJsonFromStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        JSONObject json = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            for (String line = reader.readLine(); line != null && line.length() != 0;line = reader.readLine()) {
                sb.append(line);
            }
            json = new JSONObject(sb.toString());
        } catch (Exception e) {
            Log(Log.ERROR, TAG, e.getMessage());
        }
        return json;
    }

    @SuppressWarnings("deprecation")
    protected static int getPreferredSampleRate(Context context) {
        int[] sampleRates = { 8000, 11025, 16000, 22050, 44100 };
        int preferedSampleRate = -1;
        // On API 17 and above, the output sample rate reported by AudioManager is preferred when
        // it is available.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            String property = null;
            property = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            if (property != null)
                preferedSampleRate = Integer.parseInt(property);
        }
        if (preferedSampleRate < 0) {
            // The loop does not break, so the last supported rate wins; if 44100 gives a positive
            // buffer size it is chosen over 8000. The result stays -1 when no rate is supported.
            for (int i = 0; i < sampleRates.length; i++) {
                int bufferSize = AudioRecord.getMinBufferSize(sampleRates[i], AudioFormat.CHANNEL_IN_DEFAULT,
                        AudioFormat.ENCODING_PCM_16BIT);
                if (bufferSize > 0) {
                    preferedSampleRate = sampleRates[i];
                }
            }
        }
        return preferedSampleRate;
    }

    protected static void setProtocole(String proto) {
        mProtocole = proto;
    }

    /**
     * "none" leaves the URL unchanged; otherwise the host and file part (path and query) are kept
     * under the new protocol, and the original port is not passed on. On MalformedURLException the
     * input URL is returned.
     */
    protected static URL getUrlWithRightProtocole(URL url) {
        if (!mProtocole.equals("none")) {
            try {
                url = new URL(mProtocole, url.getHost(), url.getFile());
            } catch (MalformedURLException e) {
                Log(Log.ERROR, TAG, e.getMessage());
            }
        }
        return url;
    }
}
