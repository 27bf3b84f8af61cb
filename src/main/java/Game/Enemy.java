/*
 * Simulates and draws one computer-controlled rider whose position, speed and height are
 * fixed-point numbers with 16 fractional bits. Each tick, update accelerates the rider, applies
 * drag and friction chosen by state, timer and energy, clamps the speed, and then moves the rider
 * and reads the new slope from the course. draw turns the pixel parts of position and height into
 * screen coordinates and layers shadow, wheels, body and pose sprites for that slope. draw can
 * also put states 6 and 7 back to 1, so state changes come from both methods.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Sprite {

    /**
     * Lowers the top speed by speedCap << 13 per tick; the default 20 removes 163840 (2.5 px).
     */
    public byte speedCap = 20;
    public byte team;
    public byte jersey;
    public byte state;
    /**
     * Indexes GameScreen.strengths and speeds in update, so it must be set to a real rider before
     * the first update.
     */
    public byte riderIndex = -1;
    /**
     * Counts down once per update; when it reaches zero the state becomes 1.
     */
    public byte timer;
    public int speed = 0;
    public int verticalSpeed = 0;
    public int energy = 0;
    public int splitsPassed = 0;

    /**
     * Source x of the wheel strip for each jersey, so jersey must stay within 0..10.
     */
    private static final byte[] wheelFrameX = {0, 13, 26, 39, 52, 0, 13, 26, 39, 52, 0};
    // Groups of four: source x, y, width, height
    private static final byte[] frameTable = {0, 0, 18, 12, 18, 0, 17, 12, 35, 0, 17, 12, 0, 14, 17, 12, 17, 12, 17, 14, 34,
                            13, 17, 14, 0, 26, 17, 10, 17, 26, 19, 12, 36, 27, 17, 15, 0, 37, 13, 23, 13, 38, 15, 18, 28,
                            42, 15, 13, 0, 59, 41, 11, 44, 46, 9, 24};

    public Enemy() {
        this.speedCap = 20;
        this.team = 0;
        this.jersey = 0;
        this.state = 0;
    }

    public final void update() {
        // Pushes speed up by a base amount plus the rider's strength before drag and friction pull
        // it back.
        this.speed += 0x4000 + (GameScreen.strengths[this.riderIndex] << 7);
        int rand;
        // About one tick in eight adds a random vertical kick; nextInt can be negative, so the
        // kick lies between -131071 and 131071.
        if ((((rand = GameScreen.random.nextInt()) & 7) == 0)) {
            this.verticalSpeed += rand % 131072;
        }
        switch (GameScreen.gameSpeed) {
            case 2:
                // At game speed 2 the pedalling frame advances only when the random low bit is
                // set, which roughly halves the animation rate.
                this.frame = (byte)((this.frame + (rand & 1)) % 3);
                break;
            default:
                this.frame = (byte)((this.frame + 1) % 3);
                break;
        }
        // Upper speed bound: the base 983040 (15 px per tick) plus the rider's speed rating.
        int accel = 983040 + (GameScreen.speeds[this.riderIndex] << 10);
        int drift = this.speed >> 6;
        int friction = 0;
        if (this.timer > 0) {
            this.timer = (byte)(this.timer - 1);
            // This runs before the state checks below, so a state 6 or 7 whose timer runs out is
            // already handled as state 1 on this tick.
            if (this.timer == 0) {
                this.state = 1;
            }
        }
        if ((this.state == 3) || (this.state == 2)) {
            drift >>= 5;
            accel += 0x20000;
            // Clears bit 17 of flags while the rider is in states 2, 3 or 5.
            flags &= 0xFFFDFFFF;
        }
        if (this.state == 5) {
            drift >>= 6;
            accel += 0x20000;
            flags &= 0xFFFDFFFF;
        }
        if (this.state == 4) {
            friction = this.speed >> 5;
        }
        if ((this.state == 1) || (this.state == 0)) {
            friction = this.speed >> 6;
        }
        // State 7 brakes in steps as its timer falls: an eighth of the speed above 50, half above
        // 40, then a full stop.
        if (this.state == 7) {
            if (this.timer > 50) {
                friction = this.speed >> 3;
            } else if (this.timer > 40) {
                friction = this.speed >> 1;
            } else {
                this.speed = 0;
            }
        }
        if (this.state == 6) {
            if (this.timer > 55) {
                friction = this.speed >> 3;
            } else if (this.timer > 50) {
                friction = this.speed >> 1;
            } else {
                this.speed = 0;
            }
        }
        // The slope term adds drag uphill and takes it away on a -1 slope, so descents can add
        // speed.
        int drag = drift + (this.speed >> 4) * this.slope;
        if (this.energy <= 300012) {
            // Low energy overrides any state friction with the heavier speed >> 3.
            friction = this.speed >> 3;
        }
        if (this.speed > 0) {
            this.speed -= (drag + friction);
            int minSpeed = 196608;
            // Never lets a moving rider fall below 196608 (3 px per tick).
            if (this.speed < minSpeed) {
                this.speed = minSpeed;
            }
            if (this.speed > accel) {
                this.speed = accel;
            }
            int speedLimit = this.speedCap << 13;
            // The lowest cap wins; with the default speedCap and no rating, 983040 - 163840 limits
            // speed to 819200 (12.5 px per tick).
            if (this.speed > accel - speedLimit) {
                this.speed = accel - speedLimit;
            }
        }
        // Vertical speed loses a quarter each tick and snaps to zero below 32768 (half a pixel),
        // so kicks die out.
        this.verticalSpeed -= this.verticalSpeed >> 2;
        if (Math.abs(this.verticalSpeed) < 32768) {
            this.verticalSpeed = 0;
        }
        if (this.state == 6) {
            this.verticalSpeed = 0;
        }
        if (this.state == 7) {
            this.verticalSpeed = 0;
            // A rider in state 7 sinks 92000 height units per tick.
            this.height += 92000;
        }
        this.position += this.speed;
        this.height += this.verticalSpeed;
        int cellIndex = this.race.cellIndexAt(this.position >> 16);
        // The slope comes from the new position and is used by the next update and by draw.
        this.slope = this.race.slopeAt(cellIndex);
        int maxAltitude = 3670016;
        // Height is kept between 6 and 3670016 (56 px).
        if (this.height < 6) {
            this.height = 6;
        }
        if (this.height > maxAltitude) {
            this.height = maxAltitude;
        }
        // Keeps position >> 16 at most 32700.
        if (this.position > 2143027200) {
            this.position = 2143027200;
        }
    }

    public final void draw(Graphics graphics) {
        int x = (this.position >> 16) - this.race.cameraX;
        int y = this.race.horizonY + this.race.relativeHeight(this.position >> 16) + (this.height >> 16);
        byte srcX = 0;
        byte srcY = 0;
        byte srcW = 0;
        byte srcH = 0;
        if (this.state == 6) {
            // A state 6 rider goes back to riding once its timer is above 57 on a slope that is
            // not -1; otherwise this branch draws the fixed frame 12 pose with spread wheels and
            // returns early.
            if ((this.slope != -1) && (this.timer > 57)) {
                this.state = 1;
                this.timer = 0;
            } else {
                Image wheelImage = this.race.riderImages[12];
                byte image = wheelFrameX[this.jersey];
                graphics.drawRegion(wheelImage, image, 13 * (this.frame % 3), 13, 13, 0, x - 11, y - 24, 20);
                graphics.drawRegion(wheelImage, image, 13 * (this.frame % 3), 13, 13, 0, x + 9, y - 25, 20);
                graphics.drawRegion(this.race.riderImages[10], 20, 87, 19, 15, 0, x - 5, y - 21, 20);
                srcX = frameTable[48];
                srcY = frameTable[49];
                srcW = frameTable[50];
                srcH = frameTable[51];
                graphics.drawRegion(this.race.riderImages[13], srcX, srcY, srcW, srcH, 0, x + 15, y - 15, 20);
                if (this.jersey != 0) {
                    graphics.drawRegion(this.race.riderImages[this.jersey], srcX, srcY, srcW, srcH, 0, x + 15, y - 15, 20);
                }
                return;
            }
        }
        // draw ends state 7 as soon as the rider reaches ground that is not flat.
        if ((this.state == 7) && (this.slope != 0)) {
            this.state = 1;
            this.timer = 0;
        }
        boolean wheelie = false;
        if (this.state == 5) {
            wheelie = true;
        }
        Image shadowImage = this.race.riderImages[10];
        // Cases 0 to 2 correspond to slopes -1, 0 and 1; any other slope draws no shadow, wheels
        // or body.
        switch (this.slope + 1) {
            case 0:
                graphics.drawRegion(shadowImage, 0, 104, 30, 8, 0, x - 9, y - 4, 20);
                break;
            case 1:
                graphics.drawRegion(shadowImage, 0, 112, 30, 2, 0, x - 9, y - 1, 20);
                break;
            case 2:
                graphics.drawRegion(shadowImage, 0, 114, 30, 5, 0, x - 9, y - 2, 20);
                break;
        }
        Image wheelImage = this.race.riderImages[12];
        // The wheel strip column comes from the jersey and the row from the pedalling frame, 13 px
        // per frame.
        byte image = wheelFrameX[this.jersey];
        switch (this.slope + 1) {
            case 0:
                graphics.drawRegion(wheelImage, image, 13 * (this.frame % 3), 13, 13, 0, x - 9, y - 15, 20);
                graphics.drawRegion(wheelImage, image, 13 * (this.frame % 3), 13, 13, 0, x + 9, y - 10, 20);
                break;
            case 1:
                graphics.drawRegion(wheelImage, image, 13 * (this.frame % 3), 13, 13, 0, x - 9, y - 13, 20);
                graphics.drawRegion(wheelImage, image, 13 * (this.frame % 3), 13, 13, 0, x + 9, y - 13, 20);
                break;
            case 2:
                graphics.drawRegion(wheelImage, image, 13 * (this.frame % 3), 13, 13, 0, x - 9, y - 11, 20);
                graphics.drawRegion(wheelImage, image, 13 * (this.frame % 3), 13, 13, 0, x + 9, y - 15, 20);
                break;
        }
        Image bodyImage = this.race.riderImages[10];
        switch (this.slope + 1) {
            case 0:
                graphics.drawRegion(bodyImage, 20 * (this.frame % 3), 0, 20, 18, 0, x - 5, y - 21, 20);
                break;
            case 1:
                if (!wheelie) {
                    graphics.drawRegion(bodyImage, 20 * (this.frame % 3), 17, 20, 18, 0, x - 4, y - 21, 20);
                } else {
                    // Wheelie (state 5) uses a different body row, but only on flat ground.
                    graphics.drawRegion(bodyImage, 20 * (this.frame % 3), 51, 20, 18, 0, x - 4, y - 20, 20);
                }
                break;
            case 2:
                graphics.drawRegion(bodyImage, 20 * (this.frame % 3), 34, 20, 18, 0, x - 4, y - 20, 20);
                break;
        }
        int frameIndex = this.slope + 1;
        byte yOffset = 0;
        if (this.state == 4) {
            frameIndex = 7;
            yOffset = -4;
        }
        // Near the finish (12500000 units, about 190 px) the followed rider, if placed in the top
        // four, gets frame 13 and the marker instead of the normal pose.
        if (((this.race.finishPos << 16) - this.position < 12500000) && (this.riderIndex == RaceView.focusIndex) && (RaceView.followedPlace < 4)) {
            srcX = frameTable[52];
            srcY = frameTable[53];
            srcW = frameTable[54];
            srcH = frameTable[55];
            graphics.drawRegion(this.race.riderImages[13], srcX, srcY, srcW, srcH, 0, x - 2, y + yOffset - 41, 20);
            if (this.jersey != 0) {
                graphics.drawRegion(this.race.riderImages[this.jersey], srcX, srcY, srcW, srcH, 0, x - 2, y + yOffset - 41, 20);
            }
            graphics.drawImage(this.race.riderImages[11], x + 2, y - 50, 0);
            return;
        }
        if ((wheelie) && (this.state != 4)) {
            frameIndex = 4;
            y -= 3;
            x++;
        }
        if (this.state == 7 && this.timer > 25) {
            frameIndex = 9;
            yOffset -= 17;
            x -= 2;
        }
        // Each frame uses four table entries; for example the wheelie frame 4 reads entries 16 to
        // 19, a 17 x 14 region at (17, 12).
        srcX = frameTable[(frameIndex << 2) + 0];
        srcY = frameTable[(frameIndex << 2) + 1];
        srcW = frameTable[(frameIndex << 2) + 2];
        srcH = frameTable[(frameIndex << 2) + 3];
        graphics.drawRegion(this.race.riderImages[13], srcX, srcY, srcW, srcH, 0, x, y + yOffset - 26, 20);
        if (this.jersey != 0) {
            graphics.drawRegion(this.race.riderImages[this.jersey], srcX, srcY, srcW, srcH, 0, x, y + yOffset - 26, 20);
        }
        if (this.riderIndex == RaceView.focusIndex) {
            if (this.state != 7) {
                graphics.drawImage(this.race.riderImages[11], x + 6, y - 36, 0);
            }
            if ((this.state == 7) && (this.timer < 45)) {
                // The decor image slides by timer: at 44 it is at x -48, at 30 at -20, from 19
                // down to 10 at 0, and below 10 at -(9 - timer) * 4, so -16 at timer 5.
                int blink = (45 - this.timer << 1) - 50;
                if (this.timer < 20) {
                    blink = 0;
                }
                if (this.timer < 10) {
                    blink = 50 - (50 + (9 - this.timer << 2));
                }
                graphics.drawImage(this.race.decorImage, blink, y - 21, 0);
            }
        }
    }
}
