/*
 * Draws one dial: a filled circle sized to the canvas width, an optional pointer triangle toward
 * the far edge, and an inlay circle that holds a contact photo, text or a type icon. The event
 * type, whether set from the styled event_type attribute or through setEventType, chooses the
 * colors and the icon, and setPast overrides the color with dim gray. The draw override paints the
 * circle, arrow and inlay background and records mCenter, while drawInlay(Canvas) paints the inlay
 * contents separately, so callers must invoke both. drawInlay may replace mInlay, and that change
 * shows on the next draw.
 */
package com.telrorex.dials.view.widgets.events.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.beans.dao.FloatPoint;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.ContactUtils;
import com.telrorex.dials.model.util.GeometryUtils;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.dao.ContactView;
import com.telrorex.dials.view.events.DialsFontEvent;
import com.telrorex.dials.view.widgets.FontManager;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang.StringUtils;

/**
 * An event is a dial on the dials view.
 */
public class Event extends BaseWidget {
	private static final String TAG = Event.class.getSimpleName();
	private static final boolean DBG = false;
	/**
	 * Angles passed to GeometryUtils.pointOnCircle for the two base corners of the arrow; the
	 * flipped pair is used when the circle sits at the top of the canvas.
	 */
	private static final float TRIANGLE_LEFT_FLIPPED = 135;
	private static final float TRIANGLE_RIGHT_FLIPPED = 45;
	private static final float TRIANGLE_LEFT = 225;
	private static final float TRIANGLE_RIGHT = 315;

	/**
	 * Numeric type code that selects the color and the inlay icon; 4 means current day and 12 a
	 * multiple event, both tested as literals here.
	 */
	private int			mEventType;
	/**
	 * Stays 0 if the event_type attribute is absent or not "1" to "4"; Color.WHITE here suppresses
	 * both the arrow and repainting in setEventType.
	 */
	private int			mColor;
	/**
	 * When true the circle is drawn at the top of the canvas and the arrow points down; otherwise
	 * the circle sits at the bottom.
	 */
	private boolean		mFlip;
	private boolean		mDrawInlay = true;
	private String		mInlayText;
	/**
	 * Only read when tinting type icons in drawInlay; no invalidate is issued, so it shows on the
	 * next redraw.
	 */
	private boolean		mBlackout;
	private int			mBlack;
	private ShapeDrawable mEvent;
	private ShapeDrawable mInlay;
	private Typeface    mDialsTF;
	private boolean 	mDrawArrow;
	private ContactView mContactView;
	private Paint		mTrianglePaint;
	private Paint		mInlayTextPaint;
	private Paint		mBlackPaint;
	private Context		context;
	/**
	 * Null until draw has run once, then rebuilt on every draw.
	 */
	private FloatPoint	mCenter;
	/**
	 * Once true, the color is forced to dim gray, and setEventType keeps it gray.
	 */
	private boolean		mPast;

	
	/** Construct a dial with a color.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public Event(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context =  context;

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GradientDialWidget);
		
		// Decide the color and type of this dial from the event attribute (index 1).
		CharSequence eventType = arr.getString(R.styleable.GradientDialWidget_event_type);
		// String codes "1" to "4" map to red, yellow, green and current-day color; any other value
		// leaves type 0 and color 0.
		if (eventType != null) {
			String e = eventType.toString();
			if (e.equals("1")) {
				mColor = context.getResources().getColor(R.color.red);
				mEventType = 1;
			} else if (e.equals("2")) {
				mColor = context.getResources().getColor(R.color.yellow);
				mEventType = 2;
			} else if (e.equals("3")) {
				mColor = context.getResources().getColor(R.color.green);
				mEventType = 3;
			} else if (e.equals("4")) {
				mColor = context.getResources().getColor(R.color.current_day);
				mEventType = 4;
			}
		}
		// The flip attribute is at index 3.
		CharSequence flip = arr.getString(R.styleable.GradientDialWidget_flip);
		// Only a case-insensitive "true" enables flipping; a missing attribute means not flipped.
		mFlip = (flip != null) ? StringUtils.equalsIgnoreCase(flip.toString(), "true") : false;
		// The typed array must be recycled after all attributes are read and must not be used
		// afterwards.
		arr.recycle();

		mBlack = context.getResources().getColor(R.color.black);
		
		// Set up the event and inlay circle drawables.
		mEvent = new ShapeDrawable(new OvalShape());
		mEvent.getPaint().setColor(mColor);
		mEvent.getPaint().setAntiAlias(true);
		mInlay = new ShapeDrawable(new OvalShape());
		mInlay.getPaint().setColor(context.getResources().getColor(R.color.default_inlay));
		mInlay.getPaint().setAntiAlias(true);

		// Set up the triangle drawable.
		mTrianglePaint = new Paint();
		mTrianglePaint.setColor(mColor);
		mTrianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTrianglePaint.setStrokeWidth(1);
		mTrianglePaint.setAntiAlias(true);

		
		// Setup the inlay text stuff.
		mInlayTextPaint = new Paint();
		mInlayTextPaint.setAntiAlias(true);
		mInlayTextPaint.setTextAlign(Paint.Align.CENTER);
		mInlayTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.dial_text_size));
		mInlayTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mInlayTextPaint.setColor(getContext().getResources().getColor(R.color.white));
		
		mBlackPaint = new Paint();
		mBlackPaint.setColor(Color.parseColor("#000000"));	


		// Falls back to the font carried by a sticky DialsFontEvent on the default EventBus when
		// FontManager has none; if neither exists mDialsTF stays null.
		Typeface typeFace = FontManager.getInstance().getFont(context.getResources().getString(R.string.font_tw_cen_mt_path));
    

    	if (typeFace != null) {
    		mDialsTF = typeFace;
    		
    	}else{
    		DialsFontEvent tvfe = EventBus.getDefault().getStickyEvent(DialsFontEvent.class);
    		if(tvfe != null){
	    		mDialsTF = tvfe.getFace();
    		}
    		
    	}
		
	}

	/** Construct a dial with a color.
	 * 
	 * @param context
	 */
	public Event(Context context) {
		this(context, null);
	}

	/** Construct a dial with a color.
	 * 
	 * @param context
	 * @param attrs
	 */
	public Event(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Set the color of the event circle and arrow.
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		// Unlike setEventType, this leaves mColor untouched, so the arrow check against
		// Color.WHITE still uses the previous type's color.
		mEvent.getPaint().setColor(color);
		mTrianglePaint.setColor(color);
		invalidate();
	}

	/**
	 * Set the color of the inlay circle.
	 * 
	 * @param color
	 */
	public void setInlayColor(int color) {
		mInlay.getPaint().setColor(color);
		invalidate();
	}

	/**
	 * Set the text in the inlay circle.
	 * 
	 * @param text
	 */
	public void setInlayText(String text) {
		mInlayText = text;
		invalidate();
	}

	/**
	 * Set blackout state.
	 * 
	 * @param blackout
	 */
	public void setBlackout(boolean blackout) {
		mBlackout = blackout;
	}

	/**
	 * Set whether to draw the inlay or not.
	 * 
	 * @param drawInlay
	 */
	public void setDrawInlay(boolean drawInlay) {
		mDrawInlay = drawInlay;
	}

	/**
	 * Set type of the event.
	 * @param type
	 */
	public void setEventType(int type) {
		mEventType = type;

		// Each branch groups an event type with the attendance code that shares its color;
		// unmatched types keep the previous mColor.
		if (type == EventType.MEETING.getCode()
				|| type == Constants.ATTENDING_NO
		) {															 
			mColor = getContext().getResources().getColor(R.color.red);
		}else if(type == EventType.CALL.getCode()
				|| type == Constants.ATTENDING_MAYBE
		){
			mColor = getContext().getResources().getColor(R.color.yellow);
		}else if (type == EventType.TASK.getCode()
				|| type == Constants.ATTENDING_YES ){
			mColor = getContext().getResources().getColor(R.color.green);
		}else if(type == 4){ //current_day
			mColor = getContext().getResources().getColor(R.color.current_day);
		}else if((type == Constants.BUTTON_NOTES)
				|| (type == Constants.BUTTON_CHAT)
				|| (type == Constants.BUTTON_SUMMARY)
				|| (type == Constants.BUTTON_EDIT)
				){
			mColor = getContext().getResources().getColor(R.color.black);
		}else if(type == 12) {
			mColor = Color.WHITE;
		}
		if(mPast){ 
			mColor = getContext().getResources().getColor(R.color.dim_gray);
		}
		
		// White is never pushed to the paints; it serves only as a marker for draw.
		if (mColor != Color.WHITE) {
			mEvent.getPaint().setColor(mColor);
			mTrianglePaint.setColor(mColor);
			invalidate();
		}
	}

	public void setContactView(ContactView contactView) {
		mContactView = contactView;
	}

	/**
	 * Set whether the position arrow of the event should be drawn.
	 * 
	 * @param drawArrow
	 */
	public void setDrawArrow(boolean drawArrow) {
		mDrawArrow = drawArrow;
	}

	public int getEventType() {
		return mEventType;
	}

	public FloatPoint getCenter() {
		return mCenter;
	}
	
	/**
	 * Setting false does not restore the earlier color; a later setEventType call is needed for
	 * that.
	 */
	public void setPast(boolean past) {
		mPast = past;
		if(mPast){ 
			mColor = getContext().getResources().getColor(R.color.dim_gray);
			mEvent.getPaint().setColor(mColor);
			mTrianglePaint.setColor(mColor);
			invalidate();
		}

	}
	
	
	@Override
	public void draw(Canvas canvas) {
		if (canvas != null) {
			int width = canvas.getWidth();
			// The circle is a width-by-width square and offset is the leftover height used by the
			// arrow; for width 100 and height 130, offset is 30, so the circle spans y 30 to 130.
			int offset = canvas.getHeight() - width;

			int y0 = (mFlip) ? 0 : offset;
			int y1 = (mFlip) ? width : offset + width;
			
			// Checking if it is a multiple event.
			if(mEventType == 12
					&& !mPast)
			{
					// Multiple-event dials that are not past draw the multi drawable instead of
					// the colored circle.
					Drawable  drawable = getContext().getResources().getDrawable(R.drawable.multi);
					// The cast truncates the density before multiplying, so density 1.5 gives a
					// margin of 1 times 7, that is 7 pixels.
					int       marginBottom = (int) Util.getScreenDensity(context) * 7;
					drawable.setBounds(0, marginBottom, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
			}else{
				// Draw the background circle.
				mEvent.setBounds(0, y0, width, y1);
				mEvent.draw(canvas);
			}

			// Calculate the center.
			int x = width / 2;
			// For width 100 and offset 30 unflipped, the center is (50, 80); flipped it is (50,
			// 50).
			int y = (mFlip) ? width / 2 : offset + width / 2;
			mCenter = new FloatPoint();
			mCenter.setX(x);
			mCenter.setY(y);

			int r = width / 2;

			FloatPoint left;
			FloatPoint right;

			// The returned coordinates are scaled by r and added to the center, so the two base
			// corners sit on the circle's edge.
			if (mFlip) {
				left = GeometryUtils.pointOnCircle(TRIANGLE_LEFT_FLIPPED);
				right = GeometryUtils.pointOnCircle(TRIANGLE_RIGHT_FLIPPED);
			} else {
				left = GeometryUtils.pointOnCircle(TRIANGLE_LEFT);
				right = GeometryUtils.pointOnCircle(TRIANGLE_RIGHT);
			}

			// The unflipped arrow tip sits 10 dp from the canvas top; the flipped tip is on the
			// last pixel row.
			float bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					 getResources().getDisplayMetrics());

			// Draw the position arrow.
			if (offset > 0 && mColor != Color.WHITE && mDrawArrow) {
				// The arrow is drawn only when there is spare height beyond the circle, the color
				// is not white and setDrawArrow(true) was called.
				Path path = new Path();
				path.moveTo(x + left.getX() * r, y + left.getY() * r);
				path.lineTo(x, (mFlip) ? canvas.getHeight()-1 : bottom);
				path.lineTo(x + right.getX() * r, y + right.getY() * r);
				path.close();
				canvas.drawPath(path, mTrianglePaint);
			}

			int offsetSource = (mEventType == 12) ? R.dimen.multiple_inlay_offset : R.dimen.inlay_offset_small;
			
			// The inset is trimmed to whole pixels and applied on all four sides of the circle's
			// bounds to size the inlay background.
			int offset2 = (int) (getContext().getResources().getDimension(offsetSource));

			// Draw the inlay circle.
			mInlay.setBounds(offset2, y0 + offset2, width - offset2, y1 - offset2);
			mInlay.draw(canvas);
		}
	}
	
	/**
	 * Repeats the geometry of draw so the inlay contents line up with the circle, without
	 * depending on mCenter.
	 */
	public void drawInlay(Canvas canvas) {

			int width = canvas.getWidth();
			int offset = canvas.getHeight() - width;
	
			int y0 = (mFlip) ? 0 : offset;
			int y1 = (mFlip) ? width : offset + width;
			
			int cx = width / 2;
			int cy = (mFlip) ? width / 2 : offset + width / 2;

			drawInlay(canvas, y0, y1, cx, cy);
	}
	/**
	 * Draw the inlay content: contact photo, text or type icon.
	 * 
	 * @param canvas
	 */
	private void drawInlay(Canvas canvas, int y0, int y1, int cx, int cy) {

		int width = canvas.getWidth();
		int offset;

		// Priority is contact photo first, then inlay text, then a type icon; setDrawInlay(false)
		// skips all three.
		if (mDrawInlay) {
			boolean   drawn = false;
			Drawable  drawable = null;
		
			// Breaking out of this labeled block skips the photo when there is no contact view,
			// the event is a multiple event, or the contact uri is blank.
			contactoValidate: {
				if (mContactView == null 
						|| mEventType == 12
					) { 
					break contactoValidate;
				}
				 
				if (!StringUtils.isNotBlank(mContactView.uri)) {
					break contactoValidate;
				}
				
				// Draw the contact photo on top of the inlay.
				drawable = ContactUtils.createRoundedContactDials(getContext(), Uri.parse(mContactView.uri), width,6);

				// A null drawable leaves drawn false, so text or icon is drawn instead.
				if (drawable != null) {
					int margin =  (int) (getContext().getResources().getDimension(R.dimen.inlay_icon_offset));
					drawable.setBounds(margin, y0 + margin, width - margin, y1
							- margin);
					drawable.draw(canvas);
					drawn  = true;
				}
			}

			if (!drawn) {
				if (StringUtils.isNotBlank(mInlayText)) {

					// For multiple and current-day dials a black disc is painted behind the text;
					// with width 100 and offset 10 its radius is 45.
					if(mEventType == 12 || mEventType  == 4){
						offset = (int) (getContext().getResources().getDimension(R.dimen.inlay_icon_offset));
						// mInlay is rebuilt right away with the default inlay color, so the next
						// draw still has an inlay to paint.
						mInlay = null;
						drawDrawInlayBlackTrans();
						canvas.drawCircle(cx, cy, (width-offset)/2, mBlackPaint);
					}
					
					Rect bounds = new Rect();
					
					mInlayTextPaint.setTypeface(mDialsTF);

					mInlayTextPaint.getTextBounds(mInlayText, 0, mInlayText.length(), bounds);

					// The baseline moves down half the text height to center it; bounds height 20
					// with cy 80 puts the baseline at 90.
					canvas.drawText(mInlayText, cx, cy + bounds.height() /2, mInlayTextPaint);
				} else {
					// Default icon inset; the notes, chat and summary buttons use the larger inset
					// instead.
					offset = (int) (getContext().getResources().getDimension(R.dimen.inlay_icon_offset));
					
					drawable = null;
				
					 if (mEventType == EventType.MEETING.getCode()) {
							drawable = getContext().getResources().getDrawable(R.drawable.ic_action_location);
					}else if (mEventType == EventType.CALL.getCode()) {
							drawable = getContext().getResources().getDrawable(R.drawable.ic_action_phone);
					}else if (mEventType == EventType.TASK.getCode()) {
						drawable = getContext().getResources().getDrawable(R.drawable.ic_action_check);						
					}else if(mEventType == Constants.ATTENDING_YES) {
						drawable = getContext().getResources().getDrawable(R.drawable.ic_action_check);
						// Attendance icons swap the inlay background to transparent, which takes
						// effect on the next draw.
						drawInlayTransperantRing();
					}else if (mEventType == Constants.BUTTON_NOTES) {
							drawable = getContext().getResources().getDrawable(R.drawable.notes_icon);
							offset = (int) (getContext().getResources().getDimension(R.dimen.inlay_icon_offset_big));
					} else if (mEventType == Constants.BUTTON_CHAT) {
								drawable = getContext().getResources().getDrawable(R.drawable.event_details_chat);
								offset = (int) (getContext().getResources().getDimension(R.dimen.inlay_icon_offset_big));
					} else if (mEventType == Constants.BUTTON_SUMMARY) {
								drawable = getContext().getResources().getDrawable(R.drawable.ic_action_summary);
								offset = (int) (getContext().getResources().getDimension(R.dimen.inlay_icon_offset_big));
					} else if (mEventType == Constants.BUTTON_EDIT) {
								drawable = getContext().getResources().getDrawable(R.drawable.ic_action_edit);
					}else if(mEventType == Constants.ATTENDING_MAYBE) {
						drawable = getContext().getResources().getDrawable(R.drawable.ic_action_maybe);
						drawInlayTransperantRing();
					}else if(mEventType == Constants.ATTENDING_NO){
						drawable = getContext().getResources().getDrawable(R.drawable.ic_action_no);
						drawInlayTransperantRing();
					}else{
							Log.e(TAG, "Unexpected event type: " + mEventType);
					}

					if (drawable != null) {
						drawable.setBounds(offset, y0 + offset, width - offset, y1 - offset);

						// Blackout tints the whole icon black with SRC_ATOP; otherwise any earlier
						// tint is cleared, since the drawable may have kept it.
						if (mBlackout) {
							drawable.setColorFilter(new PorterDuffColorFilter(mBlack, PorterDuff.Mode.SRC_ATOP));
						} else {
							drawable.clearColorFilter();
						}

						drawable.draw(canvas);
					}
				}
			}
		
		}
	}

	/**
	 * Replaces mInlay with a transparent oval so draw paints no inlay background behind attendance
	 * icons.
	 */
	private void drawInlayTransperantRing() {
		mInlay = null;
		mInlay = new ShapeDrawable(new OvalShape());
		mInlay.getPaint().setColor(Color.TRANSPARENT);
		mInlay.getPaint().setAntiAlias(true);
	}
	
	/**
	 * Restores an opaque oval in the default inlay color, undoing any transparent ring set
	 * earlier.
	 */
	private void drawDrawInlayBlackTrans() {
		mInlay = new ShapeDrawable(new OvalShape());
		mInlay.getPaint().setColor(context.getResources().getColor(R.color.default_inlay));
		mInlay.getPaint().setAntiAlias(true);
	}
	
}
