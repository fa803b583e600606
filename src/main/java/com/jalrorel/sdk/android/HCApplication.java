/*
 * Turns the Marmalade loader activity into a broadcaster of its lifecycle. Each callback runs the
 * superclass first, then the same method on every registered listener in the order they were
 * added. All state is static, so every activity instance shares it. onCreate empties the list and
 * adds a fresh MainActivityEventListener, so listeners registered before that are dropped.
 */
package com.jalrorel.sdk.android;

import android.content.Intent;
import android.os.Bundle;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity base of the game. It creates MainActivityEventListener and hands it, and every
 * listener added later, each lifecycle callback. A listener added during a callback gets the next
 * one, not the one under way.
 */
public class HCApplication extends LoaderActivity {

    private static HCApplication instance;
    private static final List<IActivityEventListener> listeners = new CopyOnWriteArrayList<IActivityEventListener>();

    public static HCApplication getInstance() {
        return instance;
    }

    public static void addListener(IActivityEventListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so code reached from the superclass's onCreate still sees
        // the previous instance or null through getInstance.
        instance = this;
        listeners.clear();
        addListener(new MainActivityEventListener());
        // The copy-on-write list iterates over a snapshot, so a listener may call addListener here
        // without a ConcurrentModificationException.
        for (IActivityEventListener l : listeners) l.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (IActivityEventListener l : listeners) l.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IActivityEventListener l : listeners) l.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IActivityEventListener l : listeners) l.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (IActivityEventListener l : listeners) l.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (IActivityEventListener l : listeners) l.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (IActivityEventListener l : listeners) l.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IActivityEventListener l : listeners) l.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (IActivityEventListener l : listeners) l.onWindowFocusChanged(hasFocus);
    }
}
