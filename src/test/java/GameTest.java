/*
 * Plays the game through the real midlet, started in-process by MicroEmulator's
 * headless host as a player starts it. Keys and paints go to the current canvas on the
 * emulator's event thread, paints land on an image, and the assertions read what the code keeps.
 * Where a test only needs a fight to end, it shortens the fight by presetting a health bar.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameTest {

    /**
     * Keypad codes as the canvases receive them. SELECT, the 5 key, confirms in the menus and, in
     * a fight, also prefixes the next key: 5 then 1 gives playerAction 11 in
     * keysWalkAndCombineWithFive.
     */
    static final int SELECT = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
            RIGHT = Canvas.KEY_NUM6, STAR = Canvas.KEY_STAR, HASH = Canvas.KEY_POUND;
    /**
     * Sentinels for press, not keys. PAINT is negative, so it cannot equal a keypad code, which is
     * positive. NOTHING only waits for the event queue to drain.
     */
    static final int PAINT = -100, NOTHING = 0;

    static {
        // the file record store of the restart test lives in a fresh folder
        try {
            // createTempDirectory makes a new folder on each JVM run. All tests in the run share
            // it, because a static initializer runs once per class load.
            System.setProperty("user.home", Files.createTempDirectory("game-home").toString());
        } catch (java.io.IOException e) {
            // A static initializer cannot throw a checked exception. This one fails the class load
            // instead, so every test errors.
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaced on each launch, and fight and menu are re-read from it. Fields cached from an
     * earlier midlet would point at screens no longer shown.
     */
    Wushu_N40 midlet;
    FightCanvas fight;
    OutlinedText menu;
    /**
     * A 128 by 128 offscreen image, the same size as the emulated screen. Paints called by the
     * test draw here.
     */
    Graphics screen;
    /**
     * Written on the event thread and read after the latch in press. The latch's countDown and
     * await make the write visible to the test thread.
     */
    Throwable failure;

    /**
     * Starts the midlet as the README's test setup does, with the repaint loop still running.
     */
    void launch(String rms) throws Exception {
        // --rms chooses a memory or a file record store. The JAD supplies app properties such as
        // Score-Server. --resizableDevice fixes the screen at 128 by 128, matching the screen
        // image.
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--resizableDevice", "128", "128",
            "Wushu_N40", "--propertiesjad", "Wushu_N40.jad"});
        midlet = (Wushu_N40) MIDletBridge.getCurrentMIDlet();
        fight = midlet.fightCanvas;
        menu = midlet.outlinedText;
        screen = Image.createImage(128, 128).getGraphics();
        // startApp shows OutlinedText and sets the static state to 0. Since state is static, this
        // also checks it was reset after an earlier test.
        assertSame(menu, current());
        assertEquals(0, Wushu_N40.state);
    }

    /**
     * Starts the midlet, stops its repaint loop so that the test paints alone, and goes from the
     * splash to the main menu by painting and one select.
     */
    void launchToMenu(String rms) throws Exception {
        launch(rms);
        // After stop, the loop requests at most one more repaint. From then on, only paint()
        // advances the screens, so each state change follows a test step.
        midlet.splash.stop();
        paintUntilState(1);
        press(SELECT);
        paintUntilState(2);
    }

    @Before
    public void start() throws Exception {
        // Each test gets a new midlet and a memory store. The top-score table therefore starts
        // empty unless the test fills it.
        launchToMenu("memory");
    }

    /**
     * Presses a key on the current canvas, or paints it with PAINT, on the event thread after
     * every event queued before, and waits for it.
     */
    void press(final int key) throws Exception {
        // press calls paint and keyPressed itself, but only for the two canvases. On any other
        // displayable the runnable does nothing, which lets current() flush the queue whatever is
        // shown.
        final CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(new Runnable() {
            public void run() {
                try {
                    Displayable d = midlet.display.getCurrent();
                    if (d == menu && key == PAINT) {
                        menu.paint(screen);
                    } else if (d == menu && key != NOTHING) {
                        menu.keyPressed(key);
                    } else if (d == fight && key == PAINT) {
                        fight.paint(screen);
                    } else if (d == fight && key != NOTHING) {
                        fight.keyPressed(key);
                    }
                } catch (Throwable t) {
                    // An exception thrown on the event thread would not fail the test. It is kept
                    // here and rethrown on the test thread.
                    failure = t;
                } finally {
                    // countDown is in finally, so a throwing handler does not leave await waiting
                    // the full ten seconds.
                    done.countDown();
                }
            }
        });
        // If the event thread does not reach the runnable within ten seconds, the test fails here
        // rather than hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (failure != null) {
            throw new AssertionError(failure);
        }
    }

    void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    void paint() throws Exception {
        press(PAINT);
    }

    Displayable current() throws Exception {
        // setCurrent may take effect after the call returns. Draining the queue first means
        // getCurrent reflects every earlier press.
        press(NOTHING);
        return midlet.display.getCurrent();
    }

    void paintUntilState(int state) throws Exception {
        // Paints at most 100 times and paints not at all if the state is already reached. The
        // assert then reports a screen that got stuck.
        for (int i = 0; i < 100 && Wushu_N40.state != state; i++) {
            paint();
        }
        assertEquals(state, Wushu_N40.state);
    }

    /**
     * Main menu entry 0, the story, select: the fight at level 1, then select starts the round.
     */
    void startFight() throws Exception {
        // The first SELECT opens menu entry 0, the story (state 20). The second leaves the story
        // for the fight canvas.
        press(SELECT);
        press(SELECT);
        assertSame(fight, current());
        press(SELECT);
        // The round begins only after SELECT and some frames. Phase 0 is the wait before it,
        // allowed up to 20 paints.
        for (int i = 0; i < 20 && fight.phase == 0; i++) {
            paint();
        }
        assertEquals(1, fight.phase);
    }

    /**
     * Lets the opponent knock the player down from a preset bar, then takes the result image
     * and the scorecard to the submit prompt.
     */
    void loseToPrompt() throws Exception {
        startFight();
        // The level-1 bar holds 50, as newGameTurnsStoryPagesThenFightsLevelOne asserts.
        // Presetting 48 leaves 2, so the opponent's next blows end the fight quickly.
        fight.playerDamage = 48;
        for (int i = 0; i < 3000 && current() == fight; i++) {
            paint();
        }
        // The knockdown passes through state 9, then a SELECT leads to 910, then another to the
        // submit prompt, state 13.
        paintUntilState(9);
        press(SELECT);
        paintUntilState(910);
        press(SELECT);
        assertEquals(13, Wushu_N40.state);
    }

    /**
     * Punches until the opponent, whose bar is preset to one blow, is down and the round ends.
     */
    void winRound() throws Exception {
        fight.opponentDamage = fight.healthMax - 2;
        // Stops when the round is won (state 1) or when the display leaves the fight, as after the
        // last level. Key '3' is the punch, which sets playerAction 3.
        for (int i = 0; i < 3000 && fight.state != 1 && current() == fight; i++) {
            press('3');
            paint();
        }
    }

    void enterName(String name) throws Exception {
        assertSame(midlet.nameEntry, current());
        // press cannot reach a TextBox. The test sets the text itself and calls the handler, which
        // ignores the command, so null is passed.
        midlet.nameEntry.setString(name);
        midlet.nameEntry.commandAction(null, midlet.nameEntry);
        assertSame(menu, current());
        assertEquals(99999, Wushu_N40.state);
    }

    @Test
    public void startRunsSplashFlashAndIntroToTheMenu() throws Exception {
        // A second midlet, started with its repaint loop running. Its states advance in real time,
        // so the test polls every 10 ms instead of painting.
        launch("memory");
        boolean flashShown = false;
        for (int i = 0; i < 1000 && Wushu_N40.state != 1; i++) {
            // The flash state is brief, so each poll records whether it was seen. Splash only
            // passes through it when flash.png loaded.
            flashShown |= Wushu_N40.state == 8888;
            Thread.sleep(10);
        }
        assertTrue(flashShown);
        assertEquals(1, Wushu_N40.state);
        press(SELECT);
        for (int i = 0; i < 100 && Wushu_N40.state != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, Wushu_N40.state);
        assertNull(menu.introImage);
        assertNotNull(menu.menuImage);
        assertNotNull(TextImageBank.selectedTextImage);
    }

    @Test
    public void mainMenuWrapsAndOpensEachEntry() throws Exception {
        press(UP);
        assertEquals(5, menu.mainMenuSelection);
        press(DOWN);
        assertEquals(0, menu.mainMenuSelection);
        // back[i] is the key that returns from entry i to the menu. Index 0 is unused. Entry 5,
        // which exits, is left to exitEndsTheMidletFromTheMenuAndThePauseMenu.
        int[] back = {0, SELECT, SELECT, HASH, SELECT};
        for (int i = 1; i <= 4; i++) {
            press(DOWN);
            press(SELECT);
            assertEquals(20 + i, Wushu_N40.state);
            // Drawing each screen once before leaving it runs its paint code too.
            paint();
            press(back[i]);
            assertEquals(2, Wushu_N40.state);
        }
        paint();
    }

    @Test
    public void newGameTurnsStoryPagesThenFightsLevelOne() throws Exception {
        press(SELECT);
        assertEquals(20, Wushu_N40.state);
        paint();
        // Page numbers count from 1: DOWN moves from page 1 to 2 and UP moves back.
        assertEquals(3, menu.pageCount);
        press(DOWN);
        paint();
        assertEquals(2, menu.pageIndex);
        press(UP);
        paint();
        assertEquals(1, menu.pageIndex);
        press(SELECT);
        assertSame(fight, current());
        assertEquals(1, fight.level);
        assertEquals(50, fight.healthMax);
        assertEquals(99, fight.timeBonus);
        assertNotNull(fight.background);
        // The fight frees the normal text strip that the menu screens loaded. TextImageBank draws
        // only while a screen holds its strips.
        assertNull(TextImageBank.textImage);
    }

    @Test
    public void fightClosesInAndBlowsShortenTheBars() throws Exception {
        startFight();
        // The starting distance between the fighters. It must shrink as the punches close in.
        int gap = fight.opponentX - fight.playerX;
        for (int i = 0; i < 50 && fight.opponentDamage == 0; i++) {
            press('3');
            paint();
        }
        assertTrue(fight.opponentX - fight.playerX < gap);
        assertTrue(fight.opponentDamage > 0);
        assertTrue(fight.hitCount > 0);
        // Waits for the opponent to land a blow. Up to 500 frames also gives the time bonus room
        // to count down from 99.
        for (int i = 0; i < 500 && fight.playerDamage == 0; i++) {
            paint();
        }
        assertTrue(fight.playerDamage > 0);
        assertTrue(fight.timeBonus < 99);
    }

    @Test
    public void keysWalkAndCombineWithFive() throws Exception {
        startFight();
        int x = fight.playerX;
        press(LEFT);
        paint();
        // One paint with LEFT held moves the player 4 pixels. RIGHT then brings the player back to
        // the starting x.
        assertEquals(x - 4, fight.playerX);
        // keyReleased is called directly on the test thread, because press only sends key presses.
        fight.keyReleased(LEFT);
        press(RIGHT);
        paint();
        assertEquals(x, fight.playerX);
        fight.keyReleased(RIGHT);
        press('3');
        assertEquals(3, fight.playerAction);
        press(PAINT, 3);
        // The punch lasts three frames, after which playerAction returns to 0.
        assertEquals(0, fight.playerAction);
        press(SELECT);
        press('1');
        assertEquals(11, fight.playerAction);
    }

    @Test
    public void wonRoundScoresAndOpensTheNextLevelWithANotice() throws Exception {
        startFight();
        winRound();
        assertEquals(1, fight.state);
        assertEquals(2, fight.level);
        assertTrue(fight.levelScore > 0);
        // At level 1 the first level's score is the whole score, so both values match.
        assertEquals(fight.levelScore, fight.score);
        paint();
        press(SELECT);
        assertEquals(55, fight.healthMax);
        assertEquals(1, menu.unlockedLevel);
        assertSame(midlet.levelSelect, midlet.display.getCurrent());
        assertEquals("Level 2 unlocked", midlet.levelSelect.getString());
        // The alert times out after 1500 ms and then returns to the fight. Polling allows up to
        // about 3 seconds.
        for (int i = 0; i < 300 && current() != fight; i++) {
            Thread.sleep(10);
        }
        assertSame(fight, current());
        paint();
        assertEquals(0, fight.state);
        assertNotNull(fight.background);
    }

    @Test
    public void laterLevelsUseTheirStages() throws Exception {
        startFight();
        // Set after the round starts, so the win moves from level 6 to 7. unlockedLevel counts
        // from 0, so level 7 gives 6.
        fight.level = 6;
        winRound();
        press(SELECT);
        assertEquals(7, fight.level);
        assertEquals(96, fight.playerY);
        assertEquals(1, fight.attackInterval);
        assertEquals(55, fight.healthMax);
        assertEquals(6, menu.unlockedLevel);
    }

    @Test
    public void pauseFreezesTheFightAndThePauseMenuResumesIt() throws Exception {
        startFight();
        press(HASH);
        // While the fight is paused, paints must leave the frame counter unchanged. The second
        // HASH resumes it.
        int frames = fight.frameCounter;
        press(PAINT, 3);
        assertEquals(frames, fight.frameCounter);
        press(HASH);
        paint();
        assertTrue(fight.frameCounter > frames);

        press(STAR);
        assertSame(menu, current());
        paintUntilState(100);
        press(SELECT);
        assertSame(fight, current());
        assertFalse(fight.paused);

        // Marks this fight, so the checks below can tell that Continue resumed it and did not
        // start a new one.
        fight.opponentDamage = 10;
        press(STAR);
        paintUntilState(100);
        // The third pause entry leaves for the main menu, whose first entry then reads Continue.
        press(DOWN, 2);
        press(SELECT);
        assertEquals(2, Wushu_N40.state);
        assertEquals("Continue", menu.mainMenuItems[0]);
        paint();
        press(SELECT);
        assertSame(fight, current());
        assertFalse(fight.paused);
        assertEquals(10, fight.opponentDamage);
        paint();
        assertNotNull(fight.background);
    }

    @Test
    public void pauseMenuNewGameStartsAgain() throws Exception {
        startFight();
        // After New Game the level must be back at 1, however far the fight had reached.
        fight.level = 4;
        press(STAR);
        paintUntilState(100);
        press(DOWN);
        press(SELECT);
        paintUntilState(20);
        assertFalse(menu.hasSavedGame);
        press(SELECT);
        assertSame(fight, current());
        assertEquals(1, fight.level);
    }

    @Test
    public void knockdownShowsResultAndScorecardThenThePrompt() throws Exception {
        loseToPrompt();
        assertEquals("Play Again", menu.mainMenuItems[0]);
        paint();
        // HASH declines at the prompt. STAR, used in submittedScoreJoinsTheGlobalList, leads to
        // the score form instead.
        press(HASH);
        // a score of 0 ties the empty table, so it still goes to name entry
        enterName("Ann");
        press(SELECT);
        assertEquals(2, Wushu_N40.state);
        press(SELECT);
        // Play Again, the first menu entry, leads to state 88888.
        assertEquals(88888, Wushu_N40.state);
    }

    @Test
    public void winningLevelNineEndsTheGame() throws Exception {
        startFight();
        fight.level = 9;
        winRound();
        // Winning level nine leaves the fight for state 10, which loads the intro image again.
        paintUntilState(10);
        assertNotNull(menu.introImage);
        press(SELECT);
        paintUntilState(910);
    }

    /**
     * Fills the table with 50, 40, 30, 20 and 10, ends a game with the given score and
     * declines at the prompt.
     */
    void declineWithScore(int score) throws Exception {
        // The table uses the same separators as saveScores writes. F with 0 fills slot 5, which a
        // new entry replaces.
        menu.parseScores("A@50/B*40~C^30(D)20!E#10%F&0");
        loseToPrompt();
        // Set after reaching the prompt but before HASH, so the decision at the prompt reads this
        // score.
        fight.score = score;
        press(HASH);
    }

    @Test
    public void declinedTopFiveScoreIsNamedRankedAndShown() throws Exception {
        // Traced through saveScores, 35 staged in slot 5 moves past 10, 20 and 30 and stops below
        // 40, ending at index 2.
        declineWithScore(35);
        enterName("Kim");
        press(RIGHT);
        press(DOWN);
        paint();
        press(SELECT);
        assertEquals(2, Wushu_N40.state);
        assertEquals("Bangladesh", midlet.nameEntry.country);
        // The picker clears the box once it has read the name. NameEntry.playerName keeps the
        // name.
        assertEquals("", midlet.nameEntry.getString());
        String[] names = {"A", "B", "Kim", "C", "D", "E"};
        int[] scores = {50, 40, 35, 30, 20, 10};
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], menu.topNames[i]);
            assertEquals(scores[i], menu.topScores[i]);
        }
        press(DOWN, 2);
        press(SELECT);
        assertEquals(22, Wushu_N40.state);
        paint();
    }

    @Test
    public void declinedLowScoreGoesStraightToTheMenu() throws Exception {
        // 5 is below the fifth score of 10, so the prompt skips name entry and the table is
        // unchanged.
        declineWithScore(5);
        assertSame(menu, current());
        assertEquals(2, Wushu_N40.state);
        assertEquals("E", menu.topNames[4]);
    }

    @Test
    public void countryPickerWrapsLettersAndCountries() throws Exception {
        loseToPrompt();
        press(HASH);
        enterName("Lee");
        press(LEFT);
        // 26 letters: LEFT from 0 wraps to 25. UP from region 0 wraps to 6.
        assertEquals(25, menu.countryIndex);
        paint();
        press(RIGHT);
        assertEquals(0, menu.countryIndex);
        press(UP);
        assertEquals(6, menu.regionIndex);
        paint();
        press(DOWN);
        assertEquals(0, menu.regionIndex);
        // From 0, 18 RIGHTs and 8 DOWNs give countryIndex 18 and regionIndex 8, which pick Sweden.
        press(RIGHT, 18);
        press(DOWN, 8);
        paint();
        press(SELECT);
        assertEquals("Sweden", midlet.nameEntry.country);
    }

    @Test
    public void topScoreTableOutlivesARestart() throws Exception {
        launchToMenu("file");
        loseToPrompt();
        fight.score = 77;
        press(HASH);
        enterName("Max");
        press(SELECT);
        assertEquals("Max", menu.topNames[0]);
        // Starts a new midlet on the same file store. Its startApp reads the saved record back
        // through parseScores.
        launchToMenu("file");
        assertEquals("Max", menu.topNames[0]);
        assertEquals(77, menu.topScores[0]);
        // the saved table holds no saved game, so loading it sets none
        assertNull(midlet.savedGame);
    }

    @Test
    public void submittedScoreJoinsTheGlobalList() throws Exception {
        // A test server on port 8099. It is stopped in finally, so a failure does not leave the
        // port bound.
        ScoreServer server = new ScoreServer(8099);
        try {
            loseToPrompt();
            fight.score = 42;
            press(STAR);
            // STAR at the prompt chooses to submit. With no picker moves, the country stays at the
            // first one, Algeria.
            enterName("Zoe Q");
            press(SELECT);
            assertEquals(11, Wushu_N40.state);
            assertSame(midlet.scoreForm, current());
            assertEquals(3, midlet.scoreForm.size());
            // Form commands cannot be pressed with press, so Submit's handler is called directly.
            // It sets mode 0, so showing the screen sends the entry.
            midlet.scoreForm.commandAction(midlet.scoreForm.submitCommand, midlet.scoreForm);
            assertSame(midlet.globalScores, current());
            awaitList();
            // The space in the name reaches the server because encode sends it as %20.
            assertEquals("42 Zoe Q (Algeria)", midlet.globalScores.lines.elementAt(0));

            midlet.globalScores.commandAction(null, midlet.globalScores);
            assertSame(menu, current());
            press(DOWN, 3);
            press(SELECT);
            assertEquals(23, Wushu_N40.state);
            // From menu entry 3, STAR opens the list in mode 1, which fetches without sending.
            press(STAR);
            assertSame(midlet.globalScores, current());
            assertEquals(1, midlet.globalScores.mode);
            awaitList();
            // The list holds one entry, so the earlier submission was stored once and not sent
            // twice.
            assertEquals(1, midlet.globalScores.lines.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerIsReportedAndBackReturnsToTheMenu() throws Exception {
        press(DOWN, 3);
        press(SELECT);
        // No server is started here, so the request fails and the screen reports it instead of a
        // list.
        press(SELECT);
        assertSame(midlet.globalScores, current());
        awaitList();
        assertEquals("Server can't be reached", midlet.globalScores.message);
        midlet.globalScores.commandAction(null, midlet.globalScores);
        assertSame(menu, current());
        assertEquals(2, Wushu_N40.state);
    }

    void awaitList() throws Exception {
        // Waits up to 5 seconds for the network thread to replace the loading message. The final
        // paint then draws either the list or the error.
        for (int i = 0; i < 500 && "Connecting...".equals(midlet.globalScores.message); i++) {
            Thread.sleep(10);
        }
        midlet.globalScores.paint(screen);
    }

    @Test
    public void exitEndsTheMidletFromTheMenuAndThePauseMenu() throws Exception {
        // UP wraps to the last menu entry, Exit. The paint in state 25 stops the repaint loop and
        // ends the midlet, so the bridge no longer holds it.
        press(UP);
        press(SELECT);
        assertEquals(25, Wushu_N40.state);
        Wushu_N40 first = midlet;
        paint();
        assertFalse(midlet.splash.running);
        assertNotSame(first, MIDletBridge.getCurrentMIDlet());

        launchToMenu("memory");
        startFight();
        press(STAR);
        paintUntilState(100);
        // UP wraps to the last pause-menu entry, which also leads to state 25.
        press(UP);
        press(SELECT);
        assertEquals(25, Wushu_N40.state);
        paint();
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
