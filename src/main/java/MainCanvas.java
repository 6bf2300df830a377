/*
 * Hosts the game on a full-screen Nokia canvas. The constructor loads the language, the resource
 * pack and the sounds, installs a SoundScreen and starts a thread whose run loop calls update on
 * the current GameScreen about every 60 ms; painting happens only through refresh. Key events
 * become bit flags in pressedKeys and keysTapped, which screens poll, and they are also forwarded
 * to the current screen. Static helpers serve the rest of the game: a shared random source, text
 * and colour drawing, RecordStore persistence, resource loading from the JAR with a fallback to
 * entries of the loaded pack, and sound playback.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends FullCanvas implements Runnable
{
    public final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public final static int smallBaseline = smallFont.getBaselinePosition();
    public final static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public final static int boldBaseline = boldFont.getBaselinePosition();
    public final static int boldTextY = boldBaseline + 3;
    public final static Font mediumBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public final static int mediumBoldBaseline = mediumBoldFont.getBaselinePosition();
    /**
     * Copied from the canvas size in the constructor; MenuItem reads displayWidth for full-width
     * items, so items must be built after that.
     */
    public static int displayWidth;
    public static int displayHeight;
    public Display display;
    public GameScreen currentScreen;
    public static int canvasWidth;
    public static int canvasHeight;
    /**
     * pressedKeys holds the bits of keys currently down. keysTapped holds bits pressed since they
     * were last consumed, and it keeps them after release until consumeKeyTap or clearKeys clears
     * them. Bit values come from getGameAction.
     */
    public int pressedKeys, keysTapped;
    private boolean running = false;
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Only index 0 is read here: playSound plays nothing while it is false.
     */
    public static boolean[] soundEnabled = {true, true};
    public static String[] startupStrings;
    public static GameMidlet app;
    /**
     * Set by showDisplayable when it moves away from this canvas, read and reset by hideNotify and
     * showNotify.
     */
    public boolean switchingAway = false;
    /**
     * Set by refresh and cleared by paint.
     */
    public boolean repaintRequested;
    /**
     * Band heights indexed by lozenge frame number, the values held in MenuItem.stateFrames;
     * drawItem scales an entry against itemSizes[2].
     */
    public final static byte[] itemSizes = {3, 7, 11, 11, 11, 11};

    public final static String[] soundNames = {"theme", "bg_0", "bg_1", "start_game", "lets_play", "correct_answer", "incorrect_answer", "lifeline", "win"};
    /**
     * Parallel to soundNames: the id passed to playSound is a position in soundNames, and
     * soundLoaded marks which entries made it through loadSounds.
     */
    public static Sound[] sounds = new Sound[soundNames.length];
    public static Sound currentSound;
    private static boolean[] soundLoaded = new boolean[soundNames.length]; 

    public static void seedRandom(long aSeed)
    {
        random.setSeed(aSeed);
    }

    /**
     * Folds the raw value to non-negative and reduces it modulo aRange, e.g. nextInt() of -17 with
     * aRange 5 gives 17 % 5 = 2; an aRange of 0 throws ArithmeticException.
     */
    public static int randomInt(int aRange) { return Math.abs(random.nextInt()) % aRange; }

    public static int randomRaw() { return random.nextInt(); }

    public static void setColor(Graphics g, int color)
    {
        g.setColor(color);
    }

    public static void setArgbColor(Graphics g, int argb)
    {
        // Unlike setColor, the top byte is alpha, so 0x80000000 is half-transparent black.
        DirectUtils.getDirectGraphics(g).setARGBColor(argb);
    }
 
    /**
     * Exceptions, such as for a store that does not exist, are swallowed, so the call then does
     * nothing.
     */
    public static void deleteStore(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception e) {}
    }

    /**
     * Keeps the whole payload in one record and creates the store on first save: the first save
     * adds it, later saves overwrite record id 1, the id a fresh store gives its first record.
     */
    static public void saveRecord(String db, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(db, true);
        if (rs.getNumRecords() == 0)
            rs.addRecord(data, 0, data.length);
        else
            rs.setRecord(1, data, 0, data.length);
        rs.closeRecordStore();
    }

    /**
     * Opens without creating, so a store that was never saved makes this throw; returns record id
     * 1 as written by saveRecord.
     */
    static public byte[] loadRecord(String db) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(db, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    static public byte[] loadRecordAt(String db, int index) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(db, false);
        // Indexes are zero-based and map to record id index + 1; the finally closes the store even
        // when getRecord throws, e.g. for an id never added.
        try { return rs.getRecord(index + 1); }
        finally { rs.closeRecordStore(); }
    }

    static public void saveRecordAt(String db, int index, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(db, true);
        int count = rs.getNumRecords();
        // With 1 record and index 3, two empty records become ids 2 and 3 and the data lands at id
        // 4; an index already present is overwritten in place.
        if (count <= index) {
            // pad with empty records so the data lands at record id index + 1
            for (; count < index; ++ count)
                rs.addRecord(null, 0, 0);
            rs.addRecord(data, 0, data.length);
        } else
            rs.setRecord(index + 1, data, 0, data.length);
        rs.closeRecordStore();
    }

    /**
     * Draws a black copy one pixel down and right, then the white text over it; leaves the colour
     * set to white.
     */
    public static void drawShadowText(Graphics g, String s, int x, int y, int anchor)
    {
        g.setColor(0);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, anchor);
    }

    public static void drawPlainText(Graphics g, String s, int x, int y, int anchor)
    {
        g.drawString(s, x, y, anchor);
    }

    /**
     * Setting switchingAway before leaving the canvas lets hideNotify tell this move apart from
     * one the system makes; asking for what is already current does nothing.
     */
    public final void showDisplayable(Displayable disp)
    {
        Displayable current = display.getCurrent();
        if (disp != current)
        {
            if (current == this)
                switchingAway = true;
            display.setCurrent(disp);
        }
    }

    public final void setScreen(GameScreen screen)
    {
        if (currentScreen == screen)
            return;
        // Keys are cleared so a press on the old screen is not read as a tap on the new one; the
        // old screen is hidden with false, the same flag hideNotify passes for a switch through
        // showDisplayable.
        clearKeys();
        if (currentScreen != null)
            currentScreen.hide(false);
        screen.show();
        currentScreen = screen;
    }

    public final void showNotify()
    {
        // Reshows the current screen whenever the canvas comes back; clearing the flag here also
        // covers a return after showDisplayable.
        switchingAway = false;
        clearKeys();
        if (currentScreen != null)
            currentScreen.show();
    }

    public final void hideNotify()
    {
        clearKeys();
        if (currentScreen != null)
            currentScreen.hide(!switchingAway);
        switchingAway = false;
    }

    /**
     * serviceRepaints blocks until the pending paint has run, so when refresh returns the screen's
     * paint has finished.
     */
    public final void refresh()
    {
        repaintRequested = true;
        repaint();
        serviceRepaints();
    }

    public final void paint(Graphics g)
    {
        // Draws only while the loop is running and after refresh asked for it; clearing the flag
        // first means a later paint the system requests on its own draws nothing.
        if (running && repaintRequested)
        {
            repaintRequested = false;
            currentScreen.paint(g);
        }
    }

    // maps key codes to the game's key bit flags
    public final int getGameAction(int keyCode)
    {
        // Direct key codes take priority over the platform's game actions. Keys 2, 8, 4, 6 and 5
        // give the same bits as UP, DOWN, LEFT, RIGHT and FIRE below, so keypad and joystick are
        // interchangeable; the other digits, star and the two soft keys each get a bit of their
        // own.
        switch (keyCode)
        {
            case -7: return 2048; // soft key
            case -6: return 1024; // soft key
            case Canvas.KEY_STAR: return 4096;
            case Canvas.KEY_NUM0: return 32;
            case Canvas.KEY_NUM1: return 64;
            case Canvas.KEY_NUM2: return 1;
            case Canvas.KEY_NUM3: return 128;
            case Canvas.KEY_NUM4: return 4;
            case Canvas.KEY_NUM5: return 16;
            case Canvas.KEY_NUM6: return 8;
            case Canvas.KEY_NUM7: return 256;
            case Canvas.KEY_NUM8: return 2;
            case Canvas.KEY_NUM9: return 512;
        }
        switch (super.getGameAction(keyCode))
        {
            case Canvas.UP: return 1;
            case Canvas.LEFT: return 4;
            case Canvas.RIGHT: return 8;
            case Canvas.DOWN: return 2;
            case Canvas.FIRE: return 16;
        }
        // Any other key maps to the catch-all bit 8192, so it still counts for anyKeyDown.
        return 8192;
    }

    public final void keyPressed(int keyCode)
    {
        // The bit is recorded before the screen sees the event, so the screen's handler already
        // finds it in pressedKeys and keysTapped.
        int ga = getGameAction(keyCode);
        pressKey(ga);
        if (currentScreen != null)
            currentScreen.keyPressed(keyCode, ga);
    }

    public final synchronized boolean consumeKeyTap(int key)
    {
        // Tests and clears every bit of key at once: with keysTapped 17 (UP and FIRE),
        // consumeKeyTap(16) returns true and leaves 1, and a second call returns false until FIRE
        // is pressed again.
        boolean keyTapped = (keysTapped & key) != 0;
        keysTapped &= ~key;
        return keyTapped;
    }

    /**
     * Only pressedKeys is cleared; the tap stays pending until consumed.
     */
    public final void keyReleased(int keyCode) { releaseKey(getGameAction(keyCode)); }

    public final synchronized void pressKey(int key)
    {
        pressedKeys |= key;
        keysTapped |= key;
    }
    
    private void releaseKey(int key) {pressedKeys &= ~key;}    

    public final synchronized void clearKeys() {pressedKeys = 0; keysTapped = 0;}

    public final boolean anyKeyDown() { return pressedKeys != 0; }

    public final void stopRunning()
    {
        running = false;
    }

    private void showFatalError(String message)
    {
        // Clears running before showing a non-expiring alert, so the frame loop, if it is still
        // going, ends at its next check.
        stopRunning();
        Alert alert = new Alert("Fatal error!", message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    public final void run()
    {
        try
        {
            running = true;
            while (running)
            {
                // Aims at a 60 ms frame: an update taking 20 ms leads to a 40 ms sleep, and one
                // taking 58 ms would leave 2 ms and is raised to 5, so the thread always yields a
                // little. Update is skipped while the canvas is hidden, but the loop keeps
                // ticking.
                long t1 = System.currentTimeMillis();
                if (isShown())
                    currentScreen.update();
                int sleepTime = 60 - (int)(System.currentTimeMillis() - t1);
                if (sleepTime < 5)
                    sleepTime = 5;
                if (sleepTime > 0)
                {
                    try { Thread.sleep(sleepTime); }
                    catch (Exception e) {}
                }
            }
            // exit application
            if (app != null)
            {
                // Cleans up through destroyApp before notifyDestroyed tells the platform the
                // MIDlet has ended.
                app.destroyApp(true);
                app.notifyDestroyed();
            }
        }
        catch (Exception e)
        {
            // An exception from an update ends the loop and is shown as a fatal alert.
            e.printStackTrace();
            showFatalError(e.toString());
        }
    }

    public static void playSoundIndex(int id, int repeatCount)
    {
        playSound(id);
    }

    public static void stopSound()
    {
        // Errors from stop are ignored; currentSound is only cleared when stop returns normally.
        try
        {
            if (currentSound != null)
            {
                currentSound.stop();
                currentSound = null;
            }
        } catch (Exception e) { }
    }

    private static void loadSounds()
    {
        // Each sound loads on its own: a missing or unreadable resource leaves its soundLoaded
        // flag false, so playSound skips it, and the rest still load.
        for (int i = 0; i < soundNames.length; ++i)
        {        
            soundLoaded[i] = false;
            try
            {
                sounds[i] = new Sound(readResource(soundNames[i] + ".sound"), 1);
                soundLoaded[i] = true;
            }
            catch (Exception e) {}
        }
    }

    public static void playSound(int snd)
    {
        try {
            // Negative ids and sounds that failed to load are skipped; an id past the table end
            // throws inside the try and is swallowed, so playing never raises.
            if (snd < 0 || !soundLoaded[snd])
                return;
            if (soundEnabled[0])
            {
                // Remembered so stopSound can stop it; a sound already playing is not stopped
                // here.
                currentSound = sounds[snd];
                currentSound.play(1);
            }
        }
        catch (Exception e) {}
    }

    /**
     * packPath names the pack whose table is held in packNames and packEntries, two parallel
     * arrays filled by loadPack.
     */
    public static String packPath;
    public static String[] packNames;
    public static byte[][] packEntries;

    private static void loadPack(String packName) throws Exception
    {
        if (packName == null)
            return;
        // A pack already loaded under the same name is kept, so repeated calls cost nothing.
        if (packPath == null || !packPath.equals(packName))
        {
            DataInputStream in = new DataInputStream(app.getClass().getResourceAsStream(packName));
            // Layout: a short base offset, a short entry count, then per entry a UTF name, an int
            // offset and a short length; the entry bodies follow back to back and are read in
            // table order, each at its listed length.
            short baseOffset = in.readShort();
            int count = in.readShort();
            packNames = new String[count];
            int[] fileOffsets = new int[count];
            int[] fileLengths = new int[count];
            for (int i = 0; i < count; ++i)
            {
                packNames[i] = in.readUTF();
                fileOffsets[i] = in.readInt() + baseOffset;
                fileLengths[i] = in.readShort();
            }
            packEntries = new byte[fileLengths.length][];
            for (int i = 0; i < fileLengths.length; ++i)
            {
                packEntries[i] = new byte[fileLengths[i]];
                in.readFully(packEntries[i]);
            }
            in.close();

            // Set only after every entry is read, so a pack that fails partway is read again on
            // the next call with that name.
            packPath = packName;
        }
    }

    public static byte[] readResource(String name) throws Exception
    {
        try
        {
            // Reads a JAR resource from the root, byte by byte until end of stream; a missing
            // resource makes the read throw and sends control to the pack lookup below.
            DataInputStream dis = new DataInputStream(app.getClass().getResourceAsStream("/" + name));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n;
            while((n = dis.read()) != -1)
                bos.write(n);
            dis.close();
            return bos.toByteArray();
        }
        catch (Exception e1)
        {
            // fall back to the entries of the loaded pack
            if (packNames != null)
            {
                for (int i = 0; i < packNames.length; ++i)
                {
                    // Names are matched exactly, without the leading slash added above, e.g.
                    // "bg_0.sound".
                    if (packNames[i].equals(name))
                    {
                        return packEntries[i];
                    }
                }
            }
        }
        // Reached when the name is in neither the JAR nor the loaded pack.
        return null;
    }

    public static InputStream openResource(String name) throws Exception
    {
        return new ByteArrayInputStream(readResource(name));
    }

    /**
     * Order matters: app must be set before loadPack and readResource use it, display before anything
     * that can fail reaches showFatalError, the language before text(), and the pack before
     * loadSounds, which reads through readResource.
     */
    public MainCanvas(GameMidlet midlet)
    {        
        try 
        {
            app = midlet;
            display = Display.getDisplay(midlet);

            GameScreen.loadLanguage("/lang.dat");
            loadPack("/0.pak");
            loadSounds();

            startupStrings = new String[] { GameScreen.text((short)24), GameScreen.text((short)26) };

            canvasWidth = getWidth();
            canvasHeight = getHeight();

            displayWidth = canvasWidth;
            displayHeight = canvasHeight;

            // Screens reach the canvas through this static, so it is set before the first
            // setScreen calls show.
            GameScreen.canvas = this;

            display.setCurrent(this);

            // Installed before the loop thread starts, so run never finds currentScreen null.
            setScreen(new SoundScreen());

            // start main loop thread
            new Thread(this).start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            showFatalError(e.toString());
        }
    }
}
