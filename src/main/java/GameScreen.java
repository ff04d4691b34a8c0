/*
 * Runs one race against a recorded ghost. build loads the stage, HUD images, cockpit overlay, both
 * cameras and physics, then initTracks prepares a recorder for the player's car and a player for
 * the ghost bytes given to setTrackData. runFrame is then called each frame with input bits: it
 * advances the simulation in fixed 50 ms steps, records the player, drives the ghost, checks gates
 * for both, handles soft keys, and draws the scene and HUD. Some time after the player finishes,
 * the phase switches to a looping replay of both recordings. tearDown drops the race state and
 * clears ready, after which runFrame only updates its timing.
 */
import clip.PhysicsWorld;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;
import engine.CameraBase;
import engine.Flagged;
import engine.ResourceLoader;
import engine.SmoothCamera;
import engine.TrackingCamera;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Race screen. runFrame runs once per frame with the input bits; build sets up the race and
 * tearDown tears it down.
 */
public class GameScreen extends Flagged {
    /**
     * ready gates all of runFrame after the timing update. waitingStart holds the race until the
     * start key begins the countdown. paused freezes the simulation and the race clock.
     */
    private boolean ready, paused, waitingStart;
    private CameraBase activeCamera, chaseCam, cockpitCam;
    private boolean cockpitMode;
    private PhysicsWorld physics;
    /**
     * All in milliseconds. accumulator carries the part of frameDelta not used by whole 50 ms
     * steps. replayTime is the playback position in the finished phase. outroTimer counts down
     * after the player finishes, before the replay starts.
     */
    private long now, lastTime, frameDelta, raceTime, accumulator, replayTime, outroTimer;
    private CheckpointTracker player;
    private Vector3D playerPos;
    private Image[] countdownImages;
    /**
     * Set to 4000 by build and only decreased in drawHud once waitingStart is cleared. The
     * simulation runs only after it drops below zero, so racing begins about four seconds after
     * the start key.
     */
    private long countdownMs;
    /**
     * Shared by the paused play icon and the finish flag. Each shows while the timer is negative,
     * and it wraps from below -500 back to 500, so it is on and off for about half a second each.
     */
    private long blinkTimer;
    private Image backImage, pauseImage, retryImage, playImage, flagImage;
    /**
     * Debounces soft keys: each handled key sets it to one second, and later key bits are ignored
     * until frame deltas drive it below zero.
     */
    private long hideTimer;

    private static final long ONE_SECOND = 1000L;

    // HUD speedometer state
    private float avgSpeed;
    /**
     * Speed is sampled every fifth racing frame from the x/z distance travelled since the last
     * sample, divided by the milliseconds summed over those frames.
     */
    private int sampleCounter, sampleMs, lastX, lastZ;

    // ghost replay
    private RotationTrack[] animations;
    /**
     * Ghost recording. When it is null, the ghost is neither driven nor drawn.
     */
    public byte[] trackData = null;
    /**
     * Sixteen-float scratch buffer used for reading the car transform and for sampling tracks.
     * sample returns the array to use next, and that array replaces this one.
     */
    private float[] matrixBuf = null;
    private AffineTrans transform = null;

    // lap tracker for the ghost
    private LapTracker checkpoints;
    private Vector3D opponentPos;
    /**
     * winner stays -1 until someone finishes. It becomes 1 only when the player finishes while the
     * ghost has not; a ghost finish first, or both in the same frame, gives 0.
     */
    int phase, winner;

    public static final int PHASE_RACING = 0;
    public static final int PHASE_FINISHED = 1;

    public void setTrackData(byte[] data) { trackData = data; }

    public void build() {
        phase = PHASE_RACING;
        winner = -1;
        paused = false;
        cockpitMode = false;
        waitingStart = true;
        raceTime = frameDelta = sampleMs = sampleCounter = lastX = lastZ = 0;
        blinkTimer = 0;
        accumulator = 0;
        // The countdown lasts four seconds: 3, 2, 1 and the go image each show for one second.
        countdownMs = 4000;
        lastTime = now = System.currentTimeMillis();

        World.setActive(true);
        // Level files are numbered from 1, so selectedLevel 0 loads 1.wb1.
        StageLoader.load("/content/level/" + (GameData.selectedLevel + 1) + ".wb1");

        // Levels 0 to 2 run one lap and levels 3 to 5 run two, for the ghost's tracker and the
        // player's alike. Any other level assigns neither tracker here.
        switch (GameData.selectedLevel) {
            case 0: case 1: case 2:
                checkpoints = new LapTracker(StageLoader.checkPoints, 1);
                player = new CheckpointTracker(StageLoader.checkPoints, 1);
                break;
            case 3: case 4: case 5:
                checkpoints = new LapTracker(StageLoader.checkPoints, 2);
                player = new CheckpointTracker(StageLoader.checkPoints, 2);
                break;
        }

        playerPos = new Vector3D();
        countdownImages = new Image[4];

        // Image loading is wrapped so that any exception skips only the remaining loads in this
        // block and build carries on.
        try {
            countdownImages[0] = ResourceLoader.loadOptionalImage("/content/interface/countdown_go.png");
            countdownImages[1] = ResourceLoader.loadOptionalImage("/content/interface/countdown1.png");
            countdownImages[2] = ResourceLoader.loadOptionalImage("/content/interface/countdown2.png");
            countdownImages[3] = ResourceLoader.loadOptionalImage("/content/interface/countdown3.png");
            backImage = ResourceLoader.loadOptionalImage("/content/interface/soft_back.png");
            pauseImage = ResourceLoader.loadOptionalImage("/content/interface/soft_pause.png");
            playImage = ResourceLoader.loadOptionalImage("/content/interface/soft_play.png");
            retryImage = ResourceLoader.loadOptionalImage("/content/interface/soft_retry.png");
            flagImage = ResourceLoader.loadOptionalImage("/content/interface/flagge.png");
        } catch (Exception ignored) {}

        Cockpit.load();

        activeCamera = chaseCam = new SmoothCamera(GameData.screenWidth, GameData.screenHeight);
        chaseCam.setProjection(100, 8192, 768);
        ((SmoothCamera) chaseCam).setTarget(World.playerCar);
        ((SmoothCamera) chaseCam).setOffset(World.cameraCar.getCenter());

        // The chase eye sits 300 units back along z and 150 above the car centre.
        Vector3D followPos = World.cameraCar.getCenter();
        followPos.z -= 300; followPos.y += 150;

        ((SmoothCamera) chaseCam).setEyeOffset(followPos);
        // If the stage has no starting point, fixed default coordinates are used, both here and
        // for the car below.
        if(StageLoader.startingPoint != null) {
            ((SmoothCamera) chaseCam).setPosition(
                (int)StageLoader.startingPoint[0],
                (int)StageLoader.startingPoint[1] + 100,
                (int)StageLoader.startingPoint[2]);
        } else {
            ((SmoothCamera) chaseCam).setPosition(7572, 400, 8358);
        }

        // The cockpit eye sits 100 units forward along z and 100 above the car centre.
        Vector3D cockpitPos = World.cameraCar.getCenter();
        cockpitPos.z += 100; cockpitPos.y += 100;

        cockpitCam = new TrackingCamera(GameData.screenWidth, GameData.screenHeight, cockpitPos);
        cockpitCam.setProjection(100, 8192, 600);

        // The physics world gets the stage grid first. Then the car is added and the bodies are
        // reset, all before the car is placed at the start.
        physics = new PhysicsWorld();
        physics.setGrid(StageLoader.stageRenderer);
        World.cameraCar.addTo(physics);
        physics.resetBodies();

        if(StageLoader.startingPoint != null) {
            // The fourth start value is a heading in degrees, converted to 4096 units per turn and
            // negated. For example, 90 degrees becomes -1024.
            World.cameraCar.setPosition(
                (int)StageLoader.startingPoint[0],
                (int)StageLoader.startingPoint[1] + 100,
                (int)StageLoader.startingPoint[2],
                -(int)(StageLoader.startingPoint[3] / 360f * 4096f));
        } else {
            World.cameraCar.setPosition(7572, 400, 8358, 1024);
        }

        // initTracks reads the car transform, so it comes after placement to seed both tracks with
        // the start pose.
        initTracks();
        StageLoader.setCameraTarget(World.playerCar, World.cameraCar);
        ready = true;
    }

    public void initTracks() {
        matrixBuf = new float[16];
        transform = new AffineTrans();
        opponentPos = new Vector3D();
        replayTime = 0;
        outroTimer = 3000;

        // Track 0 records the player and has no playback data. Track 1 plays the ghost bytes. Both
        // tracks start from the car's current transform.
        animations = new RotationTrack[2];
        animations[0] = new RotationTrack(ONE_SECOND, 300000);
        animations[1] = new RotationTrack(ONE_SECOND, 300000);
        animations[0].setPlaybackData(null);
        animations[1].setPlaybackData(trackData);
        animations[1].setFromMatrix(World.cameraCar.getTransformed(matrixBuf));
        animations[0].setFromMatrix(World.cameraCar.getTransformed(matrixBuf));
    }

    /**
     * Drops the stage, trackers, images and recordings, then asks for garbage collection. Clearing
     * ready makes later runFrame calls return after the timing update.
     */
    public void tearDown() {
        World.reset();
        StageLoader.reset();
        cockpitCam = chaseCam = null;
        physics = null;
        player = null;
        checkpoints = null;
        playerPos = opponentPos = null;
        countdownImages = null;
        Cockpit.unload();
        animations = null;
        matrixBuf = null;
        transform = null;
        trackData = null;
        System.gc();
        ready = false;
    }

    public boolean isReady() { return ready; }

    public void runFrame(int flags) {
        // Timing is updated before the ready check so the first frame after build does not
        // see a stale delta.
        lastTime = now;
        now = System.currentTimeMillis();
        frameDelta = now - lastTime;

        // Timing is updated before this check, so lastTime stays current even while the screen is
        // not ready.
        if(!ready) return;

        // player finished
        if(player.isComplete() && winner == -1) {
            // Checked before the ghost, so a finish by both in the same frame gives 0.
            winner = checkpoints.isDone() ? 0 : 1;
        }
        // ghost finished
        if(checkpoints.isDone() && winner == -1) {
            winner = player.isComplete() ? 1 : 0;
        }

        // raceTime stops once the player completes, so it holds the finishing time used by the
        // replay and the upload.
        if(!paused && countdownMs < 0) {
            if(!player.isComplete()) raceTime += frameDelta;

            if(phase == PHASE_RACING) {
                // The step count is (frameDelta + accumulator) / 50, at least 1, masked to stay
                // below eight. For example, 120 ms with 10 carried gives 2 steps and leaves 30. A
                // 20 ms frame still runs one step and leaves -30, which shortens the next frame's
                // count.
                int steps = Math.max((int)(frameDelta + accumulator) / 50, 1) & 7;
                accumulator += frameDelta - steps * 50;

                for(int i = 0; i < steps; i++) {
                    if(!player.isComplete()) {
                        // Input applies only until the player completes. Bit 4 steers left and bit
                        // 32 right, and both can apply in one step. Bits 2 or 512 accelerate;
                        // otherwise bits 64 or 1024 brake, so accelerating takes priority.
                        if((flags & 4) != 0) {
                            World.cameraCar.steerLeft(50);
                            if(cockpitMode) Cockpit.turnLeft();
                        }
                        if((flags & 32) != 0) {
                            World.cameraCar.steerRight(50);
                            if(cockpitMode) Cockpit.turnRight();
                        }
                        if((flags & 2) != 0 || (flags & 512) != 0) {
                            World.setThrottle(false);
                            World.cameraCar.accelerate(50);
                        } else if((flags & 64) != 0 || (flags & 1024) != 0) {
                            World.setThrottle(true);
                            World.cameraCar.decelerate(50);
                        } else {
                            World.setThrottle(true);
                        }
                    }

                    // Each step advances the car and physics by exactly 50 ms. Both cameras are
                    // refreshed so either one is current when the view is switched.
                    World.cameraCar.update(50);
                    physics.step(50);
                    cockpitCam.update(0);
                    chaseCam.update(0);

                    // Before the finish each step is appended to the recording. After it, the pose
                    // is written at the frozen raceTime.
                    if(player.isComplete()) {
                        animations[0].recordAt(World.cameraCar.getTransformed(matrixBuf), raceTime);
                    } else {
                        animations[0].appendFrame(World.cameraCar.getTransformed(matrixBuf), raceTime);
                    }

                    if(trackData != null) {
                        matrixBuf = animations[1].sample(matrixBuf, raceTime);
                        // A sampled y translation equal to -10000 is treated as no pose, and the
                        // ghost keeps its previous transform.
                        if(matrixBuf[10] != -10000) {
                            // The buffer holds the rotation column by column (elements 0 to 2 go
                            // to m00, m10, m20), scaled by 4096 to fixed point. Elements 9 to 11
                            // are the translation, copied unscaled.
                            transform.m00 = (int)(matrixBuf[0] * 4096); transform.m10 = (int)(matrixBuf[1] * 4096);
                            transform.m20 = (int)(matrixBuf[2] * 4096); transform.m01 = (int)(matrixBuf[3] * 4096);
                            transform.m11 = (int)(matrixBuf[4] * 4096); transform.m21 = (int)(matrixBuf[5] * 4096);
                            transform.m02 = (int)(matrixBuf[6] * 4096); transform.m12 = (int)(matrixBuf[7] * 4096);
                            transform.m22 = (int)(matrixBuf[8] * 4096);
                            transform.m03 = (int)matrixBuf[9]; transform.m13 = (int)matrixBuf[10]; transform.m23 = (int)matrixBuf[11];
                            World.ghostCar.setTransform(transform);
                        }
                    }
                }

                StageLoader.updateAnimation(frameDelta);
                // These gate checks use positions read in drawScene during the previous frame.
                player.checkGate(playerPos.x, playerPos.z);
                checkpoints.check(opponentPos.x, opponentPos.z);

                // outroTimer starts at 3000, so the replay begins about three seconds after the
                // finish. Both tracks rewind and the view is forced back to the chase camera.
                if(player.isComplete()) {
                    outroTimer -= frameDelta;
                    if(outroTimer <= 0) {
                        animations[0].rewind();
                        animations[1].rewind();
                        phase = PHASE_FINISHED;
                        cockpitMode = false;
                        activeCamera = chaseCam;
                    }
                }
            }

            // This can run in the same frame that the phase switches.
            if(phase == PHASE_FINISHED) {
                StageLoader.updateAnimation(frameDelta);
                updateTimeline();
            }
        } else {
            // While paused or counting down, only the cameras update; physics and raceTime stand
            // still.
            cockpitCam.update(0);
            chaseCam.update(0);
        }

        hideTimer -= frameDelta;

        if((flags & 256) != 0 && waitingStart) waitingStart = false;

        // With bit 16384, when not paused the screen leaves for screens[3] in play state. When
        // paused it goes to screens[4] and then rebuilds both tracks, holding trackData across the
        // setScreen call so the ghost is kept.
        if((flags & 16384) != 0 && hideTimer < 0) {
            hideTimer = ONE_SECOND;
            if(!paused) {
                ((MenuScreen2) GameData.screens[3]).setState(MenuScreen2.STATE_PLAY);
                GameData.navigator.setScreen(GameData.screens[3]);
            } else {
                byte[] savedTrack = trackData;
                GameData.navigator.setScreen(GameData.screens[4]);
                trackData = savedTrack;
                initTracks();
            }
            return;
        }

        // In the waiting state this starts the race; after the finish it leaves the race, sending
        // raceTime and the recording in STATE_UPLOAD if winner is 1, else STATE_PLAY; otherwise it
        // toggles pause.
        if((flags & 8192) != 0 && hideTimer < 0) {
            // Bit 8192 does one of three things: while waiting it starts the countdown; after the
            // finish it leaves for screens[3], handing over raceTime and the recording only when
            // winner is 1; otherwise it toggles pause.
            if(waitingStart) {
                waitingStart = false;
                outroTimer = 3000;
                replayTime = 0;
            } else if(player.isComplete()) {
                if(winner == 1) {
                    ((MenuScreen2) GameData.screens[3]).setPendingData(raceTime, animations[0].getRecordedData());
                    ((MenuScreen2) GameData.screens[3]).setState(MenuScreen2.STATE_UPLOAD);
                } else {
                    ((MenuScreen2) GameData.screens[3]).setState(MenuScreen2.STATE_PLAY);
                }
                GameData.navigator.setScreen(GameData.screens[3]);
                return;
            } else {
                paused = !paused;
            }
            hideTimer = ONE_SECOND;
        }

        // Bit 32768 toggles between the cockpit and chase cameras.
        if((flags & 32768) != 0 && hideTimer < 0) {
            hideTimer = ONE_SECOND;
            cockpitMode = !cockpitMode;
            if(cockpitMode) activeCamera = cockpitCam;
            else activeCamera = chaseCam;
        }

        // Clears the frame to a solid background before the 3D pass.
        GameData.graphics.setColor(3959174);
        GameData.graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

        drawScene();
        drawHud();
    }

    /**
     * Replay step for the finished phase. It samples the ghost and then the player recording at
     * replayTime and applies each to its car. It then picks the stage camera for the player's
     * position, and once replayTime passes raceTime it loops back to zero with both tracks
     * rewound.
     */
    private void updateTimeline() {
        matrixBuf = animations[1].sample(matrixBuf, replayTime);
        if(matrixBuf[10] != -10000) {
            transform.m00 = (int)(matrixBuf[0] * 4096); transform.m10 = (int)(matrixBuf[1] * 4096);
            transform.m20 = (int)(matrixBuf[2] * 4096); transform.m01 = (int)(matrixBuf[3] * 4096);
            transform.m11 = (int)(matrixBuf[4] * 4096); transform.m21 = (int)(matrixBuf[5] * 4096);
            transform.m02 = (int)(matrixBuf[6] * 4096); transform.m12 = (int)(matrixBuf[7] * 4096);
            transform.m22 = (int)(matrixBuf[8] * 4096);
            transform.m03 = (int)matrixBuf[9]; transform.m13 = (int)matrixBuf[10]; transform.m23 = (int)matrixBuf[11];
            World.ghostCar.setTransform(transform);
        }

        matrixBuf = animations[0].sample(matrixBuf, replayTime);
        if(matrixBuf[10] != -10000) {
            transform.m00 = (int)(matrixBuf[0] * 4096); transform.m10 = (int)(matrixBuf[1] * 4096);
            transform.m20 = (int)(matrixBuf[2] * 4096); transform.m01 = (int)(matrixBuf[3] * 4096);
            transform.m11 = (int)(matrixBuf[4] * 4096); transform.m21 = (int)(matrixBuf[5] * 4096);
            transform.m02 = (int)(matrixBuf[6] * 4096); transform.m12 = (int)(matrixBuf[7] * 4096);
            transform.m22 = (int)(matrixBuf[8] * 4096);
            transform.m03 = (int)matrixBuf[9]; transform.m13 = (int)matrixBuf[10]; transform.m23 = (int)matrixBuf[11];
            World.playerCar.setTransform(transform);
        }

        // The position is read after the player transform is set, so the chosen camera matches
        // this frame.
        playerPos = World.playerCar.getPosition(playerPos);
        activeCamera = StageLoader.cameraAt(playerPos.x, playerPos.z);
        activeCamera.update(0);

        replayTime += frameDelta;
        if(replayTime > raceTime) {
            replayTime = 0;
            animations[0].rewind();
            animations[1].rewind();
        }
    }

    private void drawScene() {
        if(cockpitMode)
            ((TrackingCamera) cockpitCam).setTargetTransform(World.playerCar.getTransform());

        // These positions feed the speed sample below and the gate checks of the next frame.
        playerPos = World.playerCar.getPosition(playerPos);
        opponentPos = World.ghostCar.getPosition(opponentPos);

        if(phase == PHASE_RACING) {
            sampleMs += frameDelta;
            sampleCounter--;
            if(sampleCounter < 0) {
                sampleCounter = 4;
                int dx = lastX - playerPos.x, dz = lastZ - playerPos.z;
                // Example: 30 units in x and 40 in z over 250 ms gives 50 / 250 = 0.2, which
                // drawHud scales by 40 and shows as 8.
                avgSpeed = (float)Math.sqrt((float)(dx*dx + dz*dz)) / sampleMs;
                lastX = playerPos.x; lastZ = playerPos.z;
                sampleMs = 0;
            }
        }

        // Any exception while rendering drops the rest of this frame's 3D output.
        try {
            GameData.graphics3D.bind(GameData.graphics);
            StageLoader.render(activeCamera, GameData.graphics3D, GameData.effect3D);
            GameData.graphics3D.flush();

            if(trackData != null)
                World.ghostCar.render(activeCamera, GameData.graphics3D, GameData.effect3D);

            // In the cockpit view the overlay is drawn instead of the player car model.
            if(!cockpitMode) {
                World.playerCar.render(activeCamera, GameData.graphics3D, GameData.effect3D);
                GameData.graphics3D.flush();
            } else {
                Cockpit.render();
                GameData.graphics3D.flush();
            }
            GameData.graphics3D.release(GameData.graphics);
        } catch (Exception ignored) {}
    }

    private void drawHud() {
        if(phase == PHASE_RACING) {
            Hud.drawProgress(player.getPassedCount(), player.getTotalCount());
            Hud.drawTime(raceTime);
            Hud.drawSpeed((int)(avgSpeed * 40.0f));
        } else {
            Hud.drawTime(raceTime);
        }

        // Text 45 is shown when the ghost won and text 44 otherwise. The string is drawn in black
        // one pixel down and to the right as a shadow, then again in white.
        if(winner != -1) {
            String msg = GameData.texts.get(LocaleStrings.TEXT_ID_44);
            if(winner == 0) msg = GameData.texts.get(LocaleStrings.TEXT_ID_45);

            GameData.graphics.setColor(0);
            GameData.graphics.drawString(msg, GameData.screenWidth/2 - GameData.font.stringWidth(msg)/2 + 1,
                GameData.screenHeight - GameData.font.getHeight(), 0);
            GameData.graphics.setColor(0xFFFFFF);
            GameData.graphics.drawString(msg, GameData.screenWidth/2 - GameData.font.stringWidth(msg)/2,
                GameData.screenHeight - GameData.font.getHeight() - 1, 0);
        }

        // Title and author are right-aligned together, using the wider of the two widths.
        if(((MenuScreen2) GameData.screens[3]).selectedTitle != null) {
            int w1 = GameData.font.stringWidth(((MenuScreen2) GameData.screens[3]).selectedTitle);
            int w2 = GameData.font.stringWidth(((MenuScreen2) GameData.screens[3]).selectedAuthor);
            if(w1 > w2) w2 = w1;

            GameData.graphics.setColor(0);
            GameData.graphics.drawString(((MenuScreen2) GameData.screens[3]).selectedTitle, GameData.screenWidth - w2 + 1, 31, 0);
            GameData.graphics.drawString(((MenuScreen2) GameData.screens[3]).selectedAuthor, GameData.screenWidth - w2 + 1, 31 + GameData.font.getHeight(), 0);
            GameData.graphics.setColor(0xFFFFFF);
            GameData.graphics.drawString(((MenuScreen2) GameData.screens[3]).selectedTitle, GameData.screenWidth - w2, 30, 0);
            GameData.graphics.drawString(((MenuScreen2) GameData.screens[3]).selectedAuthor, GameData.screenWidth - w2, 30 + GameData.font.getHeight(), 0);
        }

        if(!waitingStart) {
            // countdownMs is only decremented here, so the countdown that gates the simulation
            // advances only while the HUD is drawn.
            countdownMs -= frameDelta;
            if(countdownMs > 3000)
                GameData.graphics.drawImage(countdownImages[3], GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            else if(countdownMs > 2000)
                GameData.graphics.drawImage(countdownImages[2], GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            else if(countdownMs > 1000)
                GameData.graphics.drawImage(countdownImages[1], GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            else if(countdownMs > 0)
                GameData.graphics.drawImage(countdownImages[0], GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }

        // buttons
        if(paused) {
            // The play icon blinks while paused; the retry icon stays lit.
            if(blinkTimer < 0) GameData.graphics.drawImage(playImage, GameData.screenWidth - 16, GameData.screenHeight - 18, 0);
            blinkTimer -= frameDelta;
            if(blinkTimer < -500) blinkTimer = 500;
            GameData.graphics.drawImage(retryImage, 0, GameData.screenHeight - 18, 0);
        } else if(player.isComplete()) {
            GameData.graphics.drawImage(playImage, GameData.screenWidth - 16, GameData.screenHeight - 18, 0);
            GameData.graphics.drawImage(backImage, 0, GameData.screenHeight - 18, 0);
        } else if(waitingStart) {
            GameData.graphics.drawImage(playImage, (GameData.screenWidth >> 1) - 8, GameData.screenHeight - 18, 0);
            GameData.graphics.drawImage(backImage, 0, GameData.screenHeight - 18, 0);
        } else {
            GameData.graphics.drawImage(pauseImage, GameData.screenWidth - 16, GameData.screenHeight - 18, 0);
            GameData.graphics.drawImage(backImage, 0, GameData.screenHeight - 18, 0);
        }

        // finish flag
        if(player.isComplete() && outroTimer > 0) {
            // This decrements the same blinkTimer as the pause blink, so the flag flashes at the
            // same half-second rate.
            blinkTimer -= frameDelta;
            if(blinkTimer < 0) GameData.graphics.drawImage(flagImage, GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            if(blinkTimer < -500) blinkTimer = 500;
        }
    }
}
