// Stand-in for Nokia's com.nokia.mid.ui.DirectUtils, which no registry serves. MIDP's Graphics
// has no alpha, so the colour is set without it.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
    public static DirectGraphics getDirectGraphics(final Graphics g)
    {
        return new DirectGraphics()
        {
            public void setARGBColor(int argb)
            {
                g.setColor(argb & 0xFFFFFF);
            }
        };
    }
}
