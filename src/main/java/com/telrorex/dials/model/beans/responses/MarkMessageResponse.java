/*
 * Declares no members of its own, so it carries only what Errorable defines.
 */
package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;

public class MarkMessageResponse extends Errorable {
}
