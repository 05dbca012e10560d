// Stands in for libGDX's Android backend class (gdx-backend-android): its engine needs native
// libraries that cannot load here, so this plain Activity hands back a plain view for the engine.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.badlogic.gdx.ApplicationListener;

public class AndroidApplication extends Activity {

    /** Returns a plain view tagged with the listener; no engine starts. */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        FrameLayout view = new FrameLayout(this);
        view.setTag(listener);
        return view;
    }
}
