package com.eldarex.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.eldarex.appmodel.AppConstants;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.messaging.RegistrationIntentService;
import com.eldarex.utils.misc.NativeClass;
import com.cyleren.ffy.R;

import java.lang.ref.WeakReference;

/**
 * Fades the splash image in and out over about six seconds, then opens the shelf with
 * "splash_flag".
 */
public class SplashActivity extends Activity { //activity for splash screen

     // handler for changing intent
    static class SplashHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding the activity alive.
         */
        private final WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            // Message 1 fades in, 2 does nothing, 3 fades out and 4 opens the shelf. All are
            // ignored once running is false.
            if(msg.what==1 && activity.running){
                activity.splashImage.startAnimation(activity.fadeInAnimation);
            }
            else if(msg.what==2 && activity.running){

            }
            else if(msg.what==3 && activity.running){
                activity.splashImage.startAnimation(activity.fadeOutAnimation);
            }
            else if(msg.what==4 && activity.running){

                activity.splashImage.setImageResource(android.R.color.black);

                Intent intent = new Intent(activity, ShelfActivity.class);
                // setting flag to denote splash activity
                intent.putExtra("shelf_flag", "splash_flag");
                // invoking shelf activity
                activity.startActivity(intent);
                activity.finish();
                // Turns off the transition animation between splash and shelf.
                activity.overridePendingTransition(0, 0);
            }
            super.handleMessage(msg);
        }
    }

    Animation fadeInAnimation,fadeOutAnimation;

    ImageView splashImage; // image view of splash icon

    Thread animationThread;
    PreferenceStore preferences;

    boolean running = true;
    NativeClass nativeClass;

    private SplashHandler handler;

    @Override
    public void onBackPressed() { //performs back button tasks
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { // invoked on creating the activity
        super.onCreate(savedInstanceState);
        //page initialization
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        preferences = new PreferenceStore(this);
        // The saved issue is cleared on every launch.
        preferences.clearIssue();
        nativeClass = new NativeClass();
        AppConstants.cachedKey = nativeClass.getMessage();

        //definition of fade in and out animations
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        splashImage  = (ImageView) findViewById(R.id.iv_splash);
        handler      = new SplashHandler(this);

        // thread for animation
        animationThread = new Thread(){
            public void run() {
                try {
                    handler.sendMessage(handler.obtainMessage(1));
                    // Messages go out at 0 s, 2 s, 4 s and 6 s.
                    sleep(2000);
                    handler.sendMessage(handler.obtainMessage(2));
                    sleep(2000);
                    handler.sendMessage(handler.obtainMessage(3));
                    sleep(2000);
                    handler.sendMessage(handler.obtainMessage(4));

                }catch (Exception e) {
                    e.printStackTrace();
                    // Once the splash is destroyed (which interrupts the sleep) nothing more opens.
                    if (!running)
                        return;
                    // If the sleep is interrupted otherwise, the shelf opens at once with the same flag.
                    Intent intent = new Intent(SplashActivity.this, ShelfActivity.class);
                    intent.putExtra("shelf_flag", "splash_flag");
                    overridePendingTransition(0, 0);
                    startActivity(intent);
                    finish();
                }
            }
        };
        // animation thread invoked
        animationThread.start();
        // Registration starts until one is stored.
        if(!preferences.isRegistered()){ // invoking gcm intent for registration with gcm
            Intent gcmIntent = new Intent(this, RegistrationIntentService.class);
            startService(gcmIntent);
        }
    }

    @Override
    protected void onDestroy() { // called on destroying activity
        //clearing activity components
        running = false;
        // After this, any queued message is ignored and the animation thread stops.
        handler.removeCallbacks(animationThread,null);
        animationThread.interrupt();
        handler = null;
        splashImage.getDrawable().setCallback(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() { // invoked on pause state
        // Leaving the splash ends it, so back from the shelf never returns here.
        finish(); //clearing activity
        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
