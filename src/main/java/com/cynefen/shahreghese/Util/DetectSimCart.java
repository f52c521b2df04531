/*
 * Reports whether the mobile country code at the front of the network operator code matches one
 * fixed value. It works through a process-wide singleton that keeps the first Context it was
 * given. isFromIran returns false when no SIM is present, or when reading or slicing the operator
 * code throws.
 */
package com.cynefen.shahreghese.Util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DetectSimCart {

    private static DetectSimCart ourInstance = null;

    private Context context;

    /**
     * Later calls ignore their context argument and reuse the instance that was created first.
     */
    public static DetectSimCart getInstance(Context context) {
        if(ourInstance == null)
            ourInstance = new DetectSimCart(context);

        return ourInstance;
    }

    private DetectSimCart(Context context) {
        this.context = context;
    }

    public boolean isFromIran() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getNetworkOperatorName().toLowerCase();
        String countryCodeNetwork = tm.getNetworkOperator();

        try {
            int simState = tm.getSimState();
            if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                return false;
            }
            // The first three digits of the operator code are the mobile country code; 432 is Iran
            String getSimNumber = countryCodeNetwork.substring(0, 3);

            if (getSimNumber.equals("432"))
                return true;
            else
                return false;

        } catch (Exception e) {
            // An operator code shorter than three characters, such as an empty string, makes
            // substring throw and ends up here.
            return false;
        }
    }
}
