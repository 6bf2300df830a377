/*
 * Starts the game and drives its first screen with key taps. It moves to each answer and checks
 * the sound flag and the current sound, then ends the game with key -7 and checks that keys are no
 * longer read.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameStartTest
{
    @Test
    public void firstScreenAsksForSoundAndSoftKeyEndsTheGame()
    {
        final MainCanvas canvas = RunningGame.canvas();
        final SoundScreen screen = (SoundScreen)canvas.currentScreen;
        assertEquals(3, screen.items.length);
        assertEquals(MainCanvas.startupStrings[0], screen.items[1].lines[0]);
        assertEquals(MainCanvas.startupStrings[1], screen.items[2].lines[0]);
        // Selection starts on the first answer, so once growing in ends, item 1 is highlighted
        // (2).
        RunningGame.waitFor(new RunningGame.Condition() { public boolean holds() {
            return screen.items[0].state == 1 && screen.items[1].state == 2 && screen.items[2].state == 1; } });

        // 8 moves down to the second answer and 5 picks it, which turns sound off.
        RunningGame.tap(canvas, Canvas.KEY_NUM8);
        RunningGame.tap(canvas, Canvas.KEY_NUM5);
        RunningGame.waitFor(new RunningGame.Condition() { public boolean holds() { return screen.items[2].state == 3; } });
        assertFalse(MainCanvas.soundEnabled[0]);
        assertNull(MainCanvas.currentSound);

        // 2 moves back up, and picking the first answer plays sound 0.
        RunningGame.tap(canvas, Canvas.KEY_NUM2);
        RunningGame.tap(canvas, Canvas.KEY_NUM5);
        RunningGame.waitFor(new RunningGame.Condition() { public boolean holds() { return screen.items[1].state == 3; } });
        assertTrue(MainCanvas.soundEnabled[0]);
        assertSame(MainCanvas.sounds[0], MainCanvas.currentSound);

        // -7 maps to bit 2048, which stops the loop.
        RunningGame.tap(canvas, -7);
        // The loop's end destroys the MIDlet; the host then hides the canvas, which stops the sound.
        RunningGame.waitFor(new RunningGame.Condition() { public boolean holds() { return MainCanvas.currentSound == null; } });
        RunningGame.tap(canvas, Canvas.KEY_NUM8);
        try { Thread.sleep(300); } catch (InterruptedException e) {}
        // The tap of 8 stays pending, since no update consumes it.
        assertTrue("no update reads keys once the loop has stopped", canvas.consumeKeyTap(2));
        // The host destroyed the MIDlet at the loop's end, so the next test starts the game anew.
        GameScreen.canvas = null;
    }
}
