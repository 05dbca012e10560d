// Stands in for libGDX's Android backend configuration (gdx-backend-android), whose native engine
// cannot load here; it holds only the setting the project's code writes.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
    public int numSamples = 0;
}
