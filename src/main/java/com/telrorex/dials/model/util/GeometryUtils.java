package com.telrorex.dials.model.util;

import android.graphics.Point;

import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.FloatPoint;

/**
 * Responsible for performing geometry conversion operations such as but not
 * limited to converting from radians to points, angles to points, etc.
 */
public final class GeometryUtils
{
	private GeometryUtils()
	{
		// Intentionally left blank
	}

	/**
	 * Simply calculates a coordinate point that represents the center location
	 * based upon the input left, top, right, and bottom
	 * 
	 * @param left
	 *            the left
	 * @param top
	 *            the top
	 * @param right
	 *            the right
	 * @param bottom
	 *            the bottom
	 * @return a <code>Point</code> with the (x,y) coordinate for the center
	 */
	public static Point center(int left, int top, int right, int bottom)
	{
		Point returnValue = new Point();

		// Integer division rounds toward left/top. For example, left 10 and right 15 give x 12.
		returnValue.x = ((right - left) / 2) + left;
		returnValue.y = ((bottom - top) / 2) + top;

		return returnValue;
	}

	/**
	 * Calculates and returns a point (x, y) on a circle n-degress from the
	 * circle's origin
	 * 
	 * @param angle
	 *            the angle to seek within the circle
	 * @return the x/y coordinate for the location on the circle
	 */
	public static FloatPoint pointOnCircle( float angle )
	{
		FloatPoint returnValue = new FloatPoint();

		// Convert to radians from degrees
		double radians = 2 * Math.PI * (angle / 360);

		// The result is on the unit circle, so callers scale by the radius. 0° gives (1,0), and
		// 90° gives (0,1), which is below the center in screen coordinates where y grows downward.
		returnValue.setX((float) Math.cos(radians));
		returnValue.setY((float) Math.sin(radians));

		return returnValue;
	}

	/**
	 * Calculates the angle, in degrees, of a point located at (pointX, pointY)
	 * an a shape that has the center representation of (centerX, centerY)
	 * 
	 * @param centerX
	 *            X value for the center coordinate of the shape
	 * @param centerY
	 *            Y value for the center coordinate of the shape
	 * @param pointX
	 *            X value of the point that is used to calculate the angle
	 * @param pointY
	 *            Y value of the point that is used to calculate the angle
	 * @return the angle, in degrees, that represents the measurement offset to
	 *         the X-axis
	 */
	public static float angle( float centerX, float centerY, float pointX, float pointY )
	{
		// Adding π/2 moves 0° to straight up, with angles growing clockwise on screen. A point
		// above the center gives 0, right gives 90, below gives 180, and left gives 270. Negative
		// results are wrapped into [0,360).
		float angle = (float) Math.toDegrees(((float) Math.atan2(pointY - centerY, pointX - centerX)) + (Math.PI / 2));
		if( angle < 0 )
		{
			angle += 360;
		}
		return angle;
	}

	/**
	 * Converts an angle, in degrees, to a time [HH:MM]
	 * 
	 * @param angle
	 *            the angle, in degrees, to be converted
	 * @param dialsDateTime
	 *            the time whose hours decide whether early hours are shifted past midnight:
	 *            if its hours are past 22, hours below 3 are moved up by 24
	 * @return an array of integers that represents the hours and minutes that the angle eludes to
	 */
	public static int[] angleToTime( float angle, DialsDateTime dialsDateTime )
	{
		float percent = angle / 360;
		// The full circle spans 12 hours. 100° → 200 minutes → 3:20, which floors to 3:15.
		int numberMinutes = (int) (12 * 60 * percent);
		int[] returnValue = new int[2];
		returnValue[0] = numberMinutes / 60;
		// Shift the range to be higher if the end of the dial's clock time is too high
		if(dialsDateTime.hours() > 22 && returnValue[0] < 3)
		{
			returnValue[0] += 24;
		}
		returnValue[1] = numberMinutes % 60;
		// ensure we don't get any strange minutes
		// round the minutes down to a 15 minute interval
		returnValue[1] /= 15; 
		returnValue[1] *= 15;
		return returnValue;
	}

	/**
	 * Converts a time value, with hours from 0 to 23 and minutes from 0 to 59, to a percent, from [0,1].
	 * This method will return a normalized number that represents the range of 00:00 [0%] to 12:00 [100%]
	 * @param hours the hour range in which to convert
	 * @param minutes the minute range in which to convert
	 * @return a floating point value representing this percentage
	 */
	public static float timeToPercent(int hours, int minutes)
	{
		// Morning and afternoon map to the same value. For example, 15:30 → (3 + 0.5) / 12 ≈ 0.29,
		// the same as 03:30.
		float percent = ((hours % 12) + (minutes / 60.0f)) / 12.0f;
		return percent;
	}

	/**
	 * Converts a time value, with hours from 0 to 23 and minutes from 0 to 59, to a percent, from [0,1].
	 * This method will return a normalized number that represents the range of 00:00 [0%] to 12:00 [100%]
	 * @param dateTime a valid <code>DialsDateTime</code> that is used for hours and minute extraction from
	 * @return a floating point value representing this percentage
	 */
	public static float timeToPercent(DialsDateTime dateTime)
	{
		// This overload also counts seconds, so the hand moves smoothly between minutes.
		float percent = ((dateTime.hours() % 12) + ((dateTime.minutes() + (dateTime.seconds() / 60.0f)) / 60.0f)) / 12.0f;
		return percent;
	}
	
	/**
	 * Converts a percentage value, to an view-proper angle. Effectively, it
	 * translates percentages such as 0%, the 12:00 position on a clock,
	 * to the equivalent, yet, 270 degrees.
	 * 
	 * @param percent
	 *            the value to use for the conversion
	 * @return an floating point value with the proper angle
	 */
	public static float percentToDrawingAngle(float percent)
	{
		// 0 is the 3 o'clock direction, so 12 o'clock is 270. Percent 0 → 270, 0.25 → 0, and 0.5 →
		// 90.
		float drawingAngle = (percent * 360)- 90.0f;
		if(drawingAngle < 0.0f)
		{
			drawingAngle += 360;
		}
		return drawingAngle;
	}

	/**
	 * Returns the "starting" angle to ultimately be used when drawing views and the
	 * functional "sweep" that will translate to the end of view rendering. It is essentially
	 * just a convenience and calculates dynamically the startAngle and sweepAmount for
	 * rendering against specific operations.
	 * 
	 * @param dayMode
	 *            whether the day side of the dial is drawn
	 * @param time
	 *            a <code>DialsDateTime</code> instance used as a slice in the day/night mode
	 * @return an array of floating point values - {starting angle, sweep}
	 */
	public static float[] getAngleAndSweep(boolean dayMode, DialsDateTime time)
	{
		float returnValue[] = new float[2];

		// Percent covers a 12-hour face, so 03:00 and 15:00 both give 0.25.
		float percent = GeometryUtils.timeToPercent(time); // 0 - 11:59 slice
		float trueAngle = percentToDrawingAngle(percent);
		float angle, sweepAngle;

		// ---
		// Set the angle to use for the looping, for various circle [day/night] times of day
		// (0000 to 1200) OR (1200 to 0000))

		int hours = time.hours();
		// For any time, the two modes' sweeps add up to 360. One arc runs between the current time
		// and the 6 o'clock point at 90°, and the other covers the rest. Which mode gets which arc
		// flips every six hours.
		if( hours < 6)
		{
			// 0-6 hours
			if( dayMode )
			{
				angle = trueAngle;
				// At 03:00 (percent 0.25, trueAngle 0), day mode sweeps 90, from 3 o'clock to 6
				// o'clock. Night mode starts at 90 and sweeps 270 back to 3 o'clock.
				sweepAngle = 180 - (percent * 360);
			}
			else
			{
				// Starting at 90degs
				angle = 90;
				sweepAngle = 180 + (percent * 360);
			}
		}
		else if( hours < 12)
		{
			// 6-12 hours
			if( !dayMode )
			{
				angle = trueAngle;
				// At 09:00 (percent 0.75, trueAngle 180), this sweeps 270 from 9 o'clock clockwise
				// through 12 to 6 o'clock.
				sweepAngle = 360 - ((percent - 0.5f) * 360);
			}
			else
			{
				// Starting at 90degs
				angle = 90;
				sweepAngle = (percent - 0.5f) * 360;
			}
		}
		else if( hours < 18)
		{
			// 12-18 hours
			if( !dayMode )
			{
				angle = trueAngle;
				sweepAngle = 180 - (percent * 360);
			}
			else
			{
				// Starting at 90degs
				angle = 90;
				sweepAngle = 180 + (percent * 360);
			}
		}
		else
		{
			// 18-24 hours
			if( dayMode )
			{
				angle = trueAngle;
				sweepAngle = 360 - ((percent - 0.5f) * 360);
			}
			else
			{
				// Starting at 90degs
				angle = 90;
				sweepAngle = (percent - 0.5f) * 360;
			}
		}

		// Stash the values for return to caller
		returnValue[0] = angle;
		returnValue[1] = sweepAngle;

		return returnValue;
	}
}
