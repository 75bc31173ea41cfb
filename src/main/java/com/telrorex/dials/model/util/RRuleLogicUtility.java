package com.telrorex.dials.model.util;

import com.telrorex.dials.view.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Recur;

import org.apache.commons.lang.StringUtils;

/**
 * Turns a repeat label of RepeatSelectActivity and a repeat end into an iCalendar recurrence, and
 * maps a recurrence frequency back to the label.
 */
public class RRuleLogicUtility {

    private static final String TAG = RRuleLogicUtility.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * FREQ values of a parsed RRULE, "EVERY 2 WEEKS" for a weekly rule with interval 2, and the
     * "NEVER" of a one-off event, to the repeat labels. Any other frequency gives null, which the
     * callers read as not repeating.
     */
    public static final Map<String, String> rRuleFrequencyTODialsMap = new HashMap<String, String>();

    static {
        rRuleFrequencyTODialsMap.put(Recur.DAILY, "EVERY DAY");
        rRuleFrequencyTODialsMap.put(Recur.WEEKLY, "EVERY WEEK");
        rRuleFrequencyTODialsMap.put("EVERY 2 WEEKS", "EVERY 2 WEEKS");
        rRuleFrequencyTODialsMap.put(Recur.MONTHLY, "EVERY MONTH");
        rRuleFrequencyTODialsMap.put(Recur.YEARLY, "EVERY YEAR");
        rRuleFrequencyTODialsMap.put(EventConstants.REPEAT_NEVER, EventConstants.REPEAT_NEVER);
    }

    private final String mRepeatLabel;
    private final String mRepeatEnd;

    /**
     * @param repeatLabel a label of RepeatSelectActivity, e.g. "EVERY 2 WEEKS" (any case)
     * @param repeatEnd   "0" or blank for forever, yyyyMMdd from RecurDateSelectActivity, or the
     *                    UNTIL text that ICSUtils.parseICSData read back
     */
    public RRuleLogicUtility(String repeatLabel, String repeatEnd) {
        mRepeatLabel = StringUtils.upperCase(StringUtils.trim(repeatLabel));
        mRepeatEnd = StringUtils.trim(repeatEnd);
    }

    /**
     * Returns the recurrence, or null for "NEVER" and any label that is not a repeat option.
     */
    public Recur getRecur() {
        String frequency;
        int interval = 1;
        if ("EVERY DAY".equals(mRepeatLabel)) {
            frequency = Recur.DAILY;
        } else if ("EVERY WEEK".equals(mRepeatLabel)) {
            frequency = Recur.WEEKLY;
        } else if ("EVERY 2 WEEKS".equals(mRepeatLabel)) {
            frequency = Recur.WEEKLY;
            interval = 2;
        } else if ("EVERY MONTH".equals(mRepeatLabel)) {
            frequency = Recur.MONTHLY;
        } else if ("EVERY YEAR".equals(mRepeatLabel)) {
            frequency = Recur.YEARLY;
        } else {
            return null;
        }
        Recur recur = new Recur(frequency, getUntil());
        if (interval != 1) {
            recur.setInterval(interval);
        }
        return recur;
    }

    /**
     * The end day counts whole: UNTIL is 23:59:59 of that day in the device's zone, written in UTC
     * as iCalendar asks. An UNTIL read back from an event (longer than yyyyMMdd) is kept as it is,
     * so saving an event again does not move its end. Forever, or an end that does not parse,
     * gives null (no UNTIL).
     */
    private DateTime getUntil() {
        if (StringUtils.isBlank(mRepeatEnd) || "0".equals(mRepeatEnd)) {
            return null;
        }
        try {
            DateTime until;
            if (mRepeatEnd.length() > 8) {
                until = new DateTime(mRepeatEnd);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
                format.setLenient(false);
                Calendar endDay = Calendar.getInstance();
                endDay.setTime(format.parse(mRepeatEnd));
                endDay.set(Calendar.HOUR_OF_DAY, 23);
                endDay.set(Calendar.MINUTE, 59);
                endDay.set(Calendar.SECOND, 59);
                until = new DateTime(endDay.getTimeInMillis());
            }
            until.setUtc(true);
            return until;
        } catch (ParseException ex) {
            LogUtils.LOGE(TAG, "Repeat end not understood: " + mRepeatEnd, ex);
            return null;
        }
    }
}
