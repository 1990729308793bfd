/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, class com.github.mikephil.charting.components.Legend),
 * which no registry reachable from this build serves. Own code, only the members the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend; the stand-in draws none, it only keeps the switch.
 */
public class Legend extends ComponentBase {
}
