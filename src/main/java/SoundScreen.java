/*
 * Builds the sound question screen and drives it each frame. The constructor lays out a question
 * item and one answer item per startup string, and starts them all growing in. update turns key
 * taps into a selected and a picked answer and sets the sound flag. paint redraws only the items
 * that changed, or everything after show.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The first screen: asks whether to play with sound, with MainCanvas.startupStrings as the answers.
 */
public final class SoundScreen extends GameScreen
{
    /** items[0] is the question, the answers follow in startupStrings order. */
    public MenuItem[] items;
    public int selected = 1, picked = -1;

    public SoundScreen() throws Exception
    {
        MenuItem.loadSprites();
        if (MenuItem.iconSprite == null)
            MenuItem.iconSprite = new Sprite("icon");
        int w = MainCanvas.displayWidth, h = MainCanvas.displayHeight;
        // Answers are centred on the lozenge width and spaced two lozenge heights apart, starting
        // below h / 2.
        int answerX = (w - MenuItem.lozengeSprite.currentWidth()) / 2;
        int answerGap = MenuItem.lozengeSprite.currentHeight() * 2;
        items = new MenuItem[1 + MainCanvas.startupStrings.length];
        items[0] = new MenuItem(null, text((short)25), 0, h / 8, 0, (byte)1, h / 3, this);
        for (int i = 1; i < items.length; ++i)
            items[i] = new MenuItem(null, MainCanvas.startupStrings[i - 1], answerX, h / 2 + i * answerGap, 0, (byte)0, 0, this);
        // State 0 starts each item growing in; update changes an item's state only once it has
        // left 0.
        for (int i = 0; i < items.length; ++i)
            items[i].setState((byte)0);
    }

    public void hide(boolean interrupted)
    {
        if (interrupted)
            MainCanvas.stopSound();
    }

    public void update()
    {
        // 2048 is the bit getGameAction gives key code -7, and this tap ends the game loop.
        if (canvas.consumeKeyTap(2048))
        {
            canvas.stopRunning();
            return;
        }
        if (canvas.consumeKeyTap(1) && selected > 1)
            selected--;
        if (canvas.consumeKeyTap(2) && selected < items.length - 1)
            selected++;
        if (canvas.consumeKeyTap(16))
        {
            picked = selected;
            // Only the first answer turns sound on.
            MainCanvas.soundEnabled[0] = picked == 1;
            if (MainCanvas.soundEnabled[0])
                MainCanvas.playSound(0);
            else
                MainCanvas.stopSound();
        }
        boolean dirty = redrawAll;
        for (int i = 0; i < items.length; ++i)
        {
            MenuItem item = items[i];
            item.advance();
            // Grown items show picked (3), highlighted (2) or plain (1).
            byte state = (byte)(i == 0 ? 1 : i == picked ? 3 : i == selected ? 2 : 1);
            // Items still growing in keep state 0. Picked is tested before selected, so with both
            // at 1, item 1 shows 3.
            if (item.state != 0 && item.state != state)
                item.setState(state);
            dirty |= item.dirty;
        }
        if (dirty)
            canvas.refresh();
    }

    public void paint(Graphics g)
    {
        // Read and cleared first, so the flag that show sets causes exactly one full redraw.
        boolean all = redrawAll;
        redrawAll = false;
        if (all)
        {
            g.setColor(0);
            g.fillRect(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
        }
        for (int i = 0; i < items.length; ++i)
        {
            MenuItem item = items[i];
            if (all)
                item.dirty = true;
            if (item.dirty)
            {
                g.setColor(0);
                // Blacks out the item's own rectangle so that what it drew before is covered.
                g.fillRect(item.posX, item.offsetY, item.width, item.height);
                item.drawItem(g);
            }
        }
    }
}
