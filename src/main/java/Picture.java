import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Picture
{
    public Image image;
    public int width, height;

    private Picture(Image image)
    {
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * Loads through MainCanvas.readResource; a missing file throws.
     */
    public Picture(String name) throws Exception
    {
        // readResource gives null for a file that is missing, and createImage then throws on
        // data.length.
        this(createImage(MainCanvas.readResource(name)));
    }

    /**
     * The tile at column, row of a sheet of w by h tiles.
     */
    public Picture(Picture sheet, int column, int row, int w, int h)
    {
        // Columns and rows count from 0: tile 2, 1 of 16 by 16 tiles starts at x 32, y 16.
        this(Image.createImage(sheet.image, column * w, row * h, w, h, 0));
    }

    /**
     * A copy transformed by flags, taken as a javax.microedition.lcdui.game.Sprite.TRANS_* value.
     */
    public Picture(Picture src, int flags)
    {
        // Width and height are read from the new image, so a 90-degree flag swaps them.
        this(Image.createImage(src.image, 0, 0, src.width, src.height, flags));
    }

    private static Image createImage(byte[] data)
    {
        return Image.createImage(data, 0, data.length);
    }

    public void draw(Graphics g, int x, int y)
    {
        g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public void drawAnchored(Graphics g, int x, int y, int anchor)
    {
        g.drawImage(image, x, y, anchor);
    }
}
