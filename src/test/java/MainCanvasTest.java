/*
 * Exercises MainCanvas against the running game: saving and loading records, looking up resources
 * on the classpath and in the pack, mapping keys to bits and taps, switching screens with show and
 * hide, ending the loop on a failing update, and guarding sound playback. RecordingScreen takes a
 * real screen's place so the test can read the show and hide calls the canvas makes.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class MainCanvasTest
{
    /** Logs the calls the canvas makes; its update throws once failure is set. */
    static final class RecordingScreen extends GameScreen
    {
        final StringBuffer log = new StringBuffer();
        /**
         * Volatile because the game loop thread reads it while the test thread sets it.
         */
        volatile RuntimeException failure;

        public void show() { log.append("show "); }
        public void hide(boolean interrupted) { log.append("hide(" + interrupted + ") "); }
        public void update() { if (failure != null) throw failure; }
        public void paint(Graphics g) {}
    }

    /**
     * Reuses the running game's canvas, or starts the game if none runs.
     */
    final MainCanvas canvas = RunningGame.canvas();

    @Test
    public void recordsSaveOverwritePadAndDelete() throws Exception
    {
        // Cleared first so that a store left by an earlier run does not change the counts below.
        MainCanvas.deleteStore("test");
        MainCanvas.saveRecord("test", new byte[] {1});
        MainCanvas.saveRecord("test", new byte[] {2, 3});
        assertArrayEquals(new byte[] {2, 3}, MainCanvas.loadRecord("test"));

        // Index 3 is record id 4, so the store grows to four records, with ids 2 and 3 padded as
        // empty records.
        MainCanvas.saveRecordAt("test", 3, new byte[] {4});
        assertArrayEquals(new byte[] {4}, MainCanvas.loadRecordAt("test", 3));
        RecordStore rs = RecordStore.openRecordStore("test", false);
        assertEquals(4, rs.getNumRecords());
        assertEquals(0, rs.getRecordSize(2));
        assertEquals(0, rs.getRecordSize(3));
        rs.closeRecordStore();

        MainCanvas.deleteStore("test");
        try
        {
            // A missing store throws rather than returning null.
            MainCanvas.loadRecord("test");
            fail("a deleted store was read");
        }
        catch (RecordStoreNotFoundException e) {}
    }

    @Test
    public void resourcesComeFromTheClasspathThenThePack() throws Exception
    {
        // Read straight from the classpath to get bytes to compare with.
        byte[] lang = Files.readAllBytes(Paths.get(getClass().getResource("/lang.dat").toURI()));
        assertArrayEquals(lang, MainCanvas.readResource("lang.dat"));

        String[] names = MainCanvas.packNames;
        byte[][] entries = MainCanvas.packEntries;
        assertEquals("theme.sound", names[0]);
        // The pack's own array comes back, not a copy.
        assertSame(entries[0], MainCanvas.readResource("theme.sound"));
        // The buffer is one byte larger than the entry, so the read returns the entry's length
        // rather than filling the buffer.
        byte[] read = new byte[entries[0].length + 1];
        assertEquals(entries[0].length, MainCanvas.openResource("theme.sound").read(read));
        // A name found in neither place gives null.
        assertNull(MainCanvas.readResource("missing.png"));
        try
        {
            // a pack entry of the same name does not hide the classpath file
            MainCanvas.packNames = new String[] {"lang.dat"};
            MainCanvas.packEntries = new byte[][] {{9}};
            assertArrayEquals(lang, MainCanvas.readResource("lang.dat"));
        }
        finally
        {
            MainCanvas.packNames = names;
            MainCanvas.packEntries = entries;
        }
    }

    @Test
    public void keysMapToBitsAndTapsWaitToBeConsumed()
    {
        int[] keys = {Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM5};
        int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};
        for (int i = 0; i < keys.length; ++i)
        {
            // Key i and action i both map to bit 1 << i: UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 16.
            assertEquals(1 << i, canvas.getGameAction(keys[i]));
            assertEquals(1 << i, canvas.getGameAction(canvas.getKeyCode(actions[i])));
        }
        assertEquals(1024, canvas.getGameAction(-6));
        assertEquals(2048, canvas.getGameAction(-7));
        assertEquals(8192, canvas.getGameAction(Canvas.KEY_POUND));

        // the first screen reads no LEFT (4)
        canvas.keyPressed(Canvas.KEY_NUM4);
        assertTrue(canvas.anyKeyDown());
        canvas.keyReleased(Canvas.KEY_NUM4);
        assertFalse(canvas.anyKeyDown());
        // The tap stays pending after release until it is consumed, and it is consumed only once.
        assertTrue(canvas.consumeKeyTap(4));
        assertFalse(canvas.consumeKeyTap(4));

        GameScreen first = canvas.currentScreen;
        canvas.keyPressed(Canvas.KEY_NUM4);
        // Switching screens drops held keys and pending taps.
        canvas.setScreen(new RecordingScreen());
        assertFalse(canvas.anyKeyDown());
        assertFalse(canvas.consumeKeyTap(4));
        // Put back so that tests casting currentScreen to SoundScreen still find it.
        canvas.setScreen(first);
    }

    @Test
    public void screensAreShownAndHiddenAndAFailingUpdateEndsTheLoop()
    {
        GameScreen first = canvas.currentScreen;
        final RecordingScreen a = new RecordingScreen(), b = new RecordingScreen();
        canvas.setScreen(a);
        canvas.setScreen(b);
        // Setting the current screen again calls neither show nor hide.
        canvas.setScreen(b);
        assertEquals("show hide(false) ", a.log.toString());
        assertEquals("show ", b.log.toString());

        Alert alert = new Alert("test");
        // showDisplayable hides the screen with false, as the game moved away; setting the display
        // directly, below, gives true.
        canvas.showDisplayable(alert);
        waitForLog(b, "show hide(false) ");
        canvas.showDisplayable(canvas);
        waitForLog(b, "show hide(false) show ");
        canvas.display.setCurrent(alert);
        waitForLog(b, "show hide(false) show hide(true) ");
        canvas.display.setCurrent(canvas);
        waitForLog(b, "show hide(false) show hide(true) show ");

        // The throwing update ends the loop, which then shows an Alert titled "Fatal error!".
        b.failure = new RuntimeException("test failure");
        RunningGame.waitFor(new RunningGame.Condition() { public boolean holds() {
            return canvas.display.getCurrent() instanceof Alert
                && "Fatal error!".equals(((Alert)canvas.display.getCurrent()).getTitle()); } });
        canvas.setScreen(first);
        canvas.display.setCurrent(canvas);
        // The failure ended the loop, so it is restarted on a new thread for later tests.
        new Thread(canvas).start();
    }

    private static void waitForLog(final RecordingScreen screen, final String log)
    {
        // Polled, since the display change reaches the screen only later.
        RunningGame.waitFor(new RunningGame.Condition() { public boolean holds() { return log.equals(screen.log.toString()); } });
    }

    @Test
    public void soundPlaysOnlyWhenEnabledAndLoaded() throws Exception
    {
        MainCanvas.stopSound();
        MainCanvas.soundEnabled[0] = false;
        // With sound off, nothing plays.
        MainCanvas.playSound(0);
        assertNull(MainCanvas.currentSound);

        MainCanvas.soundEnabled[0] = true;
        // Indices outside soundNames are ignored.
        MainCanvas.playSound(-1);
        MainCanvas.playSound(MainCanvas.soundNames.length);
        assertNull(MainCanvas.currentSound);
        // soundLoaded is private, so reflection marks sound 8 as not loaded for one call.
        Field field = MainCanvas.class.getDeclaredField("soundLoaded");
        field.setAccessible(true);
        boolean[] loaded = (boolean[])field.get(null);
        loaded[8] = false;
        MainCanvas.playSound(8);
        loaded[8] = true;
        assertNull(MainCanvas.currentSound);

        // Enabled and loaded, so sound 8 becomes current.
        MainCanvas.playSound(8);
        assertSame(MainCanvas.sounds[8], MainCanvas.currentSound);
        MainCanvas.stopSound();
        assertNull(MainCanvas.currentSound);
    }
}
