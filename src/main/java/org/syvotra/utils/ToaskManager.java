/*
 * Shows a message as a long-duration Android toast in the given context.
 */
package org.syvotra.utils;

import android.content.Context;
import android.widget.Toast;

public class ToaskManager {

    public static void Alert(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }


}
