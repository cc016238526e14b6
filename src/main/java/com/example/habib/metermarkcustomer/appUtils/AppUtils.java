/*
 * Static helpers shared across the app: upload auth headers, a Volley timeout setup, alert
 * dialogs, a connectivity check, amount and month formatting, Volley errors mapped to user
 * messages, contact icons and horizontal slide animations. Only the header map holds state; the
 * static block fills it when the class loads, and every caller shares that one map.
 */
package com.example.habib.metermarkcustomer.appUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppUtils {

    // Headers of the multipart uploads: the same Authorization and User headers APIRequest sends
    public static Map<String, String> authorization = new HashMap<>();

    static {
        authorization.put("Authorization", "Basic <BASIC_AUTH_TOKEN>");
        authorization.put("User", "<USER_CREDENTIALS>");
    }

    /**
     * Returns the shared map itself, not a copy, so a caller that changes a header changes it for
     * every later upload.
     */
    public static Map<String, String> getAuthorization() {
        return authorization;
    }

    /**
     * Sets a 30-second timeout and zero retries, so a slow request is never sent a second time;
     * with no retries the backoff multiplier never applies.
     */
    public static void customizeRequest(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public static void showAlertBox(Context context, String title, String message) {
        // A null context shows nothing and returns; the OK button has no listener, so it only
        // dismisses the dialog.
        if (context == null) return;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(AppText.ok, null)
                .show();
    }

    public static void showInternetDialog(Context context) {
        showAlertBox(context, AppText.error, AppText.NO_INTERNET_MESSAGE_MESSAGE);
    }

    public static boolean checkInternetConnection(Context context) {
        // context must be non-null; no active network gives null info and so false, as does a
        // network that exists but is not connected.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnectionAvailable(Context context) {
        return checkInternetConnection(context);
    }

    // Grouped, two decimals, Latin digits in any app language
    public static String formattedAmounts(double amount) {
        return String.format(Locale.ENGLISH, "%,.2f", amount);
    }

    // Short month name (1 = January) in the default locale, as SimpleDateFormat("MMM") parses it
    public static String getMonthName(int month) {
        // The array is 0-based, so month 3 reads index 2; a month below 1 throws
        // ArrayIndexOutOfBoundsException.
        return DateFormatSymbols.getInstance(Locale.getDefault()).getShortMonths()[month - 1];
    }

    public static String errorTypeListener(String successCode) {
        return AppText.SOMETHING_WRONG;
    }

    public static String errorListener(VolleyError error) {
        // Checks run in order and the first match wins; NoConnectionError is a subclass of
        // NetworkError, so it has to be tested before that line to get the no-internet text, and a
        // null error falls through to the generic message.
        if (error instanceof TimeoutError) return AppText.CONNECTION_TIMEOUT_ERROR_MESSAGE;
        if (error instanceof NoConnectionError) return AppText.NO_INTERNET_MESSAGE_MESSAGE;
        if (error instanceof AuthFailureError) return AppText.AUTHENTICATION_ERROR_MESSAGE;
        if (error instanceof ParseError) return AppText.PARSE_ERROR_MESSAGE;
        if (error instanceof NetworkError || error instanceof ServerError) return AppText.NETWORK_ERROR_MESSAGE;
        return AppText.SOMETHING_WRONG;
    }

    public static int getIconForURI(String contactType) {
        // Matching ignores case and a null type matches nothing, so unknown or missing types get
        // the info icon.
        if ("phone".equalsIgnoreCase(contactType) || "mobile".equalsIgnoreCase(contactType))
            return android.R.drawable.ic_menu_call;
        if ("email".equalsIgnoreCase(contactType)) return android.R.drawable.ic_dialog_email;
        if ("website".equalsIgnoreCase(contactType)) return android.R.drawable.ic_menu_compass;
        return android.R.drawable.ic_menu_info_details;
    }

    public static Animation inFromRightAnimation() {
        return slide(1.0f, 0.0f);
    }

    public static Animation outToRightAnimation() {
        return slide(0.0f, 1.0f);
    }

    /**
     * Offsets are fractions of the parent's width: 1.0 starts one full width to the right,
     * off-screen; the vertical offset stays 0 and the move speeds up over 500 ms.
     */
    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }
}
