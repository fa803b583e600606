/*
 * Drives the app's activity lifecycle from a plugin-style listener: on create it reads a
 * configuration through Strings, uses its DMVER2, AUTOAEL and HIDENAV properties to start a
 * DemoListener, load an extra listener class and decide whether to hide the system bars, then
 * loads optional listener classes by name and registers those that load with HCApplication. The
 * later lifecycle callbacks are forwarded to new reflectively built instances rather than to
 * registered ones. onPause and onResume toggle inPause, which gates forwarding of focus changes to
 * a pause-game class. checkSystemUIState reapplies the immersive flags on create, on resume and
 * whenever the window gains focus.
 */
package com.jalrorel.sdk.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class MainActivityEventListener extends AbstractActivityEventListener {

    /**
     * Turned into the name of the file handed to Strings.readFile by Strings.utfBytes2String in
     * initAppConfig.
     */
    private static final byte[] MIDLET_APP_CONFIG = {0, 6, 47, 100, 110, 97, 99, 104};
    /**
     * Filled from DMVER2 in initAppConfig; onCreate starts a DemoListener only when this is
     * non-null and non-empty.
     */
    private String demoApkName = null;
    /**
     * Replaced by the HIDENAV property in initAppConfig; checkSystemUIState applies flags only
     * while this is true.
     */
    private boolean hideSystemUI = true;
    /**
     * Starts true, so focus changes arriving before the first onResume are not forwarded; onPause
     * sets it and onResume clears it.
     */
    private boolean inPause  = true;
    private final void initAppConfig(Bundle savedInstanceState) {
        try {
            // UTF read mode is off only while the file is read and is switched back on at the end
            // of the method.
            Strings.reset();
            Strings.setUTFReadMode(false);
            Strings.readFile( Strings.utfBytes2String(MIDLET_APP_CONFIG, true), null, null, null );
        } catch (Exception e) {
            System.out.println("no " + MIDLET_APP_CONFIG);
        }

        try {
            demoApkName = Strings.getProperty("DMVER2");
            
            try {
                // A missing or empty AUTOAEL skips loading; catching Throwable covers an unknown
                // class, a failed cast and errors thrown by the listener's onCreate, so none of
                // them block the HIDENAV lookup.
                final String autoListener = Strings.getProperty("AUTOAEL");
                
                if(autoListener != null && autoListener.length() > 0) {
                    final Class c = Class.forName(autoListener);
                    if (c != null) {
                        // The named class needs an accessible no-argument constructor and must
                        // implement IActivityEventListener, or the cast fails into the catch
                        // below.
                        IActivityEventListener listener = (IActivityEventListener) c.newInstance();
                        listener.onCreate(savedInstanceState);

                        HCApplication.addListener(listener);
                    }
                }
            }
            catch (Throwable e) {
                System.out.println("MainActivityEventListener: AUTOAEL error");
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside both try blocks, so it runs even when reading the file or DMVER2 failed.
        hideSystemUI = Strings.getProperty("HIDENAV", true);

        Strings.setUTFReadMode(true);
    }

    private final void fixAsyncTask() {
    }

    private final void checkSystemUIState() {
        if (hideSystemUI) {
            try {
                // Hides the navigation and status bars; IMMERSIVE_STICKY lets a swipe show them
                // briefly, and the LAYOUT flags keep the content laid out as if the bars were
                // hidden so it does not shift.
                HCApplication.getInstance().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		
        System.out.println("[HCSDK] Activity - onCreate(" + savedInstanceState + ")");

        fixAsyncTask();
        
        // Must precede checkSystemUIState and the demoApkName check, since both read fields this
        // call sets.
        initAppConfig(savedInstanceState);

        checkSystemUIState();

        if (demoApkName != null && demoApkName.length() > 0) {
            // The demo listener gets a null bundle instead of savedInstanceState.
            DemoListener demo = new DemoListener(demoApkName);
            demo.onCreate(null);

            HCApplication.addListener(demo);
        }

        {
            // Each optional class is loaded by name, given onCreate, then registered with
            // HCApplication; if it is absent the error is logged and the next block still runs.
            try {
                final Class c = Class.forName("com.ideaworks3d.marmalade.s3eGooglePlayServices.s3eGooglePlayServicesActivity");
                if (c != null) {
                    IActivityEventListener listener = (IActivityEventListener) c.newInstance();
                    listener.onCreate(savedInstanceState);

                    HCApplication.addListener(listener);
                }
            }
            catch (Throwable e) {
                System.out.println("MainActivityEventListener: s3eGooglePlayServices error");
                e.printStackTrace();
            }
        }

        {
            try {
                final Class c = Class.forName("com.jalrorel.facebook.s3eFacebookActivity");
                if (c != null) {
                    IActivityEventListener listener = (IActivityEventListener) c.newInstance();
                    listener.onCreate(savedInstanceState);

                    HCApplication.addListener(listener);
                }
            }
            catch (Throwable e) {
                System.out.println("MainActivityEventListener: s3eFacebook error");
                e.printStackTrace();
            }
        }

        // s4eVSE gets onCreate here and no HCApplication registration: the lifecycle methods below
        // hand each later callback to a new instance built by reflection, so it gets each once.
        try {
            final Class c = Class.forName("com.jalrorel.game.wonderwood.s4eVSE");
            if (c != null) {
                IActivityEventListener listener = (IActivityEventListener) c.newInstance();
                listener.onCreate(savedInstanceState);
            }
        }
        catch (Throwable e) {
            System.out.println("!!! MainActivityEventListener  onCreate  : s4eVSE error");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        System.out.println("!!! [HCSDK] Activity - onDestroy()");
    	
		{
        // onDestroy is forwarded only to a new s4eVSE instance; errors are printed without a log
        // line.
        try {
            final Class c = Class.forName("com.jalrorel.game.wonderwood.s4eVSE");
            if (c != null) {
                IActivityEventListener listener = (IActivityEventListener) c.newInstance();
                listener.onDestroy();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
		}
    }

    @Override
    public void onPause() {
        System.out.println("!!! [HCSDK] Activity - onPause()");
        
        // Set before forwarding, so focus changes that follow the pause are not passed on.
        inPause = true;
        
		{
        try {
            final Class c = Class.forName("com.jalrorel.game.wonderwood.s4eVSE");
            if (c != null) {
                IActivityEventListener listener = (IActivityEventListener) c.newInstance();
                listener.onPause();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
		}
    }

    @Override
    public void onResume() {
        System.out.println("!!! [HCSDK] Activity - onResume()");

        // Cleared first so focus changes after resuming reach the pause-game class.
        inPause = false;
        
        // Reapplies the hidden system bars on return to the foreground.
        checkSystemUIState();
        
		{
        try {
            final Class c = Class.forName("com.jalrorel.game.wonderwood.s4eVSE");
            if (c != null) {
                IActivityEventListener listener = (IActivityEventListener) c.newInstance();
                listener.onResume();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
		}
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        System.out.println("!!! [HCSDK] Activity - onWindowFocusChanged hasFocus = (" + hasFocus + ")");
        System.out.println("!!! [HCSDK] Activity - onWindowFocusChanged inPause = (" + inPause + ")");

        // Flags are reapplied only on gaining focus; losing focus leaves them as they are.
        if (hasFocus) {
            checkSystemUIState();
        }

        // Forwarding happens only between onResume and onPause, to a new unregistered instance
        // built on each call.
        if (!inPause)
        {
            try {
                final Class c = Class.forName("com.jalrorel.sdk.s4epausegame.MyActivity");
                if (c != null) {
                    IActivityEventListener listener = (IActivityEventListener) c.newInstance();
                    listener.onWindowFocusChanged(hasFocus);
                }
            }
            catch (Throwable e) {
				System.out.println("!!! com.jalrorel.sdk.s4epausegame.MyActivity");
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onNewIntent(Intent intent)
	{
		// The intent is passed unchanged to a new s4eVSE instance; any failure is caught and
		// logged.
		try {
            final Class c = Class.forName("com.jalrorel.game.wonderwood.s4eVSE");
            if (c != null) {
                IActivityEventListener listener = (IActivityEventListener) c.newInstance();
                listener.onNewIntent(intent);
            }
        }
        catch (Throwable e) {
            System.out.println("!!! MainActivityEventListener  onNewIntent  : TapJoy error");
            e.printStackTrace();
        }
	}
			
    @Override
    public void onStop()
	{
        // onStop and onStart each go to a separate new s4eVSE instance, the same way as
        // onNewIntent.
        try {
            final Class c = Class.forName("com.jalrorel.game.wonderwood.s4eVSE");
            if (c != null) {
                IActivityEventListener listener = (IActivityEventListener) c.newInstance();
                listener.onStop();
            }
        }
        catch (Throwable e) {
            System.out.println("!!! MainActivityEventListener  onStop  : TapJoy error");
            e.printStackTrace();
        }
	}

    @Override
    public void onStart()
	{
        try {
            final Class c = Class.forName("com.jalrorel.game.wonderwood.s4eVSE");
            if (c != null) {
                IActivityEventListener listener = (IActivityEventListener) c.newInstance();
                listener.onStart();
            }
        }
        catch (Throwable e) {
            System.out.println("!!! MainActivityEventListener  onStart  : TapJoy error");
            e.printStackTrace();
        }
	}

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Request code, result code and data are forwarded unchanged; failures are caught so the
        // activity's result handling goes on.
        try {
            final Class c = Class.forName("com.jalrorel.game.wonderwood.s4eVSE");
            if (c != null) {
                IActivityEventListener listener = (IActivityEventListener) c.newInstance();
                listener.onActivityResult(requestCode, resultCode, data);
             }
        }
        catch (Throwable e) {
            System.out.println("!!! MainActivityEventListener  onActivityResult  : s4eVSE error");
            e.printStackTrace();
        }

	}

}
