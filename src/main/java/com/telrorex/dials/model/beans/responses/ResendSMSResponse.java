package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;

/**
 * Answer to a ResendSMSRequest. Adds nothing to Errorable.
 */
public class ResendSMSResponse extends Errorable {
}
