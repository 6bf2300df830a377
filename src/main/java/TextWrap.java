/*
 * Greedy word wrap: each word joins the current line if the joined text still fits; otherwise the
 * line is stored and the word starts the next one.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrap
{
    /**
     * Breaks text at spaces into lines no wider than width; a word wider than width stands alone.
     */
    public static String[] wrap(String text, int width, Font font)
    {
        Vector lines = new Vector();
        String line = null;
        int start = 0;
        // The <= lets a trailing space add a final empty word, and an empty text gives one empty
        // line.
        while (start <= text.length())
        {
            int end = text.indexOf(' ', start);
            if (end < 0)
                end = text.length();
            String word = text.substring(start, end);
            String joined = line == null ? word : line + " " + word;
            if (line != null && font.stringWidth(joined) > width)
            {
                lines.addElement(line);
                line = word;
            }
            else
                line = joined;
            start = end + 1;
        }
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
