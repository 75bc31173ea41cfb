package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

public class KeyboardListernerActivity extends Activity {
    private ViewGroup rootLayout;
    private boolean keyboardListenersAttached = false;

    //A listener that gets alerted every time the root layout is redrawn.
    //It compares the height of the root view with the height of our actual
    //view to determine whether the keyboard is visible or not.
    //It then compares the two measurements to determine the keyboard height.
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            int heightDifference = rootLayout.getRootView().getHeight() -
                    rootLayout.getHeight();

            int contentViewTop =
                    getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();


            LocalBroadcastManager broadcastManager = LocalBroadcastManager
                    .getInstance(KeyboardListernerActivity.this);

            if (heightDifference <= contentViewTop) {
                onHideKeyboard();

                Intent intent = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(intent);
            } else {
                int keyboardHeight = heightDifference - contentViewTop;
                onShowKeyboard(keyboardHeight);

                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };

    protected void onShowKeyboard(int keyboardHeight) {
    }

    protected void onHideKeyboard() {
    }

    protected void attachKeyboardListeners(int layout) {
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout = (ViewGroup) findViewById(layout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }
}
