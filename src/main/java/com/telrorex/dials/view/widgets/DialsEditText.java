/*
 * An EditText that picks its typeface in the same way as DialsButton. It uses the XML typeface
 * attribute through FontManager if present, and otherwise the face of the sticky DialsFontEvent on
 * the default EventBus.
 */
package com.telrorex.dials.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.telrorex.dials.R;
import com.telrorex.dials.view.events.DialsFontEvent;

import de.greenrobot.event.EventBus;

public class DialsEditText extends EditText {
	public DialsEditText(Context context) {
		this(context, null);
	}

	public DialsEditText(Context context, AttributeSet attrs) {
		// The platform editTextStyle default keeps the normal editable-field appearance and
		// behaviour.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public DialsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		FontManager.init(context.getAssets());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		String typeface = a.getString(R.styleable.CustomTextView_typeface);
		
		if (typeface != null) { // if xml attribute specified, use it
			Typeface tf = FontManager.getInstance().getFont(typeface);
			setTypeface(tf);
		}else { // else use sticky event in eventbus
			// A sticky event is the last one of its type posted as sticky, so views built later
			// pick up the current app-wide face.
			DialsFontEvent dialsFontEvent = EventBus.getDefault().getStickyEvent(DialsFontEvent.class);
			if (dialsFontEvent.getFace() != null) {
				setTypeface(dialsFontEvent.getFace());
			}
		}
		
		// Recycle
		a.recycle();
	}
}
