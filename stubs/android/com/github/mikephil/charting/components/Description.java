/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, class com.github.mikephil.charting.components.Description),
 * which no registry reachable from this build serves. Own code, only the members the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's description text; the stand-in draws none, it only keeps the switch.
 */
public class Description extends ComponentBase {
}
