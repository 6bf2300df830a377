/*
 * Builds sprites from hand-made pack entries and checks their frames pixel by pixel. One sprite
 * cuts its frames from a 2 by 2 tile sheet, the other reads an image file per frame, and each has
 * a mirrored frame. The real pack is saved before each test and put back after, since the tests
 * replace it.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SpriteTest
{
    private static final int MIRROR = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
    private String[] names;
    private byte[][] entries;

    @Before
    public void keepPack()
    {
        RunningGame.canvas();
        names = MainCanvas.packNames;
        entries = MainCanvas.packEntries;
    }

    @After
    public void restorePack()
    {
        MainCanvas.packNames = names;
        MainCanvas.packEntries = entries;
    }

    /** A PNG of columns x rows tiles of 2x1 pixels; tile t has the colours t * 16 + 1 and t * 16 + 2. */
    private static byte[] png(int columns, int rows) throws Exception
    {
        // Opaque ARGB: tile t = y * columns + x / 2 gets t * 16 + 1 on its left pixel and t * 16 +
        // 2 on its right, so tile 3 of png(2, 2) is 0x31, 0x32.
        BufferedImage image = new BufferedImage(columns * 2, rows, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < rows; ++y)
            for (int x = 0; x < columns * 2; ++x)
                image.setRGB(x, y, 0xFF000000 | (y * columns + x / 2) * 16 + 1 + x % 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void pack(String[] names, byte[][] entries)
    {
        MainCanvas.packNames = names;
        MainCanvas.packEntries = entries;
    }

    private static void assertPixels(int left, int right, Picture frame)
    {
        int[] rgb = new int[2];
        // Reads the frame's top-left 2 by 1 pixels, with alpha masked off.
        frame.image.getRGB(rgb, 0, 2, 0, 0, 2, 1);
        assertEquals(left, rgb[0] & 0xFFFFFF);
        assertEquals(right, rgb[1] & 0xFFFFFF);
    }

    @Test
    public void framesComeFromTheSheetOrFromOneFileEach() throws Exception
    {
        // 2 x 2 tiles: 0 and 1 on the top row, 2 and 3 below
        byte[] sheetSprite = {3, 2, 1, 1, 0, 2, 0, 3, (byte)MIRROR, -1, 0, 2, 1};
        pack(new String[] {"t.sprite", "t.png"}, new byte[][] {sheetSprite, png(2, 2)});
        Sprite sprite = new Sprite("t");
        assertEquals(3, sprite.frameCount());
        // The frames are tiles 1, 2 and 3 of the sheet; tile 0 is not used.
        assertPixels(0x11, 0x12, sprite.frames[0]);
        assertPixels(0x21, 0x22, sprite.frames[1]);
        // Tile 3 mirrored, so its two pixels swap places.
        assertPixels(0x32, 0x31, sprite.frames[2]);
        assertEquals(-1, sprite.boundX);

        byte[] fileSprite = {2, 2, 1, 0, 0, 0, (byte)MIRROR, 0, 0, 2, 1};
        pack(new String[] {"f.sprite", "f_0.png"}, new byte[][] {fileSprite, png(1, 1)});
        sprite = new Sprite("f");
        assertPixels(0x01, 0x02, sprite.frames[0]);
        // Only f_0.png is in the pack, and the second frame is its image mirrored.
        assertPixels(0x02, 0x01, sprite.frames[1]);
    }
}
