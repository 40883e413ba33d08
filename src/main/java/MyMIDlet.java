/*
 * Starts the game: the constructor gets the display, creates a GameCanvas for this MIDlet, makes
 * it current and stores itself in the static instance. exitApp uses that instance to end the
 * application from elsewhere. The lifecycle callbacks do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MyMIDlet extends MIDlet {

	public Display display;
	public GameCanvas gameScreen;
    public static MyMIDlet instance; // static的应用对象

    public void startApp() throws MIDletStateChangeException {
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
    
    public MyMIDlet() {
        try {
            this.display = Display.getDisplay(this);
            this.gameScreen = new GameCanvas(this);
            this.display.setCurrent(this.gameScreen);
            instance = this;
        } catch (Exception e) {
            System.out.println(e + "MyMIDlet MyMIDlet()");
        }
    }
    
    public static void exitApp() {
        try {
            instance.destroyApp(false);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
        // Tells the platform the MIDlet has ended; this needs instance to have been set by the
        // constructor.
        instance.notifyDestroyed();
    }
}
