package com.telrorex.dials.model.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.apache.commons.lang.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks phone numbers and writes them in one form, E.164 ("+16505550123"), so the same number
 * typed in different ways is stored, sent and matched as one value.
 */
public final class PhoneNumberUtils {

    private static final String DEFAULT_REGION = "US";

    /**
     * The calling code at the end of a country row, "Anguilla +1264" giving "1264".
     */
    private static final Pattern DIAL_CODE = Pattern.compile("\\+(\\d+)\\s*$");

    private PhoneNumberUtils() {
    }

    /**
     * Reads a number as dialled in the US (a number starting with "+" keeps its own country).
     *
     * @return the number in E.164 form, or null when it is not a valid number
     */
    public static String validateAndFormatUSNumber(String number) {
        return format(number, DEFAULT_REGION);
    }

    /**
     * Reads a number as dialled in the country of a country-list row ("Name +dial", as the
     * verification screen shows it). A row without a dial code counts as the US; a dial code
     * that carries an area code (NANP rows such as "+1264") counts as its country code's region.
     *
     * @return the number in E.164 form; when it is not a valid number, its digits as typed behind
     * the row's dial code, so that the server judges it
     */
    public static String validateAndFormatUSNumber(String number, String country) {
        String region = DEFAULT_REGION;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String dial = String.valueOf(util.getCountryCodeForRegion(DEFAULT_REGION));
        Matcher matcher = country == null ? null : DIAL_CODE.matcher(country);
        if (matcher != null && matcher.find()) {
            dial = matcher.group(1);
            for (int length = 1; length <= Math.min(3, dial.length()); length++) {
                String code = util.getRegionCodeForCountryCode(Integer.parseInt(dial.substring(0, length)));
                if (!PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(code) && !"ZZ".equals(code)) {
                    region = code;
                    break;
                }
            }
        }
        String formatted = format(number, region);
        return formatted != null ? formatted : "+" + dial + StringUtils.defaultString(number).replaceAll("[^0-9]", "");
    }

    private static String format(String number, String region) {
        if (StringUtils.isBlank(number)) {
            return null;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number, region);
            if (!util.isValidNumber(parsed)) {
                return null;
            }
            return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
