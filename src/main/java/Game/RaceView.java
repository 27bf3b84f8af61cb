/*
 * Runs one road-race stage for 35 riders in seven teams of five. loadTrack reads the stage's
 * height profile and split flags, builds the riders and picks jersey holders; after that, update
 * and paint are called each frame. update applies the queued command, moves every rider, re-sorts
 * them, awards split points and closes the stage once the followed rider has finished. paint draws
 * the HUD, scenery, road and riders, runs the energy model through stepPhysics and turns keys into
 * pendingInput for the next update. Positions, speeds, heights and energy are 16.16 fixed point.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor registers this instance with Sprite. Much of the state is static, so it is
 * shared by every instance.
 */
public final class RaceView {

    // Layout
    public static byte layoutMode;
    /**
     * Height in pixels of the bottom panel: 44 on screens 160 px or wider, otherwise 42. The race
     * area is clipped so it ends above this panel.
     */
    private static int panelHeight;
    /**
     * Scale for the HUD energy bar. With 42, a full 50-unit bar is drawn about 42 px wide.
     */
    private static int hudScale;

    /**
     * Incremented once per update and wraps as a byte. Its low bits pace sorting (every 4th tick)
     * and split scoring (every 8th tick).
     */
    public static byte frameCounter;
    /**
     * Holds 1 when the followed rider may sprint. paint recomputes it only while it redraws the
     * action panel, and update checks it before applying command 5.
     */
    private byte sprintAllowed;

    // The stage being raced
    public static byte trackIndex;
    /**
     * Length of the stage, taken from the table in loadTrack. It scales clockStep and converts
     * pixels into the distance shown on the HUD.
     */
    private int stageLength = 0;
    /**
     * Added to raceClock on each update. loadTrack derives it from the stage length, the number of
     * road points and the game speed.
     */
    private int clockStep = 0;

    /**
     * Counts updates since the last rider switch. A new switch is allowed only after it passes 10.
     */
    public static int idleCounter;
    /**
     * Incremented in paint. The bottom panel is redrawn when its low four bits are zero, so
     * setting it to 15 forces a redraw on the next frame.
     */
    public static byte cycleTimer;
    /**
     * Incremented in paint. On every 16th frame the HUD is redrawn and stepPhysics runs its
     * updates.
     */
    public static byte frameTimer;
    /**
     * Advances by one on each press of the action key. Odd values show the action panel and accept
     * commands; even values show the status panel.
     */
    public static byte menuPhase;
    /**
     * Stays set while the action key is held, so one press advances menuPhase only once.
     */
    public static byte actionLatch;
    /**
     * Copy of the followed rider's index, refreshed on every update.
     */
    public static int focusIndex;

    /**
     * Command queued by paint, from 1 to 5. The next update applies it to the followed rider and
     * then clears it.
     */
    public static byte pendingInput;
    /**
     * Countdown that keeps the standings screen up. drawStandings starts it at 40 and lowers it on
     * each later call.
     */
    public static byte messageTimer;
    /**
     * Set by loadTrack from the stage kind to 0, 2 or 3. It chooses the equipment refunds in
     * updateSpeeds, and a value of 2 suppresses the roadside flags.
     */
    public static byte surfaceType;

    // Loaded images
    public Image backLayer;
    public Image midLayer;
    public Image groundLayer;
    public Image barImage;
    public Image statusPanelImage;
    public Image actionPanelImage;
    public Image markerImage;
    /**
     * Set to 300 at construction and again whenever the followed rider actually changes.
     */
    public int selectionDelay;
    public Image flagImage;
    public Image progressImage;
    public Image iconImage;
    public Image digitImage; // HUD digit sprites
    /**
     * Only slots 1 to 13 are filled by loadImages; slot 0 and slots 14 to 16 stay null.
     */
    public Image[] riderImages;
    public Image headerImage;
    public Image decorImage;
    // The riders
    public Sprite[] riders;
    /**
     * The same riders, re-sorted by ascending height every fourth update. paint draws them in this
     * order, so later entries are drawn over earlier ones.
     */
    public Sprite[] ridersByHeight;
    /**
     * The same riders with the rider furthest along first. An index into this array is the rider's
     * race place, counted from 0.
     */
    public Enemy[] ridersByPosition;
    /**
     * Split points for places 1 to 19 on green-marked stages. Places beyond the table score
     * nothing.
     */
    private static byte[] sprintPlacePoints;
    /**
     * Split points for places 1 to 15 on red-marked stages.
     */
    private static byte[] mountainPlacePoints;
    /**
     * Slot 0 holds the lowest general time, slot 2 the most mountain points and slot 3 the most
     * sprint points; these are null before any general time exists. Slot 1 is always riders[5].
     */
    public Sprite[] jerseyWearers;
    /**
     * Rider that the camera tracks and the player's commands act on. It starts at
     * GameScreen.followedRider and can be switched to any teammate who has not finished.
     */
    public Enemy followedRider;
    /**
     * Pixel positions of the flagged road cells in road order, with finishPos appended, so
     * crossing the finish also counts as a split.
     */
    public int[] splits;
    // The stage's road, its splits and points
    public int[] pointsRanking;
    /**
     * Points table matching pointsRanking, indexed by place counted from 0.
     */
    public byte[] placePoints;
    /**
     * The start line sits one 32 px cell in from the start of the road, and the finish line one
     * cell before its end.
     */
    public int startPos;
    public int finishPos;
    /**
     * The followed rider's place counted from 0, refreshed on every eighth update.
     */
    public static int followedPlace;
    /**
     * Two bytes per 32 px road cell. The first is the height level, read unsigned at 8 px per
     * level; the second holds flags, with bit 2 marking a split.
     */
    public byte[] trackData;
    /**
     * Road length in pixels: the number of cells times 32.
     */
    public int trackLength;
    /**
     * Set while painting to 11 px below the road's starting row. Flags and markers are placed from
     * it.
     */
    public int horizonY;
    /**
     * Combined height of the three scenery layers and the two gaps between them; used to place the
     * stack above the road.
     */
    private int layerHeight;
    /**
     * Accumulated stage clock. Finish times are read from it, corrected for how far the rider
     * overshot the line.
     */
    public int raceClock;
    public int screenWidth;
    public int screenHeight;
    /**
     * Holds 1 when an unfinished teammate is ahead of the followed rider. It is recomputed while
     * the action panel is drawn and must be 1 before command 2 can be queued.
     */
    public byte followAvailable;
    /**
     * World x shown at the left edge of the screen.
     */
    public int cameraX;
    /**
     * Gap in pixels above the middle scenery layer; together with gapBelow and bgColor it comes
     * from the stage's sceneryTable row.
     */
    private int gapAbove;
    private int gapBelow;
    private int bgColor;
    /**
     * Six ints per image level: three image ids, the gaps above and below the middle layer, and
     * the road fill colour.
     */
    public static int[] sceneryTable;
    /**
     * Three ints per stage. loadTrack reads the first as the road-data resource and the third as
     * the stage kind.
     */
    public static final int[] trackInfo;
    /**
     * Colour of the split lines. It is red by default and green on stages of kind 0, and green
     * also selects sprint scoring.
     */
    private int markerColor;
    /**
     * Teammate held just ahead to pace the followed rider while that rider is in state 2. It is
     * cleared in paint whenever that state ends.
     */
    public Enemy teammateAhead;

    /**
     * Copies the screen size from GameScreen, picks the panel height and layout from the screen
     * width, and makes this race reachable through Sprite.race.
     */
    public RaceView() {
        teammateAhead = null;
        statusPanelImage = null;
        actionPanelImage = null;
        selectionDelay = 300;
        followAvailable = 0;
        if (screenWidth == 0) {
            screenWidth = GameScreen.screenWidth;
            screenHeight = GameScreen.screenHeight;
        }
        layoutMode = 0;
        panelHeight = 42;
        if (GameScreen.screenWidth >= 160) {
            panelHeight = 44;
            layoutMode = 2;
        }
        hudScale = 42;
        Sprite.race = this;
    }

    /**
     * Drops the Sprite link that the constructor set.
     */
    public final void release() {
        Sprite.race = null;
    }

    /**
     * Resets the menu and panel timers, then loads the rider, flag, HUD and scenery images. The
     * level selects a six-int row of sceneryTable; for example, level 2 reads entries 12 to 17.
     */
    private final void loadImages(int level) {
        menuPhase = 0;
        cycleTimer = 14;
        frameTimer = 14;
        actionLatch = 0;
        int imageBase = level * 6;
        riderImages = new Image[17];
        riderImages[1] = GameScreen.loadImage(118);
        riderImages[2] = GameScreen.loadImage(119);
        riderImages[3] = GameScreen.loadImage(120);
        riderImages[4] = GameScreen.loadImage(121);
        riderImages[5] = GameScreen.loadImage(122);
        riderImages[6] = GameScreen.loadImage(123);
        riderImages[7] = GameScreen.loadImage(124);
        riderImages[8] = GameScreen.loadImage(125);
        riderImages[9] = GameScreen.loadImage(126);
        riderImages[13] = GameScreen.loadImage(117);
        riderImages[12] = GameScreen.loadImage(116);
        riderImages[10] = GameScreen.loadImage(115);
        riderImages[11] = GameScreen.loadImage(148);
        flagImage = GameScreen.loadImage(127);
        // Stage 0 keeps its row's back layer but uses fixed middle and ground images instead of
        // the row's.
        switch(trackIndex) {
        case 0:
            backLayer = GameScreen.loadImage(sceneryTable[imageBase + 0]);
            midLayer = GameScreen.loadImage(103);
            groundLayer = GameScreen.loadImage(96);
            break;

        default:
            backLayer = GameScreen.loadImage(sceneryTable[imageBase + 0]);
            midLayer = GameScreen.loadImage(sceneryTable[imageBase + 1]);
            groundLayer = GameScreen.loadImage(sceneryTable[imageBase + 2]);
            break;
        }
        gapAbove = sceneryTable[imageBase + 3];
        gapBelow = sceneryTable[imageBase + 4];
        bgColor = sceneryTable[imageBase + 5];
        // paint uses this to place the scenery stack, so all three layers must be loaded before it
        // is computed.
        layerHeight = backLayer.getHeight() + gapAbove + midLayer.getHeight() + gapBelow + groundLayer.getHeight();
        headerImage = GameScreen.loadImage(132);
        decorImage = GameScreen.loadImage(133);
        barImage = GameScreen.loadImage(128);
        markerImage = GameScreen.loadImage(129);
        progressImage = GameScreen.loadImage(130);
        iconImage = GameScreen.loadImage(131);
        digitImage = GameScreen.loadImage(140);
    }

    /**
     * Must run before update or paint, because it sets up trackData, splits, the riders and both
     * sort arrays that they use.
     */
    public final void loadTrack(int trackNo) {
        // Lengths of the 25 stages, in the same order as trackInfo. Stages of 80 or less get a
        // wider-spaced starting grid and a fixed rider height.
        short stageLengths[] = {
            8, 203, 167, 236, 190, 184, 200, 197, 165, 161,
            229, 180, 179, 54, 197, 196, 218, 188, 210, 55,
            130, 245, 253, 246, 220
        };
        trackIndex = (byte)trackNo;
        stageLength = stageLengths[trackNo];
        int base = trackNo * 3;
        int imageLevel;
        markerColor = 0xff0000;
        // Kinds 2 and 1 are red-marked stages using image levels 3 and 2. Kind 0 is green-marked
        // and uses level 4 for stage 20, otherwise level 0 or 1 by stage parity.
        switch(trackInfo[base + 2]) {
        case 2:
            surfaceType = 3;
            imageLevel = 3;
            break;

        case 1:
            surfaceType = 2;
            imageLevel = 2;
            break;

        default:
            surfaceType = 0;
            if(trackNo == 20)
                imageLevel = 4;
            else
                imageLevel = trackNo & 1;
            markerColor = 65280;
            break;
        }
        // Green marking means sprint points and any other colour means mountain points, so the
        // place table always matches the ranking it adds to.
        if(markerColor == 65280) {
            placePoints = sprintPlacePoints;
            pointsRanking = GameScreen.sprintPoints;
        } else {
            placePoints = mountainPlacePoints;
            pointsRanking = GameScreen.mountainPoints;
        }
        loadImages(imageLevel);
        try
        {
            byte buffer[] = GameScreen.loadBytes(trackInfo[base]);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
            DataInputStream dataStream;
            // The resource starts with a big-endian short giving the number of road points,
            // followed by two bytes per point.
            short pointCount = (dataStream = new DataInputStream(byteStream)).readShort();
            // Evaluated left to right in int arithmetic. With stageLength 203, 100 points and
            // gameSpeed 4: 106575 / 100 = 1065, times 1 gives 1065 per update. Lower speed
            // settings give larger steps.
            clockStep = (525 * stageLength) / pointCount * (5 - GameScreen.gameSpeed);
            trackData = new byte[pointCount << 1];
            dataStream.read(trackData);
            // Each point is one 32 px cell, so 100 points make a 3200 px road.
            trackLength = (trackData.length >> 1) * 32;
            startPos = 32;
            finishPos = trackLength - 32;
        }
        catch(Exception exception)
        {
            // Any load or read failure becomes an unchecked exception carrying the cause's text.
            throw new RuntimeException((new StringBuffer()).append("Unable to load: ").append(exception).toString());
        }
        int flagPositions[] = new int[16];
        int flagCount = 0;
        int pointIndex = 0;
        do
        {
            if(pointIndex >= trackData.length)
                break;
            // A split sits at the left edge of its cell. For example, byte offset 10 is cell 5, at
            // 160 px; the shift pair sign-extends that value from 16 bits.
            if((trackData[pointIndex + 1] & 2) != 0)
            {
                flagPositions[flagCount] = (((pointIndex >> 1) * 32) << 16) >> 16;
                flagCount++;
            }
            pointIndex += 2;
        } while(true);
        splits = new int[flagCount + 1];
        int splitIndex;
        for(splitIndex = 0; splitIndex < flagCount; splitIndex++)
            splits[splitIndex] = flagPositions[splitIndex];

        // The final entry is the finish, so a rider's splitsPassed reaches splits.length only when
        // it finishes.
        splits[splitIndex] = finishPos;
        riders = new Sprite[35];
        int greenRider = 0;
        int polkaDotRider = 0;
        int yellowRider = 0;
        byte teamRider = 0;
        int riderIndex = 0;
        // The first rider starts 40 px behind position 0 in 16.16 fixed point, and each later
        // rider is placed further back.
        int offset = -2621440;
        splitIndex = 0;
        do
        {
            if(splitIndex >= 7)
                break;
            // Restarts the grid offset for the player's team, so its five riders line up level
            // with team 0 instead of behind the teams created before it.
            if(splitIndex == GameScreen.playerTeamNumber - 1)
                offset = -2621440;
            for(int col = 0; col < 5; col++)
            {
                Enemy rider = new Enemy();
                riders[riderIndex] = rider;
                rider.riderIndex = (byte)riderIndex;
                rider.position = offset;
                // On long stages nextInt() % 64 scatters heights from −63 to 63 px; on short
                // stages every rider starts at 32 px.
                if(stageLengths[trackIndex] > 80)
                    rider.height = (GameScreen.random.nextInt() % 64) << 16;
                else
                    rider.height = 0x200000;
                rider.speed = 0x60000;
                rider.jersey = (byte)splitIndex;
                // On stages after 20, the player's team wears jersey 7.
                if(splitIndex == GameScreen.playerTeamNumber - 1 && trackIndex > 20)
                    rider.jersey = 7;
                // When the first stored entry is nonzero, the player's riders take their saved
                // energy. It grows by a tenth counted in whole hundreds (150 becomes 160, while 45
                // stays 45), then 6 is added and the result is stored in 16.16 form. Every other
                // rider starts at 50.
                if(splitIndex == GameScreen.playerTeamNumber - 1 && GameScreen.teamEnergy[0] != 0)
                {
                    GameScreen.teamEnergy[teamRider] += (GameScreen.teamEnergy[teamRider] / 100) * 10;
                    rider.energy = (GameScreen.teamEnergy[teamRider] + 6) << 16;
                    teamRider++;
                } else
                {
                    rider.energy = 0x320000;
                }
                // Bit 0 of flags makes update and paint include the rider.
                rider.flags |= 1;
                rider.team = (byte)splitIndex;
                rider.state = 1;
                rider.timer = 0;
                GameScreen.stageTimes[riderIndex] = 0;
                // The strict comparisons keep the lowest index on ties when finding the most
                // mountain points, most sprint points and lowest general time.
                if(GameScreen.mountainPoints[riderIndex] > GameScreen.mountainPoints[polkaDotRider])
                    polkaDotRider = riderIndex;
                if(GameScreen.sprintPoints[riderIndex] > GameScreen.sprintPoints[greenRider])
                    greenRider = riderIndex;
                if(GameScreen.generalTimes[riderIndex] < GameScreen.generalTimes[yellowRider])
                    yellowRider = riderIndex;
                riderIndex++;
                if(stageLengths[trackIndex] > 80)
                    offset -= 0x280000;
                else
                    offset -= 0x780000;
            }

            splitIndex++;
        } while(true);
        // If no points have been scored yet, the sprint and mountain titles fall back to the
        // general-time leader.
        if(GameScreen.sprintPoints[greenRider] == 0)
            greenRider = yellowRider;
        if(GameScreen.mountainPoints[polkaDotRider] == 0)
            polkaDotRider = yellowRider;
        jerseyWearers = new Sprite[4];
        // Jerseys are handed out only once general times exist. Because they are set in this
        // order, a rider who leads several rankings ends up with jersey 7.
        if(GameScreen.generalTimes[0] != 0)
        {
            ((Enemy)riders[greenRider]).jersey = 9;
            ((Enemy)riders[polkaDotRider]).jersey = 8;
            ((Enemy)riders[yellowRider]).jersey = 7;
            jerseyWearers[3] = riders[greenRider];
            jerseyWearers[2] = riders[polkaDotRider];
            jerseyWearers[0] = riders[yellowRider];
        } else
        {
            jerseyWearers[0] = null;
            jerseyWearers[2] = null;
            jerseyWearers[3] = null;
        }
        jerseyWearers[1] = riders[5];
        // The camera target is forced to a height of 32 px, whatever random height the grid gave
        // it.
        followedRider = (Enemy)riders[GameScreen.followedRider];
        followedRider.height = 0x200000;
        // Both sort arrays start in creation order and are re-sorted during update.
        ridersByHeight = new Sprite[riders.length];
        for(int index = 0; index < ridersByHeight.length; index++)
            ridersByHeight[index] = riders[index];

        ridersByPosition = new Enemy[35];
        for(int index = 0; index < 35; index++)
            ridersByPosition[index] = (Enemy)riders[index];

    }

    /**
     * Returns the camera and the stage clock to zero.
     */
    public final void resetPosition() {
        cameraX = 0;
        raceClock = 0;
    }

    /**
     * Insertion sort by ascending height; riders with equal heights keep their previous order. The
     * array is nearly sorted between calls, so each pass does little work.
     */
    private final void sortByHeight() {
        int i = 1;
        do
        {
            if(i >= ridersByHeight.length)
                break;
            for(int j = i; j > 0 && ridersByHeight[j].height < ridersByHeight[j - 1].height; j--)
            {
                Sprite rider = ridersByHeight[j];
                ridersByHeight[j] = ridersByHeight[j - 1];
                ridersByHeight[j - 1] = rider;
            }

            i++;
        } while(true);
    }

    /**
     * Insertion sort with the furthest position first. Equal positions keep their previous order,
     * so tied riders do not swap places.
     */
    private final void sortByPosition() {
        int i = 1;
        do
        {
            if(i >= ridersByPosition.length)
                break;
            for(int j = i; j > 0 && ridersByPosition[j].position > ridersByPosition[j - 1].position; j--)
            {
                Enemy rider = ridersByPosition[j];
                ridersByPosition[j] = ridersByPosition[j - 1];
                ridersByPosition[j - 1] = rider;
            }

            i++;
        } while(true);
    }

    /**
     * One race tick, in a set order. Commands apply before riders move, sorting runs before
     * scoring so places are current, and the end check uses the stage times just written.
     */
    public final void update() {
        int triggered = 0;
        frameCounter++;
        raceClock += clockStep;
        // counter grows by 1 to 4 each tick, following frameCounter's low two bits, so the masked
        // tests below fire at irregular intervals.
        GameScreen.counter += (frameCounter & 3) + 1;
        // While the followed rider has no running timer, logistics levels below 3 force state 7
        // for 60 ticks whenever the masked counter equals 128. Each higher level doubles the
        // mask's range, making the event about half as frequent.
        if(followedRider.timer == 0 && GameScreen.logisticsLevel < 3)
        {
            switch(GameScreen.logisticsLevel)
            {
            case 0:
                if((GameScreen.counter & 0xfff) == 128)
                    triggered = 1;
                break;

            case 1:
                if((GameScreen.counter & 0x1fff) == 128)
                    triggered = 1;
                break;

            case 2:
                if((GameScreen.counter & 0x3fff) == 128)
                    triggered = 1;
                break;

            }
            if(triggered == 1)
            {
                followedRider.state = 7;
                followedRider.timer = 60;
            }
        }
        if((GameScreen.counter & 0xfe) == 5 && followedRider.timer == 0)
        {
            followedRider.state = 6;
            followedRider.timer = 60;
        }
        // Commands are accepted only in states below 6, so input cannot override the forced
        // states.
        if(followedRider.state < 6 || followedRider.state == 2)
        {
            switch(pendingInput)
            {
            case 1:
                followedRider.state = 1;
                break;

            case 2:
                if(followedRider.state != 2)
                {
                    followedRider.state = 2;
                    followedRider.timer = 80;
                }
                break;

            // An attack needs at least 300012 energy and adds 0x80000 to speed. A sprint (command
            // 5) adds 0x90000 and needs sprintAllowed, which paint sets.
            case 3:
                if(followedRider.energy >= 300012)
                {
                    followedRider.state = 3;
                    followedRider.speed += 0x80000;
                    followedRider.timer = 0;
                }
                break;

            case 4:
                followedRider.state = 4;
                followedRider.timer = 60;
                break;

            case 5:
                if(sprintAllowed == 1)
                {
                    followedRider.state = 5;
                    followedRider.speed += 0x90000;
                    followedRider.timer = 0;
                }
                break;
            }
        }
        // The command is consumed once and the key state is cleared, so a held key does not repeat
        // it.
        if(pendingInput != 0)
        {
            pendingInput = 0;
            GameScreen.keyState = 0;
        }
        // Lower gameSpeed values move every rider more times per tick: 4 passes at 1, 3 at 2, 2 at
        // 3, and 1 otherwise.
        byte passes = 1;
        if(GameScreen.gameSpeed == 3)
            passes = 2;
        if(GameScreen.gameSpeed == 2)
            passes = 3;
        if(GameScreen.gameSpeed == 1)
            passes = 4;
        do
        {
            if(passes <= 0)
                break;
            for(int i = 0; i < riders.length; i++)
            {
                Sprite rider;
                if(((rider = riders[i]).flags & 1) != 0)
                    rider.update();
            }

            passes--;
        } while(true);
        // Both orders are refreshed every fourth tick; the scoring below depends on
        // ridersByPosition being recent.
        if((frameCounter & 3) == 0)
        {
            sortByHeight();
            sortByPosition();
        }
        // Every eighth tick, each rider's place is taken as its index in ridersByPosition.
        if((frameCounter & 7) == 0)
        {
            for(int index = 0; index < ridersByPosition.length; index++)
            {
                Enemy rider;
                if((rider = ridersByPosition[index]) == followedRider)
                    followedPlace = index;
                byte riderIndex = rider.riderIndex;
                // Riders not yet past the start line are held at speed 0xf0000.
                if((rider.position >> 16) < startPos)
                {
                    rider.speed = 0xf0000;
                } else
                if(rider.splitsPassed < splits.length && (rider.position >> 16) >= splits[rider.splitsPassed])
                {
                    byte points = 0;
                    if(index < placePoints.length)
                        points = placePoints[index];
                    pointsRanking[riderIndex] += points;
                    rider.splitsPassed++;
                    if(rider.splitsPassed == splits.length)
                    {
                        // The finish time backs out the overshoot. For example, 4 px past the line
                        // (262144) at speed 6<<16 (1536 after >>8) gives 170; halved that is 85,
                        // times 100 and >>8 gives 33, so the stage time is raceClock − 33.
                        int timeLeft = (rider.position - (finishPos << 16)) / (rider.speed >> 8);
                        GameScreen.stageTimes[riderIndex] = raceClock - ((100 * (timeLeft >> 1)) >> 8);
                    }
                }
            }

        }
        // Key bits 1 and 2 step the followed rider down or up within the player's five, wrapping
        // at the ends and skipping riders that already have a stage time.
        if(idleCounter++ > 10 && ((GameScreen.keyState & 1) != 0 || (GameScreen.keyState & 2) != 0))
        {
            do
            {
                int idx = followedRider.riderIndex;
                if((GameScreen.keyState & 1) != 0)
                {
                    idx--;
                    if(idx < GameScreen.playerTeam * 5)
                        idx = (GameScreen.playerTeam + 1) * 5 - 1;
                }
                if((GameScreen.keyState & 2) != 0)
                {
                    idx++;
                    if(idx >= (GameScreen.playerTeam + 1) * 5)
                        idx = GameScreen.playerTeam * 5;
                }
                followedRider = (Enemy)riders[idx];
            } while(GameScreen.stageTimes[followedRider.riderIndex] != 0);
            idleCounter = 0;
            // selectionDelay restarts only when the choice actually changes.
            if(GameScreen.followedRider != followedRider.riderIndex)
                selectionDelay = 300;
            GameScreen.followedRider = followedRider.riderIndex;
        }
        focusIndex = followedRider.riderIndex;
        // The camera keeps the followed rider 24 px from the left edge and is clamped to the road.
        cameraX = (followedRider.position >> 16) - 24;
        int maxCamera = trackLength - screenWidth;
        if(cameraX > maxCamera)
        {
            cameraX = maxCamera;
            // Once the followed rider has finished and the camera has reached the end of the road,
            // the stage is closed out.
            if(GameScreen.stageTimes[followedRider.riderIndex] != 0)
            {
                // Each rider behind gets a time from the pixel gap to the rider ahead; for
                // example, a time of 5000 and a rider 48 px back gives 5048. Each also collects,
                // at its place, every split it still owes.
                int accum = GameScreen.stageTimes[followedRider.riderIndex];
                for(int j = followedPlace + 1; j < ridersByPosition.length; j++)
                {
                    Enemy next = ridersByPosition[j];
                    accum += ridersByPosition[j - 1].position - next.position >> 16;
                    GameScreen.stageTimes[next.riderIndex] = accum;
                    while(next.splitsPassed < splits.length)
                    {
                        if(j < placePoints.length)
                            pointsRanking[next.riderIndex] += placePoints[j];
                        next.splitsPassed++;
                    }
                }

                // All 35 stage times are added to the general times, then nextScreen and
                // menuTarget hand control back.
                for(int j = 0; j < 35; j++) {
                    GameScreen.generalTimes[j] += GameScreen.stageTimes[j];
                }

                GameScreen.nextScreen = 0;
                GameScreen.menuTarget = 26;
            }
        } else
        if(cameraX < 0)
            cameraX = 0;
    }

    /**
     * Converts pixel x to a road cell, clamped to the first and last cells; for example, x 100
     * gives cell 3.
     */
    public final int cellIndexAt(int x) {
        int cell;
        if((cell = x / 32) < 0)
            cell = 0;
        if(cell >= trackData.length >> 1)
            cell = (trackData.length >> 1) - 1;
        return cell;
    }

    /**
     * Height step from the previous cell to this one, with both bytes read unsigned. Cell 0 is
     * compared with itself and gives 0, and (cell - 1 << 1) parses as (cell - 1) << 1.
     */
    public final int slopeAt(int cell) {
        byte before;
        if(cell == 0)
            before = trackData[0];
        else
            before = trackData[cell - 1 << 1];
        return (trackData[cell << 1] & 0xff) - (before & 0xff);
    }

    /**
     * Gives the pixel rise within a cell for single-level steps only: a quarter of the distance
     * into the cell, signed by the step. For example, x 45 on an upward step gives 13 >> 2 = 3;
     * steps of any other size give 0.
     */
    public final int slopeOffset(int x) {
        int slope = slopeAt(cellIndexAt(x));
        int offset = 0;
        switch(slope)
        {
        case -1:
            offset = -(x % 32) / 4;
            break;

        case 1:
            offset = (x % 32) >> 2;
            break;

        default:
            offset = 0;
            break;
        }
        return offset;
    }

    /**
     * Returns the ground height at x, moving from the previous level to this cell's across the 32
     * px. With levels 9 then 10 and x 16 px into the cell, the result is 80 − (8 − 4) = 76; at the
     * start of the cell it is 72.
     */
    public final int heightAt(int x) {
        if(x < 0)
            x = 0;
        else
        if(x >= (trackData.length >> 1) * 32)
            x = ((trackData.length >> 1) * 32) - 1;
        return ((trackData[cellIndexAt(x) << 1] & 0xff) * 8) - (slopeAt(cellIndexAt(x)) * (8 - x % 32 / 4));
    }

    /**
     * Negated, so ground higher than the ground at the camera gives a smaller screen y.
     */
    public final int relativeHeight(int x) {
        int baseHeight = heightAt(cameraX);
        return -(heightAt(x) - baseHeight);
    }

    /**
     * Draws value using 4×5 digit sprites spaced 5 px apart and returns the number of digits
     * drawn. A divisor of 0 searches for the largest power of ten not above value: 352 gives 100
     * and draws 3, 5, 2, while a value of 0 draws nothing. A nonzero divisor adds leading zeros:
     * divisor 100 and value 7 draws 0, 0, 7.
     */
    private final int drawNumber(Graphics graphics, int value, int divisor, int x, int y) {
        int place = divisor;
        if(divisor == 0)
            for(place = 1000000; place > value; place /= 10);
        int count = 0;

        while(place != 0)
        {
            int digit = value / place;
            value %= place;
            graphics.drawRegion(digitImage, digit * 4, 0, 4, 5, 0, x, y, 20);
            count++;
            place /= 10;
            x += 5;
        }
        return count;
    }

    /**
     * Draws one 32 px road column at y and returns how far the next column's y moves: −8 for each
     * level risen.
     */
    private final int drawCell(Graphics graphics, int column, int x, int y) {
        int slope = slopeAt(column);
        // Picks the bar sprite by slope: x 0 for −1, 32 for flat and 64 for +1; sloped cells also
        // sit 7 px higher unless descending.
        int spriteX = 32 * (slope + 1);
        int slopeShift = slope == -1 ? 0 : 7;
        int drawX = x;
        int top;
        int headerY = (top = y - slopeShift) + (slope == 0 ? 17 : 10);
        graphics.drawImage(headerImage, drawX, headerY, 20);
        int fillY = headerY + headerImage.getHeight();
        graphics.setColor(0x6f6f6f);
        // Grey fill from under the header down to the top of the bottom panel.
        graphics.fillRect(drawX, fillY, 32, (screenHeight - panelHeight) - fillY);
        graphics.drawRegion(barImage, spriteX, 0, 32, 17, 0, drawX, top, 20);
        // Flags line the first 15 cells and the 20 cells before the finish, except on stage 0.
        if((column > finishPos / 32 - 20 || column < 15) && trackIndex != 0)
            graphics.drawImage(flagImage, drawX, (top + 15) - 23, 20);
        int flagIndex = (column << 1) + 1;
        graphics.drawRegion(barImage, spriteX, 17, 32, 9, 0, drawX, top + 74, 20);
        // A white 3 px bar marks the start and finish cells.
        if(column == startPos / 32 || column == finishPos / 32)
        {
            graphics.setColor(0xffffff);
            graphics.fillRect(drawX, top + 17, 3, 64);
        }
        // Split cells get a vertical line in markerColor.
        if((trackData[flagIndex] & 2) != 0)
        {
            graphics.setColor(markerColor);
            graphics.drawLine(drawX, top + 17, drawX, top + 17 + 64);
        }
        return -(slope * 8);
    }

    /**
     * Draws one frame and gathers input. The race area is drawn at a 28 px offset below the HUD,
     * and the translation and clip are undone at the end.
     */
    public final void paint(Graphics graphics) {
        cycleTimer++;
        frameTimer++;
        // The HUD is redrawn only every 16th frame or when redrawPanels is set; otherwise its
        // pixels stay from an earlier frame.
        if((frameTimer & 0xf) == 0 || GameScreen.redrawPanels != 0)
        {
            graphics.translate(0, 0);
            drawHud(graphics);
        }
        graphics.translate(0, 28);
        graphics.setClip(0, 0, screenWidth, (screenHeight - panelHeight) - 28);
        // The energy model runs here, driven by paint, rather than in update.
        stepPhysics();
        graphics.setColor(0x84deff);
        graphics.fillRect(0, 0, screenWidth, screenHeight >> 1);
        int screenW = screenWidth;
        Image layer;
        int height = (layer = backLayer).getHeight();
        int layerY;
        // The scenery stack is placed relative to the middle of the race area and shifted by the
        // followed rider's height. Each layer is skipped when it lies wholly above the top.
        if((layerY = ((screenHeight - panelHeight) >> 1) - layerHeight - (followedRider.height >> 16)) + height > 0)
        {
            int layerWidth = layer.getWidth();
            // Tiling starts at the scroll offset modulo the image width. The back, middle and
            // ground layers scroll at 1/8, 1/4 and 1/2 of the camera speed.
            for(int x = -((cameraX >> 3) % layerWidth); x < screenW; x += layerWidth)
                graphics.drawImage(layer, x, layerY, 20);

        }
        int groundY;
        int groundHeight;
        int width;
        if(trackIndex != 0 && trackIndex != 20)
        {
            int midY = layerY + (height + gapAbove);
            Image mid;
            int midHeight = (mid = midLayer).getHeight();
            if(midY + midHeight > 0)
            {
                width = mid.getWidth();
                for(int x = -((cameraX >> 2) % width); x < screenW; x += width)
                    graphics.drawImage(mid, x, midY, 20);

            }
            groundY = midY + (midHeight + gapBelow);
            Image ground;
            width = (ground = groundLayer).getWidth();
            groundHeight = ground.getHeight();
            if(groundY + groundHeight > 0)
            {
                for(int x = -((cameraX >> 1) % width); x < screenW; x += width)
                    graphics.drawImage(ground, x, groundY, 20);

            }
        } else
        {
            // Stages 0 and 20 draw the middle image once, centred and not scrolled, and place the
            // ground 36 px plus gapBelow under it.
            int midY;
            if((midY = layerY + (height + gapAbove)) + 50 > 0)
            {
                int midDrawY = midY + 6;
                if(trackIndex == 0)
                    midDrawY += 16;
                graphics.drawImage(midLayer, (screenWidth >> 1) - (midLayer.getWidth() >> 1), midDrawY, 0);
            }
            groundY = midY + (36 + gapBelow);
            Image ground;
            width = (ground = groundLayer).getWidth();
            groundHeight = ground.getHeight();
            for(int x = -((cameraX >> 1) % width); x < screenW; x += width)
                graphics.drawImage(ground, x, groundY + 6, 20);

        }
        // The road starts directly under the ground layer.
        int rowY = groundY + groundHeight;
        int baseY = rowY;
        horizonY = rowY + 10 + 1;
        int cell = cameraX / 32;
        int cellX = -(cameraX % 32);
        // The first column's y already includes the rise inside the partial cell at cameraX; each
        // drawCell result then carries the slope on to the next column.
        int slopeY = rowY + slopeOffset(cameraX);
        for(; cellX < screenW; cellX += 32)
        {
            graphics.setColor(bgColor);
            // Fills the background colour between the road's starting row and 10 px below this
            // column's top.
            graphics.fillRect(cellX, baseY, 32, (slopeY - baseY) + 10);
            slopeY += drawCell(graphics, cell, cellX, slopeY);
            cell++;
        }

        if(trackIndex != 0)
            drawFlags(graphics, screenW);
        // Pacing is kept only while the followed rider is in state 2.
        if(followedRider.state == 2)
            followTeammate();
        else
            teammateAhead = null;
        for(int index = 0; index < ridersByHeight.length; index++)
        {
            Sprite rider;
            int dx;
            // Riders outside the screen or without flag bit 0 are skipped; the 10 and 5 px margins
            // keep partly visible sprites.
            if((dx = ((rider = ridersByHeight[index]).position >> 16) - cameraX) + 10 > 0 && dx - 5 < screenWidth && (rider.flags & 1) != 0)
                ridersByHeight[index].draw(graphics);
        }

        if(trackIndex != 0)
            drawMarkers(graphics, cellX, screenW);
        // A lastKey of 0 opens the standings when none are showing and closes them when they are.
        // Once opened, they stay up until messageTimer counts down from 40.
        if(GameScreen.lastKey == 0 && messageTimer != 0)
        {
            GameScreen.lastKey = 127;
            messageTimer = 0;
        }
        if(GameScreen.lastKey == 0 || messageTimer != 0)
            drawStandings(graphics);
        if(actionLatch == 0 && GameScreen.menuOpen == false)
        {
            // Key codes 35 and 42 lower or raise speedCap by 10; it drops only while above 9 and
            // rises only while below 90.
            if(GameScreen.lastKey == 35 && followedRider.speedCap > 9)
            {
                cycleTimer = 15;
                GameScreen.lastKey = 127;
                followedRider.speedCap -= 10;
            }
            if(GameScreen.lastKey == 42 && followedRider.speedCap < 90)
            {
                cycleTimer = 15;
                GameScreen.lastKey = 127;
                followedRider.speedCap += 10;
            }
        }
        // The action key advances menuPhase once per press, because actionLatch stays set until
        // the key is released.
        if((GameScreen.keyState & 0x40) != 0 || GameScreen.lastKeyAction == 64)
        {
            if(actionLatch == 0)
            {
                GameScreen.lastKey = 127;
                menuPhase++;
                actionLatch = 1;
                cycleTimer = 15;
                GameScreen.keyState = 0;
            }
        } else
        {
            actionLatch = 0;
        }
        // Only in the action phase, and only while the followed rider's timer is below 5 or it is
        // following, do keys queue a command: 1→1, 2→2 if followAvailable, 3→3, 9→5 and 7→4.
        if((menuPhase & 1) == 1 && GameScreen.menuOpen == false)
        {
            if(followedRider.timer < 5 || followedRider.state == 2)
            {
                switch(GameScreen.lastKey)
                {
                case 1:
                    pendingInput = 1;
                    break;

                case 2:
                    if(followAvailable == 1 && pendingInput != 2)
                        pendingInput = 2;
                    break;

                case 3:
                    pendingInput = 3;
                    break;

                case 9:
                    pendingInput = 5;
                    break;

                case 7:
                    pendingInput = 4;
                    break;
                }
            }
            // Any key is consumed during the action phase, even one that queues nothing.
            GameScreen.lastKey = 127;
        } else
        {
            // Outside the action phase, any queued command is dropped.
            pendingInput = 0;
        }
        // The bottom panel follows menuPhase parity. The cycleTimer = 15 assignments elsewhere
        // make this run on the next frame.
        if((cycleTimer & 0xf) == 0 || GameScreen.redrawPanels != 0)
            switch(menuPhase & 1)
            {
            case 0:
                drawStatusPanel(graphics);
                break;

            case 1:
                int remaining = (finishPos << 16) - followedRider.position;
                if(followedRider.energy >= 300012 && remaining < 84000000)
                    sprintAllowed = 1;
                else
                    sprintAllowed = 0;
                drawActionPanel(graphics);
                break;
            }
        // Undoes every translation and clip so the next frame starts at the screen origin.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.redrawPanels = 0;
    }

    /**
     * The first calls search for a teammate more than 2600000 ahead. Later calls keep it between
     * 2600000 and 9400000 ahead, pulling it back 500000 per call, or snapping it to 2600000 once
     * it is within 2900000.
     */
    public final void followTeammate() {
        if(teammateAhead != null)
        {
            int position = followedRider.position;
            int height = followedRider.height;
            if(teammateAhead.position > position + 9400000)
                teammateAhead.position = position + 9400000;
            if(teammateAhead.position > position + 2900000)
            {
                teammateAhead.position -= 500000;
            } else
            {
                teammateAhead.position = position + 2600000;
            }
            // The teammate's height moves toward the followed rider's by 0xfde8 per call.
            if(teammateAhead.height > height)
                teammateAhead.height -= 0xfde8;
            else
                teammateAhead.height += 0xfde8;
            // The followed rider regains energy in proportion to its speed; for example, speed
            // 6<<16 gives a step of 24 and 1536 energy.
            int step = followedRider.speed >> 14;
            followedRider.energy += step << 6;
        } else
        {
            for(byte i = 0; i < 35 && teammateAhead == null; i++)
            {
                Enemy rider = (Enemy)riders[i];
                if(GameScreen.playerTeamNumber - 1 == rider.team && rider.position > followedRider.position + 2600000)
                    teammateAhead = (Enemy)riders[i];
            }

        }
    }

    /**
     * Updates energy and state for all 35 riders; stepPhysics calls it 2 to 8 times in every 16
     * frames.
     */
    public final void updateSpeeds() {
        byte teamRider = 0;
        for(byte index = 0; index < 35; index++)
        {
            Enemy rider;
            int step = (rider = (Enemy)riders[index]).speed >> 14;
            // Riders at or below 300012 energy drop to state 1 unless they are resting (4) or
            // following (2).
            if(rider.energy <= 300012 && rider.state != 4 && rider.state != 2)
            {
                rider.state = 1;
                rider.timer = 0;
            }
            // For teams other than the player's, a running timer counts down. When it ends the
            // rider returns to state 1 and may start a 60-step rest or attack when the counter's
            // low bits equal its index; the attack wins if both tests match.
            if(rider.team != GameScreen.playerTeamNumber - 1)
                if(rider.timer > 0)
                {
                    rider.timer--;
                } else
                {
                    rider.state = 1;
                    if((GameScreen.counter & 0x3f) == index)
                    {
                        rider.timer = 60;
                        rider.state = 4;
                    }
                    if((GameScreen.counter & 0x7f) == index)
                    {
                        rider.timer = 60;
                        rider.state = 3;
                    }
                }
            if(GameScreen.equipmentSkipped > 0 && rider.team == GameScreen.playerTeamNumber - 1)
                rider.energy -= 8164 * GameScreen.equipmentSkipped;
            // Above 294912 energy and not resting, a rider loses step << 8 per run, three times
            // that on slope +1. Unless descending, attacks add four times and sprints eight times
            // that amount. For example, step 24 costs 6144 on the flat and 18432 climbing.
            if(rider.state != 4 && rider.energy > 294912)
            {
                if((rider.slope + 1) == 2)
                    rider.energy -= (step << 8) << 1;
                rider.energy -= step << 8;
                if((rider.slope + 1) != 0)
                {
                    if(rider.state == 3)
                        rider.energy -= ((step << 8) << 2);
                    if(rider.state == 5)
                        rider.energy -= ((step << 8) << 3);
                }
            }
            // Below 50 units, a resting rider recovers 0x1fffe per run, and a rider in state 1
            // with speedCap of 50 or more recovers 0xffff.
            if(rider.state == 4 || rider.speedCap >= 50 && rider.state == 1)
                if(50 > rider.energy >> 16)
                    if(rider.state == 4)
                        rider.energy += 0x1fffe;
                    else
                        rider.energy += 0xffff;
            // For the player's team, equipment above 7 refunds part of the drain according to
            // surface. Energy is then clamped between 0x40000 and 0x300000 and copied in whole
            // units to teamEnergy, which loadTrack reads back.
            if(index / 5 + 1 == GameScreen.playerTeamNumber)
            {
                switch(surfaceType)
                {
                case 0:
                    if(GameScreen.plainEquipment > 7)
                        rider.energy += (step << 8) << 1;
                    if(GameScreen.timeTrialEquipment > 7)
                        rider.energy += (step << 8) << 1;
                    break;

                case 2:
                    if(GameScreen.mountainEquipment > 7)
                        rider.energy += (step << 8) << 1;
                    break;

                case 3:
                    if(GameScreen.mountainEquipment > 7)
                        rider.energy += (step << 8) << 1;
                    if(GameScreen.plainEquipment > 7)
                        rider.energy += (step << 8) << 1;
                    break;
                }
                if(rider.energy < 0x40000)
                    rider.energy = 0x40000;
                if(rider.energy > 0x300000)
                    rider.energy = 0x300000;
                GameScreen.teamEnergy[teamRider] = rider.energy >> 16;
                teamRider++;
            }
        }

    }

    /**
     * Runs only when frameTimer's low four bits are zero and no menu is open. gameSpeed 1 gives 8
     * calls, 2 gives 6, 3 gives 4 and 4 gives 2; any other value gives none.
     */
    public final void stepPhysics() {
        if(GameScreen.menuOpen == false && (frameTimer & 0xf) == 0){
        	// Cases fall through: lower settings run more speed updates
        	switch(GameScreen.gameSpeed)
        	{
        	case 1:
        		updateSpeeds();
        		updateSpeeds();

        	case 2:
        		updateSpeeds();
        		updateSpeeds();

        	case 3:
            
        		updateSpeeds();
        		updateSpeeds();

        	case 4:
            
        		updateSpeeds();
        		updateSpeeds();
        		break;
        	}}
    }

    /**
     * Redraws the 28 px top band with the place out of 35, the energy bar, the rider's name,
     * speed, remaining distance and an energy icon.
     */
    public final void drawHud(Graphics graphics) {
        graphics.setColor(0xa0a0b8);
        graphics.fillRect(0, 0, screenWidth, 28);
        graphics.setColor(0x444444);
        graphics.drawRect(0, 27, screenWidth, 1);
        drawNumber(graphics, followedPlace + 1, 0, 62, 1);
        graphics.drawRegion(digitImage, 53, 0, 4, 5, 0, 71, 1, 20);
        drawNumber(graphics, 35, 0, 77, 1);
        graphics.setColor(0);
        graphics.drawRect(16, 1, 43, 5);
        int fill;
        // Bar width scales energy units by (hudScale + 1) / 50. At 43 × 65536 / 50 = 56360, 25
        // units give 1409000 >> 16 = 21 px, and a width of 0 draws nothing.
        if((fill = ((((hudScale + 1) << 16) / 50) * (followedRider.energy >> 16)) >> 16) > 0)
            graphics.drawRegion(progressImage, 0, 0, fill, 4, 0, 17, 2, 20);
        graphics.drawString(GameScreen.getRiderName(followedRider.riderIndex), 16, 8, 0);
        drawNumber(graphics, followedRider.speed >> 14, 0, screenWidth - 32, 2);
        graphics.drawRegion(digitImage, 44, 0, 17, 5, 0, screenWidth - 18, 2, 20);
        graphics.drawRegion(digitImage, 68, 0, 6, 5, 0, screenWidth - 40, 2, 20);
        // Remaining distance is stageLength minus the units covered, at least 1. With finishPos
        // 3200 and length 200 there are 16 px per unit, so 800 px shows 150.
        int ahead = (followedRider.position >> 16) / (finishPos / stageLength);
        int rank;
        if((rank = stageLength - ahead) < 1)
            rank = 1;
        drawNumber(graphics, rank, 0, screenWidth - 32, 9);
        graphics.drawRegion(digitImage, 44, 0, 10, 5, 0, screenWidth - 16, 9, 20);
        graphics.drawRegion(digitImage, 62, 0, 6, 5, 0, screenWidth - 40, 9, 20);
        // The icon frame is 0 below 0x140000 energy, 2 above 0x24c000, and 1 in between.
        int speedLevel = 1;
        if(followedRider.energy < 0x140000)
            speedLevel = 0;
        if(followedRider.energy > 0x24c000)
            speedLevel = 2;
        graphics.drawRegion(iconImage, 10 * speedLevel, 0, 10, 11, 0, 2, 2, 20);
    }

    /**
     * The first call only loads the image and lowers cycleTimer by one, so the real draw happens
     * on the next frame.
     */
    public final void drawActionPanel(Graphics graphics) {
        String backLabels[] = {
            "Back", "Retour", "Zur\374ck", "Atr\341s", "Torna", "Terug"
        };
        String menuLabels[] = {
            "Menu", "Menu", "Men\374", "Men\372", "Menu", "Menu"
        };
        if(actionPanelImage == null)
        {
            actionPanelImage = GameScreen.loadImage(104);
            cycleTimer--;
        } else
        {
            // Becomes 1 if any unfinished teammate holds a better place than the followed rider.
            followAvailable = 0;
            for(byte index = 0; index < 35; index++)
            {
                Enemy rider = ridersByPosition[index];
                if(GameScreen.playerTeamNumber - 1 == rider.team && GameScreen.stageTimes[rider.riderIndex] == 0 && index + 1 < followedPlace + 1)
                    followAvailable = 1;
            }

            // Moves drawing to the bottom panel, which is relative to the 28 px translation
            // already in place.
            graphics.setClip(0, (screenHeight - panelHeight) - 28, screenWidth, panelHeight);
            graphics.translate(0, (screenHeight - panelHeight) - 28);
            graphics.setColor(0xa0a0b8);
            graphics.fillRect(0, 0, screenWidth, panelHeight);
            graphics.setColor(0x444444);
            graphics.drawRect(0, 0, screenWidth, 1);
            graphics.setColor(0xffff00);
            if(layoutMode == 2)
            {
                byte offsets[] = {
                    -84, -84, -49, -14, 22, 56, -84, -84
                };
                // A yellow box marks the current state's button. Offsets are indexed by states 0
                // to 7 and measured from the centre of the screen.
                graphics.fillRect((screenWidth >> 1) + offsets[followedRider.state], 2, 28, 25);
                // Red boxes cover the sprint slot when sprinting is not allowed, and the follow
                // slot when the rider leads or no teammate is ahead.
                if(sprintAllowed == 0)
                {
                    graphics.setColor(0xff0000);
                    graphics.fillRect((screenWidth >> 1) + offsets[5], 2, 28, 25);
                }
                if(followedPlace + 1 < 2 || followAvailable == 0)
                {
                    graphics.setColor(0xff0000);
                    graphics.fillRect((screenWidth >> 1) + offsets[2], 2, 28, 25);
                }
                graphics.drawImage(actionPanelImage, (screenWidth >> 1) - (actionPanelImage.getWidth() >> 1), 1, 0);
            } else
            {
                byte offsets[] = {
                    -60, -60, -35, -10, 16, 40, -60, -60
                };
                graphics.fillRect((screenWidth >> 1) + offsets[followedRider.state], 3, 21, 23);
                if(sprintAllowed == 0)
                {
                    graphics.setColor(0xff0000);
                    graphics.fillRect((screenWidth >> 1) + offsets[5], 3, 21, 23);
                }
                if(followedPlace + 1 < 2 || followAvailable == 0)
                {
                    graphics.setColor(0xff0000);
                    graphics.fillRect((screenWidth >> 1) + offsets[2], 3, 21, 23);
                }
                graphics.drawImage(actionPanelImage, (screenWidth >> 1) - (actionPanelImage.getWidth() >> 1), 1, 0);
            }
            graphics.setColor(0);
            // Soft-key labels are picked by GameScreen.language, one of six entries.
            drawSoftKeys(graphics, menuLabels[GameScreen.language], backLabels[GameScreen.language]);
        }
    }

    /**
     * Like the action panel, the first call only loads its image and the draw happens on the next
     * frame.
     */
    public final void drawStatusPanel(Graphics graphics) {
        String actionLabels[] = {
            "Action", "Action", "Action", "Acci\363n", "Azione", "Actie"
        };
        String menuLabels[] = {
            "Menu", "Menu", "Men\374", "Men\372", "Menu", "Menu"
        };
        if(statusPanelImage == null)
        {
            statusPanelImage = GameScreen.loadImage(105);
            cycleTimer--;
        } else
        {
            graphics.setClip(0, (screenHeight - panelHeight) - 28, screenWidth, panelHeight);
            graphics.translate(0, (screenHeight - panelHeight) - 28);
            graphics.setColor(0xa0a0b8);
            graphics.fillRect(0, 0, screenWidth, panelHeight);
            graphics.setColor(0x444444);
            graphics.fillRect(0, 0, screenWidth, 1);
            graphics.drawImage(statusPanelImage, (screenWidth >> 1) - (statusPanelImage.getWidth() >> 1), panelHeight - 40, 0);
            graphics.setColor(0xffffff);
            // The white bar is speedCap / 2 px wide and right-aligned 106 px from the image's left
            // edge; for example, a cap of 60 gives 30 px starting at offset 76.
            graphics.fillRect(((screenWidth >> 1) - (statusPanelImage.getWidth() >> 1) + 56) + (50 - (followedRider.speedCap >> 1)), panelHeight - 36, 50 - (50 - (followedRider.speedCap >> 1)), 7);
            drawNumber(graphics, 100 - followedRider.speedCap, 0, (screenWidth >> 1) + 15, panelHeight - 35);
            graphics.setColor(0);
            drawSoftKeys(graphics, menuLabels[GameScreen.language], actionLabels[GameScreen.language]);
            // Each unfinished teammate is marked on a 120 px strip scaled from finishPos, coloured
            // by energy, and the followed rider's place is drawn above its own marker.
            for(byte index = 0; index < 35; index++)
            {
                Enemy rider = ridersByPosition[index];
                if(GameScreen.playerTeamNumber - 1 == rider.team)
                {
                    int x;
                    if((x = ((screenWidth >> 1) - 63) + ((rider.position >> 16) / (finishPos / 120))) < (screenWidth >> 1) - 63)
                        x = (screenWidth >> 1) - 63;
                    if(GameScreen.stageTimes[rider.riderIndex] == 0)
                    {
                        if(index + 1 == followedPlace + 1)
                            drawNumber(graphics, index + 1, 0, x - 4, panelHeight - 24);
                        graphics.setColor(0xffff00);
                        if(rider.energy < 0x24c000)
                            graphics.setColor(0xff8000);
                        if(rider.energy < 0x140000)
                            graphics.setColor(0xff0000);
                        graphics.fillRect(x, panelHeight - 19, 2, 5);
                    }
                }
            }

        }
    }

    /**
     * Covers the whole screen and lists the current top three by position; it also sets or counts
     * down messageTimer and consumes the key.
     */
    public final void drawStandings(Graphics graphics) {
        GameScreen.lastKey = 127;
        if(messageTimer == 0)
            messageTimer = 40;
        else
            messageTimer--;
        graphics.setColor(0xf7b500);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        byte firstIndex = ridersByPosition[0].riderIndex;
        byte secondIndex = ridersByPosition[1].riderIndex;
        byte thirdIndex = ridersByPosition[2].riderIndex;
        graphics.setColor(0xffffff);
        graphics.drawString((new StringBuffer()).append("1 - ").append(GameScreen.getRiderName(firstIndex)).toString(), 3, (GameScreen.screenHeight >> 1) - 56, 0);
        graphics.drawString((new StringBuffer()).append("2 - ").append(GameScreen.getRiderName(secondIndex)).toString(), 2, (GameScreen.screenHeight >> 1) - 38, 0);
        graphics.drawString((new StringBuffer()).append("3 - ").append(GameScreen.getRiderName(thirdIndex)).toString(), 2, (GameScreen.screenHeight >> 1) - 19, 0);
    }

    /**
     * Flags repeat every 500 px, scrolled at 1.5 times the camera speed and placed on the road
     * height under each screen x; anchor 33 is bottom-centre.
     */
    public final void drawFlags(Graphics graphics, int limit) {
        if(surfaceType != 2)
        {
            int x = -((cameraX + (cameraX >> 1)) % 500);
            for(; x < limit; x += 500)
                if(x + 28 >= 0 && x <= screenWidth)
                {
                    int y = horizonY + relativeHeight(cameraX + x) + 64 + 1;
                    graphics.drawImage(flagImage, x, y - 66, 33);
                }

        }
    }

    /**
     * Markers repeat every 150 px and flags every 550 px, both drawn only when they land above the
     * bottom panel.
     */
    public final void drawMarkers(Graphics graphics, int unused, int limit) {
        int x = -((cameraX + (cameraX >> 1)) % 150);
        for(; x < limit; x += 150)
        {
            int y;
            if(x + 8 >= 0 && x <= screenWidth && (y = horizonY + relativeHeight(cameraX + x) + 64 + 1) < screenHeight - panelHeight)
                graphics.drawImage(markerImage, x, y, 33);
        }

        if(surfaceType != 2)
        {
            x = -((cameraX + (cameraX >> 1)) % 550);
            for(; x < limit; x += 550)
            {
                int y;
                if(x + 28 >= 0 && x <= screenWidth && (y = horizonY + relativeHeight(cameraX + x) + 64 + 1) < screenHeight - panelHeight)
                    graphics.drawImage(flagImage, x, y + 5, 33);
            }

        }
    }

    public final void drawSoftKeys(Graphics graphics, String left, String right) {
        int y = panelHeight - GameScreen.fontHeight;
        y += 2;
        if(left != "")
            GameScreen.drawLine(graphics, left, 4, y, 20);
        if(right != "")
            GameScreen.drawLine(graphics, right, GameScreen.screenWidth - 4, y, 24);
    }

    /**
     * Static defaults, shared by every instance until loadTrack and the constructor overwrite
     * them.
     */
    static 
    {
        layoutMode = 2;
        frameCounter = 0;
        trackIndex = 0;
        idleCounter = 0;
        cycleTimer = 14;
        frameTimer = 14;
        menuPhase = 0;
        actionLatch = 0;
        focusIndex = 127;
        pendingInput = 0;
        messageTimer = 0;
        surfaceType = 0;
        sprintPlacePoints = (new byte[] {
            35, 30, 26, 24, 22, 20, 18, 16, 14, 12, 
            10, 8, 7, 6, 5, 4, 3, 2, 1
        });
        mountainPlacePoints = (new byte[] {
            40, 35, 30, 26, 22, 18, 16, 14, 12, 10, 
            8, 6, 4, 2, 1
        });
        // Row 0 belongs to image level 0 and so on through row 4, matching the levels chosen in
        // loadTrack.
        sceneryTable = (new int[] {
            84, 85, 86, 0, -6, 0x4a4200, 87, 88, 89, -4, 
            -9, 0xa57b31, 90, 91, 92, -52, -30, 0x316331, 93, 94, 
            95, -6, -4, 0x186b42, 84, 97, 98, -30, -48, 0x424a21
        });
        // 25 stages of three ints each: resource id, a second value that is the same for every
        // stage, and stage kind.
        int trackTable[] = {
            62, 61, 0, 63, 61, 0, 64, 61, 0, 65, 
            61, 0, 66, 61, 0, 67, 61, 0, 68, 61, 
            0, 69, 61, 2, 70, 61, 1, 71, 61, 1, 
            72, 61, 0, 73, 61, 0, 74, 61, 0, 75, 
            61, 0, 76, 61, 2, 77, 61, 1, 78, 61, 
            1, 79, 61, 0, 80, 61, 0, 81, 61, 0, 
            82, 61, 0, 75, 61, 0, 75, 61, 0, 75, 
            61, 0, 75, 61, 0
        };
        trackInfo = trackTable;
    }
}
