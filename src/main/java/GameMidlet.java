import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{
    private MainCanvas canvas;

    protected void startApp()
    {
        // startApp runs again after a pause; the canvas is made only once.
        if (canvas == null)
            canvas = new MainCanvas(this);
    }

    /**
     * Nothing is released on pause, so the next startApp finds canvas set and keeps it.
     */
    protected void pauseApp() {}

    public void destroyApp(boolean unconditional) {}
}
