/*
 * Runs a three-page online menu (login or register, server choice, level ranking) over level 1
 * drawn as a slowly circling 3D backdrop, and starts GameScreen when a race is picked. Callers
 * attach a GameSession and the display with setSession and setDisplay, may set state and pending
 * data, then call build; runFrame does nothing before build finishes or after tearDown. Each
 * runFrame ticks the session, reacts to aborts and login dialog results, shows a spinner while
 * requests are pending, offers the pending upload, and hands received track data to GameScreen
 * before drawing and routing keys. The state field records which dialog or request is under way.
 */
import app.ui.ActionListener;
import app.ui.ButtonGroup;
import app.ui.CommandItem;
import app.ui.Container;
import app.ui.Frame;
import app.ui.ImageItem;
import app.ui.ItemListener;
import app.ui.LabelWithValues;
import app.ui.SpreadLayout;
import app.ui.TextLabel;
import app.ui.TypewriterText;

import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import engine.CameraBase;
import engine.Flagged;
import engine.ResourceLoader;
import engine.TrailingCamera;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Level select and multiplayer menu.

public class MenuScreen2 extends Flagged {
    /**
     * Milliseconds left before the next key is accepted. runFrame subtracts each frame's elapsed
     * time, and every accepted key resets it to COOLDOWN_MAX, so keys act at most about once per
     * 200 ms.
     */
    private int cooldown;
    private final static int COOLDOWN_MAX = 200;
    /**
     * Set last in build and cleared first in tearDown; isReady returns it.
     */
    private boolean running;

    private long startTime;
    private ButtonGroup menu;
    boolean busy;
    /**
     * Created in build from midlet and canvas; runFrame polls its shown flag and reads name and
     * password once it closes, a null name sending the menu back to page 0.
     */
    LoginForm dialog;
    MIDlet midlet;
    Canvas canvas;
    /**
     * URL of serverUrls[serverIndex], passed to queryRanking and fetchRecording.
     */
    private String currentUrl;
    /**
     * These three copy the chosen slot's title, middle and right text when a ranking entry's
     * recording is fetched.
     */
    public String selectedTitle;
    public String selectedAuthor;
    public String selectedLevel;
    /**
     * Set by setPendingData; runFrame's upload prompt needs hasPendingData true, pendingData
     * non-null and state STATE_UPLOAD.
     */
    public long pendingTime;
    public byte[] pendingData;
    boolean hasPendingData;
    private Image uploadIcon;
    private Image exitIcon;
    private String[] serverUrls;
    /**
     * Picked by server buttons 3 to 8 as index - 3, and copied into GameData.selectedLevel before
     * GameScreen starts.
     */
    private int serverIndex;

    public static final int STATE_LOGIN = 1;            // Login action in progress.
    public static final int STATE_REGISTER = 2;         // Register action in progress.
    public static final int STATE_PLAY = 4;             // Join action in progress.
    public static final int STATE_LOGIN_WAIT = 8;       // Login dialog is open.
    public static final int STATE_REGISTER_WAIT = 16;   // Register dialog is open.
    public static final int STATE_UPLOAD = 32;          // Pending data waits for the user to upload or skip it.
    /**
     * Holds one STATE_ value at a time, or 0 when idle: the code assigns these values and never
     * combines them.
     */
    public int state;

    /**
     * Seven slots built in build with ButtonAction indices 9 to 15; the last is the offline entry,
     * the others start hidden and are handed to queryRanking.
     */
    LabelWithValues[] levelButtons;
    TypewriterText spinner;
    TypewriterText uploadSpinner;
    /**
     * Counts frames spent with requests pending on page 1; the exit key works only once it reaches
     * 0, so at least 10 such frames after build or the last exit.
     */
    public int exitCountdown;
    public GameSession session;


    private Image logoImage;
  private CameraBase camera;
  private long elapsedTotal;
  /**
   * Despite its name, the page-1 ticker's x offset while drawing; drawScrollingText(true) stores
   * the text's pixel width in it instead.
   */
  private int scrollWidth;
  private int scrollOffset;
  private String scrollText;
  /**
   * runFrame shifts nowTime into prevTime and takes the difference as frameDelta, which drives the
   * cooldown, the stage animation and the ticker timing.
   */
  private long prevTime;
  private long nowTime;
  private long frameDelta;
  /**
   * x offset of the page-2 ticker; only the constructor sets it, so it keeps its place across
   * build calls.
   */
  private int tickerX;

	public MenuScreen2() {
	    session = null;
        levelButtons = null;
		// Starting far left makes the first page-2 frame draw off-screen and wrap tickerX to
		// screenWidth for any text narrower than 10001 pixels, so the text then enters from the
		// right.
		tickerX = -10000;
		menu = null;
		startTime = System.currentTimeMillis();
		state = 0;
		dialog = null;
		midlet = null;
		canvas = null;
		currentUrl = null;
		selectedTitle = null;
		selectedAuthor = null;
		selectedLevel = null;
		serverUrls = null;
        spinner = null;
        serverIndex = 0;
        pendingTime = 0;
        pendingData = null;
        hasPendingData = false;
        uploadIcon = null;
        exitIcon = null;
        exitCountdown = 10;
	}

	/**
	 * build and runFrame use session without a null check, so it must be set before build.
	 */
	public void setSession(GameSession sess) {
	    session = sess;
	}

    /**
     * build passes these to the LoginForm it creates, so set them first.
     */
    public void setDisplay(MIDlet midlet, Canvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /**
     * Set before build runs: a state of STATE_PLAY makes build open the level list
     * directly.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Needs build to have built serverUrls, levelButtons and menu. It hides every level slot
     * except the last, which always offers the offline "Lonely Battle" entry.
     */
    private void populateMenu() {
        // Uses the current serverIndex; unlike server buttons 3 to 8, it ignores queryRanking's
        // result and always shows page 2.
        currentUrl = serverUrls[serverIndex];
        session.queryRanking(currentUrl, levelButtons, menu);
        for (int i=0; i<levelButtons.length; i++) {
            levelButtons[i].setTitle("", "");
            levelButtons[i].setVisible(false);
            levelButtons[i].setFocusable(true);
        }
        // The last slot is shown even when no ranking entries arrive.
        levelButtons[levelButtons.length - 1].setTitle("!            Lonely Battle            !", "");
        levelButtons[levelButtons.length - 1].setVisible(true);
        menu.setPage(2);
    }

    public void build() {
        try {
            // A failed load is ignored here; the frames below take their top and height from this
            // image.
            logoImage = ResourceLoader.loadImage("/content/interface/speed_spirit_logo.png");
        } catch (Exception e) { }
        // Keys act only once cooldown drops below 0, so input is ignored for the first 200 ms
        // after build.
        cooldown = COOLDOWN_MAX;

        World.setActive( false );
		// The backdrop is level 1; render3D draws it with the player car each frame.
		StageLoader.load("/content/level/1.wb1");
        // Create the trailing camera.
        camera = new TrailingCamera( GameData.screenWidth, GameData.screenHeight );
        ((TrailingCamera)camera).setTarget( World.playerCar );
        Vector3D cameraOffset = World.cameraCar.getCenter();
        ((TrailingCamera)camera).setOffset( cameraOffset );

        // Place the player at the level's starting point.
        World.playerCar.setPose( (int)StageLoader.startingPoint[0], 0, (int)StageLoader.startingPoint[2], 0, -(int)((StageLoader.startingPoint[3] / 360.0f) * 4096.0f), 0 );

        try {     
          uploadIcon = ResourceLoader.loadOptionalImage("/content/interface/soft_upload.png");
          exitIcon = ResourceLoader.loadOptionalImage("/content/interface/soft_exit.png");
        } catch (Exception e) { }
        exitCountdown = 10;
        busy = false;

        levelButtons = new LabelWithValues[7];

        // Six servers, one for each button index 3 to 8.
        serverUrls = new String[6]; 
        serverUrls[0] = "hts://speed_spirit-mp1";
        serverUrls[1] = "hts://speed_spirit-mp2";
        serverUrls[2] = "hts://speed_spirit-mp3";
        serverUrls[3] = "hts://speed_spirit-mp4";
        serverUrls[4] = "hts://speed_spirit-mp5";
        serverUrls[5] = "hts://speed_spirit-mp6";

		menu = new ButtonGroup();
        ItemListener loginPage = new ItemListener();
        ItemListener serverPage = new ItemListener();
        ItemListener levelPage = new ItemListener();
        dialog = new LoginForm(midlet, canvas);

        session.syncConnected();
        // Both texts use ids from GameData.texts; spinner is drawn while requests are pending,
        // uploadSpinner during the upload prompt, 15 pixels lower.
        spinner = new TypewriterText(GameData.graphics, GameData.texts, 37, 10, 30, GameData.screenWidth-20, GameData.screenHeight);
        spinner.layout(null);
        uploadSpinner = new TypewriterText(GameData.graphics, GameData.texts, 39, 10, 45, GameData.screenWidth-20, GameData.screenHeight);
        uploadSpinner.layout(null);

        // Index -1 leaves to screens[1], 0 and 1 open the register and login dialogs, 2 returns to
        // page 0, 3 to 8 pick a server, and anything above 8 picks a level slot.
        class ButtonAction implements ActionListener {
            int index;
			public ButtonAction(int index) {
				this.index = index;
			}
			public void perform() {
			    if (index > 8) { 
                    // With seven slots the last has index 15; it starts an offline race only when
                    // the session has no ranking results, otherwise it fetches its recording like
                    // slots 9 to 14, which map to levelButtons[0] to levelButtons[5].
                    if (index == 9 + levelButtons.length - 1 && (session.results == null || (session.results != null && session.results.length == 0))) {
                        // serverIndex goes into GameData.selectedLevel before the screen switches.
                        GameData.selectedLevel = serverIndex;
                        ((GameScreen)GameData.screens[4]).setTrackData(null);
                        session.resetGame();
			            GameData.navigator.setScreen(GameData.screens[4]);
			        } else {
			            // The slot's description names the recording; runFrame hands it to
			            // GameScreen once session.hasData reports it while page 2 is selected or
			            // state is STATE_PLAY.
			            session.fetchRecording(levelButtons[index-9].description, currentUrl);
                        selectedLevel = levelButtons[index-9].title;
                        selectedTitle = levelButtons[index-9].middleText;
                        selectedAuthor = levelButtons[index-9].rightText;
			        }
			        return;
			    }
			    switch (index) {
			        case -1:
                        session.disconnect();
                        session.resetGame();
                        GameData.navigator.setScreen(GameData.screens[1]);
                        break;
			        case 0:
			            // The WAIT state makes runFrame hold until the dialog closes, then send
			            // the request.
			            dialog.openWithText(LoginForm.MODE_REGISTER, GameData.texts.get(29));
			            state = STATE_REGISTER_WAIT;
			            break;
			        case 1:
			            dialog.openWithText(LoginForm.MODE_LOGIN, GameData.texts.get(28));
                        state = STATE_LOGIN_WAIT;
                        break;
			        case 2:
                        menu.setPage(0);
                        break;
			        case 3: // Fall through
			        case 4:
			        case 5:
			        case 6:
			        case 7:
			        case 8:
			            // Example: button 8 gives serverIndex 5 and serverUrls[5].
			            serverIndex = index - 3;
			            currentUrl = serverUrls[serverIndex];
                        // A false result returns to page 0 and leaves the slots as they were.
                        if (session.queryRanking(currentUrl, levelButtons, menu)) {
                            for (int i=0; i<levelButtons.length; i++) {
                                levelButtons[i].setTitle("", "");
                                levelButtons[i].setVisible(false);
                            }
                            levelButtons[levelButtons.length-1].setTitle("!            Lonely Battle            !", "");
                            levelButtons[levelButtons.length-1].setVisible(true);
                            menu.setPage(2);
                        } else {
                            menu.setPage(0);
                        }
			            break;
			    }
			}
			public boolean isEnabled() {
			    return true;
			}
		}

        loginPage.add(new ImageItem(GameData.graphics, "/content/interface/soft_back.png", 0, GameData.screenHeight-18, (short)0, new ButtonAction(-1)));
        // The frame starts where the logo, drawn from y 10, ends, and its height makes it stop at
        // screenHeight - 20, just above the footer drawFooter paints.
        Container buttonsFrame = new Frame(GameData.screenWidth, GameData.screenHeight-logoImage.getHeight()-30, 0, logoImage.getHeight()+10, GameData.graphics);
        TypewriterText brandLabel = new TypewriterText(GameData.graphics, GameData.texts, 33, 10, 30, GameData.screenWidth-20, GameData.screenHeight);
        buttonsFrame.add(brandLabel);
        buttonsFrame.add(new TextLabel(GameData.texts, 29, GameData.graphics, new ButtonAction(0)));
        buttonsFrame.add(new TextLabel(GameData.texts, 28, GameData.graphics, new ButtonAction(1)));
        loginPage.add(buttonsFrame);
        serverPage.add(new ImageItem(GameData.graphics, "/content/interface/soft_back.png", 0, GameData.screenHeight-18, (short)0, new ButtonAction(2)));
        Container levelsFrame = new Frame(GameData.screenWidth, GameData.screenHeight-logoImage.getHeight()-30, 0, logoImage.getHeight()+10, GameData.graphics);
        // Listed from button 8 down to 3, so the first entry (text id 10) selects serverIndex 5
        // and the last (text id 5) serverIndex 0.
        levelsFrame.add(new TextLabel(GameData.texts, 10, GameData.graphics, new ButtonAction(8)));
        levelsFrame.add(new TextLabel(GameData.texts, 9, GameData.graphics, new ButtonAction(7)));
        levelsFrame.add(new TextLabel(GameData.texts, 8, GameData.graphics, new ButtonAction(6)));
        levelsFrame.add(new TextLabel(GameData.texts, 7, GameData.graphics, new ButtonAction(5)));
        levelsFrame.add(new TextLabel(GameData.texts, 6, GameData.graphics, new ButtonAction(4)));
        levelsFrame.add(new TextLabel(GameData.texts, 5, GameData.graphics, new ButtonAction(3)));
        serverPage.add(levelsFrame);

        levelPage.add(new ImageItem(GameData.graphics, "/content/interface/soft_back.png", 0, GameData.screenHeight-18, (short)0, new CommandItem(menu, 1)));
        Container gameFrame = new SpreadLayout(GameData.screenWidth, GameData.screenHeight-logoImage.getHeight()-30, 0, logoImage.getHeight()+10, GameData.graphics );

        // Only the last slot starts visible; every slot is focusable.
        for (int i=0; i<levelButtons.length; i++) {
            if (i == levelButtons.length-1)
                levelButtons[i] = new LabelWithValues("!            Lonely Battle            !", GameData.graphics, new ButtonAction(9 + i));
            else {
                levelButtons[i] = new LabelWithValues("!            highscoreDummy           !", GameData.graphics, new ButtonAction(9 + i));
                levelButtons[i].setVisible(false);
            }
            levelButtons[i].setFocusable(true);
            gameFrame.add(levelButtons[i]);
        }
        levelPage.add(gameFrame);

        // Pages are added in order, so setPage(0), 1 and 2 mean the login, server and level page.
        menu.add(loginPage);
        menu.add(serverPage);
        menu.add(levelPage);
		menu.layout();
        menu.setPage(0);
        // A state kept from before build (see setState) decides whether the level list opens at
        // once.
        switch (state) {
            case STATE_PLAY:
                populateMenu();
                break;
        }
        elapsedTotal = 0;
        scrollOffset = 0;
        nowTime = prevTime = System.currentTimeMillis();
        frameDelta = 0L;
        scrollText = null;
        // Set last so runFrame starts only after everything above exists.
        running = true;
    }

	/**
	 * Drops everything build set up. With running false, runFrame does nothing until
	 * build runs again.
	 */
	public void tearDown() {
        running = false;
        // Releases the level and world loaded by build; session, state and pending data are kept
        // for the next build.
        World.reset();
        StageLoader.reset();
        camera = null;
        menu = null;
        logoImage = null;
        serverUrls = null;
        levelButtons = null;
        dialog = null;
        currentUrl = null;
        serverUrls = null;
        spinner = null;
        uploadIcon = null;
        exitIcon = null;
        scrollText = null;
        System.gc();
	}

	public boolean isReady() {
		return running;
	}

	private void drawFooter() {
        // The logo is centred 10 pixels below the top.
        GameData.graphics.drawImage(logoImage, GameData.screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP);
        // Three bands make a 20-pixel footer: 3 pixels at the bottom, 16 above, and a 1-pixel line
        // at screenHeight - 20 on top.
        GameData.graphics.setColor(0x850008);
        GameData.graphics.fillRect(0, GameData.screenHeight-3, GameData.screenWidth, 3);
        GameData.graphics.setColor(0x961C19);
        GameData.graphics.fillRect(0, GameData.screenHeight-19, GameData.screenWidth, 16);
        GameData.graphics.setColor(0xD5B5B4);
        GameData.graphics.fillRect(0, GameData.screenHeight-20, GameData.screenWidth, 1);
	}

	/**
	 * Util3D angles use 4096 per turn and sin and cos return 4096 for 1, so with nowTime >> 2 the
	 * camera orbits once every 16384 ms, 250 units up, with offsets of up to 256 in x and 512 in z
	 * from the start point.
	 */
	private void render3D() {
        // Circle the camera around the level's starting point.
        ((TrailingCamera)camera).setPosition( (int)StageLoader.startingPoint[0] + (Util3D.sin( (int)(nowTime >> 2) ) >> 4), 250, (int)StageLoader.startingPoint[2] + (Util3D.cos( (int)(nowTime >> 2) ) >> 3) );

        StageLoader.updateAnimation( frameDelta );
        camera.update(0L);
        // Any exception in 3D drawing is swallowed, so the footer and menu are still drawn this
        // frame.
        try {
            GameData.graphics3D.bind( GameData.graphics );
            StageLoader.render(camera, GameData.graphics3D, GameData.effect3D);
            // The stage is flushed before the car is drawn over it.
            GameData.graphics3D.flush();
            World.playerCar.render(camera, GameData.graphics3D, GameData.effect3D);
            GameData.graphics3D.flush();
            GameData.graphics3D.release( GameData.graphics );
        } catch (Exception e) { }
	}

    public void runFrame(int inputMask) {
        // Before build or after tearDown nothing is ticked or drawn.
        if (!isReady() )
            return;

        prevTime = nowTime;
        nowTime = System.currentTimeMillis();
        frameDelta = nowTime - prevTime;
        // Example: from build's 200, frames of 50 ms leave 150, 100, 50, 0, -50, so the fifth
        // frame is the first to accept a key.
        cooldown -= frameDelta;

        // The session advances its requests once per frame, before any of its flags are read.
        session.tickService();

        if ((session.flags & GameSession.FLAG_ABORTED) != 0) {
            // Subtracting clears the bit only because it was just tested set; the menu then drops
            // pending requests and returns to page 0 with state 0.
            session.flags -= GameSession.FLAG_ABORTED;
            menu.setPage(0);
            session.pendingRequests = 0;
            session.syncConnected();
            state = 0;
            return;
        }

        // A message while a login is under way reopens the dialog showing the session's status
        // text.
        if (state == MenuScreen2.STATE_LOGIN && (session.flags & GameSession.FLAG_MESSAGE) != 0) {
            dialog.openWithText(LoginForm.MODE_LOGIN, "Login\n" + session.statusText);
            state = MenuScreen2.STATE_LOGIN_WAIT;
        }

        if (state == MenuScreen2.STATE_REGISTER && (session.flags & GameSession.FLAG_MESSAGE) != 0) {
            dialog.openWithText(LoginForm.MODE_REGISTER, "Register\n" + session.statusText);
            state = MenuScreen2.STATE_REGISTER_WAIT;
        }

        if (state == MenuScreen2.STATE_REGISTER_WAIT) {
            // While the dialog is shown, the frame returns before any drawing or key handling.
            if (dialog.shown == 1)
                return;
            state = MenuScreen2.STATE_REGISTER;
            if (dialog.name != null) {
                session.register(dialog.name, dialog.password);
                menu.setPage(1);
            } else
                menu.setPage(0);
            // Clearing the message here stops the check above from reopening the dialog next frame
            // with the old status, since state is STATE_REGISTER again.
            if ((session.flags & GameSession.FLAG_MESSAGE) != 0) {
                session.flags -= GameSession.FLAG_MESSAGE;
            }
        }

        if (state == MenuScreen2.STATE_LOGIN_WAIT) {
            if (dialog.shown == 1)
                return;
            state = MenuScreen2.STATE_LOGIN;
            if (dialog.name != null) {
                session.login(dialog.name, dialog.password);
                menu.setPage(1);
            } else
                menu.setPage(0);
            if ((session.flags & GameSession.FLAG_MESSAGE) != 0) {
                session.flags -= GameSession.FLAG_MESSAGE;
            }
        }

        // While requests are pending, only the spinner is drawn over the previous frame and no
        // menu keys act.
        if (session.hasPending()) {
            spinner.draw();
            if (menu.getSelected() == 1) {
                GameData.graphics.drawImage(exitIcon, 0, GameData.screenHeight-18, 0);
                exitCountdown--;
                // On page 1 the 0x4000 key cancels, but only after exitCountdown frames and the
                // cooldown; it drops requests, disconnects and returns to page 0.
                if (exitCountdown <= 0 && cooldown < 0 && (inputMask & 0x4000) != 0) {
                    cooldown = COOLDOWN_MAX;
                    exitCountdown = 10;
                    session.pendingRequests = 0;
                    menu.setPage(0);
                    session.disconnect();
                    session.syncConnected();
                    state = 0;
                }
            }
            return;
        } else {
            session.resetGame();
        }
        GameData.graphics.setColor(0x3C6986);
        GameData.graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        render3D();
        drawFooter();
        // The upload prompt replaces the menu until 0x2000 uploads or 0x4000 skips; both then
        // reopen the level list for the current server.
        if (hasPendingData && state == MenuScreen2.STATE_UPLOAD && pendingData != null) {
            uploadSpinner.draw();
            GameData.graphics.drawImage(uploadIcon, GameData.screenWidth-16, GameData.screenHeight-18, 0);
            GameData.graphics.drawImage(exitIcon, 0, GameData.screenHeight-18, 0);
            if (cooldown < 0 && (inputMask & 0x2000) != 0) {
                cooldown = COOLDOWN_MAX;
                hasPendingData = false;
                session.send(pendingTime, pendingData);
                populateMenu();
                // STATE_PLAY lets the hand-off below run on any page.
                state = STATE_PLAY;
            }
            // The upload branch resets cooldown, so this skip cannot also fire in the same frame.
            if (cooldown < 0 && (inputMask & 0x4000) != 0) {
                cooldown = COOLDOWN_MAX;
                hasPendingData = false;
                populateMenu();
                state = STATE_PLAY;
            }
            return;
        }

        // Received track data starts GameScreen, with serverIndex as the selected level.
        if (session.hasData() && (menu.getSelected() == 2 || state == STATE_PLAY)) {
            GameData.selectedLevel = serverIndex;
            byte[] trackData = session.getLastData();
            ((GameScreen)GameData.screens[4]).setTrackData(trackData);
            session.resetGame();
            GameData.navigator.setScreen(GameData.screens[4]);
            return;
        }

        // Page 1 draws the history ticker; other pages only rebuild its text when history changes,
        // leaving scrollWidth at the text's width.
        if (menu.getSelected() == 1) {
            drawScrollingText(false);
        } else {
            drawScrollingText(true);
        }


        if (menu.getSelected() == 2) {
            // The ticker is clipped to a bottom strip from scaled(50) to the right edge, font
            // height plus 5 pixels tall; the full clip is restored afterwards.
            GameData.graphics.setClip(ResourceLoader.scaled(50), GameData.screenHeight-GameData.font.getHeight()-5, GameData.screenWidth-ResourceLoader.scaled(50), GameData.font.getHeight()+5);
            GameData.graphics.drawString(GameData.texts.get(42), ResourceLoader.scaled(50) + tickerX--, GameData.screenHeight-GameData.font.getHeight()-5, 0);
            // Wraps once the text has fully left the strip's left edge, restarting at screenWidth.
            if (tickerX <= -GameData.font.stringWidth(GameData.texts.get(42))) {
                tickerX = GameData.screenWidth;
            }
            GameData.graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        }

        // 0x100, 2 and 0x40 are GameCanvas FIRE, UP and DOWN; 0x4000 and 0x2000 come from
        // MainCanvas. Each accepted key resets cooldown, so at most one acts per frame, the first
        // in this order.
        if (cooldown < 0 && (inputMask & 0x100) != 0) {
            cooldown = COOLDOWN_MAX;
            menu.activate();
        }

        if (cooldown < 0 && (inputMask & 2) != 0) {
            cooldown = COOLDOWN_MAX;
            menu.focusPrevious();
        }

        if (cooldown < 0 && (inputMask & 0x40) != 0) {
            cooldown = COOLDOWN_MAX;
            menu.focusNext();
        }

        if (cooldown < 0 && (inputMask & 0x4000) != 0) {
            cooldown = COOLDOWN_MAX;
            menu.handleKey((short)0);
        }
        if (cooldown < 0 && (inputMask & 0x2000) != 0) {
            cooldown = COOLDOWN_MAX;
            menu.handleKey((short)2);
        }

        // Drawn last, over the backdrop, footer and tickers.
        menu.draw();
    }

    /**
     * Rebuilds scrollText only when session.historyChanged, joining the non-empty entries: history
     * {"A", "", "B"} gives "+++ A+++ B +++". Only initialize false draws.
     */
    public void drawScrollingText(boolean initialize) {
        if (initialize) {
            if (session.historyChanged) {
                session.historyChanged = false;
                scrollText = "";
                for (int i=0; i<session.history.length; i++) {
                    if (session.history[i].compareTo("") != 0) {
                        scrollText += "+++ " + session.history[i];
                    }
                }
                scrollText += " +++";    
                scrollWidth = GameData.font.stringWidth( scrollText );
            }
        } else {
            if (session.historyChanged) {
                session.historyChanged = false;
                scrollText = "";
                for (int i=0; i<session.history.length; i++) {
                    if (session.history[i].compareTo("") != 0) {
                        scrollText += "+++ " + session.history[i];
                    }
                }
                scrollText += " +++";
                // The rebuilt text restarts at screenWidth.
                scrollWidth = GameData.screenWidth;
            }
            if (scrollText != null) {
                GameData.graphics.setClip(ResourceLoader.scaled(50), GameData.screenHeight-GameData.font.getHeight()-5, GameData.screenWidth-ResourceLoader.scaled(50), GameData.font.getHeight()+5);
                // Drawn at scaled(50) + scrollWidth, then moved 1 pixel left; a 300-pixel text on
                // a 176-pixel screen wraps after 476 frames.
                GameData.graphics.drawString(scrollText, ResourceLoader.scaled(50) + scrollWidth--, GameData.screenHeight-GameData.font.getHeight()-5, 0);
                if (scrollWidth <= -GameData.font.stringWidth( scrollText )) {
                    scrollWidth = GameData.screenWidth;
                }
                GameData.graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

                elapsedTotal += frameDelta;
            }
        }     
    }

    /**
     * runFrame shows the upload prompt for this data only while state is STATE_UPLOAD; after an
     * upload or skip only hasPendingData is cleared and pendingData stays set.
     */
    public void setPendingData(long time, byte[] data) {
        this.pendingTime = time;
        this.pendingData = data;
        hasPendingData = true;
    }

}
