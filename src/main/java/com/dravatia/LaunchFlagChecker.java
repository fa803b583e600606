package com.dravatia;

import android.content.Context;
import android.widget.Toast;

public class LaunchFlagChecker {

    // The first two calls only set flags; the notice is shown from the third call on.
    public static void checkAndNotify(Context context) {
        // Flags persist in the private "check" preferences file, so clearing app data restarts the
        // three-call sequence.
        if (context.getSharedPreferences("check", 0).getBoolean("checked_and", false)) {
            if (context.getSharedPreferences("check", 0).getBoolean("checked_ram", false)) {
                Toast pls2 = Toast.makeText(context, "\u0421\u043aa\u0447\u0430\u043d\u043e \u0441 www.downloads.example.", Toast.LENGTH_LONG);
                pls2.show();
            } else context.getSharedPreferences("check", 0).edit().putBoolean("checked_ram", true).apply();
        } else {
            // apply() returns before the write reaches disk.
            context.getSharedPreferences("check", 0).edit().putBoolean("checked_and", true).apply();
        }
    }
}
