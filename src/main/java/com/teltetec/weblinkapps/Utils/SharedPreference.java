/*
 * Singleton wrapper around one SharedPreferences file named "DB" that stores strings, booleans and
 * ints by key. getInstance creates the instance lazily with double-checked locking on the volatile
 * field. The first call's Context and Mode fix it for the process, and later arguments are
 * ignored. Each put opens a new editor and commits synchronously, returning whether the write
 * succeeded.
 */
package com.teltetec.weblinkapps.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
   /**
    * volatile makes the fully built instance visible to other threads after the unsynchronized
    * null check.
    */
   private static volatile SharedPreference sp; // Singleton Pattern Solved Multi Thread Problem
   /**
    * Read only when the file is opened in a constructor; changing it afterwards does not reopen
    * the file.
    */
   int Mode = Context.MODE_PRIVATE;

   private SharedPreferences prefs;
   private SharedPreferences.Editor editor;


   /**
    * The public constructors bypass the singleton, giving separate wrappers over the same "DB"
    * file.
    */
   public SharedPreference(Context context) {
      prefs = context.getSharedPreferences("DB", Mode);
   }

   public SharedPreference(Context context, int Mode ) {
      this.Mode = Mode;
      prefs = context.getSharedPreferences("DB", Mode);
   }

   /**
    * Mode takes effect only if this call is the one that creates the instance.
    */
   public static SharedPreference getInstance(final Context context, int Mode) {
      if(sp == null) {
         synchronized (SharedPreference.class) {
            if(sp == null) {
               sp = new SharedPreference(context, Mode);
            }
         }
      }
      return sp;
   }

   public static SharedPreference getInstance(final Context context) {
      if(sp == null) {
         synchronized (SharedPreference.class) {
            if(sp == null) {
               sp = new SharedPreference(context);
            }
         }
      }
      return sp;
   }


   /***********************************************************************************************
    * Get / Put String
    **********************************************************************************************/
   public String getString(String keyValue) {
      // A missing key reads as "", not null, so a stored "" cannot be told apart from an unset
      // key.
      return prefs.getString(keyValue, "");
   }
   //putString
   public boolean putString(String keyValue, String data) {
      // The editor field is replaced on each put, so it holds only the most recent editor.
      editor = prefs.edit();
      editor.putString(keyValue, data);
      return editor.commit();
   }

   /***********************************************************************************************
    * Put Boolean
    **********************************************************************************************/
   public boolean putBoolean(String keyValue, boolean data) {
      editor = prefs.edit();

      editor.putBoolean(keyValue, data);
      return editor.commit();
   }

   public boolean putInt(String keyValue, int data) {
      editor = prefs.edit();

      editor.putInt(keyValue, data);
      return editor.commit();
   }
   /**
    * A missing key reads as false.
    */
   public boolean getBoolean(String keyValue) {
      return prefs.getBoolean(keyValue, false);
   }

   public boolean getBoolean(String keyValue, boolean defValue) {
      return prefs.getBoolean(keyValue, defValue);
   }

   public int getInt(String keyValue, int defValue) {
      return prefs.getInt(keyValue, defValue);
   }
}
