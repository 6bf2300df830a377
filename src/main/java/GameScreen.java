import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen
{
    /**
     * Shared by every screen; RunningGame treats null as no game running.
     */
    public static MainCanvas canvas;
    private static String[] texts;
    /** Set by show: the next paint clears the whole screen and draws every item. */
    public boolean redrawAll;

    /**
     * File layout: short count, then each string as written by writeUTF; the index is the id.
     */
    public static void loadLanguage(String path) throws Exception
    {
        // A missing path gives a null stream, so the first read throws.
        DataInputStream in = new DataInputStream(MainCanvas.app.getClass().getResourceAsStream(path));
        // The count is a signed short: a file with more than 32767 strings reads as negative and
        // the array cannot be made.
        texts = new String[in.readShort()];
        for (int i = 0; i < texts.length; ++i)
            texts[i] = in.readUTF();
        in.close();
    }

    /**
     * Throws before loadLanguage has run or for an id outside the file's count.
     */
    public static String text(short id) { return texts[id]; }

    /**
     * Called before the screen becomes current; the next update repaints it whole.
     */
    public void show() { redrawAll = true; }

    /**
     * interrupted is true when the system took the screen, false when the game moved away.
     */
    public void hide(boolean interrupted) {}

    public void keyPressed(int keyCode, int gameAction) {}

    public abstract void update();

    public abstract void paint(Graphics g);
}
