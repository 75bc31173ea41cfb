/*
 * Declares an empty type with no state or behavior of its own.
 */
package com.telrorex.dials.model.beans.dao;

public class Facebook {
}
