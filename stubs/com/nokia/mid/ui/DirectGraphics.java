// Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics, which no registry serves: only the
// member the game calls.
package com.nokia.mid.ui;

public interface DirectGraphics
{
    void setARGBColor(int argb);
}
