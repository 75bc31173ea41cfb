/*
 * Empty FrameLayout that satisfies the Container interface; its constructors only chain to the
 * superclass, and its onBackPressed always returns false.
 */
package com.telrorex.dials.view.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.telrorex.dials.view.interfaces.Container;

public class ContactsContainer extends FrameLayout implements Container{
    
    public ContactsContainer(final Context context){
        this(context, null);
    }

    public ContactsContainer(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ContactsContainer(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
