package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;

/**
 * Answer to a VoiceCallRequest. Adds nothing to Errorable.
 */
public class VoiceCallResponse extends Errorable {
}
