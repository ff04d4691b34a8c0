/*
 * Runs one race level. build loads the track picked by GameData.selectedLevel and sets up cameras,
 * physics, gauges and a CheckpointTracker, then initTrack starts a recording of the car's pose.
 * runFrame is called once per frame with key bits. It waits for a start key and a four second
 * countdown, then steps car and physics in 50 ms slices, records each step and checks the next
 * gate. When the laps are done a three second outro runs, after which followTrack loops the
 * recording as a replay. renderWorld and drawHud finish each frame and share position, frameDelta
 * and the blink timers; tearDown releases the level and clears active.
 */
import clip.PhysicsWorld;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;
import engine.CameraBase;
import engine.Flagged;
import engine.Gauge;
import engine.ResourceLoader;
import engine.SmoothCamera;
import engine.TrackingCamera;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One game level. Loads the track, runs the race with countdown, timer and
 * checkpoint progress, records the drive and plays it back as a replay once
 * the race is finished.
 */
public class GameLevel extends Flagged {
    
    /**
     * Set only at the end of build and cleared by tearDown; while it is false, runFrame returns
     * right after updating the timing fields.
     */
    private boolean 			active;
    
    /** The race is finished. */
    public  static final int 	PHASE_FINISHED   = 1;
    
    /** The player is racing. */
    public  static final int 	PHASE_RACING     = 0;

    /** Current race phase. */
    int 		phase;

    /** Currently paused. */
    private boolean 			paused;
    
    /** Game not started yet. */
    private boolean 			waitingStart;
    
    /** Currently active camera */
    private CameraBase 		activeCamera;
    
    /** Main follow camera */
    private CameraBase 		mainCamera;
    
    /** Cockpit camera */
    private CameraBase 		cockpitCamera;
    
    /** Cockpit view is selected */
    private boolean 			cockpitView;
    
    /** Physical simulation while driving around */
    private PhysicsWorld 			physics;
    
    /** Timing */
    private long 				now;
    
    /** Timing */
    private long 				lastTime;
    
    /** Timing */
    private long frameDelta;
    
    /** Timing */
    private long elapsedTime;
    
    /** Timing */
    private long accumulator;
    
    /** Timing */
    private long trackTime;
    
    /** Timing */
    private long outroTimer;
    
    /** Level specific data */
    private CheckpointTracker     progress;
    
    /** Level specific data */
    private Vector3D         	 position;
    
    /** Level specific data */
    public byte[] cachedData = null;
    
    /** Replay runtime data */
    private float[] matrixValues = null;
    
    /** Replay runtime data */
    private AffineTrans carTransform = null;
    
    /** Replay runtime data */
    private Vector3D tempPosition;
    
    /** 3 2 1 Go */
    private Image[] countdownImages;
    
    /** 3 2 1 Go */
    private long       countdown;
    
    /** Blinking */
    private long       replayBlink;
    
    /** Back softkey image. */
    private Image backButtonImage;
    
    /** Pause symbol. */
    private Image pauseImage;
    
    /** Play symbol. */
    private Image playImage;
    
    /** Retry symbol. */
    private Image retryImage;
    
    /** At the end of the level. */
    private Image flagImage;
    
    /** Blinking */
    private long     blinkTimer;
    
    /** This is the blink timer reset value. */
    private final static long BLINK_PERIOD_MS = 1000L;
    
    /** Car data. */
    private float     averageSpeed;
    
    /** Car data. */
    private int       speedSampleCounter;
    
    /** Car data. */
    private int      sampleTime;
    
    /** Car data. */
    private int       sampleDx;
    
    /** Car data. */
    private int       sampleDz;
    
    /** Level title display. */
    private int       titleTimer;
    
    /** Formatted level title. */
    private String         levelTitle;
    
    /** Used to right-align the title. */
    private int       titleWidth;
    
    /** Left gauge. */
    private Gauge left;
    
    /** Right gauge. */
    private Gauge right;

    /** Recorded drive used for the replay. */
    private RotationTrack[] pathFollowers;
    
    /**
     * Constructor.
     */
    public GameLevel( ) {
    }
    
    
    /** Loads the current level and resets the race state. */
    public void build( ) {
        // The race state is reset before the level switch, so a level outside 0..5 still resets it
        // but returns before anything is loaded and leaves active unchanged.
        phase = PHASE_RACING;
        paused = false;
        // The race waits for a start key bit (0x100 or 0x2000 in runFrame) before the countdown
        // begins to run.
        waitingStart = true;
        cockpitView = false;
        accumulator = 0;
        elapsedTime = 0;
        frameDelta = 0;
        sampleTime = sampleDx = sampleDz = 0;
        speedSampleCounter = 0;
        replayBlink = 0;
        // Countdown in ms: drawHud shows the 3, 2, 1 and go images for each 1000 ms span, and
        // runFrame starts the simulation once it drops below zero.
        countdown = 4000;
        // The level title stays on screen for 10000 ms of accumulated frame time.
        titleTimer = 10000;
        // now and lastTime are set equal, so the first frameDelta in runFrame covers only the time
        // since build.
        now = System.currentTimeMillis();
        lastTime = now;
        World.setActive(false);
        switch (GameData.selectedLevel) {
            default: return;
            case 0:
                StageLoader.load("/content/level/1.wb1");
                // One lap here. CheckpointTracker starts at gate 1 and counts a lap each time gate
                // 0 is passed after gates 1 and 2, so it reads six ints from checkPoints.
                progress = new CheckpointTracker(StageLoader.checkPoints, 1);
                levelTitle = GameData.texts.get(5);
                levelTitle = levelTitle.toUpperCase();
                titleWidth = GameData.font.stringWidth(levelTitle);
                break;
            case 1:
                StageLoader.load("/content/level/2.wb1");
                progress = new CheckpointTracker(StageLoader.checkPoints, 1);
                levelTitle = GameData.texts.get(6);
                levelTitle = levelTitle.toUpperCase();
                titleWidth = GameData.font.stringWidth(levelTitle);
                break;
            case 2:
                StageLoader.load("/content/level/3.wb1");
                progress = new CheckpointTracker(StageLoader.checkPoints, 1);
                levelTitle = GameData.texts.get(7);
                levelTitle = levelTitle.toUpperCase();
                titleWidth = GameData.font.stringWidth(levelTitle);
                break;
            case 3:
                StageLoader.load("/content/level/4.wb1");
                // Levels 3 to 5 run two laps, so gates 1, 2 and 0 must be passed in that order
                // twice.
                progress = new CheckpointTracker(StageLoader.checkPoints, 2);
                levelTitle = GameData.texts.get(8);
                levelTitle = levelTitle.toUpperCase();
                titleWidth = GameData.font.stringWidth(levelTitle);
                break;
            case 4:
                StageLoader.load("/content/level/5.wb1");
                progress = new CheckpointTracker(StageLoader.checkPoints, 2);
                levelTitle = GameData.texts.get(9);
                levelTitle = levelTitle.toUpperCase();
                titleWidth = GameData.font.stringWidth(levelTitle);
                break;
            case 5:
                StageLoader.load("/content/level/6.wb1");
                progress = new CheckpointTracker(StageLoader.checkPoints, 2);
                levelTitle = GameData.texts.get(10);
                levelTitle = levelTitle.toUpperCase();
                titleWidth = GameData.font.stringWidth(levelTitle);
                break;
        }
        // runFrame's gate check reads position before renderWorld first fills it, so the first
        // check uses this fresh vector.
        position = new Vector3D();
        
        // Load GUI images
        countdownImages = new Image[ 4 ];
        // All GUI images load in one try block; an exception stops the loading of every image
        // after the failing one and is ignored.
        try {
            countdownImages[0] = ResourceLoader.loadImage( "/content/interface/countdown_go.png" );
            countdownImages[1] = ResourceLoader.loadImage( "/content/interface/countdown1.png" );
            countdownImages[2] = ResourceLoader.loadImage( "/content/interface/countdown2.png" );
            countdownImages[3] = ResourceLoader.loadImage( "/content/interface/countdown3.png" );
            backButtonImage = ResourceLoader.loadImage( "/content/interface/soft_back.png" );
            pauseImage = ResourceLoader.loadImage( "/content/interface/soft_pause.png" );
            playImage = ResourceLoader.loadImage( "/content/interface/soft_play.png" );
            retryImage = ResourceLoader.loadImage( "/content/interface/soft_retry.png" );
            flagImage = ResourceLoader.loadImage( "/content/interface/flagge.png" );
        } catch (Exception ex) {}
        
        // Initialize the hud cockpit
        Cockpit.load();
        // The follow camera starts as the active camera; it targets playerCar but takes its offset
        // from cameraCar's center.
        activeCamera = mainCamera = new SmoothCamera(
                GameData.screenWidth, GameData.screenHeight );
        mainCamera.setProjection(100,8192,768);
        ((SmoothCamera) mainCamera).setTarget( World.playerCar );
        ((SmoothCamera) mainCamera).setOffset( World.cameraCar.getCenter() );
        // The eye offset is the car center with z lowered by 300 and y raised by 150.
        Vector3D v = World.cameraCar.getCenter();
        v.z -= 300;
        v.y += 150;
        ((SmoothCamera) mainCamera).setEyeOffset( v );
        // Without a starting point from the stage, the camera and the car fall back to fixed
        // coordinates.
        if (StageLoader.startingPoint != null)
            ((SmoothCamera) mainCamera).setPosition(
                    (int) StageLoader.startingPoint[0],
                    (int) StageLoader.startingPoint[1] + 100,
                    (int) StageLoader.startingPoint[2]);
        else
            ((SmoothCamera) mainCamera).setPosition( 7572, 450, 8358 );
        
        // The cockpit camera uses the car center raised by 100 on both y and z.
        v = World.cameraCar.getCenter();
        v.z += 100;
        v.y += 100;
        cockpitCamera = new TrackingCamera( GameData.screenWidth,
                GameData.screenHeight, v );
        cockpitCamera.setProjection(100,8192,600);
        
        // Load passive physics
        physics = new PhysicsWorld();
        // Collision is set up from the stage renderer's grid first; the car's bodies are then
        // added and reset.
        physics.setGrid( StageLoader.stageRenderer );
        World.cameraCar.addTo(physics);
        // Bodies are reset before the car is placed. The start heading in degrees becomes a
        // negated angle where 0x1000 is a full turn, e.g. 90 gives -1024; the fallback 0x1000/4
        // equals 1024.
        physics.resetBodies();
        
        // Place the player
        if (StageLoader.startingPoint != null)
            World.cameraCar.setPosition(
                    (int) StageLoader.startingPoint[0],
                    (int) StageLoader.startingPoint[1] + 50,
                    (int) StageLoader.startingPoint[2],
                    (-(int)(StageLoader.startingPoint[3]/360.0f*0x1000)));
        else
            World.cameraCar.setPosition( 7572, 400, 8358,  (0x1000)/4 );
        // Links the stage to the two car objects; followTrack later asks StageLoader for a camera
        // by the car's position.
        StageLoader.setCameraTarget( World.playerCar, World.cameraCar );
        
        // initTrack runs after the car is placed, so the recording is seeded with the start pose.
        initTrack();
        // Load gauges
        left = new Gauge(
            5,150,World.getHeight(),205,205,255,255,
            new Vector3D(0,20,100),World.playerCar
        );
        // Both gauges use the same parameters and differ only in their x offset, 0 versus 176.
        right = new Gauge(
            5,150,World.getHeight(),205,205,255,255,
            new Vector3D(176,20,100),World.playerCar
        );
        
        // Done initializing
        active = true;
    }
    
    
    /** Prepares the recording of the drive for the replay. */
    public void initTrack( ) {
        // A single 16-float buffer is the output of getTransformed during recording and of sample
        // during playback.
        matrixValues = new float[   16   ];
        carTransform = new AffineTrans( );
        tempPosition = new Vector3D();
        pathFollowers = new RotationTrack[ 1 ];
        pathFollowers[ 0  ]= new RotationTrack(250,
                    5 * 60 * 1000 // 5 minute max
        );
        pathFollowers[0].setPlaybackData(null);
        // Seeds the track with the car's current transform.
        pathFollowers[0].setFromMatrix(World.cameraCar.getTransformed(matrixValues));
        trackTime = 0;
        // After completion, runFrame counts these 3000 ms down before switching to the replay, and
        // drawHud blinks the flag during that time.
        outroTimer = 3000;
    }
    /**
     * Stop everything.
     */
    public void tearDown( ) {
        // After this, isReady() is false and runFrame only updates the timing fields.
        World.reset();
        StageLoader.reset();
        cockpitCamera = null;
        mainCamera = null;
        physics = null;
        progress = null;
        position = null;
        countdownImages = null;
        Cockpit.unload();
        pathFollowers = null;
        matrixValues = null;
        carTransform = null;
        cachedData = null;
        left = right = null;
        System.gc();
        // Cleared last, so isReady turns false only after all level data has been dropped.
        active = false;
    }
    
    /**
     * True between a completed build and tearDown.
     */
    public boolean isReady( ) {
        return active;
    }
    /**
     * Advances the game by one frame using the given control bits and renders it.
     *
     * @param flags Key and control bits.
     */
    public void runFrame( int flags ) {
        // Timing advances even while inactive, so the first active frame's delta is not inflated
        // by idle time.
        lastTime = now;
        now = System.currentTimeMillis();
        frameDelta = now - lastTime;
        
        if(!active)
        	return;
        // The simulation runs only while unpaused and after the countdown has gone below zero;
        // otherwise only the cameras update.
        if (!paused && countdown < 0) {
            // elapsedTime freezes once all laps are done, so it holds the race time that is saved
            // as best time and bounds the replay loop.
            if (!progress.isComplete()) elapsedTime += frameDelta;
            if (phase == PHASE_RACING) {
                // Run the physics in fixed 50 ms steps, carrying the remainder over
                int sub = Math.max((int)(frameDelta + accumulator)/50 ,1) & 7;
                accumulator += frameDelta - sub * 50;
                for (int i = 0; i < sub; i++) {
                    
                    // Input is applied only until the laps are complete; the car and the physics
                    // keep stepping after that.
                    if ( !(
                            progress.isComplete()
                            ) ) {
                        
                        // Bit 4 steers left and bit 0x20 steers right, and both can apply in the
                        // same step.
                        if ((flags & 4) != 0) {
                            World.cameraCar.steerLeft( 50 );
                            if (cockpitView) Cockpit.turnLeft();
                        }
                        if ((flags & 0x20) != 0) {
                            World.cameraCar.steerRight( 50 );
                            if (cockpitView) Cockpit.turnRight();
                        }
                        // Bits 2 or 512 decelerate and take precedence over the accelerate bits 64
                        // or 0x400; with neither, the throttle flag is still set true. The gauges
                        // tick only while averageSpeed is below 1.5 units per ms.
                        if ((flags & 2) != 0 || (flags & 512) != 0) {
                            World.cameraCar.decelerate( 50 );
                            World.setThrottle(false);
                            if (averageSpeed < 1.5f) { left.tick(); right.tick(); }
                        } else if ((flags & 64) != 0 ||
                                (flags & 0x400) != 0) {
                            World.cameraCar.accelerate( 50 );
                            World.setThrottle(true);
                            if (averageSpeed < 1.5f) { left.tick(); right.tick(); }
                        } else {
                            World.setThrottle(true);
                        }
                    }
                    World.cameraCar.update( 50 );
                    physics.step( 50 );
                    
                    // Both cameras update on every step, whichever one is active.
                    cockpitCamera.update( 0 );
                    mainCamera.update( 0 );
                    // Before completion, each step appends a frame at the current elapsedTime.
                    // Afterwards elapsedTime no longer grows, so recordAt is called with the same
                    // final time each step.
                    if (progress.isComplete()) {
                        pathFollowers[ 0 ].recordAt(
                                World.cameraCar.getTransformed(matrixValues), elapsedTime
                                );
                    } else
                        pathFollowers[ 0 ].appendFrame(
                                World.cameraCar.getTransformed(matrixValues), elapsedTime
                                );
                    
                }
                // Stage animation advances once per frame with the full delta, not once per
                // physics step.
                StageLoader.updateAnimation( frameDelta );
                // position comes from the previous frame's renderWorld, so the gate check lags one
                // frame; only x and z are compared, each within 1000 units of the gate.
                progress.checkGate( position.x, position.z );
                if (progress.isComplete()) {
                    // The outro counts down frame time; when it passes below zero, the recording
                    // is rewound and the replay starts in the main camera view.
                    outroTimer -= frameDelta;
                    if (outroTimer < 0) {
                        pathFollowers[ 0 ].rewind();
                        phase = PHASE_FINISHED;
                        cockpitView = false;
                        activeCamera = mainCamera;
                    }
                }
            } else if (phase == PHASE_FINISHED) {
                StageLoader.updateAnimation( frameDelta );
                // In the finished phase the recorded drive takes the place of physics and input.
                followTrack();
            }
        } else {
            cockpitCamera.update( 0 );
            mainCamera.update( 0 );
        }
        // blinkTimer debounces the key bits below: each handled action sets it to BLINK_PERIOD_MS,
        // and the next action needs it below zero, about one action per second.
        blinkTimer -= frameDelta;
        
        // Bit 0x100 starts the countdown without going through the debounce.
        if ((flags & 256) != 0 && waitingStart) {
            waitingStart = false;
        }
            // Bit 0x4000: while paused it goes to screens[0]. After completion it stores the time
            // if there is none yet (0) or if it is faster, and it unlocks the next level. Every
            // other case goes to screens[1].
            if ((flags & 0x4000) != 0 && blinkTimer < 0) {
                blinkTimer = BLINK_PERIOD_MS;
                if (paused) {
                    GameData.navigator.setScreen(GameData.screens[0]);
                    return;
                } else if (progress.isComplete()) {
                    if (GameData.bestTimes[GameData.selectedLevel] == 0 || GameData.bestTimes[GameData.selectedLevel] > elapsedTime)
                        GameData.bestTimes[GameData.selectedLevel] = elapsedTime;
                    GameData.level = (short)Math.max(GameData.level, GameData.selectedLevel + 1);
                }
                GameData.navigator.setScreen(GameData.screens[1]);
                return;
            }
            // Bit 0x2000 has three uses. It starts the countdown, it moves on after completion
            // (the last level, 5, goes to screens[1]), or it toggles pause once the countdown
            // has reached 0.
            if ((flags & 0x2000) != 0 && blinkTimer < 0) {
                if (waitingStart) {
                    waitingStart = false;
                } else if (progress.isComplete()) {
                    if (GameData.selectedLevel == 5) {
                        if (GameData.bestTimes[GameData.selectedLevel] == 0 || GameData.bestTimes[GameData.selectedLevel] > elapsedTime)
                            GameData.bestTimes[GameData.selectedLevel] = elapsedTime;
                        GameData.navigator.setScreen(GameData.screens[1]);
                    } else {
                        if (GameData.bestTimes[GameData.selectedLevel] == 0 || GameData.bestTimes[GameData.selectedLevel] > elapsedTime)
                            GameData.bestTimes[GameData.selectedLevel] = elapsedTime;
                        GameData.selectedLevel++;
                        // After the increment this unlocks the newly selected level, the same
                        // result as selectedLevel + 1 at bit 0x4000.
                        GameData.level = (short)Math.max(GameData.level, GameData.selectedLevel);
                        GameData.navigator.setScreen(GameData.screens[0]);
                    }
                    return;
                } else if (countdown <= 0)
                    paused = !paused;
                // The debounce resets after a start or a pause toggle; the completion branch
                // returns before reaching it.
                blinkTimer = BLINK_PERIOD_MS;
            }
            // Bit 0x8000 toggles the cockpit view only while racing.
            if ((flags & 0x8000) != 0 && blinkTimer < 0 && phase == PHASE_RACING) {
                blinkTimer = BLINK_PERIOD_MS;
                cockpitView = !cockpitView;
                if (cockpitView) activeCamera = cockpitCamera;
                else activeCamera = mainCamera;
            }
        // The screen is cleared to a solid colour first; the 3D scene and then the HUD draw on
        // top.
        GameData.graphics.setColor(0x3c6986);
        GameData.graphics.fillRect(0,0,GameData.screenWidth,GameData.screenHeight);
        renderWorld();
        drawHud();
    }

    private void followTrack( ) {
        matrixValues = pathFollowers[ 0 ].sample( matrixValues, trackTime );
        // A sample with -10000.0f at index 10 is skipped and the car keeps its last transform.
        // Otherwise entries 0 to 8 fill the rotation in column order scaled by 4096, e.g. 0.5
        // becomes 2048, and entries 9 to 11 copy the translation unscaled.
        if(matrixValues[ 10 ]!= -10000.0f) {
            carTransform.m00 = (int)(matrixValues[ 0 ] * 4096.0f);
            carTransform.m10 = (int)(matrixValues[ 1 ] * 4096.0f);
            carTransform.m20 = (int)(matrixValues[ 2 ] * 4096.0f);
            carTransform.m01 = (int)(matrixValues[ 3 ] * 4096.0f);
            carTransform.m11 = (int)(matrixValues[ 4 ] * 4096.0f);
            carTransform.m21 = (int)(matrixValues[ 5 ] * 4096.0f);
            carTransform.m02 = (int)(matrixValues[ 6 ] * 4096.0f);
            carTransform.m12 = (int)(matrixValues[ 7 ] * 4096.0f);
            carTransform.m22 = (int)(matrixValues[ 8 ] * 4096.0f);
            carTransform.m03 = (int)(matrixValues[ 9 ]);
            carTransform.m13 = (int)(matrixValues[ 10 ]);
            carTransform.m23 = (int)(matrixValues[ 11 ]);
            World.playerCar.setTransform(carTransform);
        }
        // During the replay, StageLoader picks the camera from the car's x and z on each frame.
        position = World.playerCar.getPosition( position );
        activeCamera = StageLoader.cameraAt( position.x, position.z );
        activeCamera.update( 0 );
        // Playback loops: when trackTime passes the race time, it restarts at 0 and the recording
        // is rewound.
        trackTime += frameDelta;
        if (trackTime > elapsedTime) {
            trackTime = 0;
            pathFollowers[ 0 ].rewind();
        }
    }
    private void renderWorld( ) {
        // The cockpit camera follows the car's transform only in cockpit view while racing.
        if(cockpitView && phase== PHASE_RACING)
            ((TrackingCamera)cockpitCamera).setTargetTransform( World.playerCar.getTransform() );
        position = World.playerCar.getPosition( position );
        // Speed is sampled every fifth frame while racing: the counter is reset to 4 and fires
        // when it drops below 0.
        if(phase== PHASE_RACING) {
            sampleTime +=frameDelta;
            speedSampleCounter--;
            if(speedSampleCounter< 0) {
                speedSampleCounter = 4;
                // sampleDx and sampleDz hold the last sampled position, so the subtraction gives
                // the negated movement, and squaring removes the sign. For example, 300 units over
                // 150 ms gives 2.0, which drawHud shows as 80.
                sampleDx -= position.x;
                sampleDz -= position.z;
                averageSpeed=(float)Math.sqrt(
                        (float)(sampleDx * sampleDx + sampleDz * sampleDz)) / sampleTime;
                sampleDx = position.x;
                sampleDz = position.z;
                sampleTime = 0;
            }
        }
        try {
            // The 3D context is bound to the 2D graphics for the scene and released afterwards;
            // any exception in between is ignored.
            GameData.graphics3D.bind( GameData.graphics );
            StageLoader.render( activeCamera, GameData.graphics3D, GameData.effect3D );
            GameData.graphics3D.flush();
            // The cockpit view draws the cockpit in place of the car and the gauges.
            if (!cockpitView) {
                World.playerCar.render( activeCamera, GameData.graphics3D, GameData.effect3D );
                left.render( activeCamera, GameData.graphics3D, GameData.effect3D );
                right.render( activeCamera, GameData.graphics3D, GameData.effect3D );
                GameData.graphics3D.flush();
            } else {
                Cockpit.render( );
                GameData.graphics3D.flush();
            }
            GameData.graphics3D.release( GameData.graphics );
        } catch (Exception ex) {}
    }
    private void drawHud( ) {
        if(phase== PHASE_RACING) {
            Hud.drawProgress( progress.getPassedCount(), progress.getTotalCount() );
            Hud.drawTime( elapsedTime );
            Hud.drawSpeed( (int)(averageSpeed * 40.0f) );
        } else {
            Hud.drawTime( elapsedTime );
            // replayBlink cycles from 500 down to -500, and the text shows only while it is below
            // zero, so it is visible for about 500 ms, then hidden for about 500 ms.
            if(replayBlink< 0) {
                GameData.graphics.setColor(0);
                GameData.graphics.drawString("REPLAY", GameData.screenWidth - 49, 31, 0);
                GameData.graphics.setColor(0xffffff);
                GameData.graphics.drawString("REPLAY", GameData.screenWidth - 50, 30, 0);
            }
            if(replayBlink< -500 ) replayBlink = 500;
            replayBlink -= frameDelta;
        }
        // The countdown is decremented here, so runFrame starts the simulation on the frame after
        // it drops below zero; from 4000, image 3 shows until 3000, then 2, 1 and go.
        if (!waitingStart) {
            countdown -= frameDelta;
            if (countdown > 3000) {
                // The image is centred on the screen.
                GameData.graphics.drawImage( countdownImages[3], (GameData.screenWidth>>1), (GameData.screenHeight>>1), Graphics.HCENTER | Graphics.VCENTER );
            } else if (countdown > 2000) {
                GameData.graphics.drawImage( countdownImages[2], (GameData.screenWidth>>1), (GameData.screenHeight>>1), Graphics.HCENTER | Graphics.VCENTER );
            } else if (countdown > 1000) {
                GameData.graphics.drawImage( countdownImages[1], (GameData.screenWidth>>1), (GameData.screenHeight>>1), Graphics.HCENTER | Graphics.VCENTER );
            } else if (countdown > 0) {
                GameData.graphics.drawImage( countdownImages[0], (GameData.screenWidth>>1), (GameData.screenHeight>>1), Graphics.HCENTER | Graphics.VCENTER );
            }
        }
        // While paused, the play icon blinks on the shared replayBlink timer and the retry image
        // sits at the bottom left.
        if (paused) {
            if (replayBlink < 0) {
                GameData.graphics.drawImage( playImage, GameData.screenWidth - 16, GameData.screenHeight - 18, 0 );
            }
            replayBlink -= frameDelta;
            if (replayBlink < -500 ) replayBlink = 500;
            GameData.graphics.drawImage( retryImage, 0, GameData.screenHeight - 18, 0 );
        } else if (progress.isComplete() ) {
            GameData.graphics.drawImage( playImage, GameData.screenWidth - 16, GameData.screenHeight - 18, 0 );
            GameData.graphics.drawImage( backButtonImage, 0, GameData.screenHeight - 18, 0 );
        } else if (waitingStart) {
            // Before the start, the play image sits at the bottom, 8 pixels left of the middle.
            GameData.graphics.drawImage( playImage, (GameData.screenWidth >> 1) - 8, GameData.screenHeight - 18, 0 );
            GameData.graphics.drawImage( backButtonImage, 0, GameData.screenHeight - 18, 0 );
        } else {
            GameData.graphics.drawImage( pauseImage, GameData.screenWidth - 16, GameData.screenHeight - 18, 0 );
            GameData.graphics.drawImage( backButtonImage, 0, GameData.screenHeight - 18, 0 );
        }
        // During the outro, the flag image blinks in the centre on the same replayBlink timer.
        if (progress.isComplete() && outroTimer > 0 ) {
            replayBlink -= frameDelta;
            if (replayBlink < 0)
                GameData.graphics.drawImage( flagImage, (GameData.screenWidth>>1), (GameData.screenHeight>>1), Graphics.HCENTER | Graphics.VCENTER );
            if(replayBlink< -500 ) replayBlink = 500;
        }
        // The title is right-aligned using titleWidth and drawn twice, first black one pixel right
        // and down, then white, giving a shadow.
        if(titleTimer > 0 ) {
            titleTimer -= frameDelta;
            GameData.graphics.setColor(0);
            GameData.graphics.drawString(levelTitle,GameData.screenWidth-titleWidth+1,31,0);
            GameData.graphics.setColor(0xffffff);
            GameData.graphics.drawString(levelTitle,GameData.screenWidth-titleWidth,30,0);
        }
    }
}
