package com.welnovik.heydo.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper
{
    private PrefsHelper()
    {
    }

    /**
     * Saves a preference model class to persistent store.
     *
     * @see PrefsModel
     *
     * @param context
     * @param model
     */
    public static void save(Context context, PrefsModel model)
    {
        // Mode 0 is Context.MODE_PRIVATE. The file name comes from the model.
        SharedPreferences prefs = context.getSharedPreferences(model.prefsName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        model.write(editor);
        // commit() writes synchronously, so this call blocks until the data reaches disk.
        editor.commit();
    }

    /**
     * 从本地恢复到内存.
     *
     * @param context
     * @param model
     */
    public static void load(Context context, PrefsModel model)
    {
        // Errors from read are logged, not thrown. The model keeps whatever fields it had before
        // the failure.
        try
        {
            SharedPreferences prefs = context.getSharedPreferences(model.prefsName(), 0);
            model.read(prefs);
        }
        catch (Exception e)
        {
            Logger.getInstance().errorWithThrowable(e, "read %s failed.", model.getClass().getSimpleName());
        }
    }

    public static void clear(Context context, PrefsModel model)
    {
        try
        {
            SharedPreferences prefs = context.getSharedPreferences(model.prefsName(), 0);
            SharedPreferences.Editor editor = prefs.edit();
            // This removes every key in the file, not only the keys the model writes.
            editor.clear();
            editor.commit();
        }
        catch (Exception e)
        {
            Logger.getInstance().errorWithThrowable(e, "clear %s failed.", model.getClass().getSimpleName());
        }
    }

    /**
     * Interface for a type that should be written or read from shared
     * preferences.
     *
     */
    public static interface PrefsModel
    {
        /**
         * @return Returns the name of the preferences this model represents.
         */
        String prefsName();

        /**
         * Writes this model to the editor.
         *
         * @param editor
         */
        void write(SharedPreferences.Editor editor);

        /**
         * Reads the model from the shared preferences.
         *
         * @param prefs
         */
        void read(SharedPreferences prefs);
    }
}
