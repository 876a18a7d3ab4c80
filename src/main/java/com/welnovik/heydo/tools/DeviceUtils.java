package com.welnovik.heydo.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.util.regex.Pattern;

/**
 * Util class providing device specific functionality.
 */
public class DeviceUtils {
	private DeviceUtils() { }

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density.
	 *
	 * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @param context Context to get resources and device specific display metrics
	 * @return An int value to represent px equivalent to dp depending on device density
	 */
	public static int dpToPx(Context context, float dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Adding 0.5 before the int cast rounds positive results to nearest: 3dp at density 1.5 is
		// 4.5 + 0.5, giving 5.
		return (int) (dp * displayMetrics.density + 0.5f);
	}

	/**
	 * This method converts device specific pixels to density independent pixels.
	 *
	 * @param px      A value in px (pixels) unit. Which we need to convert into dp
	 * @param context Context to get resources and device specific display metrics
	 * @return An int value to represent dp equivalent to px value
	 */
	public static int pxToDp(Context context, float px) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Same rounding: 45px at density 2.0 is 22.5 + 0.5, giving 23.
		return (int) (px / displayMetrics.density + 0.5f);
	}

	/**
	 * This method provides sdk version
	 *
	 * @return sdk version of android
	 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * This method is useful to check if sdk version is at least equal to desired version
	 *
	 * @param sdkVersion sdk version you want to match with your app sdk version
	 * @return true if your app's sdk version is equal or higher than desired version
	 */
	public static boolean isSdkAtLeast(int sdkVersion) {
		if (Build.VERSION.SDK_INT >= sdkVersion) {
			return true;
		}
		return false;
	}

	/**
	 * This method provides CPU's Application Binary Interface type.
	 *
	 * @return String representation of CPU ABI
	 */
	public static String getCpuAbi() {
		// Read by reflection. Falls back to "armeabi" on older SDKs or when the field cannot be
		// read.
		if (isSdkAtLeast(Build.VERSION_CODES.DONUT)) { // If this device is enough devel to have a CPU_ABI field
			try {
				Field map = Build.class.getField("CPU_ABI");
				return map.get(null).toString();
			} catch (Exception e) {
				Logger.getInstance().warnWithThrowable(e,
						"Announce to be android 1.6 but no CPU ABI field");
			}
		}

		return "armeabi";
	}

	/**
	 * Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
	 *
	 * @return The number of cores, or the runtime's available processors if the lookup failed
	 */
	public static final int getCpuCount() {
		int cores;
		try {
			// listFiles returns null when the directory cannot be listed. The resulting exception
			// falls through to availableProcessors.
			cores = new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter()).length;
		} catch (Exception e) {
			cores = Runtime.getRuntime().availableProcessors();
		}
		return cores;
	}

	/**
	 * The Class CpuDirFilter.
	 */
	private static class CpuDirFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			// Pattern.matches needs the whole name to match, so only cpu0 through cpu9 count;
			// entries like cpufreq or cpuidle are excluded.
			if (Pattern.matches("cpu[0-9]", pathname.getName())) {
				return true;
			}
			return false;
		}

	}

	/**
	 * This method checks whether your application is persisted on external storage. Technically it
	 * is for Android SDK greater than 2.2 only, but this method will internally handle input signal
	 *
	 * @param context Context of your application
	 * @return true if application is installed on external storage card
	 */
	public static boolean isInstalledOnExternalStorage(Context context) {
		if (isSdkAtLeast(Build.VERSION_CODES.FROYO)) {
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				// True only when the external-storage flag bit is set in the installed package's
				// flags.
				if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
					return true;
				}
				return false;
			} catch (PackageManager.NameNotFoundException nameNotFound) {
				// don't care right now
			}
		}
		// Reached on older SDKs or when the package lookup fails. Infers the location from the
		// files directory path.
		try { // Handling Android version < 2.2
			String filePath = context.getFilesDir().getAbsolutePath();

			if (filePath.startsWith("/data/")) { // Usually classes persist on DATA partition if not on external storage
				return false;
			} else if (filePath.contains(Environment.getExternalStorageDirectory().getPath())) { // In fail Safe we will use it
				return true;
			}
		} catch (Throwable e) {
			// Any failure while reading paths is treated as not on external storage.
			return false;
		}
		return false;
	}
}
