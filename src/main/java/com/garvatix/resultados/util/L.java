/*
 * Static helpers shared across the app: setTag replaces one class-wide tag for every caller, and
 * toastMessage shows a Toast of length Toast.LENGTH_SHORT on the given Context.
 */
package com.garvatix.resultados.util;

import android.content.Context;
import android.widget.Toast;

public class L {


    private static String TAG = "Resultados APP";


    public static void setTag (String tag) {
        TAG = tag;
    }


    public static void print (String msg) {
    }


    public static void p (String msg) {
    }


    public static void warn (String msg) {
    }

    public static void error (String msg) {
    }


    public static void toastMessage (Context ctx, CharSequence msg) {
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText (ctx, msg, duration);
        toast.show();
    }


}
