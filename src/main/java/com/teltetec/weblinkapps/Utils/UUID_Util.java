/*
 * Builds identifier strings for the device. getDeviceId derives an ID from device identifiers, and
 * createUUID makes an ID from the clock and Math.random in a 4-4-4-4 hex layout, using toUUID to
 * format each 16-bit group.
 */
package com.teltetec.weblinkapps.Utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class UUID_Util {
    public static String getDeviceId(Context context) {
      String uuid = "";

         // Below Android Q the ID is a UUID built from hashes of ANDROID_ID, the telephony device
         // ID and the SIM serial; from Q on it is ANDROID_ID alone, appended to the empty string.
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
              TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
              String tmDevice, androidId, serialNumber;

              // Concatenating with "" turns a null result into the text "null", so hashCode below
              // can always be called.
              tmDevice = "" + tm.getDeviceId();
              serialNumber = "" + tm.getSimSerialNumber();

              androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                      android.provider.Settings.Secure.ANDROID_ID);

              System.out.println("tmDevice: " + tmDevice);
              System.out.println("tmSerial: " + serialNumber);
              System.out.println("androidId: " + androidId);
              // The high 64 bits come from the ANDROID_ID hash, and the low 64 bits put the
              // device-ID hash in the upper half combined with the serial hash.
              UUID devicesUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | serialNumber.hashCode());
              uuid = devicesUuid.toString();
         }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uuid += "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }

        return uuid;
    }

    public static String createUUID() {
        long time = System.currentTimeMillis();

        long uuid = (long)(System.currentTimeMillis() * Math.random());
        // Each group keeps only its low 16 bits. ORing with 0xA000 makes the second group start
        // with a, b, e or f, and 0xE000 makes the fourth start with e or f.
        return toUUID((int)(time & 0xFFFF))
                + "-" + toUUID((int)(((time >> 32) | 0xA000) & 0xFFFF))
                + "-" + toUUID((int)(uuid & 0xFFFF))
                + "-" + toUUID((int)(((uuid >> 32) | 0xE000) & 0xFFFF));
    }

    private static String toUUID(int bits) {
        // Left-pads to four hex digits; for bits 0xA, str is "a" and the result is "000a".
        String str = Integer.toString(bits & 0xFFFF, 16);
        int zeros = str.length();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4 - zeros; i++) {
            builder.append("0");
        }
        return builder.append(str).toString();
    }
}
