/*
 * Reports whether external storage is mounted by comparing its state with the literal "mounted".
 */
package com.quasafen.earwornsnoring.util;

import android.os.Environment;

public class Tools {
    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals("mounted");
    }

}
