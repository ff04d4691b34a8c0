/*
 * Builds and runs a paged title menu over a live 3D render of level file 1, with the camera moving
 * on a timed path around the player's start point. build loads the stage, places the player car,
 * fills ten pages of items into one ButtonGroup and only then marks the screen valid. runFrame
 * reads the key bits, throttles them with a shared countdown, and paints the background, scene,
 * logo, bottom bar and menu in that order. Page actions write shared GameData settings or switch
 * the navigator to another screen, and tearDown drops the stage, camera, menu and logo so runFrame
 * goes idle.
 */
import app.ui.ActionListener;
import app.ui.ButtonGroup;
import app.ui.ButtonItem;
import app.ui.CommandItem;
import app.ui.Container;
import app.ui.Frame;
import app.ui.ImageItem;
import app.ui.ItemListener;
import app.ui.TextLabel;
import app.ui.TextPanel;
import app.ui.TimedItem;
import app.ui.ToggleItem;
import app.ui.TypewriterText;
import clip.Character;
import engine.CameraBase;
import engine.Flagged;
import engine.ResourceLoader;
import engine.TrailingCamera;

import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title menu drawn over a slowly orbiting view of stage 1. build sets it up, runFrame runs one
 * frame with the pressed-key bits, and tearDown tears it down.
 */
public class MenuScreen extends Flagged
{

    /**
     * This is false while building and after tearDown, and runFrame does nothing while it is false.
     */
    private boolean valid;

    /**
     * Holds all ten pages; each page's position in the add sequence at the end of build is the
     * index used by setPage and by the numbers handed to each CommandItem.
     */
    private ButtonGroup menu;

    /**
     * Milliseconds left before another key bit is accepted; it falls by each frame's delta, and an
     * action fires only once it is below zero.
     */
    private int delay;

    /**
     * Minimum gap in milliseconds between two accepted menu actions while a key stays pressed.
     */
    private static final int DELAY_TIME = 200;

    /**
     * Timestamp of the current frame; drawScene also derives the camera angle from it.
     */
    private long time;

    /**
     * Timestamp of the previous frame, so time minus clock gives delta.
     */
    private long clock;

    /**
     * Milliseconds between the last two frames, fed both to the key throttle and to the stage
     * animation.
     */
    private long delta;

    /**
     * Its height fixes the top of every page frame, and drawHud centers it at the top of the
     * screen.
     */
    private Image gameLogo;

    /**
     * Read and cleared by build, so a request to start on page 8 applies to the next build only.
     */
    public static boolean openMoreGames = false;

    /**
     * Created in build as a TrailingCamera; drawScene casts it back to set its position each
     * frame.
     */
    private CameraBase camera;


    public void build()
    {
        // Keeps runFrame idle until the menu is complete.
        this.valid = false;

        try
        {
            this.gameLogo = ResourceLoader.loadImage( "/content/interface/speed_spirit_logo.png" );
        }
        catch( Exception e )
        {
        }

        World.reset();

        World.setActive( false );

        StageLoader.reset();
        StageLoader.load( "/content/level/1.wb1" );

        // The camera follows World.playerCar, but its offset is taken from the center of
        // World.cameraCar.
        this.camera = new TrailingCamera( GameData.screenWidth, GameData.screenHeight );
        ( ( TrailingCamera )this.camera ).setTarget( World.playerCar );

        Vector3D corrector = World.cameraCar.getCenter();
        ( ( TrailingCamera )this.camera ).setOffset( corrector );

        // Puts the player car at the stage start with y 0 and only the heading turned; the start
        // angle in degrees is scaled to 4096 units per turn and negated, so 90 becomes -1024.
        World.playerCar.setPose( ( int )StageLoader.startingPoint[ 0 ], 0, ( int )StageLoader.startingPoint[ 2 ], 0,
                -( int )( ( StageLoader.startingPoint[ 3 ] / 360.0f ) * 4096.0f ), 0 );

        // The listeners are created up front so each page can be filled in turn and then added to
        // menu in a fixed order at the end.
        this.menu = new ButtonGroup();
        ItemListener mainPage = new ItemListener();
        ItemListener page1 = new ItemListener();
        ItemListener page2 = new ItemListener();
        ItemListener page3 = new ItemListener();
        ItemListener page4 = new ItemListener();
        ItemListener page5 = new ItemListener();
        ItemListener page6 = new ItemListener();
        ItemListener page7 = new ItemListener();
        ItemListener page8 = new ItemListener();
        ItemListener languagePage = new ItemListener();

        // Each page frame begins 10 pixels under the logo and ends 20 pixels above the bottom
        // edge, clear of the bar drawHud paints; with a 208 pixel screen and a 60 pixel logo it
        // spans y 70 to 188.
        Container c = new Frame( GameData.screenWidth, GameData.screenHeight - this.gameLogo.getHeight() - 30, 0, this.gameLogo.getHeight() + 10,
                GameData.graphics );
        class ExitAction implements ActionListener
        {
            public void perform()
            {
                GameData.navigator.exit();
            }


            public boolean isEnabled()
            {
                return true;
            }
        }
        // Main page: text 4 exits, texts 3, 2 and 0 point to pages 3, 2 and 1, and text 1 switches
        // to screens[3].
        c.add( new TextLabel( GameData.texts, 4, GameData.graphics, new ExitAction() ) );
        c.add( new TextLabel( GameData.texts, 3, GameData.graphics, new CommandItem( this.menu, 3 ) ) );
        c.add( new TextLabel( GameData.texts, 2, GameData.graphics, new CommandItem( this.menu, 2 ) ) );
        class OpenMenuAction implements ActionListener
        {
            /**
             * Resets screens[3] to state 0 before showing it; the cast needs that slot to hold a
             * MenuScreen2.
             */
            public void perform()
            {
                ( ( MenuScreen2 )GameData.screens[ 3 ] ).setState( 0 );
                GameData.navigator.setScreen( GameData.screens[ 3 ] );
            }


            public boolean isEnabled()
            {
                return true;
            }
        }
        c.add( new TextLabel( GameData.texts, 1, GameData.graphics, new OpenMenuAction() ) );
        c.add( new TextLabel( GameData.texts, 0, GameData.graphics, new CommandItem( this.menu, 1 ) ) );
        mainPage.add( c );

        // Each back image sits at the left end of the bottom bar, 18 pixels up, and points to the
        // page index it returns to, here page 0.
        page1.add( new ImageItem( GameData.graphics, "/content/interface/soft_back.png", 0, GameData.screenHeight - 18, ( short )0, new CommandItem(
                this.menu, 0 ) ) );
        // The level list uses a ButtonItem inset 10 pixels on each side instead of a full-width
        // Frame.
        c = new ButtonItem( GameData.screenWidth - 20, GameData.screenHeight - this.gameLogo.getHeight() - 30, 10, this.gameLogo.getHeight() + 10,
                GameData.graphics );
        // Only levels up to GameData.level are selectable. The chosen level is passed through
        // GameData.selectedLevel before switching to screens[0].
        class LevelAction implements ActionListener
        {
            private int level;


            public LevelAction( int lev )
            {
                super();
                this.level = lev;
            }


            public void perform()
            {
                GameData.selectedLevel = this.level;
                GameData.navigator.setScreen( GameData.screens[ 0 ] );
            }


            public boolean isEnabled()
            {
                return this.level <= GameData.level;
            }
        }
        // The text index is always the level plus 5, from text 10 for level 5 down to text 5 for
        // level 0.
        c.add( new TimedItem( GameData.texts, 10, GameData.bestTimes, 5, true, GameData.graphics, new LevelAction( 5 ) ) );
        c.add( new TimedItem( GameData.texts, 9, GameData.bestTimes, 4, true, GameData.graphics, new LevelAction( 4 ) ) );
        c.add( new TimedItem( GameData.texts, 8, GameData.bestTimes, 3, true, GameData.graphics, new LevelAction( 3 ) ) );
        c.add( new TimedItem( GameData.texts, 7, GameData.bestTimes, 2, true, GameData.graphics, new LevelAction( 2 ) ) );
        c.add( new TimedItem( GameData.texts, 6, GameData.bestTimes, 1, true, GameData.graphics, new LevelAction( 1 ) ) );
        c.add( new TimedItem( GameData.texts, 5, GameData.bestTimes, 0, true, GameData.graphics, new LevelAction( 0 ) ) );
        page1.add( c );

        page2.add( new ImageItem( GameData.graphics, "/content/interface/soft_back.png", 0, GameData.screenHeight - 18, ( short )0, new CommandItem(
                this.menu, 0 ) ) );

        c = new Frame( GameData.screenWidth, GameData.screenHeight - this.gameLogo.getHeight() - 30, 0, this.gameLogo.getHeight() + 10, GameData.graphics );

        // Text 13 points to page 9, the language page.
        c.add( new TextLabel( GameData.texts, 13, GameData.graphics, new CommandItem( this.menu, 9 ) ) );
        class ToggleVibrationAction implements ActionListener
        {
            /**
             * Flips GameData.vibrationEnabled and Character.vibrationEnabled together, so the two
             * flags stay equal.
             */
            public void perform()
            {
                if( GameData.vibrationEnabled )
                {
                    GameData.vibrationEnabled = false;
                    Character.vibrationEnabled = false;
                }
                else
                {
                    GameData.vibrationEnabled = true;
                    Character.vibrationEnabled = true;
                }
            }


            public boolean isEnabled()
            {
                return true;
            }
        }
        // The two text indices are passed in swapped order when vibration is off, so the item is
        // built from the current setting rather than a fixed default.
        if( GameData.vibrationEnabled )
        {
            c.add( new ToggleItem( GameData.texts, 14, 15, GameData.graphics, new ToggleVibrationAction() ) );
        }
        else
        {
            c.add( new ToggleItem( GameData.texts, 15, 14, GameData.graphics, new ToggleVibrationAction() ) );
        }

        class ToggleSoundAction implements ActionListener
        {
            /**
             * Turning sound off calls stopAll on the sound player; turning it on starts the menu
             * music file again through playMusic.
             */
            public void perform()
            {
                if( GameData.soundEnabled )
                {
                    GameData.soundEnabled = false;
                    GameData.soundPlayer.stopAll();
                }
                else
                {
                    GameData.soundEnabled = true;
                    GameData.soundPlayer.playMusic( "/content/sound/speed_spirit.mid" );
                }
            }


            public boolean isEnabled()
            {
                return true;
            }
        }
        if( GameData.soundEnabled )
        {
            c.add( new ToggleItem( GameData.texts, 11, 12, GameData.graphics, new ToggleSoundAction() ) );
        }
        else
        {
            c.add( new ToggleItem( GameData.texts, 12, 11, GameData.graphics, new ToggleSoundAction() ) );
        }

        page2.add( c );

        page3.add( new ImageItem( GameData.graphics, "/content/interface/soft_back.png", 0, GameData.screenHeight - 18, ( short )0, new CommandItem(
                this.menu, 0 ) ) );

        c = new Frame( GameData.screenWidth, GameData.screenHeight - this.gameLogo.getHeight() - 30, 0, this.gameLogo.getHeight() + 10, GameData.graphics );
        // Texts 22, 20, 18 and 16 point to pages 7, 6, 5 and 4, and each of those pages shows the
        // text one above its label's, 23, 21, 19 and 17.
        c.add( new TextLabel( GameData.texts, 22, GameData.graphics, new CommandItem( this.menu, 7 ) ) );
        c.add( new TextLabel( GameData.texts, 20, GameData.graphics, new CommandItem( this.menu, 6 ) ) );
        c.add( new TextLabel( GameData.texts, 18, GameData.graphics, new CommandItem( this.menu, 5 ) ) );
        c.add( new TextLabel( GameData.texts, 16, GameData.graphics, new CommandItem( this.menu, 4 ) ) );
        page3.add( c );


        // Pages 4 to 7 all return to page 3, the list they are opened from.
        page4.add( new ImageItem( GameData.graphics, "/content/interface/soft_back.png", 0, GameData.screenHeight - 18, ( short )0, new CommandItem(
                this.menu, 3 ) ) );

        // The panel is inset 10 pixels from each side, starts at y 55 and is 70 pixels shorter
        // than the screen.
        page4.add( new TextPanel( GameData.graphics, GameData.texts, 17, 10, 55, GameData.screenWidth - 20, GameData.screenHeight - 70 ) );

        page5.add( new ImageItem( GameData.graphics, "/content/interface/soft_back.png", 0, GameData.screenHeight - 18, ( short )0, new CommandItem(
                this.menu, 3 ) ) );

        page5.add( new TextPanel( GameData.graphics, GameData.texts, 19, 10, 55, GameData.screenWidth - 20, GameData.screenHeight - 70 ) );

        page6.add( new ImageItem( GameData.graphics, "/content/interface/soft_back.png", 0, GameData.screenHeight - 18, ( short )0, new CommandItem(
                this.menu, 3 ) ) );

        page6.add( new TextPanel( GameData.graphics, GameData.texts, 21, 10, 55, GameData.screenWidth - 20, GameData.screenHeight - 70 ) );

        page7.add( new ImageItem( GameData.graphics, "/content/interface/soft_back.png", 0, GameData.screenHeight - 18, ( short )0, new CommandItem(
                this.menu, 3 ) ) );

        page7.add( new TextPanel( GameData.graphics, GameData.texts, 23, 10, 55, GameData.screenWidth - 20, GameData.screenHeight - 70 ) );

        // Page 8 returns to page 0 and, unlike the other pages, also places an image at the right
        // end of the bottom bar.
        page8.add( new ImageItem( GameData.graphics, "/content/interface/soft_back.png", 0, GameData.screenHeight - 18, ( short )0, new CommandItem(
                this.menu, 0 ) ) );

        class OpenWebAction implements ActionListener
        {
            public void perform()
            {
                // If platformRequest throws, exit is skipped and the menu stays open.
                try
                {
                    ( ( CCMIDlet )GameData.navigator.midlet ).platformRequest( "http://wap.publisher.example/redirect/speed_spirit-None-/" );
                    GameData.navigator.exit();
                }
                catch( Exception e )
                {
                }
            }


            public boolean isEnabled()
            {
                return true;
            }
        }
        page8.add( new ImageItem( GameData.graphics, "/content/interface/soft_play.png", GameData.screenWidth - 16, GameData.screenHeight - 18, ( short )2,
                new OpenWebAction() ) );
        page8.add( new TypewriterText( GameData.graphics, GameData.texts, 27, 10, 70, GameData.screenWidth - 20, GameData.screenHeight ) );

        // The language page returns to page 2, the page holding the sound and vibration toggles.
        languagePage.add( new ImageItem( GameData.graphics, "/content/interface/soft_back.png", 0, GameData.screenHeight - 18, ( short )0, new CommandItem(
                this.menu, 2 ) ) );
        c = new Frame( GameData.screenWidth, GameData.screenHeight - this.gameLogo.getHeight() - 30, 0, this.gameLogo.getHeight() + 10, GameData.graphics );

        class LanguageAction implements ActionListener
        {
            int langIndex;


            LanguageAction( int langIndex )
            {
                super();
                this.langIndex = langIndex;
            }


            /**
             * Reloads GameData.texts for the chosen index, then shows page 2 again.
             */
            public void perform()
            {
                GameData.language = this.langIndex;
                GameData.texts.load( this.langIndex );
                MenuScreen.this.menu.setPage( 2 );
            }


            public boolean isEnabled()
            {
                return true;
            }
        }
        // The labels are literal strings, so they read the same whatever text set is loaded; each
        // index becomes both GameData.language and the argument to texts.load.
        c.add( new TextLabel( "Deutsch", GameData.graphics, new LanguageAction( 5 ) ) );
        c.add( new TextLabel( "Español", GameData.graphics, new LanguageAction( 4 ) ) );
        c.add( new TextLabel( "Italiano", GameData.graphics, new LanguageAction( 3 ) ) );
        c.add( new TextLabel( "Français", GameData.graphics, new LanguageAction( 2 ) ) );
        c.add( new TextLabel( "English", GameData.graphics, new LanguageAction( 1 ) ) );
        c.add( new TextLabel( "РУССКИЙ", GameData.graphics, new LanguageAction( 0 ) ) );
        languagePage.add( c );

        // The add order fixes the page indices: 0 main, 1 level list, 2 toggles, 3 text list, 4 to
        // 7 text panels, 8 the page with the extra image, 9 languages.
        this.menu.add( mainPage );
        this.menu.add( page1 );
        this.menu.add( page2 );
        this.menu.add( page3 );
        this.menu.add( page4 );
        this.menu.add( page5 );
        this.menu.add( page6 );
        this.menu.add( page7 );
        this.menu.add( page8 );
        this.menu.add( languagePage );
        // Layout runs once, after every page is added.
        this.menu.layout();

        if( openMoreGames )
        {
            this.menu.setPage( 8 );
        }
        openMoreGames = false;

        this.delay = 0;
        // Both stamps start equal, so the first frame's delta is the time from the end of build to
        // that frame.
        this.time = this.clock = System.currentTimeMillis();

        this.valid = true;
    }


    /**
     * True only between the end of build and tearDown.
     */
    public boolean isReady()
    {
        return this.valid;
    }


    public void runFrame( int bitfield )
    {
        if( this.valid )
        {
            // Shifts the previous stamp into clock before reading the new one; with frames 50 ms
            // apart, delta is 50.
            this.clock = this.time;
            this.time = System.currentTimeMillis();
            this.delta = this.time - this.clock;

            // Each action resets delay to 200, so the later checks in the same frame fail: at most
            // one action fires per frame, in the order 0x40, 2, 0x100, 0x4000, 0x2000. With a key
            // held and 50 ms frames, delay goes 200, 150, 100, 50, 0, -50, so the action repeats
            // every fifth frame.
            this.delay -= this.delta;
            if( this.delay < 0 && ( bitfield & 0x40 ) != 0 )
            {
                this.delay = DELAY_TIME;
                this.menu.focusNext();
            }
            if( this.delay < 0 && ( bitfield & 2 ) != 0 )
            {
                this.delay = DELAY_TIME;
                this.menu.focusPrevious();
            }
            if( this.delay < 0 && ( bitfield & 0x100 ) != 0 )
            {
                this.delay = DELAY_TIME;
                this.menu.activate();
            }

            if( this.delay < 0 && ( bitfield & 0x4000 ) != 0 )
            {
                this.delay = DELAY_TIME;
                this.menu.handleKey( ( short )0 );
            }
            if( this.delay < 0 && ( bitfield & 0x2000 ) != 0 )
            {
                this.delay = DELAY_TIME;
                this.menu.handleKey( ( short )2 );
            }

            // The whole screen is cleared to a solid color first, then the 3D scene and the HUD
            // are drawn over it.
            GameData.graphics.setColor( 0x3C6986 );
            GameData.graphics.fillRect( 0, 0, GameData.screenWidth, GameData.screenHeight );

            this.drawScene();
            this.drawHud();
        }
    }

    private void drawHud()
    {
        // The logo is centered horizontally 10 pixels from the top, which is why the page frames
        // start at its height plus 10.
        GameData.graphics.drawImage( this.gameLogo, GameData.screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP );

        // The bottom bar covers the last 20 rows: a 1 pixel line at screenHeight minus 20, a 16
        // pixel band below it and a 3 pixel strip at the edge. The menu is drawn last, so the
        // images placed 18 pixels up lie on top of it.
        GameData.graphics.setColor( 0x850008 );
        GameData.graphics.fillRect( 0, GameData.screenHeight - 3, GameData.screenWidth, 3 );
        GameData.graphics.setColor( 0x961C19 );
        GameData.graphics.fillRect( 0, GameData.screenHeight - 19, GameData.screenWidth, 16 );
        GameData.graphics.setColor( 0xD5B5B4 );
        GameData.graphics.fillRect( 0, GameData.screenHeight - 20, GameData.screenWidth, 1 );
        this.menu.draw();
    }


    /**
     * The sine term is shifted right by 4 and the cosine term by 3, so the swing along z is twice
     * the swing along x and the path is an ellipse; the angle grows by one for every 4 ms of time.
     */
    private void drawScene()
    {
        // The camera circles around the stage's starting point over time
        ( ( TrailingCamera )this.camera ).setPosition( ( int )StageLoader.startingPoint[ 0 ]
                + ( Util3D.sin( ( int )( this.time >> 2 ) ) >> 4 ), 250, ( int )StageLoader.startingPoint[ 2 ]
                + ( Util3D.cos( ( int )( this.time >> 2 ) ) >> 3 ) );

        // Stage animation advances by the measured frame time, so its speed follows real time, not
        // the frame rate.
        StageLoader.updateAnimation( this.delta );

        // The camera is updated after its position is set and before rendering, so this frame uses
        // the new position.
        this.camera.update( 0L );

        try
        {
            // All rendering sits between bind and release on the same Graphics, and the stage is
            // flushed before the car is rendered.
            GameData.graphics3D.bind( GameData.graphics );
            StageLoader.render( this.camera, GameData.graphics3D, GameData.effect3D );
            GameData.graphics3D.flush();
            World.playerCar.render( this.camera, GameData.graphics3D, GameData.effect3D );
            GameData.graphics3D.flush();
            GameData.graphics3D.release( GameData.graphics );
        }
        catch( Exception me )
        {
        }
    }


    /**
     * Drops references so that gc can reclaim them. runFrame stays idle until build runs
     * again.
     */
    public void tearDown()
    {
        World.reset();
        StageLoader.reset();
        this.camera = null;
        this.menu = null;
        this.gameLogo = null;
        System.gc();
        this.valid = false;
    }

}
