// Stand-in for MPAndroidChart (not served here): a chart's legend; the app only turns it off.
package com.github.mikephil.charting.components;

/**
 * Never drawn in this stub, even while enabled, unlike MPAndroidChart's legend.
 */
public final class Legend extends ComponentBase {
}
