/*
 * Loads an animated image from a .sprite descriptor read through MainCanvas.openResource, cutting
 * frames from a sheet image or, when that fails, loading one image per frame. frameSequence maps
 * positions to frame numbers: frameIndex is a position in it, setSequence and nextFrame move
 * through it, and draw shows the frame it selects. The copy constructor shares the frames and
 * sequence arrays; setSequence replaces the reference instead of writing into it, so copies can
 * switch sequences independently.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Sprite
{
    public short frameIndex = 0;
    public short offsetX = 0, offsetY = 0;
    public boolean visible = true;
    public int boundX = 0, boundY = 0, frameWidth, frameHeight;
    public Picture[] frames;
    private byte[] frameSequence;

    public final short frameCount() { return (short)frames.length; }

    /**
     * Measures the frame at the current sequence position, not frame number frameIndex.
     */
    public final short currentWidth() { return (short)frames[frameSequence[frameIndex]].width; }
    public final short currentHeight() { return (short)frames[frameSequence[frameIndex]].height; }

    public final void setFrame(int index)
    {
        // Positions past the sequence end are ignored, keeping the previous one.
        if (index < frameSequence.length)
            frameIndex = (byte)index;
    }

    public final void setOffset(int x, int y)
    {
        offsetX = (short)x;
        offsetY = (short)y;
    }

    public final void nextFrame()
    {
        frameIndex++;
        if (frameIndex >= frameSequence.length)
            frameIndex = 0;
    }

    public final void setSequence(byte[] sequence)
    {
        frameSequence = sequence;
        frameIndex = 0;
    }

    public Sprite(String path) throws Exception
    {
        // load sprite information
        InputStream in = MainCanvas.openResource(path + ".sprite");
        // Descriptor layout: frame count, frame width and height as bytes, then a tile index and a
        // flags byte per frame, then four signed bytes for bounds and size.
        byte frameCount = (byte)in.read();
        frameWidth = in.read();
        frameHeight = in.read();
        frames = new Picture[frameCount];
        // try to load sprite image sheet
        try
        {
            // load image sheet
            Picture sheet = new Picture(path + ".png");
            // Tiles are cut row by row: a 64x32 sheet with 16x16 frames gives 4 columns and 2
            // rows, with tile 5 at column 1, row 1.
            int columns = sheet.width / frameWidth;
            int rows = sheet.height / frameHeight;
            Picture[] tiles = new Picture[columns * rows];
            int tileIndex = 0;
            for (int i = 0; i < rows; ++i)
                for (int j = 0; j < columns; ++j)
                {
                    tiles[tileIndex] = new Picture(sheet, j, i, frameWidth, frameHeight);
                    tileIndex++;
                }
            for (int i = 0; i < frameCount; ++i)
            {
                int frameIndex = in.read();
                // Nonzero flags make a transformed copy of the tile through Picture.
                int flags = in.read();
                if (flags == 0) // not modified
                    frames[i] = tiles[frameIndex];
                else // load modified frame
                    frames[i] = new Picture(tiles[frameIndex], flags);
            }
        }
        catch (Exception e)
        {
            // load frame images, modify them based on flags (if needed)
            for (int i = 0; i < frameCount; ++i)
            {
                int frameIndex = in.read();
                // Here a modified frame copies an earlier entry of frames, so its index must be
                // below i.
                int flags = in.read();
                if (flags == 0) // not modified
                    frames[i] = new Picture(path + "_" + frameIndex + ".png");
                else // load modified frame
                    frames[i] = new Picture(frames[frameIndex], flags);
            }
        }
        // These four bytes are signed and replace the frame size read at the start.
        boundX = (byte)in.read();
        boundY = (byte)in.read();
        frameWidth = (byte)in.read();
        frameHeight = (byte)in.read();
        in.close();
        // The default sequence plays every frame in order.
        frameSequence = new byte[frameCount];
        for (byte i = 0; i < frameCount; ++i)
            frameSequence[i] = i;
    }

    public final void draw(Graphics g, int x, int y)
    {
        if (visible)
        {
            x += offsetX;
            y += offsetY;
            frames[frameSequence[frameIndex]].draw(g, x, y);
        }
    }

    /**
     * Takes a frame number directly, bypassing the sequence.
     */
    public final void drawFrame(Graphics g, int frame, int x, int y)
    {
        if (visible)
        {
            x += offsetX;
            y += offsetY;
            frames[frame].draw(g, x, y);
        }
    }

    public Sprite(Sprite sprite)
    {
        frames = sprite.frames;
        frameSequence = sprite.frameSequence;
        frameIndex = sprite.frameIndex;
        offsetX = sprite.offsetX;
        offsetY = sprite.offsetY;
        visible = sprite.visible;
        frameWidth = sprite.frameWidth;
        frameHeight = sprite.frameHeight;
        boundX = sprite.boundX;
        boundY = sprite.boundY;
    }
}
