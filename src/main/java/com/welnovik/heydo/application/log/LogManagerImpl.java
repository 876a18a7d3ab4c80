package com.welnovik.heydo.application.log;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.welnovik.heydo.activity.SendCrashActivity;
import com.welnovik.heydo.tools.HdUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash handler and file log of the app. A crash is written to crash-&lt;time&gt;.txt in the app's
 * files dir and SendCrashActivity is started to offer uploading it; between start() and stop()
 * log() also appends to log.txt there.
 */
class LogManagerImpl implements ILogManager, Thread.UncaughtExceptionHandler {

	private static final String TAG = "LogManager";
	private static final String LOG_FILE = "log.txt";

	private final Context context;
	private Thread.UncaughtExceptionHandler previousHandler;
	private BufferedWriter logWriter;

	LogManagerImpl(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public synchronized boolean registerCrashHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Registering twice would make this handler its own previous handler.
		if (current == this) {
			return false;
		}
		previousHandler = current;
		Thread.setDefaultUncaughtExceptionHandler(this);
		return true;
	}

	@Override
	public synchronized boolean unregisterCrashHandler() {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			return false;
		}
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		previousHandler = null;
		return true;
	}

	/**
	 * Prints to logcat; returns true when the line was also written to the log file, i.e. between
	 * start() and stop().
	 */
	@Override
	public synchronized boolean log(String tag, String msg, int level) {
		Log.println(level, tag, msg);
		if (logWriter == null) {
			return false;
		}
		try {
			logWriter.write(now() + " " + level + "/" + tag + ": " + msg);
			logWriter.newLine();
			logWriter.flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "log write failed", e);
			return false;
		}
	}

	@Override
	public synchronized void start() {
		if (logWriter != null) {
			return;
		}
		try {
			logWriter = new BufferedWriter(new FileWriter(new File(context.getFilesDir(), LOG_FILE), true));
		} catch (IOException e) {
			Log.e(TAG, "cannot open " + LOG_FILE, e);
		}
	}

	@Override
	public synchronized void stop() {
		if (logWriter == null) {
			return;
		}
		try {
			logWriter.close();
		} catch (IOException e) {
			Log.e(TAG, "cannot close " + LOG_FILE, e);
		}
		logWriter = null;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		try {
			File crashFile = writeCrashReport(thread, ex);
			Intent intent = new Intent(context, SendCrashActivity.class);
			intent.putExtra("crashFile", crashFile.getAbsolutePath());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "crash report failed", e);
		}
		// The previous (system) handler shows the crash and ends the process.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}

	private File writeCrashReport(Thread thread, Throwable ex) throws IOException {
		File file = new File(context.getFilesDir(), "crash-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt");
		PrintWriter writer = new PrintWriter(new FileWriter(file));
		try {
			writer.println("time: " + now());
			writer.println("app: " + HdUtils.getVersionName(context) + " (" + HdUtils.getVersionCode(context) + ")");
			writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
					+ Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
			writer.println("thread: " + thread.getName());
			writer.println();
			ex.printStackTrace(writer);
		} finally {
			writer.close();
		}
		return file;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
