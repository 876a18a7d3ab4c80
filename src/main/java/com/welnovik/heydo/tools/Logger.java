/*
 * Writes to android.util.Log under a fixed tag, with one public static switch per level shared by
 * every instance. getInstance returns a lazily made shared logger tagged HdLog. The Format and
 * WithThrowable methods build their text through format, which uses a per-thread FormatBuffer.
 * Each method checks its level switch before formatting, so a disabled level costs no string
 * building.
 */
package com.welnovik.heydo.tools;

import android.util.Log;

import java.util.Formatter;

public class Logger
{
    /**
     * Static and public, so turning a level off anywhere silences it for all Logger instances,
     * whatever their tag.
     */
    public static boolean debugEnabled     = true;
    public static boolean infoEnabled      = true;
    public static boolean errorEnabled     = true;
    public static boolean warnEnabled      = true;
    public static boolean verboseEnabled   = true;

    /**
     * Built on the first getInstance call; later calls return the same object.
     */
    private static Logger instance = null;

    /**
     * Pairs one StringBuilder with a Formatter that writes into it, so repeated format calls reuse
     * the same storage instead of allocating a new Formatter each time.
     */
    private static class FormatBuffer
    {
        private StringBuilder      buffer;
        private Formatter          formatter;

        public FormatBuffer()
        {
            this.buffer = new StringBuilder();
            this.formatter = new Formatter(this.buffer);
        }

        public String format(String stringFormat, Object... args)
        {
            // Clearing before formatting drops leftovers from an earlier call, and clearing
            // afterwards stops the buffer from holding on to the last message.
            this.buffer.setLength(0);
            this.formatter.format(stringFormat, args);
            String ret = this.buffer.toString();
            this.buffer.setLength(0);
            return ret;
        }
    }

    private String tag = "HdLog";

    /**
     * Formatter and StringBuilder are not safe to share across threads, so each thread gets its
     * own FormatBuffer, created by initialValue on its first get.
     */
    private static final ThreadLocal<FormatBuffer> formatters = new ThreadLocal<FormatBuffer>()
    {
        protected FormatBuffer initialValue()
        {
            return createFormatBuffer();
        };

        protected FormatBuffer createFormatBuffer()
        {
            return new FormatBuffer();
        }
    };

    public static Logger getInstance()
    {
        if (instance == null)
        {
            instance = new Logger("HdLog");
        }
        return instance;
    }

    public Logger(String tag)
    {
        // A null tag fails here rather than at the first log call.
        if (tag == null){  throw new NullPointerException("tag non-null"); }
        this.tag = tag;
    }

    public String format(String stringFormat, Object... args)
    {
        // Uses java.util.Formatter syntax, e.g. format("read %s failed.", "Prefs") gives "read
        // Prefs failed.".
        return formatters.get().format(stringFormat, args);
    }

    public void debug(String message)
    {
        if (debugEnabled)
        {
            Log.d(tag, message);
        }
    }

    public void debugFormat(String format, Object... args)
    {
        if (debugEnabled)
        {
            Log.d(tag, format(format, args));
        }
    }

    public void debugWithThrowable(Throwable t, String format, Object... args)
    {
        if (debugEnabled)
        {
            // Log.d with a Throwable also logs its stack trace after the formatted text.
            Log.d(tag, format(format, args), t);
        }
    }

    /**
     * Produces the same output as debug; debugArgs likewise matches debugFormat.
     */
    public void debugMessage(String message)
    {
        if (debugEnabled)
        {
            Log.d(tag, message);
        }
    }

    public void debugArgs(String format, Object... args)
    {
        if (debugEnabled)
        {
            Log.d(tag, format(format, args));
        }
    }

    public void debugArgsWithThrowable(Throwable t, String format, Object... args)
    {
        if (debugEnabled)
        {
            Log.d(tag, format(format, args), t);
        }
    }

    public void info(String message)
    {
        if (infoEnabled)
        {
            Log.i(tag, message);
        }
    }

    public void infoFormat(String format, Object... args)
    {
        if (infoEnabled)
        {
            Log.i(tag, format(format, args));
        }
    }

    public void infoWithThrowable(Throwable t, String format, Object... args)
    {
        if (infoEnabled)
        {
            Log.i(tag, format(format, args), t);
        }
    }

    public void warn(String message)
    {
        if (warnEnabled)
        {
            Log.w(tag, message);
        }
    }

    public void warnFormat(String format, Object... args)
    {
        if (warnEnabled)
        {
            Log.w(tag, format(format, args));
        }
    }

    public void warnWithThrowable(Throwable t, String format, Object... args)
    {
        if (warnEnabled)
        {
            Log.w(tag, format(format, args), t);
        }
    }

    public void error(String message)
    {
        if (errorEnabled)
        {
            Log.e(tag, message);
        }
    }

    public void errorFormat(String format, Object... args)
    {
        if (errorEnabled)
        {
            Log.e(tag, format(format, args));
        }
    }

    public void errorWithThrowable(Throwable t, String format, Object... args)
    {
        if (errorEnabled)
        {
            Log.e(tag, format(format, args), t);
        }
    }

    public void verbose(String message)
    {
        if (verboseEnabled)
        {
            Log.v(tag, message);
        }
    }

    public void verboseFormat(String format, Object... args)
    {
        if (verboseEnabled)
        {
            Log.v(tag, format(format, args));
        }
    }

    public void verboseWithThrowable(Throwable t, String format, Object... args)
    {
        if (verboseEnabled)
        {
            Log.v(tag, format(format, args), t);
        }
    }
}
