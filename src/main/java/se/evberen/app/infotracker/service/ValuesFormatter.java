/*
 * Converts numbers, strings and Joda dates and times to display text and writes them into
 * TextViews, with null becoming an empty string. Number formatting and parsing use one fixed
 * locale held in a static field. The delay setters also read the delaySetting setting from the
 * activity to choose the shown sign and a red or green color.
 */
package se.evberen.app.infotracker.service;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;

public class ValuesFormatter {

    private static final Locale locale = new Locale("se", "SE");

    public static String toString(Integer o) {
        // %d has no grouping flag, so 1234 gets no thousands separator; null gives "" rather than
        // "null".
        return (o != null) ? String.format(locale, "%d", o) : "";
    }

    public static String toString(double o) {
        // Always six decimals, so 2.5 becomes 2.500000 with the locale's decimal separator.
        return String.format(locale, "%f", o);
    }

    public static String toString(String o) {
        return o;
    }

    public static String toString(LocalTime o) {
        return (o != null) ? o.toString("HH:mm") : "";
    }

    public static String toString(LocalDate o) {
        return (o != null) ? o.toString("yyyy-MM-dd") : "";
    }

    private static String toString(LocalDateTime o) {
        return (o != null) ? o.toString("yyyy-MM-dd HH:mm") : "";
    }

    public static String toString(MainActivity context, int resource, Object... arguments) {
        Resources r = context.getResources();
        return String.format(locale, r.getString(resource), arguments);
    }

    private static void setTextWithDelay(MainActivity context, TextView v, String s) {
        Integer val = 0;

        // Empty or non-numeric text falls back to 0, which is then shown as 0 in the early color.
        if( !s.equals("") ) {
            try {
                val = Integer.parseInt( s );
            } catch(Exception e) {
            }
        }

        setTextWithDelay( context, v, val );
    }

    public static void setTextWithDelay(MainActivity context, TextView v, Integer o) {
        int red;
        int green;
        boolean negativeDelays;

        // Null clears the text but leaves the previous text color in place.
        if (o == null) {
            v.setText("");
        } else {
            negativeDelays = context.getSetting("delaySetting").equals("true");
            red = ContextCompat.getColor(context, R.color.delay);
            green = ContextCompat.getColor(context, R.color.early);

            // The setting only flips the shown sign, while the color still follows the original
            // value. A delay of 3 shows as -3 in red, -2 shows as 2 in green, and 0 is green
            // either way.
            if (negativeDelays) {
                o = -o;
            }

            v.setText(o.toString());

            if (!negativeDelays) {
                if (o > 0) {
                    v.setTextColor(red);
                } else {
                    v.setTextColor(green);
                }
            } else {
                if (o >= 0) {
                    v.setTextColor(green);
                } else {
                    v.setTextColor(red);
                }
            }
        }
    }

    public static void setTextWithDelay(MainActivity context, View v, Integer o) {
        // Casts without checking, so v must be a TextView.
        setTextWithDelay(context, (TextView)v, o);
    }

    public static void setTextWithDelay(MainActivity context, View v, String s) {
        setTextWithDelay(context, (TextView)v, s);
    }

    public static void setText(TextView v, String o) {
        if (o == null) {
            v.setText("");
        } else {
            v.setText(o);
        }
    }

    public static void setText(TextView v, Integer o) {
        setText(v, toString(o));
    }

    public static void setText(TextView v, LocalTime o) {
        setText(v, toString(o));
    }

    public static void setText(TextView v, LocalDate o) {
        setText(v, toString(o));
    }

    public static void setText(TextView v, LocalDateTime o) {
        setText(v, toString(o));
    }

    static int toInt(String str) {
        int j;

        try {
            NumberFormat format = NumberFormat.getInstance(locale);
            // parse reads the longest leading number, so "12abc" gives 12, and intValue drops any
            // fraction. Text with no leading number gives 0 and a log entry.
            Number number = format.parse(str);
            j = number.intValue();
        } catch (ParseException e) {
            j = 0;
            Log.d("Error", e.getMessage());
        }
        return j;
    }
}
