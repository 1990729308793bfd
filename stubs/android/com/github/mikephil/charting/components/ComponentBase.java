/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, class com.github.mikephil.charting.components.ComponentBase),
 * which no registry reachable from this build serves. Own code, only the members the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * A part of the chart that can be switched off.
 */
public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
