package com.ixsarex.getmerated.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dratanex.util.LogIt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtil {

    private static final int GREEN = Color.rgb(0x4C, 0xAF, 0x50);

    /**
     * URL-encodes a password for a query parameter; the server decodes it back to the typed
     * text, the same text that sign-up sends in its JSON body.
     */
    public static String encodeString(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Brings a "d/M/yyyy" birth date to the stored form "dd/MM/yyyy". Empty or unreadable text is
     * returned as it is.
     */
    public static String checkBirthDateFormat(Context context, String birthDate) {
        if (TextUtils.isEmpty(birthDate)) {
            return birthDate;
        }
        try {
            SimpleDateFormat input = new SimpleDateFormat("d/M/yyyy", Locale.US);
            input.setLenient(false);
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(input.parse(birthDate));
        } catch (ParseException e) {
            LogIt.w(context, "Unexpected birth date format", birthDate);
            return birthDate;
        }
    }

    /**
     * The text in green, for the selected tab title.
     */
    public static Spannable getGreenSpannable(String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(GREEN), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * HTML for Html.fromHtml that shows the title in bold.
     */
    public static String getBoldTitle(String title) {
        return "<b>" + TextUtils.htmlEncode(title) + "</b>";
    }

    /**
     * Shows the count above its label, e.g. "12" over "Photos".
     */
    public static void toCounterString(int count, TextView target, int label, Context context) {
        target.setText(count + "\n" + context.getString(label));
    }
}
