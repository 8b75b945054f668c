/*
 * Runs a two-fighter martial arts bout on a full-screen canvas, where each paint call both
 * advances the fight by one step and draws it, so the speed of play follows the repaint rate. Key
 * presses only set move and action codes on the side chosen by mode, while paint picks actions for
 * the other side, tests sprite boxes for hits, applies damage and steps through the intro, fight,
 * win and loss phases. A won level passes through state 101 (sprites released, text images loaded)
 * to the scorecard in state 1. There key 5 picks the next stage and state 100 loads the sprites
 * again. A lost fight or a won last level hands the display back to the game's outlined-text
 * screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The fighters' on-screen x positions are derived, not stored. The player is drawn at playerX +
 * cameraX - playerOffsetX and the opponent at opponentX - bgScrollX + cameraX. Each y is the
 * fighter's baseline plus cameraY, minus any jump height. Every AI distance test, hit test and
 * edge limit in paint repeats these formulas, so changing how one position is derived means
 * changing each place that spells it out.
 */
final class FightCanvas extends FullCanvas {

    /**
     * Copies the screen size once from the game object into ints, so later changes to the game's
     * fields are not seen here. The game reference must be set before paint or a key handler runs,
     * because both read it for sizes, display and sub-screens.
     */
    public FightCanvas(Wushu_N40 game) {
        this.game = game;
        screenWidth = game.screenWidth;
        screenHeight = game.screenHeight;
    }

    /**
     * Loads each fighter sprite, the background strip and the shadow from the resources. It
     * returns at once while imagesLoaded is true, so repeated calls from showNotify and state 100
     * are cheap. The outlined-text screen's images are released first, so those images and the
     * fight sprites are not requested together. paused is cleared only on a real load, so a game
     * paused with the pound key stays paused when the canvas is shown again with its images still
     * loaded.
     */
    public final void loadImages() {
        if (imagesLoaded) {
            return;
        }
        game.outlinedText.releaseImages();
        // All loads share one try. If one image fails, the message is printed and the images after
        // it keep their previous values, null after an unload. imagesLoaded and paused are still
        // updated below.
        try {
            background = Image.createImage("/bg1.png");
            playerStance0 = Image.createImage("/ps0.png");
            playerStance1 = Image.createImage("/ps1.png");
            playerWalk0 = Image.createImage("/pwk0.png");
            playerWalk1 = Image.createImage("/pwk1.png");
            playerWin0 = Image.createImage("/pwin0.png");
            playerWin1 = Image.createImage("/pwin1.png");
            playerDown = Image.createImage("/pdd.png");
            playerJump0 = Image.createImage("/pj0.png");
            playerJump1 = Image.createImage("/pj1.png");
            playerHit = Image.createImage("/pht.png");
            playerAttack03 = Image.createImage("/p03.png");
            playerAttack09 = Image.createImage("/p09.png");
            playerAttack08 = Image.createImage("/p08.png");
            playerAttack52 = Image.createImage("/p52.png");
            playerAttack53 = Image.createImage("/p53.png");
            playerAttack59 = Image.createImage("/p59.png");
            playerAttack58 = Image.createImage("/p58.png");
            playerAttack56 = Image.createImage("/p56.png");
            playerAttack51 = Image.createImage("/p51.png");
            playerAttack57 = Image.createImage("/p57.png");
            playerBlockLeft = Image.createImage("/p5l.png");
            playerBlockRight = Image.createImage("/p5r.png");
            opponentStance0 = Image.createImage("/ns0.png");
            opponentStance1 = Image.createImage("/ns1.png");
            opponentWalk0 = Image.createImage("/nwk0.png");
            opponentWalk1 = Image.createImage("/nwk1.png");
            opponentWin0 = Image.createImage("/nwin0.png");
            opponentWin1 = Image.createImage("/nwin1.png");
            opponentDown = Image.createImage("/ndd.png");
            opponentJump0 = Image.createImage("/nj0.png");
            opponentJump1 = Image.createImage("/nj1.png");
            opponentHit = Image.createImage("/nht.png");
            opponentAttack01 = Image.createImage("/n01.png");
            opponentAttack07 = Image.createImage("/n07.png");
            opponentAttack08 = Image.createImage("/n08.png");
            opponentAttack52 = Image.createImage("/n52.png");
            opponentAttack51 = Image.createImage("/n51.png");
            opponentAttack57 = Image.createImage("/n57.png");
            opponentAttack58 = Image.createImage("/n58.png");
            opponentAttack54 = Image.createImage("/n54.png");
            opponentAttack53 = Image.createImage("/n53.png");
            opponentAttack59 = Image.createImage("/n59.png");
            opponentBlockRight = Image.createImage("/n5r.png");
            opponentBlockLeft = Image.createImage("/n5l.png");
            shadow = Image.createImage("/shd.png");
        } catch (Exception exception) {
            System.out.println("Error in image loading" + exception);
        }
        // Clearing paused here lets paint run game logic again on the first frame after a load;
        // setting imagesLoaded makes the next call return early.
        paused = false;
        imagesLoaded = true;
    }

    /**
     * Drops each sprite reference and asks for a collection, then marks the images unloaded so
     * that the next loadImages call really loads them. Setting paused afterwards makes paint draw
     * only the PAUSED band until loadImages clears it, so no fight frame is drawn from the
     * released images. paused is set outside the try, so it changes even if the block throws.
     */
    public final void unloadImages() {
        try {
            background = null;
            playerStance0 = null;
            playerStance1 = null;
            playerWalk0 = null;
            playerWalk1 = null;
            playerWin0 = null;
            playerWin1 = null;
            playerDown = null;
            playerJump0 = null;
            playerJump1 = null;
            playerHit = null;
            playerAttack03 = null;
            playerAttack09 = null;
            playerAttack08 = null;
            playerAttack52 = null;
            playerAttack53 = null;
            playerAttack59 = null;
            playerAttack58 = null;
            playerAttack56 = null;
            playerAttack51 = null;
            playerAttack57 = null;
            playerBlockLeft = null;
            playerBlockRight = null;
            opponentStance0 = null;
            opponentStance1 = null;
            opponentWalk0 = null;
            opponentWalk1 = null;
            opponentWin0 = null;
            opponentWin1 = null;
            opponentDown = null;
            opponentJump0 = null;
            opponentJump1 = null;
            opponentHit = null;
            opponentAttack01 = null;
            opponentAttack07 = null;
            opponentAttack08 = null;
            opponentAttack52 = null;
            opponentAttack51 = null;
            opponentAttack57 = null;
            opponentAttack58 = null;
            opponentAttack54 = null;
            opponentAttack53 = null;
            opponentAttack59 = null;
            opponentBlockRight = null;
            opponentBlockLeft = null;
            shadow = null;
            System.gc();
            imagesLoaded = false;
        } catch (Exception exception) {
            System.out.println("Error in image loading" + exception);
        }
        paused = true;
    }

    /**
     * The platform calls this each time the canvas becomes visible. It reloads the sprites when
     * they were released, which also unpauses the game, and does nothing when they are still
     * loaded.
     */
    public final void showNotify() {
        loadImages();
    }

    // Both images are anchored at their bottom centre.
    private static boolean boundingBoxOverlap(Image image1, Image image2, int x1, int y1, int x2,
            int y2) {
        // Builds an axis-aligned box for each image from the image's own width and height, then
        // tests the boxes for overlap. Callers pass the point where the sprite is drawn, sometimes
        // raised by a jump height or lowered by half the sprite's height, so the same test covers
        // high, normal and low strikes.
        int width1 = image1.getWidth();
        int height1 = image1.getHeight();
        int width2 = image2.getWidth();
        int height2 = image2.getHeight();
        int left1 = x1 - width1 / 2;
        int left2 = x2 - width2 / 2;
        int top1 = y1 - height1;
        int top2 = y2 - height2;
        // The edges use >= and <=, so boxes that only touch count as a hit. Example: a 20-wide
        // sprite at x 50 spans 40..60 and a 30-wide sprite at x 75 spans 60..90, so 40 + 20 >= 60
        // holds. If both are 40 high at y 118, their vertical spans 78..118 coincide, and the
        // result is true.
        return left1 + width1 >= left2 && left1 <= left2 + width2 && top2 + height2 >= top1 && top1 + height1 >= top2;
    }

    /**
     * Each call is one game step: counters, AI choices, movement, hit tests and phase changes all
     * happen while drawing. While paused, only the PAUSED band is drawn and no game value changes.
     * In both cases the area below screenHeight is blacked out at the end.
     */
    public final void paint(Graphics g) {
        if (!paused) {
            // tick counts from 0 to 1000 and wraps back to 0, so it cannot overflow. Each tenth
            // value (0, 10, ..., 1000) bumps game.splash.frames, which gives that object a counter
            // running at a tenth of the paint rate.
            tick = tick < 1000 ? tick + 1 : 0;
            if (tick % 10 == 0) {
                game.splash.frames++;
            }
            // The fixed 250 by 320 black clear wipes the previous frame from the areas that a
            // state leaves undrawn.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 250, 320);
            // state selects the screen: 0 is the fight and 1 the scorecard. 100 and 101 are
            // loading steps that do their work inside paint and then switch to another state.
            switch (state) {
                case 0:
                    // Paints the sky as 155 bands two lines high, from y -1 down to 308. Each
                    // band's colour rises with the row and is dimmed by skyPhase. A colour is
                    // applied only when all three parts lie strictly between 0 and 255; otherwise
                    // the band reuses the previous colour. With skyPhase 0, row 0 is (100, 170,
                    // 225). Blue reaches 255 at row 150, so rows 150..154 repeat row 149's (249,
                    // 219, 254).
                    for (int row = 0; row < 155; row++) {
                        skyRed = 0x64 + row - skyPhase / 6;
                        skyGreen = 0xaa + row / 3 - skyPhase / 3;
                        skyBlue = 0xe1 + row / 5 - skyPhase / 2;
                        if (skyRed > 0 && skyRed < 255 && skyGreen > 0 && skyGreen < 255 && skyBlue > 0 && skyBlue < 255) {
                            g.setColor(skyRed, skyGreen, skyBlue);
                        }
                        g.drawLine(0, (row * 2) - 1, screenWidth, (row * 2) - 1);
                        g.drawLine(0, (row * 2), screenWidth, (row * 2));
                    }

                    // Each level group paints a ground band in its own colour and then tiles the
                    // background image 12 times at 25-pixel steps from x -75, moved left by
                    // bgScrollX. The band starts at y 90, 80 or 70 and the strip is drawn at y 80,
                    // 70 or 60. The stage methods set the fighters' baselines to 118, 110 and 96
                    // for the same groups. A level outside 1..9 gets only the sky.
                    switch (level) {
                        case 1:
                        case 2:
                        case 3:
                            g.setColor(0xcc, 0xcc, 0x99);
                            g.fillRect(0, 90, screenWidth, screenHeight / 2);
                            for (int row = 0; row < 12; row++) {
                                g.drawImage(background, -75 + (row * 25) - bgScrollX, 80, Graphics.TOP | Graphics.LEFT);
                            }

                            break;

                        case 4:
                        case 5:
                        case 6:
                            g.setColor(180, 160, 100);
                            g.fillRect(0, 80, screenWidth, screenHeight / 2);
                            for (int row = 0; row < 12; row++) {
                                g.drawImage(background, -75 + (row * 25) - bgScrollX, 70, Graphics.TOP | Graphics.LEFT);
                            }

                            break;

                        case 7:
                        case 8:
                        case 9:
                            g.setColor(150, 140, 40);
                            g.fillRect(0, 70, screenWidth, screenHeight / 2);
                            for (int row = 0; row < 12; row++) {
                                g.drawImage(background, -75 + (row * 25) - bgScrollX, 60, Graphics.TOP | Graphics.LEFT);
                            }

                            break;
                    }
                    // phase is 0 for the intro, 1 for the fight, 2 once the opponent is down and 4
                    // once the player is down. The end phases score the fight and move on to the
                    // scorecard or out of the canvas.
                    switch (phase) {
                        case 0:
                            // Shows LEVEL n while phaseFrame is still 0, that is until key 5
                            // starts the countdown, and FIGHT! from then until the fight begins.
                            OutlinedText.drawOutlinedText(g, phaseFrame != 0 ? "FIGHT!" : ("LEVEL " + level), screenWidth / 2, screenHeight / 2, 0, 0, 0, 255, 255, 0);
                            // The shadows and poses here use the raw positions without the scroll
                            // terms. resetFight has just zeroed bgScrollX and playerOffsetX, and
                            // nothing changes them before phase 1.
                            g.drawImage(shadow, playerX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(shadow, opponentX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.VCENTER);
                            // phaseFrame stays 0 until key 5 sets it to 1, then rises once per
                            // paint. Frames 0..4 show the first stance image and 5..7 the second.
                            // The paint that sees 8 draws the second image, resets phaseFrame and
                            // starts phase 1. Counting from the key press, that is eight paints,
                            // and the last of them starts the fight.
                            if (phaseFrame < 8) {
                                if (phaseFrame >= 0 && phaseFrame <= 4) {
                                    g.drawImage(playerStance0, playerX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    g.drawImage(opponentStance0, opponentX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                } else if (phaseFrame >= 4 && phaseFrame < 8) {
                                    g.drawImage(playerStance1, playerX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    g.drawImage(opponentStance1, opponentX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                }
                                if (phaseFrame > 0) {
                                    phaseFrame++;
                                }
                            } else {
                                g.drawImage(playerStance1, playerX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                g.drawImage(opponentStance1, opponentX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                phaseFrame = 0;
                                phase = 1;
                            }
                            break;

                        case 1:
                            // frameCounter counts fight paints. It drives the time bonus, one
                            // point per 10 paints so that 99 reaches 0 after 990 paints. It also
                            // sets the automatic side's action rhythm through attackInterval and
                            // the even-frame wait on knockdowns.
                            frameCounter++;
                            if (frameCounter % 10 == 0 && timeBonus > 0) {
                                timeBonus--;
                            }
                            // Stance 10 expires by itself: stanceTimer counts up over ten paints
                            // and the eleventh paint returns to stance 0, so the second move set
                            // is open only briefly after key 5.
                            if (stance == 10) {
                                if (stanceTimer < 10) {
                                    stanceTimer++;
                                } else {
                                    stance = 0;
                                    stanceTimer = 0;
                                }
                            }
                            // A hurt counter runs 1, 2, ... 10 and then drops to 0. While it is
                            // nonzero, each attack test against that side is skipped, which gives
                            // a short window after a hit in which no new hit lands. 0 stays 0
                            // until the hit code sets 1 again.
                            opponentHurt = opponentHurt > 0 && opponentHurt < 10 ? opponentHurt + 1 : 0;
                            playerHurt = playerHurt > 0 && playerHurt < 10 ? playerHurt + 1 : 0;
                            // Shadows are centred on the fighters' ground points and ignore jump
                            // height, so they stay on the floor while a fighter is in the air.
                            g.drawImage(shadow, playerX - playerOffsetX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(shadow, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.VCENTER);
                            // Action codes: 29 = being hit, 30 = knocked down.
                            switch (opponentAction) {
                                default:
                                    break;

                                // With no action running, the opponent either walks or, in mode 0,
                                // may start one. Farther than 25 on-screen pixels from the player
                                // sets a walk toward the player. Otherwise walking stops and, on
                                // paints where frameCounter is a multiple of attackInterval, a
                                // random action is chosen according to which side the player is
                                // on. In mode 1 the keys set opponentMove instead, and this case
                                // only draws and applies the walk.
                                case 0:
                                    switch (mode) {
                                        case 0:
                                            // Example: with the opponent at screen x 96 and the
                                            // player at 32, the gap is 64 > 25. opponentMove 4
                                            // then steps the opponent left by 4 per paint, and the
                                            // gap falls to 24 after ten paints, where the walk
                                            // stops.
                                            if (opponentX - bgScrollX + cameraX - (playerX + cameraX - playerOffsetX) > 25) {
                                                opponentMove = 4;
                                            } else if (playerX + cameraX - playerOffsetX - (opponentX - bgScrollX + cameraX) > 25) {
                                                opponentMove = 6;
                                            } else {
                                                opponentMoveFrame = 0;
                                                opponentMove = 0;
                                                // attackInterval must be nonzero here, since % by
                                                // zero throws ArithmeticException. The stage methods
                                                // set it to 3, 2 or 1, so at close range the
                                                // opponent may start an action on every third paint,
                                                // every second paint or every paint.
                                                if (opponentX - bgScrollX + cameraX > playerX + cameraX - playerOffsetX && frameCounter % attackInterval == 0) {
                                                    // Math.abs of nextInt() % 10 yields 0..9, each about
                                                    // equally often. With the player on the left, the
                                                    // switch maps each roll to one of ten action codes.
                                                    // Each new action starts from frame 0, sprite frame
                                                    // 0 and height 0.
                                                    opponentRoll = Math.abs(random.nextInt() % 10);
                                                    opponentSpriteFrame = 0;
                                                    opponentActionFrame = 0;
                                                    opponentJumpHeight = 0;
                                                    switch (opponentRoll) {
                                                        case 0:
                                                            opponentAction = 1;
                                                            break;

                                                        case 1:
                                                            opponentAction = 3;
                                                            break;

                                                        case 2:
                                                            opponentAction = 7;
                                                            break;

                                                        case 3:
                                                            opponentAction = 8;
                                                            break;

                                                        case 4:
                                                            opponentAction = 9;
                                                            break;

                                                        case 5:
                                                            opponentAction = 11;
                                                            break;

                                                        case 6:
                                                            opponentAction = 12;
                                                            break;

                                                        case 7:
                                                            opponentAction = 14;
                                                            break;

                                                        case 8:
                                                            opponentAction = 17;
                                                            break;

                                                        case 9:
                                                            opponentAction = 18;
                                                            break;
                                                    }
                                                }
                                                // With the player on the right, only codes 9, 13 and
                                                // 19 are offered. 9 jumps right toward the player,
                                                // and 13 and 19 test hits only against a player at
                                                // or right of the opponent. Only one of the two
                                                // rolls can fire in a paint, because the x tests are
                                                // strict and exclusive.
                                                if (opponentX - bgScrollX + cameraX < playerX + cameraX - playerOffsetX && frameCounter % attackInterval == 0) {
                                                    opponentRoll = Math.abs(random.nextInt() % 3);
                                                    opponentSpriteFrame = 0;
                                                    opponentActionFrame = 0;
                                                    opponentJumpHeight = 0;
                                                    switch (opponentRoll) {
                                                        case 0:
                                                            opponentAction = 9;
                                                            break;

                                                        case 1:
                                                            opponentAction = 13;
                                                            break;

                                                        case 2:
                                                            opponentAction = 19;
                                                            break;
                                                    }
                                                }
                                                // When both fighters stand on the same x, the screen
                                                // centre picks the table. The player at or right of
                                                // centre gets the ten-way table used when the player
                                                // is on the left; left of centre gets the three-way
                                                // table.
                                                if (opponentX - bgScrollX + cameraX == playerX + cameraX - playerOffsetX) {
                                                    if (playerX + cameraX - playerOffsetX >= screenWidth / 2) {
                                                        if (frameCounter % attackInterval == 0) {
                                                            opponentRoll = Math.abs(random.nextInt() % 10);
                                                            opponentSpriteFrame = 0;
                                                            opponentActionFrame = 0;
                                                            opponentJumpHeight = 0;
                                                            switch (opponentRoll) {
                                                                case 0:
                                                                    opponentAction = 1;
                                                                    break;

                                                                case 1:
                                                                    opponentAction = 3;
                                                                    break;

                                                                case 2:
                                                                    opponentAction = 7;
                                                                    break;

                                                                case 3:
                                                                    opponentAction = 8;
                                                                    break;

                                                                case 4:
                                                                    opponentAction = 9;
                                                                    break;

                                                                case 5:
                                                                    opponentAction = 11;
                                                                    break;

                                                                case 6:
                                                                    opponentAction = 12;
                                                                    break;

                                                                case 7:
                                                                    opponentAction = 14;
                                                                    break;

                                                                case 8:
                                                                    opponentAction = 17;
                                                                    break;

                                                                case 9:
                                                                    opponentAction = 18;
                                                                    break;
                                                            }
                                                        }
                                                    } else if (frameCounter % attackInterval == 0) {
                                                        opponentRoll = Math.abs(random.nextInt() % 3);
                                                        opponentSpriteFrame = 0;
                                                        opponentActionFrame = 0;
                                                        opponentJumpHeight = 0;
                                                        switch (opponentRoll) {
                                                            case 0:
                                                                opponentAction = 9;
                                                                break;

                                                            case 1:
                                                                opponentAction = 13;
                                                                break;

                                                            case 2:
                                                                opponentAction = 19;
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                    // Moves 4 and 6 alternate the two walk images each paint and
                                    // step 4 pixels. Move 0 draws the first walk image as a
                                    // standing pose, and any other value draws nothing for the
                                    // opponent this paint.
                                    switch (opponentMove) {
                                        case 4:
                                            switch (opponentMoveFrame) {
                                                case 0:
                                                    g.drawImage(opponentWalk1, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                                    break;

                                                case 1:
                                                    g.drawImage(opponentWalk0, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                                    break;
                                            }
                                            opponentMoveFrame = opponentMoveFrame >= 1 ? 0 : opponentMoveFrame + 1;
                                            // The opponent walks freely while its screen x,
                                            // without cameraX, stays above 24. At that edge the
                                            // view scrolls instead: bgScrollX and playerOffsetX
                                            // drop together, so the opponent, the player and the
                                            // background all shift right by 4 on screen. The
                                            // scroll runs only while bgScrollX is above -60 and
                                            // the player's screen x is below 104, so the player is
                                            // not pushed past the right edge.
                                            if (opponentX - bgScrollX > 24) {
                                                opponentX -= 4;
                                            } else if (bgScrollX > -60 && playerX - playerOffsetX < 104) {
                                                playerOffsetX -= 4;
                                                bgScrollX -= 4;
                                                // parallaxOffset and parallaxDepth follow each
                                                // scroll at half and a quarter of its step, here 2
                                                // and 1 for a 4-pixel scroll.
                                                parallaxOffset -= 2;
                                                parallaxDepth--;
                                            }
                                            break;

                                        case 6:
                                            switch (opponentMoveFrame) {
                                                case 0:
                                                    g.drawImage(opponentWalk1, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                                    break;

                                                case 1:
                                                    g.drawImage(opponentWalk0, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                                    break;
                                            }
                                            opponentMoveFrame = opponentMoveFrame >= 1 ? 0 : opponentMoveFrame + 1;
                                            // Mirror of the left step: free movement below screen
                                            // x 104. At that edge the view scrolls left by 4 while
                                            // bgScrollX is below 60 and the player's screen x
                                            // stays above 24.
                                            if (opponentX - bgScrollX < 104) {
                                                opponentX += 4;
                                            } else if (bgScrollX < 60 && playerX - playerOffsetX > 24) {
                                                playerOffsetX += 4;
                                                bgScrollX += 4;
                                                parallaxOffset += 2;
                                                parallaxDepth++;
                                            }
                                            break;

                                        case 0:
                                            g.drawImage(opponentWalk0, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;
                                    }
                                    break;
                                case 1:
                                    // Opponent strike codes 1, 7 and 8 share one pattern. The
                                    // attack image is drawn, and a hit test runs only when the
                                    // player is not already being hit, is out of its hurt cooldown
                                    // and stands at or left of the opponent. The strike then holds
                                    // for three paints (opponentActionFrame 0, 1, 2) before
                                    // returning to code 0.
                                    g.drawImage(opponentAttack01, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (playerAction != 29 && playerHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                        // In each opponent attack test the player's box comes from
                                        // playerWalk1, whatever pose the player shows, and the
                                        // opponent's box from the attack image. A hit sets
                                        // playerAction to 29 with playerHurtFrame 0, which
                                        // replaces whatever the player was doing.
                                        playerWasHit = boundingBoxOverlap(playerWalk1, opponentAttack01, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                        if (playerWasHit) {
                                            playerHurtFrame = 0;
                                            playerAction = 29;
                                        }
                                    }
                                    if (opponentActionFrame < 2) {
                                        opponentActionFrame++;
                                    } else {
                                        opponentAction = 0;
                                        opponentActionFrame = 0;
                                    }
                                    break;

                                case 8:
                                    g.drawImage(opponentAttack08, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (playerAction != 29 && playerHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                        playerWasHit = boundingBoxOverlap(playerWalk1, opponentAttack08, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                        if (playerWasHit) {
                                            playerHurtFrame = 0;
                                            playerAction = 29;
                                        }
                                    }
                                    if (opponentActionFrame < 2) {
                                        opponentActionFrame++;
                                    } else {
                                        opponentAction = 0;
                                        opponentActionFrame = 0;
                                    }
                                    break;

                                case 12:
                                    // Jumping strike, drawn and hit-tested at the current height.
                                    // The opponent moves left 4 per paint, or scrolls the view at
                                    // the edge, while the height climbs by 10 to 40 and falls
                                    // again. From height 0 the drawn heights are 0, 10, 20, 30,
                                    // 40, 40, 30, 20. After that the height snaps to 0 and the
                                    // action ends, eight paints in all.
                                    g.drawImage(opponentAttack52, opponentX - bgScrollX + cameraX, opponentY + cameraY - opponentJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (playerAction != 29 && playerHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                        playerWasHit = boundingBoxOverlap(playerWalk1, opponentAttack52, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY - opponentJumpHeight);
                                        if (playerWasHit) {
                                            playerHurtFrame = 0;
                                            playerAction = 29;
                                        }
                                    }
                                    if (opponentX - bgScrollX > 24) {
                                        opponentX -= 4;
                                    } else if (bgScrollX > -60 && playerX - playerOffsetX < 104) {
                                        playerOffsetX -= 4;
                                        bgScrollX -= 4;
                                        parallaxOffset -= 2;
                                        parallaxDepth--;
                                    }
                                    switch (opponentActionFrame) {
                                        case 0:
                                            if (opponentJumpHeight < 40) {
                                                opponentJumpHeight += 10;
                                            } else {
                                                opponentActionFrame = 1;
                                            }
                                            break;

                                        case 1:
                                            if (opponentJumpHeight > 20) {
                                                opponentJumpHeight -= 10;
                                            } else {
                                                opponentJumpHeight = 0;
                                                opponentAction = 0;
                                                opponentActionFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 2:
                                    // Straight jump with no sideways movement: the two jump images
                                    // alternate each paint while the height climbs by 10 to 50 and
                                    // then falls. The action ends when the height is no longer
                                    // above 20. From height 0 the drawn heights are 0, 10, 20, 30,
                                    // 40, 50, 50, 40, 30, 20, ten paints in all.
                                    switch (opponentSpriteFrame) {
                                        case 0:
                                            g.drawImage(opponentJump0, opponentX - bgScrollX + cameraX, opponentY + cameraY - opponentJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;

                                        case 1:
                                            g.drawImage(opponentJump1, opponentX - bgScrollX + cameraX, opponentY + cameraY - opponentJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;
                                    }
                                    opponentSpriteFrame = opponentSpriteFrame >= 1 ? 0 : opponentSpriteFrame + 1;
                                    switch (opponentActionFrame) {
                                        case 0:
                                            if (opponentJumpHeight < 50) {
                                                opponentJumpHeight += 10;
                                            } else {
                                                opponentActionFrame = 1;
                                            }
                                            break;

                                        case 1:
                                            if (opponentJumpHeight > 20) {
                                                opponentJumpHeight -= 10;
                                            } else {
                                                opponentAction = 0;
                                                opponentActionFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 3:
                                    // Jump left. While rising and while falling, the opponent
                                    // moves 8 pixels left per paint, or at the edge scrolls the
                                    // view by 8 with 4 and 2 for the parallax fields. The height
                                    // rises by 10 to 60 and falls to 0. From height 0 the jump
                                    // takes 14 paints and moves up to 96 pixels, 12 steps of 8.
                                    switch (opponentSpriteFrame) {
                                        case 0:
                                            g.drawImage(opponentJump0, opponentX - bgScrollX + cameraX, opponentY + cameraY - opponentJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;

                                        case 1:
                                            g.drawImage(opponentJump1, opponentX - bgScrollX + cameraX, opponentY + cameraY - opponentJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;
                                    }
                                    opponentSpriteFrame = opponentSpriteFrame >= 1 ? 0 : opponentSpriteFrame + 1;
                                    switch (opponentActionFrame) {
                                        case 0:
                                            if (opponentJumpHeight < 60) {
                                                opponentJumpHeight += 10;
                                                if (opponentX - bgScrollX > 24) {
                                                    opponentX -= 8;
                                                } else if (bgScrollX > -60 && playerX - playerOffsetX < 104) {
                                                    playerOffsetX -= 8;
                                                    bgScrollX -= 8;
                                                    parallaxOffset -= 4;
                                                    parallaxDepth -= 2;
                                                }
                                            } else {
                                                opponentActionFrame = 1;
                                            }
                                            break;

                                        case 1:
                                            if (opponentJumpHeight > 0) {
                                                opponentJumpHeight -= 10;
                                                if (opponentX - bgScrollX > 24) {
                                                    opponentX -= 8;
                                                } else if (bgScrollX > -60 && playerX - playerOffsetX < 104) {
                                                    playerOffsetX -= 8;
                                                    bgScrollX -= 8;
                                                    parallaxOffset -= 4;
                                                    parallaxDepth -= 2;
                                                }
                                            } else {
                                                opponentAction = 0;
                                                opponentActionFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 9:
                                    // Jump right, the mirror of code 3, with the same 14-paint
                                    // arc. It scrolls the view the other way at screen x 104 and
                                    // clears the height and both frame counters when it lands.
                                    switch (opponentSpriteFrame) {
                                        case 0:
                                            g.drawImage(opponentJump0, opponentX - bgScrollX + cameraX, opponentY + cameraY - opponentJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;

                                        case 1:
                                            g.drawImage(opponentJump1, opponentX - bgScrollX + cameraX, opponentY + cameraY - opponentJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;
                                    }
                                    opponentSpriteFrame = opponentSpriteFrame >= 1 ? 0 : opponentSpriteFrame + 1;
                                    switch (opponentActionFrame) {
                                        case 0:
                                            if (opponentJumpHeight < 60) {
                                                opponentJumpHeight += 10;
                                                if (opponentX - bgScrollX < 104) {
                                                    opponentX += 8;
                                                } else if (bgScrollX < 60 && playerX - playerOffsetX > 24) {
                                                    playerOffsetX += 8;
                                                    bgScrollX += 8;
                                                    parallaxOffset += 4;
                                                    parallaxDepth += 2;
                                                }
                                            } else {
                                                opponentActionFrame = 1;
                                            }
                                            break;

                                        case 1:
                                            if (opponentJumpHeight > 0) {
                                                opponentJumpHeight -= 10;
                                                if (opponentX - bgScrollX < 104) {
                                                    opponentX += 8;
                                                } else if (bgScrollX < 60 && playerX - playerOffsetX > 24) {
                                                    playerOffsetX += 8;
                                                    bgScrollX += 8;
                                                    parallaxOffset += 4;
                                                    parallaxDepth += 2;
                                                }
                                            } else {
                                                opponentActionFrame = 0;
                                                opponentAction = 0;
                                                opponentJumpHeight = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 11:
                                    // Block-then-strike. The first paint shows the left block pose
                                    // and sets opponentSpriteFrame to 1. The strike image is then
                                    // drawn and tested for three paints before the sprite frame,
                                    // action frame and action reset. Codes 13, 14 and 17 repeat
                                    // this with other images. 13 reaches only a player at or right
                                    // of the opponent; 11, 14 and 17 reach a player at or left.
                                    switch (opponentSpriteFrame) {
                                        case 0:
                                            g.drawImage(opponentBlockLeft, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            opponentSpriteFrame = 1;
                                            break;

                                        case 1:
                                            g.drawImage(opponentAttack51, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            if (playerAction != 29 && playerHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                                playerWasHit = boundingBoxOverlap(playerWalk1, opponentAttack51, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                                if (playerWasHit) {
                                                    playerHurtFrame = 0;
                                                    playerAction = 29;
                                                }
                                            }
                                            if (opponentActionFrame < 2) {
                                                opponentActionFrame++;
                                            } else {
                                                opponentAction = 0;
                                                opponentActionFrame = 0;
                                                opponentSpriteFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 13:
                                    switch (opponentSpriteFrame) {
                                        case 0:
                                            g.drawImage(opponentBlockRight, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            opponentSpriteFrame = 1;
                                            break;

                                        case 1:
                                            g.drawImage(opponentAttack53, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            if (playerAction != 29 && playerHurt == 0 && playerX + cameraX - playerOffsetX >= opponentX - bgScrollX + cameraX) {
                                                playerWasHit = boundingBoxOverlap(playerWalk1, opponentAttack53, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                                if (playerWasHit) {
                                                    playerHurtFrame = 0;
                                                    playerAction = 29;
                                                }
                                            }
                                            if (opponentActionFrame < 2) {
                                                opponentActionFrame++;
                                            } else {
                                                opponentAction = 0;
                                                opponentActionFrame = 0;
                                                opponentSpriteFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 14:
                                    switch (opponentSpriteFrame) {
                                        case 0:
                                            g.drawImage(opponentBlockLeft, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            opponentSpriteFrame = 1;
                                            break;

                                        case 1:
                                            g.drawImage(opponentAttack54, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            if (playerAction != 29 && playerHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                                playerWasHit = boundingBoxOverlap(playerWalk1, opponentAttack54, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                                if (playerWasHit) {
                                                    playerHurtFrame = 0;
                                                    playerAction = 29;
                                                }
                                            }
                                            if (opponentActionFrame < 2) {
                                                opponentActionFrame++;
                                            } else {
                                                opponentAction = 0;
                                                opponentActionFrame = 0;
                                                opponentSpriteFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 19:
                                    // Low strike: the opponent's box is built as if its bottom
                                    // were half the sprite's height below the feet, so it spans
                                    // from the sprite's middle down past the ground. Example: a
                                    // 40-high sprite at y 118 gives a box from 98 to 138 instead
                                    // of 78 to 118. This code reaches only a player at or right of
                                    // the opponent.
                                    g.drawImage(opponentAttack59, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (playerAction != 29 && playerHurt == 0 && playerX + cameraX - playerOffsetX >= opponentX - bgScrollX + cameraX) {
                                        playerWasHit = boundingBoxOverlap(playerWalk1, opponentAttack59, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY + opponentAttack59.getHeight() / 2);
                                        if (playerWasHit) {
                                            playerHurtFrame = 0;
                                            playerAction = 29;
                                        }
                                    }
                                    if (opponentActionFrame < 2) {
                                        opponentActionFrame++;
                                    } else {
                                        opponentAction = 0;
                                        opponentActionFrame = 0;
                                        opponentSpriteFrame = 0;
                                    }
                                    break;

                                case 18:
                                    // Same lowered box as code 19, but it reaches only a player at
                                    // or left of the opponent.
                                    g.drawImage(opponentAttack58, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (playerAction != 29 && playerHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                        playerWasHit = boundingBoxOverlap(playerWalk1, opponentAttack58, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY + opponentAttack58.getHeight() / 2);
                                        if (playerWasHit) {
                                            playerHurtFrame = 0;
                                            playerAction = 29;
                                        }
                                    }
                                    if (opponentActionFrame < 2) {
                                        opponentActionFrame++;
                                    } else {
                                        opponentAction = 0;
                                        opponentActionFrame = 0;
                                        opponentSpriteFrame = 0;
                                    }
                                    break;

                                case 7:
                                    g.drawImage(opponentAttack07, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (playerAction != 29 && playerHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                        playerWasHit = boundingBoxOverlap(playerWalk1, opponentAttack07, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                        if (playerWasHit) {
                                            playerHurtFrame = 0;
                                            playerAction = 29;
                                        }
                                    }
                                    if (opponentActionFrame < 2) {
                                        opponentActionFrame++;
                                    } else {
                                        opponentAction = 0;
                                        opponentActionFrame = 0;
                                    }
                                    break;

                                case 30:
                                    // Knocked-down opponent. The pose is drawn and, on the first
                                    // paint with an even frameCounter, the fight moves to phase 2
                                    // with phaseFrame reset. On an odd frame it waits one more
                                    // paint.
                                    g.drawImage(opponentDown, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (frameCounter % 2 == 0) {
                                        phaseFrame = 0;
                                        phase = 2;
                                    }
                                    break;

                                case 17:
                                    switch (opponentSpriteFrame) {
                                        case 0:
                                            g.drawImage(opponentBlockLeft, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            opponentSpriteFrame = 1;
                                            break;

                                        case 1:
                                            g.drawImage(opponentAttack57, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            if (playerAction != 29 && playerHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                                playerWasHit = boundingBoxOverlap(playerWalk1, opponentAttack57, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                                if (playerWasHit) {
                                                    playerHurtFrame = 0;
                                                    playerAction = 29;
                                                }
                                            }
                                            if (opponentActionFrame < 2) {
                                                opponentActionFrame++;
                                            } else {
                                                opponentAction = 0;
                                                opponentActionFrame = 0;
                                                opponentSpriteFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 29:
                                    // A hit reaction lasts three paints. For hurtFrame 0 and 1 the
                                    // counter advances and opponentHurt is held at 1, so no new
                                    // hit lands; the break inside the if ends the case early. On
                                    // the third paint the frame counters and jump height are
                                    // cleared and the damage is applied.
                                    g.drawImage(opponentHit, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (opponentHurtFrame < 2) {
                                        opponentHurtFrame++;
                                        opponentHurt = 1;
                                        break;
                                    }
                                    opponentActionFrame = 0;
                                    opponentSpriteFrame = 0;
                                    opponentJumpHeight = 0;
                                    // In mode 0 the opponent takes 2 per hit against healthMax,
                                    // and each hit adds to hitCount. In mode 1 it takes 2, 3 or 4
                                    // by level group against a fixed 50. Reaching the limit clamps
                                    // damage to it and starts knockdown code 30 instead of code 0.
                                    // Example: healthMax 60 falls after 30 hits. At level 5 in
                                    // mode 1 each hit adds 3, so the 17th hit gives 51, which is
                                    // clamped to 50 and knocks the opponent down.
                                    switch (mode) {
                                        case 0:
                                            opponentDamage += 2;
                                            hitCount++;
                                            if (healthMax - opponentDamage > 0) {
                                                opponentHurt = 1;
                                                opponentAction = 0;
                                            } else {
                                                opponentDamage = healthMax;
                                                opponentAction = 30;
                                            }
                                            break;
                                        case 1:
                                            switch (level) {
                                                case 1:
                                                case 2:
                                                case 3:
                                                    opponentDamage += 2;
                                                    break;

                                                case 4:
                                                case 5:
                                                case 6:
                                                    opponentDamage += 3;
                                                    break;

                                                case 7:
                                                case 8:
                                                case 9:
                                                    opponentDamage += 4;
                                                    break;
                                            }
                                            if (50 - opponentDamage > 0) {
                                                opponentHurt = 1;
                                                opponentAction = 0;
                                            } else {
                                                opponentDamage = 50;
                                                opponentAction = 30;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            // The player's switch mirrors the opponent's, but a code does not mean
                            // the same move on both sides: player code 1 is a forward jump and 7 a
                            // backward jump, while the opponent's 1 and 7 are strikes. This switch
                            // runs after the opponent's, so a hit landed by the player in this
                            // paint shows on the opponent from the next paint.
                            switch (playerAction) {
                                default:
                                    break;

                                case 0:
                                    // In mode 1 the player side is automatic. More than 25 pixels
                                    // from the opponent sets a walk toward it. Otherwise it stops
                                    // and, on attackInterval paints, rolls a ten-way table when
                                    // the opponent is to the right (codes 1, 3, 7, 8, 9, 12, 13,
                                    // 16, 18, 19) or a three-way table (7, 11, 17) when it is to
                                    // the left. In mode 0 this block is skipped and playerMove
                                    // comes from the keys.
                                    switch (mode) {
                                        case 1:
                                            if (opponentX - bgScrollX + cameraX - (playerX + cameraX - playerOffsetX) > 25) {
                                                playerMove = 6;
                                            } else if (playerX + cameraX - playerOffsetX - (opponentX - bgScrollX + cameraX) > 25) {
                                                playerMove = 4;
                                            } else {
                                                playerMoveFrame = 0;
                                                playerMove = 0;
                                                if (opponentX - bgScrollX + cameraX > playerX + cameraX - playerOffsetX && frameCounter % attackInterval == 0) {
                                                    playerRoll = Math.abs(random.nextInt() % 10);
                                                    playerSpriteFrame = 0;
                                                    playerActionFrame = 0;
                                                    playerJumpHeight = 0;
                                                    switch (playerRoll) {
                                                        case 0:
                                                            playerAction = 1;
                                                            break;

                                                        case 1:
                                                            playerAction = 3;
                                                            break;

                                                        case 2:
                                                            playerAction = 7;
                                                            break;

                                                        case 3:
                                                            playerAction = 8;
                                                            break;

                                                        case 4:
                                                            playerAction = 9;
                                                            break;

                                                        case 5:
                                                            playerAction = 12;
                                                            break;

                                                        case 6:
                                                            playerAction = 13;
                                                            break;

                                                        case 7:
                                                            playerAction = 16;
                                                            break;

                                                        case 8:
                                                            playerAction = 18;
                                                            break;

                                                        case 9:
                                                            playerAction = 19;
                                                            break;
                                                    }
                                                }
                                                if (opponentX - bgScrollX + cameraX < playerX + cameraX - playerOffsetX && frameCounter % attackInterval == 0) {
                                                    playerRoll = Math.abs(random.nextInt() % 3);
                                                    playerSpriteFrame = 0;
                                                    playerActionFrame = 0;
                                                    playerJumpHeight = 0;
                                                    switch (playerRoll) {
                                                        case 0:
                                                            playerAction = 7;
                                                            break;

                                                        case 1:
                                                            playerAction = 11;
                                                            break;

                                                        case 2:
                                                            playerAction = 17;
                                                            break;
                                                    }
                                                }
                                                // On equal x the opponent's place against the screen
                                                // centre picks the table: at or right of centre gets
                                                // the ten-way table, and left of centre the
                                                // three-way one.
                                                if (opponentX - bgScrollX + cameraX == playerX + cameraX - playerOffsetX) {
                                                    if (opponentX - bgScrollX + cameraX >= screenWidth / 2) {
                                                        if (frameCounter % attackInterval == 0) {
                                                            playerRoll = Math.abs(random.nextInt() % 10);
                                                            playerSpriteFrame = 0;
                                                            playerActionFrame = 0;
                                                            playerJumpHeight = 0;
                                                            switch (playerRoll) {
                                                                case 0:
                                                                    playerAction = 1;
                                                                    break;

                                                                case 1:
                                                                    playerAction = 3;
                                                                    break;

                                                                case 2:
                                                                    playerAction = 7;
                                                                    break;

                                                                case 3:
                                                                    playerAction = 8;
                                                                    break;

                                                                case 4:
                                                                    playerAction = 9;
                                                                    break;

                                                                case 5:
                                                                    playerAction = 12;
                                                                    break;

                                                                case 6:
                                                                    playerAction = 13;
                                                                    break;

                                                                case 7:
                                                                    playerAction = 16;
                                                                    break;

                                                                case 8:
                                                                    playerAction = 18;
                                                                    break;

                                                                case 9:
                                                                    playerAction = 19;
                                                                    break;
                                                            }
                                                        }
                                                    } else if (frameCounter % attackInterval == 0) {
                                                        playerRoll = Math.abs(random.nextInt() % 3);
                                                        playerSpriteFrame = 0;
                                                        playerActionFrame = 0;
                                                        playerJumpHeight = 0;
                                                        switch (playerRoll) {
                                                            case 0:
                                                                playerAction = 7;
                                                                break;

                                                            case 1:
                                                                playerAction = 11;
                                                                break;

                                                            case 2:
                                                                playerAction = 17;
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                    switch (playerMove) {
                                        case 4:
                                            switch (playerMoveFrame) {
                                                case 0:
                                                    g.drawImage(playerWalk1, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                                    break;

                                                case 1:
                                                    g.drawImage(playerWalk0, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                                    break;
                                            }
                                            playerMoveFrame = playerMoveFrame >= 1 ? 0 : playerMoveFrame + 1;
                                            // Walking left moves playerX until the player's screen
                                            // x reaches 24. At that edge only bgScrollX changes,
                                            // which shifts the opponent and the background right
                                            // on screen while the player, whose position ignores
                                            // bgScrollX, stays put. The scroll needs bgScrollX
                                            // above -60 and the opponent's screen x below 104.
                                            if (playerX - playerOffsetX > 24) {
                                                playerX -= 4;
                                            } else if (bgScrollX > -60 && opponentX - bgScrollX < 104) {
                                                bgScrollX -= 4;
                                                parallaxOffset -= 2;
                                                parallaxDepth--;
                                            }
                                            break;

                                        case 6:
                                            switch (playerMoveFrame) {
                                                case 0:
                                                    g.drawImage(playerWalk1, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                                    break;

                                                case 1:
                                                    g.drawImage(playerWalk0, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                                    break;
                                            }
                                            playerMoveFrame = playerMoveFrame >= 1 ? 0 : playerMoveFrame + 1;
                                            // Mirror of the left walk: free movement below screen
                                            // x 104. Beyond that bgScrollX rises by 4 while it is
                                            // below 60 and the opponent's screen x stays above 24.
                                            if (playerX - playerOffsetX < 104) {
                                                playerX += 4;
                                            } else if (bgScrollX < 60 && opponentX - bgScrollX > 24) {
                                                bgScrollX += 4;
                                                parallaxOffset += 2;
                                                parallaxDepth++;
                                            }
                                            break;

                                        case 0:
                                            g.drawImage(playerWalk0, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;
                                    }
                                    break;

                                case 1:
                                    // Forward jump, the player's mirror of the opponent's code 9.
                                    // The jump images alternate, and the height rises by 10 to 60
                                    // and falls to 0. Meanwhile the player moves 8 right per
                                    // paint, or the view scrolls when the player is at screen x
                                    // 104. The jump ends at height 0 with code 0.
                                    switch (playerSpriteFrame) {
                                        case 0:
                                            g.drawImage(playerJump0, playerX + cameraX - playerOffsetX, playerY + cameraY - playerJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;

                                        case 1:
                                            g.drawImage(playerJump1, playerX + cameraX - playerOffsetX, playerY + cameraY - playerJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;
                                    }
                                    playerSpriteFrame = playerSpriteFrame >= 1 ? 0 : playerSpriteFrame + 1;
                                    switch (playerActionFrame) {
                                        case 0:
                                            if (playerJumpHeight < 60) {
                                                playerJumpHeight += 10;
                                                if (playerX - playerOffsetX < 104) {
                                                    playerX += 8;
                                                } else if (bgScrollX < 60 && opponentX - bgScrollX > 24) {
                                                    bgScrollX += 8;
                                                    parallaxOffset += 4;
                                                    parallaxDepth += 2;
                                                }
                                            } else {
                                                playerActionFrame = 1;
                                            }
                                            break;

                                        case 1:
                                            if (playerJumpHeight > 0) {
                                                playerJumpHeight -= 10;
                                                if (playerX - playerOffsetX < 104) {
                                                    playerX += 8;
                                                } else if (bgScrollX < 60 && opponentX - bgScrollX > 24) {
                                                    bgScrollX += 8;
                                                    parallaxOffset += 4;
                                                    parallaxDepth += 2;
                                                }
                                            } else {
                                                playerJumpHeight = 0;
                                                playerAction = 0;
                                                playerActionFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 2:
                                    // Straight jump with no sideways movement: the height rises by
                                    // 10 to 50 and falls until it is no longer above 20, then is
                                    // reset to 0. From height 0 this takes ten paints.
                                    switch (playerSpriteFrame) {
                                        case 0:
                                            g.drawImage(playerJump0, playerX + cameraX - playerOffsetX, playerY + cameraY - playerJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;

                                        case 1:
                                            g.drawImage(playerJump1, playerX + cameraX - playerOffsetX, playerY + cameraY - playerJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;
                                    }
                                    playerSpriteFrame = playerSpriteFrame >= 1 ? 0 : playerSpriteFrame + 1;
                                    switch (playerActionFrame) {
                                        case 0:
                                            if (playerJumpHeight < 50) {
                                                playerJumpHeight += 10;
                                            } else {
                                                playerActionFrame = 1;
                                            }
                                            break;

                                        case 1:
                                            if (playerJumpHeight > 20) {
                                                playerJumpHeight -= 10;
                                            } else {
                                                playerJumpHeight = 0;
                                                playerAction = 0;
                                                playerActionFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 3:
                                    // Player strikes 3, 8 and 9 mirror the opponent's strikes. The
                                    // attack image is the player's box, and the opponent's box is
                                    // measured from playerWalk1, not from an opponent image. A
                                    // test runs only when the opponent is neither being hit nor in
                                    // its hurt cooldown and the player stands at or left of it.
                                    // Each strike lasts three paints.
                                    g.drawImage(playerAttack03, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (opponentAction != 29 && opponentHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                        opponentWasHit = boundingBoxOverlap(playerAttack03, playerWalk1, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                        if (opponentWasHit) {
                                            opponentHurtFrame = 0;
                                            opponentAction = 29;
                                        }
                                    }
                                    if (playerActionFrame < 2) {
                                        playerActionFrame++;
                                    } else {
                                        playerAction = 0;
                                        playerActionFrame = 0;
                                    }
                                    break;

                                case 7:
                                    // Backward jump to the left, with the same 14-paint arc as
                                    // code 1. It moves 8 pixels left per paint, or lowers
                                    // bgScrollX by 8 at the left edge while the opponent's screen
                                    // x stays below 104.
                                    switch (playerSpriteFrame) {
                                        case 0:
                                            g.drawImage(playerJump0, playerX + cameraX - playerOffsetX, playerY + cameraY - playerJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;

                                        case 1:
                                            g.drawImage(playerJump1, playerX + cameraX - playerOffsetX, playerY + cameraY - playerJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                            break;
                                    }
                                    playerSpriteFrame = playerSpriteFrame >= 1 ? 0 : playerSpriteFrame + 1;
                                    switch (playerActionFrame) {
                                        case 0:
                                            if (playerJumpHeight < 60) {
                                                playerJumpHeight += 10;
                                                if (playerX - playerOffsetX > 24) {
                                                    playerX -= 8;
                                                } else if (bgScrollX > -60 && opponentX - bgScrollX < 104) {
                                                    bgScrollX -= 8;
                                                    parallaxOffset -= 4;
                                                    parallaxDepth -= 2;
                                                }
                                            } else {
                                                playerActionFrame = 1;
                                            }
                                            break;

                                        case 1:
                                            if (playerJumpHeight > 0) {
                                                playerJumpHeight -= 10;
                                                if (playerX - playerOffsetX > 24) {
                                                    playerX -= 8;
                                                } else if (bgScrollX > -60 && opponentX - bgScrollX < 104) {
                                                    bgScrollX -= 8;
                                                    parallaxOffset -= 4;
                                                    parallaxDepth -= 2;
                                                }
                                            } else {
                                                playerJumpHeight = 0;
                                                playerAction = 0;
                                                playerActionFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 8:
                                    g.drawImage(playerAttack08, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (opponentAction != 29 && opponentHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                        opponentWasHit = boundingBoxOverlap(playerAttack08, playerWalk1, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                        if (opponentWasHit) {
                                            opponentHurtFrame = 0;
                                            opponentAction = 29;
                                        }
                                    }
                                    if (playerActionFrame < 2) {
                                        playerActionFrame++;
                                    } else {
                                        playerAction = 0;
                                        playerActionFrame = 0;
                                    }
                                    break;

                                case 9:
                                    g.drawImage(playerAttack09, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (opponentAction != 29 && opponentHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                        opponentWasHit = boundingBoxOverlap(playerAttack09, playerWalk1, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                        if (opponentWasHit) {
                                            opponentHurtFrame = 0;
                                            opponentAction = 29;
                                        }
                                    }
                                    if (playerActionFrame < 2) {
                                        playerActionFrame++;
                                    } else {
                                        playerAction = 0;
                                        playerActionFrame = 0;
                                    }
                                    break;

                                case 11:
                                    // Left block pose for one paint, then attack51 for three
                                    // paints. Unlike the player's other block-then-strike codes
                                    // 13, 16 and 19, this one reaches only an opponent at or left
                                    // of the player.
                                    switch (playerSpriteFrame) {
                                        case 0:
                                            g.drawImage(playerBlockLeft, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            playerSpriteFrame = 1;
                                            break;

                                        case 1:
                                            g.drawImage(playerAttack51, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            if (opponentAction != 29 && opponentHurt == 0 && playerX + cameraX - playerOffsetX >= opponentX - bgScrollX + cameraX) {
                                                opponentWasHit = boundingBoxOverlap(playerAttack51, playerWalk1, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                                if (opponentWasHit) {
                                                    opponentHurtFrame = 0;
                                                    opponentAction = 29;
                                                }
                                            }
                                            if (playerActionFrame < 2) {
                                                playerActionFrame++;
                                            } else {
                                                playerAction = 0;
                                                playerActionFrame = 0;
                                                playerSpriteFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 12:
                                    // Jumping strike that moves the player 4 right per paint or
                                    // scrolls at the edge. The player's box is raised by the jump
                                    // height but the opponent's is not, so the test follows the
                                    // arc. From height 0 it has the same eight-paint trace as the
                                    // opponent's code 12: 0, 10, 20, 30, 40, 40, 30, 20.
                                    g.drawImage(playerAttack52, playerX + cameraX - playerOffsetX, playerY + cameraY - playerJumpHeight, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (opponentAction != 29 && opponentHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                        opponentWasHit = boundingBoxOverlap(playerAttack52, playerWalk1, playerX + cameraX - playerOffsetX, playerY + cameraY - playerJumpHeight, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                        if (opponentWasHit) {
                                            opponentHurtFrame = 0;
                                            opponentAction = 29;
                                        }
                                    }
                                    if (playerX - playerOffsetX < 104) {
                                        playerX += 4;
                                    } else if (bgScrollX < 60 && opponentX - bgScrollX > 24) {
                                        bgScrollX += 4;
                                        parallaxOffset += 2;
                                        parallaxDepth++;
                                    }
                                    switch (playerActionFrame) {
                                        case 0:
                                            if (playerJumpHeight < 40) {
                                                playerJumpHeight += 10;
                                            } else {
                                                playerActionFrame = 1;
                                            }
                                            break;

                                        case 1:
                                            if (playerJumpHeight > 20) {
                                                playerJumpHeight -= 10;
                                            } else {
                                                playerJumpHeight = 0;
                                                playerAction = 0;
                                                playerActionFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 13:
                                    // Right block pose for one paint, then attack53 tested against
                                    // an opponent at or right of the player for three paints.
                                    // Codes 16 and 19 repeat this with their own strike images.
                                    switch (playerSpriteFrame) {
                                        case 0:
                                            g.drawImage(playerBlockRight, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            playerSpriteFrame = 1;
                                            break;

                                        case 1:
                                            g.drawImage(playerAttack53, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            if (opponentAction != 29 && opponentHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                                opponentWasHit = boundingBoxOverlap(playerAttack53, playerWalk1, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                                if (opponentWasHit) {
                                                    opponentHurtFrame = 0;
                                                    opponentAction = 29;
                                                }
                                            }
                                            if (playerActionFrame < 2) {
                                                playerActionFrame++;
                                            } else {
                                                playerAction = 0;
                                                playerActionFrame = 0;
                                                playerSpriteFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 16:
                                    switch (playerSpriteFrame) {
                                        case 0:
                                            g.drawImage(playerBlockRight, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            playerSpriteFrame = 1;
                                            break;

                                        case 1:
                                            g.drawImage(playerAttack56, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            if (opponentAction != 29 && opponentHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                                opponentWasHit = boundingBoxOverlap(playerAttack56, playerWalk1, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                                if (opponentWasHit) {
                                                    opponentHurtFrame = 0;
                                                    opponentAction = 29;
                                                }
                                            }
                                            if (playerActionFrame < 2) {
                                                playerActionFrame++;
                                            } else {
                                                playerAction = 0;
                                                playerActionFrame = 0;
                                                playerSpriteFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 17:
                                    // Low strike: the player's box is lowered by half the attack
                                    // image's height. This code counts only against an opponent at
                                    // or left of the player; code 18 uses the same lowered box
                                    // toward the right.
                                    g.drawImage(playerAttack57, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (opponentAction != 29 && opponentHurt == 0 && playerX + cameraX - playerOffsetX >= opponentX - bgScrollX + cameraX) {
                                        opponentWasHit = boundingBoxOverlap(playerAttack57, playerWalk1, playerX + cameraX - playerOffsetX, playerY + cameraY + playerAttack57.getHeight() / 2, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                        if (opponentWasHit) {
                                            opponentHurtFrame = 0;
                                            opponentAction = 29;
                                        }
                                    }
                                    if (playerActionFrame < 2) {
                                        playerActionFrame++;
                                    } else {
                                        playerAction = 0;
                                        playerActionFrame = 0;
                                        playerSpriteFrame = 0;
                                    }
                                    break;

                                case 18:
                                    g.drawImage(playerAttack58, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (opponentAction != 29 && opponentHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                        opponentWasHit = boundingBoxOverlap(playerAttack58, playerWalk1, playerX + cameraX - playerOffsetX, playerY + cameraY + playerAttack58.getHeight() / 2, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                        if (opponentWasHit) {
                                            opponentHurtFrame = 0;
                                            opponentAction = 29;
                                        }
                                    }
                                    if (playerActionFrame < 2) {
                                        playerActionFrame++;
                                    } else {
                                        playerAction = 0;
                                        playerActionFrame = 0;
                                        playerSpriteFrame = 0;
                                    }
                                    break;

                                case 19:
                                    switch (playerSpriteFrame) {
                                        case 0:
                                            g.drawImage(playerBlockRight, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            playerSpriteFrame = 1;
                                            break;

                                        case 1:
                                            g.drawImage(playerAttack59, playerX + cameraX - playerOffsetX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                            if (opponentAction != 29 && opponentHurt == 0 && playerX + cameraX - playerOffsetX <= opponentX - bgScrollX + cameraX) {
                                                opponentWasHit = boundingBoxOverlap(playerAttack59, playerWalk1, playerX + cameraX - playerOffsetX, playerY + cameraY, opponentX - bgScrollX + cameraX, opponentY + cameraY);
                                                if (opponentWasHit) {
                                                    opponentHurtFrame = 0;
                                                    opponentAction = 29;
                                                }
                                            }
                                            if (playerActionFrame < 2) {
                                                playerActionFrame++;
                                            } else {
                                                playerAction = 0;
                                                playerActionFrame = 0;
                                                playerSpriteFrame = 0;
                                            }
                                            break;
                                    }
                                    break;

                                case 29:
                                    // Three-paint hit reaction like the opponent's, except that
                                    // only the jump height is cleared before damage. In mode 0 the
                                    // player takes 2, 3 or 4 by level group against a fixed 50.
                                    // Example: at level 8 each hit adds 4, so after 12 hits damage
                                    // is 48, and the 13th gives 52, clamped to 50, and a
                                    // knockdown. In mode 1 each hit adds 2 against healthMax and
                                    // also counts in hitCount, so hitCount counts hits landed on
                                    // whichever side is automatic.
                                    g.drawImage(playerHit, playerX - playerOffsetX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (playerHurtFrame < 2) {
                                        playerHurtFrame++;
                                        playerHurt = 1;
                                        break;
                                    }
                                    playerJumpHeight = 0;
                                    switch (mode) {
                                        case 0:
                                            switch (level) {
                                                case 1:
                                                case 2:
                                                case 3:
                                                    playerDamage += 2;
                                                    break;

                                                case 4:
                                                case 5:
                                                case 6:
                                                    playerDamage += 3;
                                                    break;

                                                case 7:
                                                case 8:
                                                case 9:
                                                    playerDamage += 4;
                                                    break;
                                            }
                                            if (50 - playerDamage > 0) {
                                                playerHurt = 1;
                                                playerAction = 0;
                                            } else {
                                                playerDamage = 50;
                                                playerAction = 30;
                                            }
                                            break;
                                        case 1:
                                            playerDamage += 2;
                                            hitCount++;
                                            if (healthMax - playerDamage > 0) {
                                                playerHurt = 1;
                                                playerAction = 0;
                                            } else {
                                                playerDamage = healthMax;
                                                playerAction = 30;
                                            }
                                            break;
                                    }
                                    break;

                                case 30:
                                    // Knocked-down player. On the first paint with an even
                                    // frameCounter, the fight moves to phase 4 with phaseFrame
                                    // reset.
                                    g.drawImage(playerDown, playerX - playerOffsetX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                    if (frameCounter % 2 == 0) {
                                        phaseFrame = 0;
                                        phase = 4;
                                    }
                                    break;
                            }
                            break;

                        case 2:
                            // Phase 2 shows the opponent down and the player's win animation: the
                            // first image for phaseFrame 0..4, the second for 5..7. The paint that
                            // sees 8 scores the fight and changes the state or the display.
                            g.drawImage(shadow, playerX - playerOffsetX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(shadow, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(opponentDown, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (phaseFrame < 8) {
                                if (phaseFrame >= 0 && phaseFrame <= 4) {
                                    g.drawImage(playerWin0, playerX - playerOffsetX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                } else if (phaseFrame >= 4 && phaseFrame < 8) {
                                    g.drawImage(playerWin1, playerX - playerOffsetX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                }
                                phaseFrame++;
                            } else {
                                g.drawImage(playerWin1, playerX - playerOffsetX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                switch (mode) {
                                    case 0:
                                        // In mode 0 the key-controlled player has won. The level
                                        // score is the hits landed plus the remaining time bonus
                                        // plus the player's unused health out of 50. Example: 20
                                        // hits, time bonus 60 and 12 damage give 20 + 60 + 38 =
                                        // 118. Before level 9 the level is raised and state 101
                                        // leads to the scorecard; after level 9 the run ends
                                        // through exitFightWon.
                                        levelScore = hitCount + timeBonus + (50 - playerDamage);
                                        score += levelScore;
                                        if (level < 9) {
                                            level++;
                                            state = 101;
                                        } else {
                                            exitFightWon();
                                        }
                                        break;
                                    case 1:
                                        // In mode 1 the key-controlled opponent has lost, so only
                                        // hitCount is added and the run ends through
                                        // exitFightLost.
                                        levelScore = hitCount;
                                        score += levelScore;
                                        exitFightLost();
                                        break;
                                }
                            }
                            break;

                        case 4:
                            // Phase 4 mirrors phase 2, with the player down and the opponent's win
                            // animation. Mode 0 now counts as a loss for the key side, and mode 1
                            // as a win scored from the opponent's unused health.
                            g.drawImage(shadow, playerX - playerOffsetX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(shadow, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(playerDown, playerX - playerOffsetX + cameraX, playerY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (phaseFrame < 8) {
                                if (phaseFrame >= 0 && phaseFrame <= 4) {
                                    g.drawImage(opponentWin0, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                } else if (phaseFrame >= 4 && phaseFrame < 8) {
                                    g.drawImage(opponentWin1, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                }
                                phaseFrame++;
                            } else {
                                g.drawImage(opponentWin1, opponentX - bgScrollX + cameraX, opponentY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);
                                switch (mode) {
                                    case 0:
                                        levelScore = hitCount;
                                        score += levelScore;
                                        exitFightLost();
                                        break;
                                    case 1:
                                        levelScore = hitCount + timeBonus + (50 - opponentDamage);
                                        score += levelScore;
                                        if (level < 9) {
                                            level++;
                                            state = 101;
                                        } else {
                                            exitFightWon();
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                    // Health bars are 50 by 8 white boxes, at x 4 for the player and x 74 for the
                    // opponent, filled red by the remaining health and outlined in black. A side
                    // measured against the fixed 50 shows 50 minus damage. A side measured against
                    // healthMax is scaled to 50 pixels, so healthMax must be nonzero. Example:
                    // healthMax 60 and damage 24 fill (60 - 24) * 50 / 60 = 30 pixels.
                    g.setColor(255, 255, 255);
                    g.fillRect(4, 4, 50, 8);
                    g.setColor(255, 0, 0);
                    switch (mode) {
                        case 0:
                            g.fillRect(4, 4, 50 - playerDamage, 8);
                            break;
                        case 1:
                            g.fillRect(4, 4, ((healthMax - playerDamage) * 50) / healthMax, 8);
                            break;
                    }
                    g.setColor(0, 0, 0);
                    g.drawRect(4, 4, 50, 8);
                    g.setColor(255, 255, 255);
                    g.fillRect(74, 4, 50, 8);
                    g.setColor(255, 0, 0);
                    switch (mode) {
                        case 0:
                            g.fillRect(74, 4, ((healthMax - opponentDamage) * 50) / healthMax, 8);
                            break;
                        case 1:
                            g.fillRect(74, 4, 50 - opponentDamage, 8);
                            break;
                    }
                    g.setColor(0, 0, 0);
                    g.drawRect(74, 4, 50, 8);
                    // The small level label appears only after the intro, once the centred LEVEL
                    // and FIGHT! text is gone. The time bonus is drawn in every phase.
                    if (phase > 0) {
                        OutlinedText.drawOutlinedText(g, "level " + level, 100, 110, 0, 0, 0, 255, 255, 0);
                    }
                    drawTimeBonus(g);
                    break;

                // The scorecard is redrawn on each paint until key 5 picks the next stage. It
                // shows hitCount plus the player's unused health, the time bonus and levelScore,
                // which the end phase has already computed. Each row is left-anchored at the
                // screen's horizontal centre. A table of horizontal rules at screenHeight/2 - 28,
                // -13, -3, +7 and +17 is closed by vertical lines at x 5 and screenWidth - 5.
                case 1:
                    g.setColor(176, 145, 78);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0, 0, 0);
                    // The heading passes selectedTextImage and the rows use drawText's shorter
                    // form. The text images exist at this point because state 101 loaded them.
                    TextImageBank.drawText(g, "scorecard", game.screenWidth / 2, game.screenHeight / 2 - 23, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.selectedTextImage);
                    TextImageBank.drawText(g, "SKILL POINTS:" + (hitCount + (50 - playerDamage)), game.screenWidth / 2, game.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
                    TextImageBank.drawText(g, "TIME BONUS:" + timeBonus, game.screenWidth / 2, game.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
                    TextImageBank.drawText(g, "LEVEL SCORE:" + levelScore, game.screenWidth / 2, game.screenHeight / 2 + 10, Graphics.TOP | Graphics.LEFT);
                    g.drawLine(5, (game.screenHeight / 2) - 25 - 3, screenWidth - 5, (game.screenHeight / 2) - 25 - 3);
                    g.drawLine(5, (game.screenHeight / 2) - 10 - 3, screenWidth - 5, (game.screenHeight / 2) - 10 - 3);
                    g.drawLine(5, (game.screenHeight / 2) - 3, screenWidth - 5, (game.screenHeight / 2) - 3);
                    g.drawLine(5, (game.screenHeight / 2) + 10 - 3, screenWidth - 5, (game.screenHeight / 2) + 10 - 3);
                    g.drawLine(5, (game.screenHeight / 2) + 20 - 3, screenWidth - 5, (game.screenHeight / 2) + 20 - 3);
                    g.drawLine(5, (game.screenHeight / 2) - 25 - 3, 5, (game.screenHeight / 2) + 20 - 3);
                    g.drawLine(screenWidth - 5, (game.screenHeight / 2) - 25 - 3, screenWidth - 5, (game.screenHeight / 2) + 20 - 3);
                    break;

                // Loading step after stage selection: drops the three text images, asks for a
                // collection, loads the fight sprites and enters the fight, all in one paint.
                // loadImages really loads here because state 101 set imagesLoaded to false.
                case 100:
                    TextImageBank.textImage = null;
                    TextImageBank.selectedTextImage = null;
                    TextImageBank.dimTextImage = null;
                    System.gc();
                    loadImages();
                    state = 0;
                    break;

                case 101:
                    // Loading step after a won level: releases the same sprite list as
                    // unloadImages without touching paused. It marks the sprites unloaded so that
                    // state 100 can load them again later.
                    try {
                        background = null;
                        playerStance0 = null;
                        playerStance1 = null;
                        playerWalk0 = null;
                        playerWalk1 = null;
                        playerWin0 = null;
                        playerWin1 = null;
                        playerDown = null;
                        playerJump0 = null;
                        playerJump1 = null;
                        playerHit = null;
                        playerAttack03 = null;
                        playerAttack09 = null;
                        playerAttack08 = null;
                        playerAttack52 = null;
                        playerAttack53 = null;
                        playerAttack59 = null;
                        playerAttack58 = null;
                        playerAttack56 = null;
                        playerAttack51 = null;
                        playerAttack57 = null;
                        playerBlockLeft = null;
                        playerBlockRight = null;
                        opponentStance0 = null;
                        opponentStance1 = null;
                        opponentWalk0 = null;
                        opponentWalk1 = null;
                        opponentWin0 = null;
                        opponentWin1 = null;
                        opponentDown = null;
                        opponentJump0 = null;
                        opponentJump1 = null;
                        opponentHit = null;
                        opponentAttack01 = null;
                        opponentAttack07 = null;
                        opponentAttack08 = null;
                        opponentAttack52 = null;
                        opponentAttack51 = null;
                        opponentAttack57 = null;
                        opponentAttack58 = null;
                        opponentAttack54 = null;
                        opponentAttack53 = null;
                        opponentAttack59 = null;
                        opponentBlockRight = null;
                        opponentBlockLeft = null;
                        shadow = null;
                        System.gc();
                        imagesLoaded = false;
                    } catch (Exception exception) {
                        System.out.println("Error in image loading" + exception);
                    }
                    // Loads the three text images the scorecard needs. If any is still null
                    // afterwards, state stays 101 and the whole step, the release above included,
                    // runs again on the next paint. The scorecard starts only once all three
                    // exist.
                    try {
                        TextImageBank.textImage = Image.createImage("/txt.png");
                        TextImageBank.selectedTextImage = Image.createImage("/txt6.png");
                        TextImageBank.dimTextImage = Image.createImage("/txt5.png");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    if (TextImageBank.textImage == null || TextImageBank.dimTextImage == null || TextImageBank.selectedTextImage == null) {
                        break;
                    }
                    state = 1;
                    break;
            }
        } else {
            // Paused view: a grey band across the middle with PAUSED centred in it, shifted by
            // cameraX and cameraY like the fight scene.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(200, 200, 200);
            g.fillRect(cameraX, ((screenHeight / 2) - 10) + cameraY, screenWidth, 20);
            g.setColor(0, 0, 0);
            g.drawString("PAUSED", (screenWidth / 2) + cameraX, ((screenHeight / 2) - 6) + cameraY, Graphics.TOP | Graphics.HCENTER);
        }
        // Runs after either branch and blacks out a strip one screen height tall, starting at
        // screenHeight.
        g.setColor(0, 0, 0);
        g.fillRect(0, game.screenHeight, game.screenWidth, game.screenHeight);
    }

    /**
     * Each key has a number-key code, and some are also accepted under a negative code. Apart from
     * pound, which toggles pause, keys do nothing while paused. Star leaves the fight only when
     * not paused. The fight keys act only in state 0 during phase 1 and, by mode, drive the player
     * or the opponent, and only while that side's action is 0, so a key never cuts into a running
     * move. Most codes are stance plus the key's digit.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -1:
            case KEY_NUM2:
                if (paused) {
                    return;
                }
                switch (state) {
                    default:
                        return;

                    case 0:
                        switch (phase) {
                            case 1:
                                switch (mode) {
                                    case 0:
                                        if (playerAction == 0) {
                                            playerActionFrame = 0;
                                            playerSpriteFrame = 0;
                                            // stance + 2 gives code 2, a straight jump on both
                                            // sides, or in stance 10 code 12, a jumping strike.
                                            playerAction = stance + 2;
                                            return;
                                        }
                                        return;
                                    case 1:
                                        if (opponentAction == 0) {
                                            opponentActionFrame = 0;
                                            opponentSpriteFrame = 0;
                                            opponentAction = stance + 2;
                                        }
                                        return;
                                }
                                return;
                        }
                        return;
                }

            case -2:
            case KEY_NUM8:
                if (paused) {
                    return;
                }
                switch (state) {
                    default:
                        return;

                    case 0:
                        switch (phase) {
                            case 1:
                                switch (mode) {
                                    case 0:
                                        if (playerAction == 0) {
                                            playerActionFrame = 0;
                                            playerSpriteFrame = 0;
                                            // stance + 8 gives 8, a plain strike for either side,
                                            // or 18, a strike whose hit box is lowered by half its
                                            // height.
                                            playerAction = stance + 8;
                                            return;
                                        }
                                        return;
                                    case 1:
                                        if (opponentAction == 0) {
                                            opponentActionFrame = 0;
                                            opponentSpriteFrame = 0;
                                            opponentAction = stance + 8;
                                        }
                                        return;
                                }
                                return;
                        }
                        return;
                }

            case -3:
            case KEY_NUM4:
                if (paused) {
                    return;
                }
                switch (state) {
                    default:
                        return;

                    case 0:
                        switch (phase) {
                            case 1:
                                // In stance 0, key 4 starts a walk left by setting the move code,
                                // which paint keeps applying while the action is 0. In stance 10
                                // it starts opponent code 14 in mode 1 only and does nothing in
                                // mode 0.
                                switch (stance) {
                                    case 0:
                                        switch (mode) {
                                            case 0:
                                                if (playerAction == 0) {
                                                    playerMove = 4;
                                                    return;
                                                }
                                                return;
                                            case 1:
                                                if (opponentAction == 0) {
                                                    opponentMove = 4;
                                                }
                                                return;
                                        }
                                        return;

                                    case 10:
                                        switch (mode) {
                                            case 0:
                                                return;
                                            case 1:
                                                if (opponentAction == 0) {
                                                    opponentActionFrame = 0;
                                                    opponentSpriteFrame = 0;
                                                    opponentAction = stance + 4;
                                                }
                                                break;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                }
                return;

            case -4:
            case KEY_NUM6:
                if (paused) {
                    return;
                }
                switch (state) {
                    default:
                        return;

                    case 0:
                        switch (phase) {
                            case 1:
                                // Key 6 mirrors key 4: a right walk in stance 0, and in stance 10
                                // player code 16 in mode 0 only.
                                switch (stance) {
                                    case 0:
                                        switch (mode) {
                                            case 0:
                                                if (playerAction == 0) {
                                                    playerMove = 6;
                                                    return;
                                                }
                                                return;
                                            case 1:
                                                if (opponentAction == 0) {
                                                    opponentMove = 6;
                                                }
                                                return;
                                        }
                                        return;

                                    case 10:
                                        switch (mode) {
                                            case 0:
                                                if (playerAction == 0) {
                                                    playerActionFrame = 0;
                                                    playerSpriteFrame = 0;
                                                    playerAction = stance + 6;
                                                    return;
                                                }
                                                return;
                                            case 1:
                                                return;
                                        }
                                        return;
                                }
                                return;
                        }
                        return;
                }

            // Key 5 has three uses. In phase 1 it toggles stance between 0 and 10 and restarts
            // stanceTimer. In phase 0 it starts the intro countdown. On the scorecard it sets up
            // the stage for the current level, already raised by the end phase, and goes to state
            // 100 to load the sprites.
            case -5:
            case KEY_NUM5:
                if (paused) {
                    return;
                }
                switch (state) {
                    default:
                        break;

                    case 0:
                        switch (phase) {
                            default:
                                break;

                            case 1:
                                stanceTimer = 0;
                                switch (stance) {
                                    default:
                                        break;

                                    case 0:
                                        stanceTimer = 0;
                                        stance = 10;
                                        break;

                                    case 10:
                                        stance = 0;
                                        break;
                                }
                                break;
                            case 0:
                                if (phaseFrame == 0) {
                                    phaseFrame = 1;
                                }
                                break;
                        }
                        break;

                    case 1:
                        // Levels 1..3 use baseline 118 and attackInterval 3, 4..6 use 110 and 2,
                        // and 7..9 use 96 and 1. The health limits are 50, 55, 60 / 55, 60, 65 /
                        // 55, 60, 65 in order. A level outside 1..9 still reaches state 100
                        // without a stage reset.
                        switch (level) {
                            default:
                                break;

                            case 1:
                                selectStage1A();
                                break;

                            case 2:
                                selectStage1B();
                                break;

                            case 3:
                                selectStage1C();
                                break;

                            case 4:
                                selectStage2();
                                break;

                            case 5:
                                selectStage2B();
                                break;

                            case 6:
                                selectStage2C();
                                break;

                            case 7:
                                selectStage3();
                                break;

                            case 8:
                                selectStage3B();
                                break;

                            case 9:
                                selectStage3C();
                                break;
                        }
                        state = 100;
                        break;
                }
                // Runs after each unpaused key 5, whatever the state. Once an end phase has raised
                // level, level - 1 is the last finished level. When it passes
                // game.outlinedText.unlockedLevel, the new value is stored and
                // game.levelSelect.show() is called.
                if (level - 1 > game.outlinedText.unlockedLevel) {
                    game.outlinedText.unlockedLevel = level - 1;
                    game.levelSelect.show();
                }
                return;

            // Star sets the game's static state to 15 and switches the display to
            // game.outlinedText. The fight's own fields are left as they are.
            case -6:
            case KEY_STAR:
                if (!paused) {
                    Wushu_N40.state = 15;
                    game.display.setCurrent(game.outlinedText);
                    return;
                }
                break;

            // Pound toggles pause in any state and repaints at once, so the PAUSED band appears,
            // or the scene returns, without waiting for the next repaint from elsewhere.
            case -7:
            case KEY_POUND:
                paused = !paused;
                repaint();
                break;

            // stance + 1 gives code 1 or 11. For the player, 1 is the forward jump and 11 the
            // left-reaching block-and-strike. For the opponent, 1 is a strike and 11 a
            // block-and-strike.
            case KEY_NUM1:
                if (paused) {
                    return;
                }
                switch (state) {
                    default:
                        return;

                    case 0:
                        switch (phase) {
                            case 1:
                                switch (mode) {
                                    case 0:
                                        if (playerAction == 0) {
                                            playerActionFrame = 0;
                                            playerSpriteFrame = 0;
                                            playerAction = stance + 1;
                                            return;
                                        }
                                        return;
                                    case 1:
                                        if (opponentAction == 0) {
                                            opponentActionFrame = 0;
                                            opponentSpriteFrame = 0;
                                            opponentAction = stance + 1;
                                        }
                                        return;
                                }
                                return;
                        }
                        return;
                }

            // stance + 3 gives code 3 or 13. 3 is a strike for the player but a jump left for the
            // opponent, and 13 is a block-and-strike on both sides.
            case KEY_NUM3:
                if (paused) {
                    return;
                }
                switch (state) {
                    default:
                        return;

                    case 0:
                        switch (phase) {
                            case 1:
                                switch (mode) {
                                    case 0:
                                        if (playerAction == 0) {
                                            playerActionFrame = 0;
                                            playerSpriteFrame = 0;
                                            playerAction = stance + 3;
                                            return;
                                        }
                                        return;
                                    case 1:
                                        if (opponentAction == 0) {
                                            opponentActionFrame = 0;
                                            opponentSpriteFrame = 0;
                                            opponentAction = stance + 3;
                                        }
                                        return;
                                }
                                return;
                        }
                        return;
                }

            // stance + 7 gives code 7 or 17. 7 is a backward jump for the player but a strike for
            // the opponent. 17 is the player's low strike and the opponent's block-and-strike.
            case KEY_NUM7:
                if (paused) {
                    return;
                }
                switch (state) {
                    default:
                        return;

                    case 0:
                        switch (phase) {
                            case 1:
                                switch (mode) {
                                    case 0:
                                        if (playerAction == 0) {
                                            playerActionFrame = 0;
                                            playerSpriteFrame = 0;
                                            playerAction = stance + 7;
                                            return;
                                        }
                                        return;
                                    case 1:
                                        if (opponentAction == 0) {
                                            opponentActionFrame = 0;
                                            opponentSpriteFrame = 0;
                                            opponentAction = stance + 7;
                                        }
                                        return;
                                }
                                return;
                        }
                        return;
                }

            // stance + 9 gives code 9 or 19. 9 is a strike for the player and a jump right for the
            // opponent. 19 is a block-and-strike for the player and a low strike for the opponent.
            case KEY_NUM9:
                if (paused) {
                    return;
                }
                switch (state) {
                    default:
                        return;

                    case 0:
                        switch (phase) {
                            case 1:
                                switch (mode) {
                                    case 0:
                                        if (playerAction == 0) {
                                            playerActionFrame = 0;
                                            playerSpriteFrame = 0;
                                            playerAction = stance + 9;
                                            return;
                                        }
                                        return;
                                    case 1:
                                        if (opponentAction == 0) {
                                            opponentActionFrame = 0;
                                            opponentSpriteFrame = 0;
                                            opponentAction = stance + 9;
                                        }
                                        return;
                                }
                                return;
                        }
                        return;
                }
        }
    }

    /**
     * Releasing 4 or 6 clears the move code and its frame on the key-controlled side, but only in
     * state 0 while stance is 0. Releasing 2 or 8 has no effect beyond the pause check.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -4:
            case KEY_NUM6:
                if (paused) {
                    return;
                }
                switch (state) {
                    default:
                        return;

                    case 0:
                        switch (stance) {
                            default:
                                return;

                            case 0:
                                switch (mode) {
                                    case 0:
                                        playerMove = 0;
                                        playerMoveFrame = 0;
                                        return;
                                    case 1:
                                        opponentMove = 0;
                                        opponentMoveFrame = 0;
                                        return;
                                }
                                return;
                        }

                }

            case -3:
            case KEY_NUM4:
                if (paused) {
                    return;
                }
                switch (state) {
                    default:
                        return;

                    case 0:
                        switch (stance) {
                            default:
                                return;

                            case 0:
                                switch (mode) {
                                    case 0:
                                        playerMove = 0;
                                        playerMoveFrame = 0;
                                        return;
                                    case 1:
                                        opponentMove = 0;
                                        opponentMoveFrame = 0;
                                        return;
                                }
                                return;
                        }
                }

            case -2:
            case KEY_NUM8:
                if (paused) {
                    return;
                }
                return;

            case -1:
            case KEY_NUM2:
                if (paused) {
                    return;
                }
                return;
        }
    }

    /**
     * A stage method sets the fighters' ground baseline, how often the automatic side may start an
     * action and the health limit, then resets the fight. This stage method is public; the private
     * ones in the same pattern are reached from key 5 on the scorecard.
     */
    public final void selectStage1() {
        playerY = 118;
        opponentY = 118;
        attackInterval = 3;
        healthMax = 50;
        resetFight();
    }

    private void selectStage1B() {
        playerY = 118;
        opponentY = 118;
        attackInterval = 3;
        healthMax = 55;
        resetFight();
    }

    private void selectStage1C() {
        playerY = 118;
        opponentY = 118;
        attackInterval = 3;
        healthMax = 60;
        resetFight();
    }

    /**
     * Level 1 reaches selectStage1 through this wrapper; selectStage2 and selectStage3 wrap their
     * A variants the same way.
     */
    private void selectStage1A() {
        selectStage1();
    }

    /**
     * Middle group: baseline 110 and attackInterval 2, so at close range the automatic side may
     * start an action every second paint.
     */
    private void selectStage2A() {
        playerY = 110;
        opponentY = 110;
        attackInterval = 2;
        healthMax = 55;
        resetFight();
    }

    private void selectStage2B() {
        playerY = 110;
        opponentY = 110;
        attackInterval = 2;
        healthMax = 60;
        resetFight();
    }

    private void selectStage2C() {
        playerY = 110;
        opponentY = 110;
        attackInterval = 2;
        healthMax = 65;
        resetFight();
    }

    private void selectStage2() {
        selectStage2A();
    }

    /**
     * Last group: baseline 96 and attackInterval 1, so at close range the automatic side may start
     * an action on every paint.
     */
    private void selectStage3A() {
        playerY = 96;
        opponentY = 96;
        attackInterval = 1;
        healthMax = 55;
        resetFight();
    }

    private void selectStage3B() {
        playerY = 96;
        opponentY = 96;
        attackInterval = 1;
        healthMax = 60;
        resetFight();
    }

    private void selectStage3C() {
        playerY = 96;
        opponentY = 96;
        attackInterval = 1;
        healthMax = 65;
        resetFight();
    }

    private void selectStage3() {
        selectStage3A();
    }

    private void drawTimeBonus(Graphics g) {
        // Draws the remaining time bonus as a number centred horizontally, 3 pixels from the top.
        OutlinedText.drawOutlinedText(g, "" + timeBonus, screenWidth / 2, 3, 0, 0, 0, 255, 255, 0);
    }

    /**
     * Ends the run after a loss: zeroes the time bonus, sets the game's static state to 17 and
     * shows game.outlinedText. score keeps what the end phase added before this call.
     */
    private void exitFightLost() {
        timeBonus = 0;
        Wushu_N40.state = 17;
        game.display.setCurrent(game.outlinedText);
    }

    /**
     * Ends the run after the last level is won: sets the game's static state to 18 and shows
     * game.outlinedText, leaving timeBonus and score as they are.
     */
    private void exitFightWon() {
        Wushu_N40.state = 18;
        game.display.setCurrent(game.outlinedText);
    }

    /**
     * Puts the fighters at a quarter and three quarters of the screen width and clears the fight's
     * actions, moves, frames, jump heights, scroll offsets, damage and hurt state. The fight
     * restarts at the intro with timeBonus 99. level, mode, score and the stage values are kept.
     * Example: a 128-pixel-wide screen places the fighters at 32 and 96, inside the 24..104
     * walking range.
     */
    private void resetFight() {
        playerX = screenWidth / 4;
        opponentX = screenWidth / 4 + screenWidth / 2;
        opponentAction = 0;
        playerAction = 0;
        phase = 0;
        stance = 0;
        bgScrollX = 0;
        playerOffsetX = 0;
        playerMove = 0;
        opponentMove = 0;
        phaseFrame = 0;
        playerActionFrame = 0;
        opponentActionFrame = 0;
        opponentMoveFrame = 0;
        playerMoveFrame = 0;
        playerSpriteFrame = 0;
        opponentSpriteFrame = 0;
        playerJumpHeight = 0;
        opponentJumpHeight = 0;
        opponentRoll = 0;
        frameCounter = 0;
        playerRoll = 0;
        playerDamage = 0;
        opponentDamage = 0;
        playerHurt = 0;
        opponentHurt = 0;
        playerHurtFrame = 0;
        opponentHurtFrame = 0;
        parallaxOffset = 0;
        parallaxDepth = 0;
        timeBonus = 99;
        hitCount = 0;
        levelScore = 0;
    }

    /**
     * Lets callers outside the canvas request the next paint, which is also the next game step.
     */
    public final void requestRepaint() {
        repaint();
    }
    /**
     * Owning game object. It supplies the screen size, the display, the splash counter, the level
     * select and the outlined-text screen used for exits and unlocks.
     */
    Wushu_N40 game;
    /**
     * Current level. Levels 1..9 select the ground drawing, the damage per hit and the stage
     * setup. The level is raised on a win before the scorecard is shown.
     */
    byte level;
    /**
     * Canvas screen: 0 fight, 1 scorecard, 100 and 101 loading steps. It is separate from the
     * static Wushu_N40.state set on exit.
     */
    byte state;
    int screenWidth;
    int screenHeight;
    boolean imagesLoaded;
    int frameCounter;
    /**
     * Running total across levels. Each finished fight adds levelScore, and resetFight does not
     * clear it.
     */
    int score;
    int tick;
    /**
     * Starts at 99 in resetFight and loses one point every 10 fight paints, stopping at 0.
     */
    int timeBonus;
    /**
     * Score of the last finished fight; the scorecard shows it.
     */
    int levelScore;
    /**
     * Hits landed on the automatic side in the current fight; it is part of both the win and the
     * loss score.
     */
    int hitCount;
    /**
     * When true, paint draws only the PAUSED band and keys other than pound do nothing.
     */
    boolean paused;
    Random random = new Random();
    Image background;
    Image shadow;
    Image playerStance0;
    Image playerStance1;
    Image playerWalk0;
    Image playerWalk1;
    Image playerWin0;
    Image playerWin1;
    Image playerDown;
    Image playerJump0;
    Image playerJump1;
    Image playerHit;
    Image playerAttack03;
    Image playerAttack09;
    Image playerAttack08;
    Image playerAttack52;
    Image playerAttack53;
    Image playerAttack59;
    Image playerAttack58;
    Image playerAttack56;
    Image playerAttack51;
    Image playerAttack57;
    Image playerBlockLeft;
    Image playerBlockRight;
    Image opponentStance0;
    Image opponentStance1;
    Image opponentWalk0;
    Image opponentWalk1;
    Image opponentWin0;
    Image opponentWin1;
    Image opponentDown;
    Image opponentJump0;
    Image opponentJump1;
    Image opponentHit;
    Image opponentAttack01;
    Image opponentAttack07;
    Image opponentAttack08;
    Image opponentAttack52;
    Image opponentAttack51;
    Image opponentAttack57;
    Image opponentAttack58;
    Image opponentAttack54;
    Image opponentAttack53;
    Image opponentAttack59;
    Image opponentBlockRight;
    Image opponentBlockLeft;
    /**
     * 0 means the keys drive the player and the opponent is automatic; 1 means the keys drive the
     * opponent and the player is automatic. resetFight leaves it unchanged.
     */
    int mode;
    int phase;
    /**
     * Counts paints within the intro and end animations. During the intro it stays 0 until key 5
     * sets it to 1.
     */
    int phaseFrame;
    /**
     * 0 or 10. It is added to a key's digit to form the action code, so stance 10 selects the
     * second move set.
     */
    int stance;
    int stanceTimer;
    /**
     * Player x before playerOffsetX and cameraX are applied; the walking limits 24 and 104 apply
     * to playerX - playerOffsetX.
     */
    int playerX;
    /**
     * Opponent x before bgScrollX and cameraX are applied; the walking limits apply to opponentX -
     * bgScrollX.
     */
    int opponentX;
    int playerY;
    int opponentY;
    /**
     * Added to each fighter, shadow and pause-band position as a whole-scene shift.
     */
    int cameraX;
    int cameraY;
    /**
     * View scroll, subtracted from the background strip and the opponent's x. It changes in steps
     * of 4 or 8 when a fighter walks or jumps against a screen edge.
     */
    int bgScrollX;
    int playerMoveFrame;
    int opponentMoveFrame;
    /**
     * Current action code: 0 means idle and free to walk or start a move. Other codes name
     * different moves on the two sides; 29 and 30 mean the same on both.
     */
    int playerAction;
    int opponentAction;
    /**
     * 4 walks left, 6 walks right and 0 stands. The move is applied only while the matching action
     * is 0.
     */
    int playerMove;
    int opponentMove;
    /**
     * Scroll that also applies to the player. It changes together with bgScrollX when the opponent
     * pushes the view, so both fighters shift on screen together.
     */
    int playerOffsetX;
    /**
     * Step within the current action: 0..2 for strikes, and 0 while rising and 1 while falling for
     * jumps.
     */
    int playerActionFrame;
    int opponentActionFrame;
    /**
     * Alternates the two jump images, or marks the block pose (0) before the strike (1).
     */
    int playerSpriteFrame;
    int opponentSpriteFrame;
    /**
     * Pixels above the baseline. It is subtracted from y when drawing and, for jumping strikes, in
     * the hit box.
     */
    int playerJumpHeight;
    int opponentJumpHeight;
    /**
     * Last random roll that picked an automatic action for that side.
     */
    int opponentRoll;
    int playerRoll;
    /**
     * The automatic side may start an action only when frameCounter is a multiple of this; it must
     * be nonzero before phase 1.
     */
    int attackInterval;
    /**
     * Damage taken. It is compared with 50 or healthMax, depending on mode and side, and clamped
     * at that limit on knockdown.
     */
    int playerDamage;
    int opponentDamage;
    /**
     * Hurt cooldown counters: nonzero blocks hit tests against that side, and they run 1 to 10
     * before dropping to 0.
     */
    int playerHurt;
    int opponentHurt;
    /**
     * Paints spent in the hit reaction; damage is applied when the value has reached 2.
     */
    int playerHurtFrame;
    int opponentHurtFrame;
    /**
     * Follow each scroll step at half (offset) and a quarter (depth) of its size; resetFight sets
     * both to 0.
     */
    int parallaxOffset;
    int parallaxDepth;
    /**
     * Health limit for the automatic side. The stage methods set it between 50 and 65, and it must
     * be nonzero for the health-bar division.
     */
    int healthMax;
    /**
     * Darkens the sky gradient: red, green and blue drop by skyPhase / 6, / 3 and / 2.
     */
    int skyPhase;
    /**
     * Scratch colour parts of the sky row being drawn; only their range check decides whether the
     * row gets a new colour.
     */
    int skyRed;
    int skyGreen;
    int skyBlue;
    /**
     * Result of the latest hit test for each side. The action change happens in the same step, so
     * these fields only keep the last answer.
     */
    boolean playerWasHit;
    boolean opponentWasHit;
}
