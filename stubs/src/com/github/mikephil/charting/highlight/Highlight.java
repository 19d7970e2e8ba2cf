// Stand-in for MPAndroidChart (not served here): a highlighted value. The app only clears
// highlights, so nothing is kept in it.
package com.github.mikephil.charting.highlight;

public final class Highlight {
}
