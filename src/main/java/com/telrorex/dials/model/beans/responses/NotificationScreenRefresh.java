/*
 * Declares no fields or methods, so an instance carries no data beyond its type.
 */
package com.telrorex.dials.model.beans.responses;

public class NotificationScreenRefresh {
}
