/*
 * Gathers the static helpers the screens share: toasts, hiding the keyboard, the exit dialog, a
 * network check, GMT timestamps and their display, bold and link spans, ordered keys for a pair of
 * user ids, and two writes of the current session's state. Every timestamp helper uses one
 * "yyyy-MM-dd HH:mm:ss" pattern read as GMT, so a string from getUtcTimestamp can be passed back
 * to parseTimestamp, formatChatTime, formatTime or timeAgoFromString. setOnlineStatus and
 * updateToken read the user id and tokens from a new SessionManager on each call.
 */
package com.cydatec.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;
import com.s50.api.ApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens. Timestamps are "yyyy-MM-dd HH:mm:ss" strings in GMT.
 */
public final class AppUtils {

    /**
     * Shared by getUtcTimestamp and parseUtc, so changing it changes both what is written and what
     * can be read back; strings already stored in the old shape would then fail to parse.
     */
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Private, so the class is used only through its static methods.
     */
    private AppUtils() {
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token belongs to the whole window, so the keyboard closes whichever
        // view has focus; the flags value 0 sets no extra hide conditions.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Asks before leaving; yes finishes the activity.
     */
    public static void showExitDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", (dialog, which) -> activity.finish())
                .setNegativeButton("No", null)
                .show();
    }

    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the call returns null, which counts as unavailable, just like a
        // network that exists but is not connected.
        return info == null || !info.isConnected();
    }

    public static String getUtcTimestamp() {
        // Each call makes a new formatter because SimpleDateFormat keeps mutable state and cannot
        // be shared between threads; Locale.US keeps the digits ASCII whatever the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static Date parseUtc(String timestamp) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(timestamp);
    }

    /**
     * Seconds since the epoch, 0 when the timestamp cannot be read.
     */
    public static int parseTimestamp(String timestamp) {
        try {
            // The milliseconds are cut to whole seconds before the cast: "1970-01-01 00:01:40"
            // parses to 100000 ms and returns 100.
            return (int) (parseUtc(timestamp).getTime() / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The local time ("h:mm a") for a timestamp of today, else its date.
     */
    public static String formatChatTime(String timestamp) throws ParseException {
        // A ParseException here is not caught; it goes to the caller.
        Date date = parseUtc(timestamp);
        // Both dates are formatted in the device's default zone, so "today" means the viewer's
        // local day: 23:30 GMT seen on a GMT+2 device is 01:30 on the next local day and shows as
        // a date.
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        if (day.format(date).equals(day.format(new Date()))) {
            return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date);
        }
        return day.format(date);
    }

    /**
     * Local date and time of a comment; the raw text when it cannot be read.
     */
    public static String formatTime(String timestamp) {
        try {
            return new SimpleDateFormat("d MMM yyyy, h:mm a", Locale.getDefault()).format(parseUtc(timestamp));
        } catch (ParseException e) {
            return timestamp;
        }
    }

    /**
     * "just now", "5 min ago", "3 hours ago", "2 days ago", then the date.
     */
    public static String timeAgoFromString(String timestamp) {
        Date date;
        try {
            date = parseUtc(timestamp);
        } catch (ParseException e) {
            return timestamp;
        }
        // Integer division gives whole minutes; a timestamp ahead of the device clock gives a
        // negative count and falls into "just now".
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) return "just now";
        if (minutes < 60) return minutes + " min ago";
        // Each step rounds down: 90 minutes is 1 hour, giving "1 hour ago"; 47 hours is 1 day,
        // giving "1 day ago"; from 7 days on, the date is shown.
        long hours = minutes / 60;
        if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
        long days = hours / 24;
        if (days < 7) return days + (days == 1 ? " day ago" : " days ago");
        return new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(date);
    }

    public static SpannableStringBuilder applyBoldSpan(String text, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Exclusive at both ends, so text inserted later at either edge of the range is not bold;
        // end is exclusive, as in substring.
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder appendBoldSuffix(String label, String value) {
        // Only value is bold: "Age: " and "25" give "Age: 25" with characters 5 to 7 bold.
        return applyBoldSpan(label + value, label.length(), label.length() + value.length());
    }

    /**
     * The same key from both sides: "smaller_larger".
     */
    public static String buildPairKey(long first, long second) {
        // The smaller id comes first, so (42, 7) and (7, 42) both give "7_42".
        return Math.min(first, second) + "_" + Math.max(first, second);
    }

    public static String[] orderedPairStrings(long first, long second) {
        // Uses the same order as buildPairKey: (42, 7) gives {"7", "42"}.
        return new String[]{String.valueOf(Math.min(first, second)), String.valueOf(Math.max(first, second))};
    }

    public static void setBadge(ImageView badge, int value) {
        // Any non-zero value, negative ones included, shows the badge; GONE also gives up the
        // space the badge took.
        badge.setVisibility(value != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Web links open on tap and are drawn without an underline.
     */
    public static void linkifyText(Context context, String text, TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Puts a URLSpan over each web address found; nothing else in the text becomes a link.
        Linkify.addLinks(builder, Linkify.WEB_URLS);
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            // The added span covers the same range as each URLSpan, and the URLSpan still handles
            // the tap.
            builder.setSpan(new NoUnderlineSpan(), builder.getSpanStart(span), builder.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        // Without this movement method the links are drawn but tapping them does nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Writes this user's status, and last_seen when going offline, to users/<id>.
     */
    public static void setOnlineStatus(Context context, boolean online) {
        SessionManager session = new SessionManager(context);
        Map<String, Object> data = new HashMap<>();
        data.put("status", online ? "online" : "offline");
        if (!online) data.put("last_seen", getUtcTimestamp());
        // updateChildren writes only the keys in data, so other values under the user's node stay;
        // going online leaves the earlier last_seen in place.
        FirebaseDatabase.getInstance().getReference("users")
                .child(String.valueOf(session.getUserId()))
                .updateChildren(data);
    }

    /**
     * Sends this user's push token to the Backend once; TokenStoredCallback marks it stored.
     */
    public static void updateToken(Context context) {
        SessionManager session = new SessionManager(context);
        // Once isStored() is true no request is made, so repeated calls send nothing after the
        // token is marked stored.
        if (!session.isStored()) {
            new ApiClient().getService().updateToken(session.getUserId(), session.getLoginToken(), session.getToken())
                    .enqueue(new TokenStoredCallback(session));
        }
    }
}
