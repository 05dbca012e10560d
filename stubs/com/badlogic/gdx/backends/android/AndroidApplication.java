// Stands in for libGDX's Android backend class (gdx-backend-android): its engine needs native
// libraries that cannot load here, so this plain Activity hands back a placeholder for the engine's
// view: one solid colour filling the space the engine would draw in.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.ApplicationListener;

public class AndroidApplication extends Activity {

    /** Returns a placeholder view tagged with the listener; no engine starts. */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        View view = new View(this);
        view.setBackgroundColor(Color.rgb(0x2E, 0x5E, 0x8C));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setTag(listener);
        return view;
    }
}
