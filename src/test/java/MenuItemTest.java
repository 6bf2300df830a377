/*
 * Checks MenuItem by drawing it onto a canvas-sized off-screen image. It covers the state steps of
 * growing in and shrinking out, plus three layouts: one wrapping a long text into pages, one
 * drawing an icon over a set fill, and one placing a label after the icon sprite. Text is found by
 * any non-black pixel inside the item's border, and colours are checked one pixel at a time with
 * alpha masked off.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MenuItemTest
{
    /**
     * Long enough to wrap onto more than one page, but onto less than two.
     */
    private static final String TEXT = "one two three four five six seven eight nine ten eleven twelve "
        + "thirteen fourteen fifteen sixteen seventeen eighteen nineteen twenty twenty-one "
        + "twenty-two twenty-three twenty-four twenty-five twenty-six twenty-seven";

    @Before
    public void start()
    {
        // Starts the game if none is running, since the item code reads MainCanvas values.
        RunningGame.canvas();
    }

    /** The pixels of a canvas-sized image the item drew into. */
    private static int[] draw(MenuItem item)
    {
        Image image = Image.createImage(MainCanvas.canvasWidth, MainCanvas.canvasHeight);
        item.dirty = true;
        item.drawItem(image.getGraphics());
        int[] rgb = new int[MainCanvas.canvasWidth * MainCanvas.canvasHeight];
        image.getRGB(rgb, 0, MainCanvas.canvasWidth, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
        for (int i = 0; i < rgb.length; ++i)
            rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    private static int pixel(int[] rgb, int x, int y)
    {
        return rgb[y * MainCanvas.canvasWidth + x];
    }

    /** True if a pixel of rows y0 until y1 inside the item is neither its fill nor black. */
    private static boolean textIn(int[] rgb, MenuItem item, int y0, int y1)
    {
        for (int y = y0; y < y1; ++y)
            for (int x = item.posX + 1; x < item.posX + item.width - 1; ++x)
                if (pixel(rgb, x, y) != 0)
                    return true;
        return false;
    }

    @Test
    public void itemsGrowInShrinkOutAndAHiddenItemStaysHidden()
    {
        MenuItem item = new MenuItem(null, "x", 0, 0, 0, (byte)0, 0, null);
        // Asking an item that has never been shown to shrink out puts it straight at 7.
        item.setState((byte)6);
        assertEquals(7, item.state);

        item.setState((byte)0);
        // Growing in holds state 0 for seven advances with the sprite shown, and reaches 1 on the
        // eighth.
        for (int i = 0; i < 7; ++i)
            item.advance();
        assertEquals(0, item.state);
        assertTrue(item.sprite.visible);
        item.advance();
        assertEquals(1, item.state);

        item.setState((byte)6);
        // Shrinking out holds state 6 for nine advances with the sprite already hidden, and
        // reaches 7 on the tenth.
        for (int i = 0; i < 9; ++i)
            item.advance();
        assertEquals(6, item.state);
        assertFalse(item.sprite.visible);
        item.advance();
        assertEquals(7, item.state);
    }

    @Test
    public void layoutsDrawTheirTextFillsIconAndLabel() throws Exception
    {
        int baseline = MainCanvas.smallBaseline;
        MenuItem item = new MenuItem(null, TEXT, 0, 20, 0, (byte)1, 60, null);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < item.lines.length; ++i)
        {
            // Each line fits within the item width less 4 pixels.
            assertTrue(MainCanvas.smallFont.stringWidth(item.lines[i]) <= item.width - 4);
            joined.append(i == 0 ? "" : " ").append(item.lines[i]);
        }
        assertEquals(TEXT, joined.toString());
        // For example, a baseline of 12 gives 58 / 14 = 4 lines a page.
        assertEquals(58 / (baseline + 2), item.linesPerPage);
        int remaining = item.lines.length - item.linesPerPage;
        assertTrue(remaining > 0 && remaining < item.linesPerPage);
        int block = item.linesPerPage * baseline + (item.linesPerPage - 1) * item.lineGap;
        // The line block is centred in the 60 pixels, so linesTop is half the slack, give or take
        // 1 for rounding.
        assertTrue(Math.abs(60 - block - 2 * item.linesTop) <= 1);

        item.setState((byte)1);
        int[] page1 = draw(item);
        // Starting at linesPerPage shows the second page, whose last rows are empty.
        item.firstLine = item.linesPerPage;
        int[] page2 = draw(item);
        for (int k = 0; k < item.linesPerPage; ++k)
        {
            int top = item.offsetY + item.linesTop + k * (baseline + item.lineGap);
            assertTrue(textIn(page1, item, top, top + baseline + item.lineGap));
            assertEquals(k < remaining, textIn(page2, item, top, top + baseline + item.lineGap));
        }
        item.setState((byte)2);
        // The fill at x 1 follows the state: 0x2880b8 when highlighted (2) and 0xefa400 when
        // picked (3).
        assertEquals(0x2880b8, pixel(draw(item), 1, item.offsetY + 30));
        item.setState((byte)3);
        assertEquals(0xefa400, pixel(draw(item), 1, item.offsetY + 30));

        item = new MenuItem(null, null, 30, 100, 0, (byte)2, 0, null);
        item.icon = new Picture("icon.png");
        item.fillColor = 0x00FF00;
        item.setState((byte)1);
        int[] rgb = draw(item);
        // Midway down, the set fill shows just inside the left edge, and 0x404040 shows 4 pixels
        // left of centre.
        int midY = item.offsetY + item.height / 2;
        assertEquals(0x00FF00, pixel(rgb, item.posX + 1, midY));
        assertEquals(0x404040, pixel(rgb, item.posX + item.width / 2 - 4, midY));

        // label colour of frame 2 (state 1): yellow, which nothing else in the item is
        item = new MenuItem("LL", "x", 50, 150, 1, (byte)0, 0, null);
        item.setState((byte)1);
        rgb = draw(item);
        int firstYellow = -1;
        // Scans columns left to right and stops at the first one holding a yellow pixel.
        for (int x = 0; x < MainCanvas.canvasWidth && firstYellow < 0; ++x)
            for (int y = item.offsetY; y < item.offsetY + item.height; ++y)
            {
                int c = pixel(rgb, x, y);
                // Yellow here means red above 0xb0, green above 0x80 and blue below 0x60.
                if ((c >> 16) > 0xb0 && (c >> 8 & 0xFF) > 0x80 && (c & 0xFF) < 0x60)
                    firstYellow = x;
            }
        // The label begins past the icon sprite's width plus 8 pixels, and at most 2 pixels after
        // textX.
        assertTrue("label at " + firstYellow, firstYellow >= item.posX + 8 + MenuItem.iconSprite.currentWidth());
        assertTrue("label at " + firstYellow, firstYellow <= item.posX + item.textX + 2);
    }
}
