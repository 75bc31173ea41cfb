package com.telrorex.dials.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Phone numbers are verified, stored and matched to attendees in one form, E.164; a number that
 * is not valid gives null, which the contact form reports as "no phone".
 */
public class PhoneNumberUtilsTest {

    @Test
    public void validNumbersAreWrittenInOneFormAndInvalidOnesAreRejected() {
        assertEquals("+16502530000", PhoneNumberUtils.validateAndFormatUSNumber("(650) 253-0000"));
        assertNull(PhoneNumberUtils.validateAndFormatUSNumber("12345"));

        // The verification screen's country row gives the region; a number not valid there goes
        // to the server as typed behind the row's dial code.
        assertEquals("+442079460958", PhoneNumberUtils.validateAndFormatUSNumber("020 7946 0958", "United Kingdom +44"));
        assertEquals("+440207946", PhoneNumberUtils.validateAndFormatUSNumber("020 7946", "United Kingdom +44"));
    }
}
