package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;

/**
 * Answer to a VerifyRequest: no error means the code was right. Adds nothing to Errorable.
 */
public class VerifyResponse extends Errorable {
}
