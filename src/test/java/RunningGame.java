import org.microemu.app.Headless;

/**
 * Starts GameMidlet as the host does, with no display, when no game is running.
 */
final class RunningGame
{
    interface Condition { boolean holds(); }

    /**
     * Synchronized so two tests cannot start two games.
     */
    static synchronized MainCanvas canvas()
    {
        // GameStartTest clears the canvas after it ends the game, so a new game starts here.
        if (GameScreen.canvas == null)
        {
            // The system class loader keeps the game's classes those of the tests.
            Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
            // The host's showNotify comes before the first paint.
            waitFor(new Condition() { public boolean holds() {
                MainCanvas canvas = GameScreen.canvas;
                // Paint clears redrawAll, so false means the first full paint is done.
                return canvas != null && canvas.currentScreen != null && !canvas.currentScreen.redrawAll; } });
        }
        return GameScreen.canvas;
    }

    static void waitFor(Condition condition)
    {
        // Gives up after 5 seconds, checking every 10 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) {}
        }
    }

    static void tap(MainCanvas canvas, int keyCode)
    {
        // Press and release at once leave a tap for the screen to consume.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }
}
