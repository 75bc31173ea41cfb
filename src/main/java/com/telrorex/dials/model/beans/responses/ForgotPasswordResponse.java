package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;

/**
 * Answer to a ForgotPasswordRequest. Adds nothing to Errorable.
 */
public class ForgotPasswordResponse extends Errorable {
}
