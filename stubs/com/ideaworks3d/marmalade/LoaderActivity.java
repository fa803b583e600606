/*
 * Stand-in for the engine's Java side (com.ideaworks3d.marmalade.LoaderActivity). The engine is
 * not rebuilt: this activity only gives the game's Java code what it reads of the engine, the
 * running activity (m_Activity) and the top-level view that is the content view (m_TopLevel).
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LoaderActivity extends Activity {

    public static LoaderActivity m_Activity;
    public ViewGroup m_TopLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Activity = this;
        m_TopLevel = new FrameLayout(this);
        setContentView(m_TopLevel);
    }
}
