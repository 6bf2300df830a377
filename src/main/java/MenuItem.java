/*
 * Draws one animated menu entry. A lozenge sprite shared by all items supplies frame numbers that
 * pick the band height, icon and colours; state selects which frames play, and advance steps the
 * appear and disappear animations each tick. loadSprites must run before any item is built, and
 * iconSprite must already be set, since the constructor copies lozengeSprite and measures
 * iconSprite. setLabel wraps text into pages for full-width items, and drawItem paints only when
 * dirty, which state, label and visible frame changes set.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem
{
    /**
     * Indexed by state; each row is a sequence of lozenge frame numbers, which also index
     * itemSizes, lineColors, labelColors and iconFrames. States 0 and 6 share {0, 1, 2}, played
     * forward to appear and backward to vanish; states 4 and 8 hold one frame for six ticks, then
     * frame 2 for six, and cycle.
     */
    public final static byte[][] stateFrames = { {0, 1, 2}, {2}, {5}, {4},
        {3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2}, {3}, {0, 1, 2}, {0},
        {4, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2} };
    public final static int[] lineColors = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x000000, 0x000000, 0xFFFFFF};
    public final static int[] labelColors = { 0xf2bc0e, 0xf2bc0e, 0xf2bc0e, 0xFFFFFF, 0xFFFFFF, 0xf2bc0e };
    public final static byte[] iconFrames = {1, 1, 1, 0, 0, 0};
    /**
     * Tick counter for states 0 and 6: ticks 1 to 6 draw the growing or shrinking centre line,
     * later ticks drive the sprite frames.
     */
    public int animFrame;
    public byte state;
    public int posX, offsetY;
    public String label;
    public String labelText;
    public String[] lines;
    public int width, height;
    public static Sprite lozengeSprite;
    public static Sprite iconSprite;
    public static Picture linePicture;
    public Sprite sprite;
    public Picture icon;
    /**
     * For layout 1, set by setLabel: the gap between lines and how many fit at once; firstLine is
     * the first one shown and linesTop the block's top inside the item.
     */
    public int lineGap;
    public int linesPerPage;
    public int alignment;
    public int textX, fillColor;
    public int firstLine, linesTop;
    public byte layout;
    public boolean dirty = true;

    public final static void loadSprites() throws Exception
    {
        if (lozengeSprite == null)
        {
            lozengeSprite = new Sprite("lozenge");
            linePicture = new Picture("line.png");
        }
    }

    public MenuItem(String label, String text, int x, int y, int alignment, byte layout, int height, GameScreen parent)
    {
        state = 7;
        this.alignment = alignment;
        this.layout = layout;
        sprite = new Sprite(lozengeSprite);
        if (layout == 1) // items expand to fill available width
        {
            this.width = MainCanvas.displayWidth;
            this.height = height;
        }
        else
        {
            linesPerPage = 1;
            // Other layouts take their size from the lozenge's current frame and show one line.
            this.width = sprite.currentWidth();
            this.height = sprite.currentHeight();
        }
        setLabel(label, text, 0);
        setPosition(x, y);
        // Label text starts right of the icon: 8 pixels in, then the icon width and a 2-pixel gap,
        // matching where drawItem places the icon.
        textX = 8 + iconSprite.currentWidth() + 2;
    }

    public final void setPosition(int posX, int y)
    {
        this.posX = posX;
        this.offsetY = y;
        sprite.setOffset(posX, offsetY);
    }

    public final void setLabel(String label, String text, int heightReserve)
    {
        this.label = label;
        labelText = label;
        // The colon goes on labelText only; label keeps the bare string.
        if (labelText != null)
            labelText += ":";
        if (text == null)
            lines = null;
        else
        {
            if (layout == 1)
            {
                // Spaces lines evenly in the height left after heightReserve. With height 60, no
                // reserve and a 12-pixel baseline: linesPerPage = 58 / 14 = 4 and lineGap = (60 -
                // 48) / 5 = 2; if wrapping gives 3 lines, linesPerPage drops to 3 and linesTop =
                // (60 - 42 + 2) / 2 = 10, centring the 40-pixel block.
                int maxHeight = height - heightReserve;
                lineGap = 2;
                linesPerPage = (maxHeight - lineGap) / (MainCanvas.smallBaseline + lineGap);
                lineGap = (maxHeight - linesPerPage * MainCanvas.smallBaseline) / (linesPerPage + 1);
                lines = TextWrap.wrap(text, width - 4, MainCanvas.smallFont);
                if (lines.length < linesPerPage)
                    linesPerPage = lines.length;
                linesTop = (maxHeight - linesPerPage * (MainCanvas.smallBaseline + lineGap) + lineGap) / 2;
            }
            else
            {
                // Other layouts keep the text unwrapped as a single line.
                lines = new String[1];
                lines[0] = text;
            }
        }
        dirty = true;
    }

    public final void setState(byte newState)
    {
        // A hidden item (state 7) ignores the request to disappear, so it does not replay the
        // fade.
        if (state == 7 && newState == 6)
            return;
        state = newState;
        sprite.setSequence(stateFrames[state]);
        sprite.setFrame(0);
        // Appearing starts from an invisible sprite and a zero counter; advance makes it visible
        // later.
        if (state == 0 || state == 7)
        {
            animFrame = 0;
            sprite.visible = false;
        }
        else if (state == 6)
        {
            // Disappearing starts at the end: with three frames animFrame becomes 9 and the sprite
            // shows its last frame, from which advance counts down.
            animFrame = 6 + stateFrames[6].length;
            sprite.setFrame(stateFrames[6].length - 1);
        }
        dirty = true;
    }

    public final void advance()
    {
        int prevFrame = sprite.frameIndex;
        sprite.nextFrame();
        if (prevFrame != sprite.frameIndex)
            dirty = true;
        switch (state)
        {
            // Appear trace: ticks 1 to 5 only grow the line, tick 6 shows sprite frame 0, tick 7
            // frame 1, and tick 8 reaches the last frame and switches to state 1.
            case 0:
            {
                animFrame ++;
                int spriteAnimFrame = animFrame - 6;
                if (spriteAnimFrame == 0)
                    sprite.visible = true;
                if (spriteAnimFrame >= stateFrames[0].length - 1)
                    setState((byte)1);
                else if (spriteAnimFrame >= 0)
                    sprite.setFrame(spriteAnimFrame);
                break;
            }
            // Vanish trace from 9: ticks to 8, 7 and 6 show frames 2, 1 and 0, tick 5 hides the
            // sprite, 4 to 0 leave only the shrinking line, and -1 switches to state 7.
            case 6:
            {
                animFrame --;
                int spriteAnimFrame = animFrame - 6;
                if (spriteAnimFrame == -1)
                    sprite.visible = false;
                else if (spriteAnimFrame >= 0)
                    sprite.setFrame(spriteAnimFrame);
                if (animFrame < 0)
                    setState((byte)7);
                break;
            }
        }
    }

    public final void drawItem(Graphics g)
    {
        if (!dirty)
            return;
        g.setFont(MainCanvas.smallFont);

        int midY = offsetY + (height >> 1);
        // Band height comes from the current lozenge frame, e.g. 3 for frame 0 and 11 for frame 2.
        int itemHeight = MainCanvas.itemSizes[stateFrames[state][sprite.frameIndex]];
        if ((state == 0 || state == 6) && animFrame > 0 && animFrame <= 6)
        {
            // The line widens from the centre: width 120 at animFrame 3 clips to 60 pixels
            // starting 30 in, one pixel tall at midY.
            int lineWidth = width * animFrame / 6;
            g.setClip(posX + (width - lineWidth) / 2, midY, lineWidth, 1);
            linePicture.draw(g, posX, midY);
            g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
        }
        MainCanvas.setColor(g, 0xffffff);

        if (sprite.visible)
        {
            // Layout 0 draws the lozenge at the offset setPosition gave it.
            if (layout == 0)
                sprite.draw(g, 0, 0);
            else
            {
                // Other layouts stretch the band so frame 2 (size 11) fills the item: frame 0 in a
                // 33-pixel item gives 3 * 33 / 11 = 9 pixels, centred and edged by the line
                // picture above and below.
                itemHeight = itemHeight * height / MainCanvas.itemSizes[2];
                int itemY = offsetY + (height - itemHeight) / 2;
                // Layout 2 fills with fillColor; the others take their colour from the state.
                MainCanvas.setColor(g, layout == 2 ? fillColor : state == 2 ? 0x2880b8 : state == 3 ? 0xefa400 : 0);
                g.fillRect(posX, itemY, width, itemHeight);
                linePicture.draw(g, posX, itemY);
                linePicture.draw(g, posX, itemY + itemHeight);
            }
            // Icon, label and lines are clipped to the band, so they are cut while it is thin.
            g.setClip(posX, offsetY + (height - itemHeight) / 2, width, itemHeight);
            // Layout 1 starts the page at linesTop; the others centre one line on midY by half the
            // baseline.
            final int y = layout == 1 ? offsetY + linesTop : midY - MainCanvas.smallBaseline / 2;
            int textX;
            int anchor;
            if (alignment != 0)
            {
                textX = posX + this.textX;
                anchor = Graphics.LEFT | Graphics.TOP;
            }
            else
            {
                textX = posX + width / 2;
                anchor = Graphics.HCENTER | Graphics.TOP;
            }
            if (layout == 2)
                icon.drawAnchored(g, textX, midY, Graphics.HCENTER | Graphics.VCENTER);
            // Label and lines are not drawn while appearing or disappearing.
            if (state != 0 && state != 6)
            {
                if (labelText != null)
                {
                    int frame = stateFrames[state][sprite.frameIndex];
                    // Icon frame and label colour follow the current lozenge frame; with alignment
                    // 1 the lines then start 2 pixels after the label.
                    iconSprite.drawFrame(g, iconFrames[frame], posX + 8, offsetY + (height - iconSprite.currentHeight()) / 2);
                    MainCanvas.setColor(g, labelColors[frame]);
                    MainCanvas.drawPlainText(g, labelText, posX + this.textX, y, Graphics.LEFT | Graphics.TOP);
                    if (alignment == 1)
                        textX += MainCanvas.smallFont.stringWidth(labelText) + 2;
                }
                if (lines != null)
                {
                    MainCanvas.setColor(g, lineColors[stateFrames[state][sprite.frameIndex]]);
                    int textY = y;
                    // Draws one page: from firstLine up to linesPerPage lines, stopping early at
                    // the end of lines.
                    for (int j = firstLine, last = firstLine + linesPerPage; j < last && j < lines.length; ++j)
                    {
                        MainCanvas.drawPlainText(g, lines[j], textX, textY, anchor);
                        textY += MainCanvas.smallBaseline + lineGap;
                    }
                }
             }
             g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
        }
    // Cleared even when the sprite is hidden, so nothing is drawn again until a change sets it.
    dirty = false;
    }
}
