/*
 * Builds the game's shared GameData (settings, texts, font, 2D and 3D graphics, screen size,
 * sound, navigator, five screens), starts on the preloader screen, and turns key events into one
 * bit mask. pollKeys merges the host's key states with extra bits kept by keyPressed and
 * keyReleased into keyStates, which render hands to the navigator before flushing the off-screen
 * buffer; shutDown stops sound, saves settings and tears down the current screen.
 */
import app.ui.LabelWithValues;
import app.ui.TextPanel;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import engine.Flagged;
import engine.Navigator;
import engine.ResourceLoader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas {
    private CCMIDlet midlet;
    private GameSession session;
    private int keyStates;
    private int pressedKeys;
    private int staleKeys;

    MainCanvas(CCMIDlet midlet) {
        super(false);
        this.midlet = midlet;

        GameData.loadSettings();
        GameData.texts = new LocaleStrings();
        GameData.texts.load(GameData.language);
        GameData.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        setFullScreenMode(true);

        GameData.graphics = getGraphics();
        GameData.graphics3D = new Graphics3D();
        GameData.screenWidth = getWidth();
        GameData.screenHeight = getHeight();
        GameData.screenHalfHeight = getHeight() / 2;
        GameData.effect3D = new Effect3D(null, 0, true, null);

        GameData.soundPlayer = new SoundPlayer();
        if (GameData.soundEnabled)
            GameData.soundPlayer.playMusic("/content/sound/speed_spirit.mid");
        clip.Character.vibrationEnabled = GameData.vibrationEnabled;

        ResourceLoader.setScreenSize(getWidth(), getHeight());
        Hud.init();
        GameData.graphics.setFont(GameData.font);

        GameData.navigator = new Navigator(midlet);

        // Index 2 is shown first (see below); MenuScreen2 goes to index 1 on back and to index 4
        // to race.
        GameData.screens = new Flagged[5];
        GameData.screens[0] = new GameLevel();
        GameData.screens[1] = new MenuScreen();
        GameData.screens[2] = new PreloaderScreen();
        GameData.screens[3] = new MenuScreen2();
        GameData.screens[4] = new GameScreen();

        // The session must be attached before MenuScreen2.build runs, because that method
        // uses it.
        session = new GameSession(midlet, this);
        ((MenuScreen2)GameData.screens[3]).setSession(session);
        ((MenuScreen2)GameData.screens[3]).setDisplay(midlet, this);

        LabelWithValues.setFont(GameData.font);
        TextPanel.scrollArrow = ResourceLoader.loadOptionalImage("/content/interface/soft_scroll.png");
        GameData.navigator.setScreen(GameData.screens[2]);
    }

    synchronized void render() {
        GameData.navigator.render(keyStates);
        flushGraphics();
    }

    void shutDown() {
        if (GameData.soundEnabled)
            GameData.soundPlayer.stopAll();
        GameData.saveSettings();
        GameData.navigator.getScreen().tearDown();
    }

    public void keyRepeated(int keyCode) {
      // A repeat sets the same bit again and clears the action's stale bit as a fresh press would.
      this.keyPressed(keyCode);
    }

    synchronized void pollKeys() {
        int states = getKeyStates();
        // A stale bit survives only while its key is still held; once the host reports it
        // released, the bit is gone for good. Example: after showNotify staleKeys is -1; with only
        // FIRE (0x100) held it becomes 0x100, and keyStates lacks FIRE until FIRE is released or
        // keyPressed clears that bit.
        staleKeys &= states;
        keyStates = (states & ~staleKeys) | pressedKeys;
    }

    /**
     * A key released while another screen (the login form) was shown stays down in the host's key
     * states; the keys down now count again only once released or pressed anew.
     */
    protected void showNotify() {
        staleKeys = -1;
    }

    public void keyPressed(int keyCode) {
        // GameCanvas reports each game action as 1 << action (FIRE, 8, gives 0x100), so this
        // clears exactly the pressed action's stale bit.
        staleKeys &= ~(1 << getGameAction(keyCode));
        // Bits from 0x2000 up sit above GAME_D_PRESSED (0x1000), the highest GameCanvas key-state
        // bit, so they never clash with getKeyStates; MenuScreen2 reads 0x2000 and 0x4000.
        if (keyCode == -7) {
            pressedKeys |= 0x2000;
        }
        if (keyCode == -6) {
            pressedKeys |= 0x4000;
        }
        if (keyCode == Canvas.KEY_NUM1) {
            pressedKeys |= 0x8000;
        }
        if (keyCode == Canvas.KEY_NUM3) {
            pressedKeys |= 0x10000;
        }
        if (keyCode == Canvas.KEY_NUM0) {
            pressedKeys |= 0x20000;
        }
        if (keyCode == -11) {
            pressedKeys |= 0x40000;
        }
        if (keyCode == -8) {
            pressedKeys |= 0x80000;
        }
    }

    public void keyReleased(int keyCode) {
        // Clears only the bit keyPressed set for the same code; other codes leave pressedKeys
        // unchanged.
        if (keyCode == -7) {
            pressedKeys &= ~0x2000;
        }
        if (keyCode == -6) {
            pressedKeys &= ~0x4000;
        }
        if (keyCode == Canvas.KEY_NUM1) {
            pressedKeys &= ~0x8000;
        }
        if (keyCode == Canvas.KEY_NUM3) {
            pressedKeys &= ~0x10000;
        }
        if (keyCode == Canvas.KEY_NUM0) {
            pressedKeys &= ~0x20000;
        }
        if (keyCode == -11) {
            pressedKeys &= ~0x40000;
        }
        if (keyCode == -8) {
            pressedKeys &= ~0x80000;
        }
    }
}
