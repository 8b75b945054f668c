/*
 * Draws and drives every screen outside the fight on one full-screen canvas: the splash and flash
 * screens, the intro, the main and pause menus, paged text screens, the top-score table, the
 * post-fight scorecard, the score-submit prompt and a country picker. The shared static value
 * Wushu_N40.state picks what paint draws, and keyPressed and activateSelection change that state
 * and switch the display to other screens held by the midlet. Some states are only transitions:
 * paint itself frees or loads images, sets the next state and shows this canvas again, so image
 * loading happens during a repaint. Menu, page and picker positions live in fields that paint and
 * key handling both read.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OutlinedText extends FullCanvas {

    /**
     * Back reference used for the screen size, the font, the display and the other screens that
     * this canvas hands control to.
     */
    Wushu_N40 midlet;
    /**
     * Set to 2 only by parseScores, after every field of the saved table has parsed.
     */
    int loadStage;
    /**
     * Recomputed by drawPagedText on each paint from the current text, so it always matches the
     * screen being shown.
     */
    int pageCount;
    Image loadingImage;
    Image introImage, arrowImage, titleImage, menuImage;
    public int pageIndex;
    public int menuFlag;
    /**
     * Shared frame counter for the splash bar and the flash screens, advanced by 5 on each paint;
     * the highest value it reaches, 120, still fits in a byte.
     */
    byte progress;
    /**
     * When true, the select and arrow keys do nothing; the soft keys and their '*' and '#' twins
     * ignore it.
     */
    boolean inputLocked;
    boolean pendingForm; // after the country is picked: true shows the score form, false returns to the menu

    /**
     * Set by the transition state 15; while true, state 20 resumes the fight instead of showing
     * the story text, and starting a new game clears it.
     */
    boolean hasSavedGame;
    /**
     * Six slots: 0 to 4 are the top five shown in state 22, and slot 5 stages the latest player's
     * name and score.
     */
    String topNames[] = {"A", "B", "C", "D", "E", "F"};
    int topScores[] = {0, 0, 0, 0, 0, 0};
    /**
     * Entry 0 is relabelled "Continue" or "Play Again" by the transition states, and
     * activateSelection compares this label to decide what selecting the first entry does.
     */
    String mainMenuItems[] = {
        "Start Game", "Instructions", "Top Score",
        "Global Scorecard", "About Examplesoft", "Exit"};
    String pauseMenuItems[] = {"Continue", "New Game", "Main Menu", "Exit"};
    /**
     * Rebuilt on every paint of a text screen and handed to drawPagedText.
     */
    String textLines[];
    /**
     * nextState is set to 0 or 2 before each screen switch, and the top-score screen draws only
     * while it is 0.
     */
    int mainMenuSelection, pauseSelection, nextState;
    /**
     * Indexed by countryIndex in step with countries, so letters[i] heads countries[i].
     */
    String letters[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    // countries grouped by their first letter
    String countries[][] = {{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
        {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
        {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
        {"Denmark", "other"},
        {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
        {"Finland", "France", "other"},
        {"Germany", "Ghana", "Greece", "other"},
        {"Hong Kong", "Hungary", "other"},
        {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
        {"Jamaica", "Japan", "Jordan", "other"},
        {"Kazakhstan", "Kenya", "Kuwait", "other"},
        {"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
        {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
        {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"},
        {"Oman", "other"},
        {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"},
        {"Qatar", "other"},
        {"Romania", "Russia", "other"},
        {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
        {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
        {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"},
        {"Venezuela", "Vietnam", "other"},
        {"other"},
        {"other"},
        {"Yemen", "other"},
        {"Zambia", "Zimbabwe", "other"}};

    /**
     * countryIndex picks a letter group, 0 to 25, wrapping at both ends; regionIndex picks an
     * entry within that group and is reset to 0 whenever the letter changes.
     */
    int countryIndex, regionIndex;
    /**
     * The highest level reached, counted from 0; FightCanvas raises it when a won round leads
     * to a level not reached before.
     */
    int unlockedLevel;

    /**
     * Loads only the images the splash and intro need; if a load throws, the exception is printed,
     * that image and the ones after it stay null, and construction still finishes.
     */
    public OutlinedText(Wushu_N40 midlet) {
        this.midlet = midlet;

        try {
            introImage = Image.createImage("/intro.png");
            loadingImage = Image.createImage("/loading.png");
            arrowImage = Image.createImage("/p.png");
            titleImage = Image.createImage("/mtitle.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every menu image and the three shared text strips in TextImageBank, then asks for
     * garbage collection. TextImageBank text drawn with those strips has nothing to draw with
     * until loadImages runs again, which is why states 9999 and 11112 call the two in that order.
     */
    public final void releaseImages() {
        introImage = null;
        loadingImage = null;
        titleImage = null;
        arrowImage = null;
        menuImage = null;
        TextImageBank.textImage = null;
        TextImageBank.selectedTextImage = null;
        TextImageBank.dimTextImage = null;

        // Gives the collector a chance to reclaim the freed images before the next load.
        System.gc();
    }

    /**
     * Frees the fight screen's images first so that memory is available, then loads the menu
     * background, title, arrow and the three text strips (normal, highlighted, dimmed). A failure
     * prints the exception and skips the loads after it in the try block.
     */
    private void loadImages() {
        midlet.fightCanvas.unloadImages();
        try {
            menuImage = Image.createImage("/menu.png");
            titleImage = Image.createImage("/mtitle.png");
            arrowImage = Image.createImage("/p.png");
            TextImageBank.textImage = Image.createImage("/txt.png");
            TextImageBank.selectedTextImage = Image.createImage("/txt6.png");
            TextImageBank.dimTextImage = Image.createImage("/txt5.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the screen for the current state. For the transition states it also does the work of
     * the transition: loading images, relabelling the first menu entry, setting the next state and
     * putting this canvas back on the display. Every paint starts with a black fill, and most
     * screens then lay down the tan background.
     */
    public final void paint(Graphics g) {
        g.setFont(midlet.font);
        g.setColor(0x000000);
        g.fillRect(0, 0, 250, 250);
        switch (Wushu_N40.state) {

            // Splash: the bar grows 5 pixels per paint, so it fills its 100-pixel frame after 20
            // paints. The speed of the bar depends only on how often the canvas is repainted.
            case 0:
                // splash screen with loading bar
                g.setColor(0xffFFffFF);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                g.drawImage(loadingImage, midlet.screenWidth / 2, midlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(0xffffffff);
                g.fillRect(midlet.screenWidth / 2 - 50, midlet.screenHeight - 20, 100, 8);
                g.setColor(0xffff0000);
                progress = (byte) (progress + 5);
                g.fillRect(midlet.screenWidth / 2 - 50, midlet.screenHeight - 20, progress, 8);
                g.setColor(0x00000000);
                g.drawRect(midlet.screenWidth / 2 - 50, midlet.screenHeight - 20, 100, 8);
                // At 100 the counter is reset for the next screen that uses it. Splash mode 0 goes
                // to the intro (state 1) and mode 1 goes to the flash screen (8888); any other
                // mode leaves the state unchanged and returns from paint early.
                if (progress >= 100) {
                    progress = 0;
                    switch (midlet.splash.mode) {
                        case 0:
                            Wushu_N40.state = 1;
                            break;
                        case 1:
                            Wushu_N40.state = 8888;
                            break;
                        default:
                            g.setColor(0x000000);
                            g.fillRect(0, midlet.screenHeight, midlet.screenWidth, midlet.screenHeight);
                            return;
                    }
                }
                break;
            // Intro image; the select key moves on to state 11112, which swaps in the menu images.
            case 1: {
                g.drawImage(introImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
            }
            break;
            case 2: {
                // main menu, shown once the intro images are released
                if (introImage == null && loadingImage == null) {
                    if (menuFlag != 0) {
                        menuFlag = 0;
                    }
                    g.setColor(0);
                    g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                    g.setColor(0xaE904C);
                    g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                    g.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(titleImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                    // Entries sit 10 pixels apart starting at y 45; the chosen one uses the
                    // highlighted strip and the others the dimmed one. With six entries the last
                    // one is at y 95.
                    for (int i = 0; i < mainMenuItems.length; i++) {
                        if (i != mainMenuSelection) {
                            TextImageBank.drawText(g, mainMenuItems[i], midlet.screenWidth / 2, 45 + i * 10, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.dimTextImage);

                        } else {
                            TextImageBank.drawText(g, mainMenuItems[i], midlet.screenWidth / 2, 45 + i * 10, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.selectedTextImage);
                        }
                    }
                    break;

                } else {
                    introImage = null;
                    loadingImage = null;
                    System.gc();
                }
            }
            break;
            // States 9 and 10 show whichever image state 17 or 18 loaded into introImage; the
            // select key then goes to 9999 and on to the scorecard.
            case 9:
                g.setColor(0xaE904C);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                g.drawImage(introImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                break;
            case 10:
                g.setColor(0xaE904C);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                g.drawImage(introImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                break;
            // Submit prompt after a fight: '#' or the right soft key declines and '*' or the left
            // soft key accepts, both handled in keyPressed.
            case 13:
                // asks whether to submit the score
                g.setColor(0x000000);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                textLines = new String[]{
                    "Submit your score",
                    "to compete with",
                    "gamers all round",
                    "the globe.",
                    "(This feature",
                    "will depend on",
                    "carrier networks",
                    "and handset",
                    "compatibility.)"
                };
                // Nine lines from y 5 fit on one page.
                drawPagedText(g, textLines, 5, 9);
                TextImageBank.drawText(g, "No(#)", midlet.screenWidth - 25, midlet.screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                TextImageBank.drawText(g, "Yes(*)", 35, midlet.screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                break;
            // Transition after the fight is paused: menu images come back, entry 0 becomes
            // "Continue", the saved-game flag is set and the pause menu (100) is shown with its
            // first entry selected.
            case 15:
                drawLoading(g);
                loadImages();
                mainMenuItems[0] = "Continue";

                hasSavedGame = true;
                pauseSelection = 0;
                Wushu_N40.state = 100;
                nextState = 0;
                midlet.display.setCurrent(midlet.outlinedText);
                break;
            // Transitions 16 and 19 end at the submit prompt (13) with entry 0 relabelled "Play
            // Again".
            case 16:
                drawLoading(g);
                loadImages();
                mainMenuItems[0] = "Play Again";
                Wushu_N40.state = 13;
                nextState = 0;
                midlet.display.setCurrent(midlet.outlinedText);
                break;
            // Loads gf.png over introImage for state 9. The image load comes before the loading
            // strip is drawn, unlike state 18.
            case 17:
                loadImages();
                try {
                    introImage = Image.createImage("/gf.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawLoading(g);
                mainMenuItems[0] = "Play Again";
                nextState = 0;
                Wushu_N40.state = 9;
                midlet.display.setCurrent(midlet.outlinedText);
                break;
            case 18:
                drawLoading(g);
                loadImages();
                try {
                    introImage = Image.createImage("/gs.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainMenuItems[0] = "Play Again";
                nextState = 0;
                Wushu_N40.state = 10;
                midlet.display.setCurrent(midlet.outlinedText);
                break;
            case 19:
                drawLoading(g);
                loadImages();
                mainMenuItems[0] = "Play Again";
                nextState = 0;
                Wushu_N40.state = 13;
                midlet.display.setCurrent(midlet.outlinedText);
                break;
            // Start screen: with no saved game it shows the paged story and waits for select,
            // which starts a fresh game in activateSelection; with a saved game it goes straight
            // back to the fight canvas.
            case 20:
                if (!hasSavedGame) {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                    g.setColor(0xaE904C);
                    g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                    g.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(titleImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                    textLines = new String[]{
                        "Once a hidden secret",
                        "in ancient China,",
                        "Wushu which",
                        "literally means",
                        "'art of fighting'",
                        "has evolved into one",
                        "of the most widely",
                        "practiced martial",
                        "arts. Harness the",
                        "power of the",
                        "mind and body",
                        "and progress through",
                        "rounds of increasing",
                        "difficulty with",
                        "tougher opponents",
                        "on your path to",
                        "becoming a grand",
                        "master."
                    };
                    drawPagedText(g, textLines, 45, 7);
                    g.drawImage(arrowImage, midlet.screenWidth / 2, midlet.screenHeight - 25, Graphics.BOTTOM | Graphics.HCENTER);
                    break;
                } else {
                    nextState = 2;
                    midlet.display.setCurrent(midlet.fightCanvas);
                    break;
                }
            // The same instructions serve two states: 21, reached from the main menu, shows a
            // heading and returns to the menu on select; 211 shows the arrow instead and returns
            // to the fight on select.
            case 21:
            case 211:
                g.setColor(0xaE904C);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                g.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(titleImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                textLines = new String[]{
                    "Wushu moves",
                    "WITHOUT combination",
                    "key (5) pressed",
                    "1:Forward Somersault",
                    "2:Jump",
                    "3:High Punch",
                    "4:Walk backwards",
                    "Wushu moves",
                    "WITHOUT combination",
                    "key (5) pressed",
                    "6:Walk forwards",
                    "7:Backward Somersault",
                    "8:Low Punch",
                    "9:Jab",
                    "Wushu moves",
                    "WITH combination key",
                    "(5) pressed first",
                    "1:High Back Kick",
                    "2:Flying Kick",
                    "3:High Front Kick",
                    "6:Mid Kick",
                    "Wushu moves",
                    "WITH combination key",
                    "(5) pressed first",
                    "7:Backwards Sweep",
                    "8:Forward Sweep",
                    "9:Short Jab Kick"
                };
                // Twenty-seven lines at 7 per page give 4 pages, the last holding 6 lines.
                drawPagedText(g, textLines, 55, 7);
                if (Wushu_N40.state == 21) {
                    TextImageBank.drawText(g, "Instructions", midlet.screenWidth / 2, 45, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.dimTextImage);
                } else {
                    g.drawImage(arrowImage, midlet.screenWidth / 2, midlet.screenHeight - 25, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            // Top-score table, drawn only while nextState is 0.
            case 22:
                if (nextState == 0) {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                    g.setColor(174, 144, 76);
                    g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                    g.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(titleImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                    TextImageBank.drawText(g, "top score", midlet.screenWidth / 2, 45, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.dimTextImage);
                    {
                        // Rows begin at y 65 and step 10 pixels, each with a white rule 3 pixels
                        // above it. Only slots 0 to 4 are drawn (length - 1), so the staging slot
                        // 5 never shows.
                        int rowY = 65;
                        TextImageBank.drawText(g, "Top5", 10, 55, 0);
                        TextImageBank.drawText(g, "Name", 45, 55, 0);
                        TextImageBank.drawText(g, "Score", 80, 55, 0);
                        for (int i = 0; i < topScores.length - 1; i++) {
                            g.setColor(0xffffff);
                            g.drawLine(10, rowY - 3, midlet.screenWidth - 15, rowY - 3);
                            TextImageBank.drawText(g, "" + (i + 1), 13, rowY, 0);

                            TextImageBank.drawText(g, "" + topNames[i], 45, rowY, 0);
                            TextImageBank.drawText(g, "" + topScores[i], 80, rowY, 0);
                            rowY = rowY + 10;
                        }
                    }
                }
                break;
            // Notice for the online score board: '#' returns to the menu, and select or '*' opens
            // the global score screen in activateSelection.
            case 23:
                textLines = new String[]{"Retrieval of",
                    "Global Scorecard",
                    "will depend on",
                    "carrier networks",
                    "and handset",
                    "compatibility"
                };
                g.setColor(0x000000);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                g.setColor(0xaE904C);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);

                g.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(titleImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                drawPagedText(g, textLines, 55, 6);
                TextImageBank.drawText(g, "Global Scorecard", midlet.screenWidth / 2, 45, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.dimTextImage);
                TextImageBank.drawText(g, "Back(#)", midlet.screenWidth - 25, midlet.screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                TextImageBank.drawText(g, "Continue(*)", 35, midlet.screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                break;

            case 24:
                textLines = new String[]{
                    "Did you know that",
                    "Fugu is a fatal",
                    "delicacy?",
                    "Now experience",
                    "the same heart",
                    "pounding but yet",
                    "deliciously prepared",
                    "menu of games @",
                    "www.examplesoft.example",
                    "What are you",
                    "waiting for?",
                    "Get Hooked!"
                };
                g.setColor(0x000000);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                g.setColor(0xaE904C);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);

                g.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(titleImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                TextImageBank.drawText(g, "About Examplesoft", midlet.screenWidth / 2, 45, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.dimTextImage);
                drawPagedText(g, textLines, 55, 6);
                break;
            // Exit: stops the splash, lets the midlet clean up, then tells the platform the
            // application has ended.
            case 25:
                // exit
                midlet.splash.stop();
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                break;
            // Pause menu, laid out like the main menu; activateSelection maps its four entries to
            // resume, new game, main menu and exit.
            case 100:
                // pause menu
                g.setColor(0xaE904C);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                g.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(titleImage, midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < pauseMenuItems.length; i++) {
                    if (i == pauseSelection) {
                        TextImageBank.drawText(g, pauseMenuItems[i], midlet.screenWidth / 2, 45 + i * 10, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.selectedTextImage);

                    } else {
                        TextImageBank.drawText(g, pauseMenuItems[i], midlet.screenWidth / 2, 45 + i * 10, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.dimTextImage);
                    }
                }
                break;
            // Results after a fight, read directly from the fight canvas's counters; the text rows
            // are 10 pixels apart around the middle of the screen.
            case 910:
                // score card after a fight
                g.setColor(176, 145, 78);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                g.setColor(0, 0, 0);
                TextImageBank.drawText(g, "scorecard", midlet.screenWidth / 2, midlet.screenHeight / 2 - 23, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.selectedTextImage);
                TextImageBank.drawText(g, "SKILL POINTS:" + midlet.fightCanvas.hitCount, midlet.screenWidth / 2, midlet.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
                TextImageBank.drawText(g, "TIME BONUS:" + midlet.fightCanvas.timeBonus, midlet.screenWidth / 2, midlet.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
                TextImageBank.drawText(g, "LEVEL SCORE:" + midlet.fightCanvas.levelScore, midlet.screenWidth / 2, midlet.screenHeight / 2 + 10, Graphics.TOP | Graphics.LEFT);
                TextImageBank.drawText(g, "TOTAL SCORE:" + midlet.fightCanvas.score, midlet.screenWidth / 2, midlet.screenHeight / 2 + 20, Graphics.TOP | Graphics.LEFT);
                // Six horizontal rules at 3 pixels above each row offset (-25, -10, 0, +10, +20,
                // +30), plus two verticals 5 pixels in from each side, box the five rows into a
                // grid.
                g.drawLine(5, midlet.screenHeight / 2 - 25 - 3, midlet.screenWidth - 5, midlet.screenHeight / 2 - 25 - 3);
                g.drawLine(5, midlet.screenHeight / 2 - 10 - 3, midlet.screenWidth - 5, midlet.screenHeight / 2 - 10 - 3);
                g.drawLine(5, midlet.screenHeight / 2 - 3, midlet.screenWidth - 5, midlet.screenHeight / 2 - 3);
                g.drawLine(5, midlet.screenHeight / 2 + 10 - 3, midlet.screenWidth - 5, midlet.screenHeight / 2 + 10 - 3);
                g.drawLine(5, midlet.screenHeight / 2 + 20 - 3, midlet.screenWidth - 5, midlet.screenHeight / 2 + 20 - 3);
                g.drawLine(5, midlet.screenHeight / 2 + 30 - 3, midlet.screenWidth - 5, midlet.screenHeight / 2 + 30 - 3);
                g.drawLine(5, midlet.screenHeight / 2 - 25 - 3, 5, midlet.screenHeight / 2 + 30 - 3);
                g.drawLine(midlet.screenWidth - 5, midlet.screenHeight / 2 - 25 - 3, midlet.screenWidth - 5, midlet.screenHeight / 2 + 30 - 3);
                break;
            case 999:
                drawLoading(g);
                break;
            // Flash screen after the splash: the counter runs to 120, which takes 24 paints, then
            // the intro is shown and the splash's frame count is increased.
            case 8888:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                g.drawImage(midlet.splash.flashImage, midlet.screenWidth / 2, midlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                progress = (byte) (progress + 5);
                if (progress >= 120) {
                    progress = 0;
                    Wushu_N40.state = 1;
                    midlet.splash.flashFrames++;
                }
                break;
            // Reached from states 9 and 10: swaps the fight images for the menu images, then shows
            // the scorecard (910).
            case 9999:
                drawLoading(g);
                releaseImages();
                loadImages();
                mainMenuItems[0] = "Play Again";
                nextState = 0;
                Wushu_N40.state = 910;
                midlet.display.setCurrent(midlet.outlinedText);
                break;
            // Reached by selecting on the intro: swaps in the menu images and opens the main menu
            // without drawing anything this frame.
            case 11112:
                releaseImages();
                loadImages();
                Wushu_N40.state = 2;
                break;
            // Same flash as 8888, but it leads to the start screen (20); used when a new game
            // begins while splash mode is 1.
            case 88888:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                g.drawImage(midlet.splash.flashImage, midlet.screenWidth / 2, midlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                progress = (byte) (progress + 5);
                if (progress >= 120) {
                    progress = 0;
                    Wushu_N40.state = 20;
                    midlet.splash.flashFrames++;
                }
                break;
            // The letter row shows 11 letters 10 pixels apart. Up to letter 10 the row stays fixed
            // and the cursor moves; past that the row scrolls so the chosen letter stays in the
            // last slot.
            case 99999: {
                // country picker: a scrolling row of first letters, then the countries for that letter
                g.setColor(0x000000);
                g.fillRect(0, 0, 128, 320);
                TextImageBank.drawText(g, "your country", midlet.screenWidth / 2, 5, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.selectedTextImage);
                TextImageBank.drawText(g, "{", 5, 17, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.selectedTextImage);
                TextImageBank.drawText(g, "}", midlet.screenWidth - 4, 17, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.selectedTextImage);
                for (int i = 0; i < 11; i++) {
                    if (countryIndex < 11) {
                        if (i == countryIndex) {
                            TextImageBank.drawText(g, letters[i], 3 + 10 + i * 10, 17, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.selectedTextImage);
                        } else {
                            TextImageBank.drawText(g, letters[i], 3 + 10 + i * 10, 17, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.dimTextImage);
                        }
                    } else {
                        if (i == 10) {
                            // Slot i shows letter i + countryIndex - 10. For example countryIndex
                            // 15 shows letters 5 to 15, 'f' to 'p', with 'p' highlighted in slot
                            // 10; at 25 the row ends on 'z'.
                            TextImageBank.drawText(g, letters[i + countryIndex - 10], 3 + 10 + i * 10, 17, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.selectedTextImage);
                        } else {
                            TextImageBank.drawText(g, letters[i + countryIndex - 10], 3 + 10 + i * 10, 17, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.dimTextImage);
                        }
                    }
                }
                // Groups of up to five names are listed in full; longer groups show a five-line
                // window with scroll marks above and below.
                if (countries[countryIndex].length <= 5) {
                    for (int k = 0; k < countries[countryIndex].length; k++) {
                        if (k == regionIndex) {
                            TextImageBank.drawText(g, countries[countryIndex][k], midlet.screenWidth / 2, 37 + k * 10, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.selectedTextImage);
                        } else {
                            TextImageBank.drawText(g, countries[countryIndex][k], midlet.screenWidth / 2, 37 + k * 10, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.dimTextImage);
                        }
                    }
                } else {
                    for (int k = 0; k < 5; k++) {
                        if (regionIndex < 5) {
                            if (k == regionIndex) {
                                TextImageBank.drawText(g, countries[countryIndex][k], midlet.screenWidth / 2, 37 + k * 10, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.selectedTextImage);
                            } else {
                                TextImageBank.drawText(g, countries[countryIndex][k], midlet.screenWidth / 2, 37 + k * 10, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.dimTextImage);
                            }
                        } else {
                            if (k == 4) {
                                // Once regionIndex reaches 5 the window shows entries regionIndex
                                // - 4 to regionIndex with the chosen one on the last line. For
                                // example the 12-name 's' group with regionIndex 8 shows entries 4
                                // to 8.
                                TextImageBank.drawText(g, countries[countryIndex][k + regionIndex - 4], midlet.screenWidth / 2, 37 + k * 10, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.selectedTextImage);
                            } else {
                                TextImageBank.drawText(g, countries[countryIndex][k + regionIndex - 4], midlet.screenWidth / 2, 37 + k * 10, Graphics.TOP | Graphics.LEFT, 0, TextImageBank.dimTextImage);
                            }
                        }
                    }
                    TextImageBank.drawText(g, "{", midlet.screenWidth / 2, 30, Graphics.TOP | Graphics.LEFT);
                    TextImageBank.drawText(g, "}", midlet.screenWidth / 2, 85, Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(arrowImage, midlet.screenWidth / 2, midlet.screenHeight - 25, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            }
            default:
                break;
        }
        // Blanks the area from screenHeight downward after every screen.
        g.setColor(0, 0, 0);
        g.fillRect(0, midlet.screenHeight, midlet.screenWidth, midlet.screenHeight);
    }

    /**
     * Public hook so other classes can request a redraw; repaint only queues it, and paint runs
     * later on the UI thread.
     */
    public final void refresh() {
        this.repaint();
    }

    /**
     * Called when a key-press occurs.
     * @param keyCode the key code of the key
     */
    public final void keyPressed(int keyCode) {
        // Each device key code shares a case with a keypad character code: -7 with '#', -6 with
        // '*', -5 with '5', -4 with '6', -3 with '4', -2 with '8' and -1 with '2'.
        switch (keyCode) {

            case -7:
            case KEY_POUND:
                // '#' leaves the global-score notice, or declines submitting at the prompt.
                if (Wushu_N40.state == 23) {
                    Wushu_N40.state = 2;

                } else if (Wushu_N40.state == 13) {
                    pendingForm = false;
                    // The new score goes into the staging slot, and only a score below all of the
                    // top five skips name entry. For example, with the top five at 50, 40, 30, 20
                    // and 10, a score of 10 still goes to name entry, while a score of 5 returns
                    // to the menu.
                    topScores[5] = midlet.fightCanvas.score;
                    if (midlet.fightCanvas.score < topScores[0] && midlet.fightCanvas.score < topScores[1]
                            && midlet.fightCanvas.score < topScores[2] && midlet.fightCanvas.score < topScores[3]
                            && midlet.fightCanvas.score < topScores[4]) {
                        Wushu_N40.state = 2;
                        midlet.display.setCurrent(midlet.outlinedText);

                    } else {
                        midlet.display.setCurrent(midlet.nameEntry);
                    }
                }
                break;
            case -6:
            case KEY_STAR:
                // '*' on the score form reopens it, and '*' at the submit prompt goes to name
                // entry; in both cases pendingForm records that the form should follow.
                if (Wushu_N40.state == 11) {
                    pendingForm = true;
                    midlet.display.setCurrent(midlet.scoreForm);
                } else if (Wushu_N40.state == 13) {
                    pendingForm = true;
                    midlet.display.setCurrent(midlet.nameEntry);
                }
                // States 13 and 11 were handled above and still hold that value, so this check
                // keeps them from also running activateSelection.
                if (Wushu_N40.state != 10 && Wushu_N40.state != 7 && Wushu_N40.state != 13 && Wushu_N40.state != 11) {
                    activateSelection();
                }
                break;
            case -5:
            case KEY_NUM5:
                if (!inputLocked) {
                    // The select key acts on the current selection everywhere except in states 7,
                    // 9, 10, 11 and 13. From the result images (9 and 10) it goes to state 9999,
                    // which brings up the scorecard.
                    if (Wushu_N40.state != 10 && Wushu_N40.state != 7 && Wushu_N40.state != 13 && Wushu_N40.state != 11
                            && Wushu_N40.state != 9) {
                        activateSelection();
                    } else if (Wushu_N40.state == 10) {
                        Wushu_N40.state = 9999;
                        midlet.display.setCurrent(midlet.outlinedText);
                    } else if (Wushu_N40.state == 9) {
                        Wushu_N40.state = 9999;
                        midlet.display.setCurrent(midlet.outlinedText);
                    }
                }
                break;
            case -4:
            case KEY_NUM6:
                if (!inputLocked) {
                    // Right moves to the next letter, wrapping from 25 back to 0. regionIndex is
                    // reset whenever this key is handled, in any state, so the picker always
                    // starts at the top of a group.
                    if (Wushu_N40.state == 99999) {
                        if (countryIndex >= 25) {
                            countryIndex = 0;
                        } else {
                            countryIndex++;
                        }
                    }
                    regionIndex = 0;
                }
                break;
            case -3:
            case KEY_NUM4:
                if (!inputLocked) {
                    if (Wushu_N40.state == 99999) {
                        if (countryIndex <= 0) {
                            // Left from letter 0 adds 25 and lands on the last letter.
                            countryIndex += 25;
                        } else {
                            countryIndex--;
                        }
                    }
                    regionIndex = 0;
                }
                break;
            case -2:
            case KEY_NUM8:
                if (!inputLocked) {
                    if (Wushu_N40.state == 2) {

                        mainMenuSelection++;
                        if (mainMenuSelection >= mainMenuItems.length) {
                            mainMenuSelection = 0;
                        }

                    } else if (Wushu_N40.state == 20 || Wushu_N40.state == 24
                            || Wushu_N40.state == 21 || Wushu_N40.state == 211) {
                        // Down turns the page on the text screens. pageIndex may run past the last
                        // page here, because drawPagedText clamps it on the next paint.
                        pageIndex++;
                    } else if (Wushu_N40.state == 100) {
                        pauseSelection++;
                        if (pauseSelection >= pauseMenuItems.length) {
                            pauseSelection = 0;
                        }
                    } else if (Wushu_N40.state == 99999) {
                        regionIndex++;
                        // Each group has its own length, so wrapping is checked against the chosen
                        // group.
                        if (regionIndex >= countries[countryIndex].length) {
                            regionIndex = 0;
                        }
                    }

                }
                break;
            case -1:
            case KEY_NUM2:
                if (!inputLocked) {
                    if (Wushu_N40.state == 2) {
                        if (mainMenuSelection <= 0) {
                            // Up from entry 0 adds length - 1 and lands on the last entry: 5 for
                            // the main menu and 3 for the pause menu.
                            mainMenuSelection += mainMenuItems.length - 1;
                        } else {
                            mainMenuSelection--;
                        }
                    } else if (Wushu_N40.state == 20 || Wushu_N40.state == 24
                            || Wushu_N40.state == 21 || Wushu_N40.state == 211) {
                        pageIndex--;
                    } else if (Wushu_N40.state == 100) {
                        if (pauseSelection <= 0) {
                            pauseSelection += pauseMenuItems.length - 1;
                        } else {
                            pauseSelection--;
                        }
                    } else if (Wushu_N40.state == 99999) {
                        if (regionIndex <= 0) {
                            regionIndex += countries[countryIndex].length - 1;
                        } else {
                            regionIndex--;
                        }

                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Carries out select for the current state, usually by setting a new state and showing another
     * screen. It always ends by resetting pageIndex so the next text screen opens on its first
     * page.
     */
    private void activateSelection() {
        if (Wushu_N40.state == 22 || Wushu_N40.state == 21
                || Wushu_N40.state == 24) {
            Wushu_N40.state = 2;

        } else if (Wushu_N40.state == 1) {
            Wushu_N40.state = 11112;

        } else if (Wushu_N40.state == 2) {
            // After a finished game the first entry restarts: the saved game is dropped, and the
            // start screen is reached through the flash screen when splash mode is 1.
            if (mainMenuItems[0].equals("Play Again") && mainMenuSelection == 0) {
                hasSavedGame = false;
                if (midlet.splash.mode == 1) {
                    Wushu_N40.state = 88888;
                } else {
                    Wushu_N40.state = 20;
                }

            } else {
                // menu entries map to states 20..25
                Wushu_N40.state = mainMenuSelection + 20;
                // "Continue" at entry 0 overrides that: the loading strip (999) stays visible
                // while the fight canvas reloads its images, then the fight is shown.
                if (mainMenuItems[0].equals("Continue") && mainMenuSelection == 0) {
                    Wushu_N40.state = 999;
                    midlet.fightCanvas.loadImages();
                    nextState = 2;
                    midlet.display.setCurrent(midlet.fightCanvas);
                }

            }

        } else if (Wushu_N40.state == 100) {
            switch (pauseSelection) {
                case 0:
                    Wushu_N40.state = 999;
                    nextState = 2;
                    midlet.display.setCurrent(midlet.fightCanvas);
                    break;
                case 1:
                    hasSavedGame = false;
                    // A new game from the pause menu drops the saved game and takes the same route
                    // as "Play Again".
                    Wushu_N40.state = midlet.splash.mode == 1 ? 88888 : 20;
                    midlet.display.setCurrent(midlet.outlinedText);
                    break;
                case 2:
                    Wushu_N40.state = 2;
                    midlet.display.setCurrent(midlet.outlinedText);
                    break;
                case 3:
                    Wushu_N40.state = 25;
                    break;

            }
        } else if (Wushu_N40.state == 20) {
            // starts a new game
            midlet.fightCanvas.score = 0;
            midlet.fightCanvas.level = 1;
            midlet.fightCanvas.selectStage1();
            midlet.fightCanvas.frameCounter = 0;
            nextState = 2;
            midlet.display.setCurrent(midlet.fightCanvas);
        } else if (Wushu_N40.state == 23) {
            // State 12 is set before the global score screen is shown in mode 1.
            Wushu_N40.state = 12;
            midlet.globalScores.mode = 1;
            midlet.display.setCurrent(midlet.globalScores);
        } else if (Wushu_N40.state == 211) {
            menuFlag = 0;
            nextState = 2;
            midlet.display.setCurrent(midlet.fightCanvas);
        } else if (Wushu_N40.state == 212) {
            nextState = 2;
            midlet.display.setCurrent(midlet.fightCanvas);
        } else if (Wushu_N40.state == 910) {
            // Leaving the scorecard opens the submit prompt.
            Wushu_N40.state = 13;
            midlet.display.setCurrent(midlet.outlinedText);
        } else if (Wushu_N40.state == 99999) {
            // The chosen country goes to name entry, the score and the entered name go to the
            // staging slot, and name entry is cleared. pendingForm, set at the prompt, then
            // decides between opening the score form (state 11) and returning to the main menu.
            midlet.nameEntry.country = countries[countryIndex][regionIndex];
            topScores[5] = midlet.fightCanvas.score;
            topNames[5] = midlet.nameEntry.playerName;
            // ranks the staged entry into the top five and saves the table
            midlet.saveScores();
            midlet.nameEntry.clear();
            if (pendingForm) {
                Wushu_N40.state = 11;
                midlet.scoreForm.addScore(midlet.fightCanvas.score, midlet.nameEntry.playerName);
                midlet.display.setCurrent(midlet.scoreForm);
            } else {
                Wushu_N40.state = 2;
                midlet.display.setCurrent(midlet.outlinedText);
            }
        }
        pageIndex = 0;
    }

    /**
     * Draws a white strip 20 pixels tall along the bottom edge with "LOADING..." centred in it,
     * leaving the rest of the screen as it was.
     */
    private void drawLoading(Graphics g) {
        g.setColor(0xffffffff);
        g.fillRect(0, midlet.screenHeight - 20, midlet.screenWidth, 20);
        g.setColor(0);
        g.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight - 18, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws one page of lines at 7-pixel spacing from topY, after clamping pageIndex into
     * 1..pageCount; pageCount is lines.length / linesPerPage, rounded up.
     */
    private void drawPagedText(Graphics g, String[] lines, int topY, int linesPerPage) {
        pageCount = lines.length % linesPerPage == 0 ? lines.length / linesPerPage : (lines.length / linesPerPage) + 1;

        if (pageIndex < 1) {
            pageIndex = 1;
        }
        if (pageIndex > pageCount) {
            pageIndex = pageCount;
        }
        for (int i = pageIndex * linesPerPage - linesPerPage; i < pageIndex * linesPerPage; i++) {
            TextImageBank.drawText(g, lines[i], midlet.screenWidth / 2, topY + 7 * (i - pageIndex * linesPerPage + linesPerPage), Graphics.TOP | Graphics.LEFT);
            // stops after the last line on a partly filled page
            if (i == lines.length - 1) {
                // Setting i to 100 pushes it past the loop bound for the texts shown here, so a
                // short last page never reads past the array.
                i = 100;
            }
        }
        // scroll hints: "}" when more pages follow, "{" when earlier pages exist
        if (pageIndex == 1 && pageCount != 1) {
            TextImageBank.drawText(g, "}", midlet.screenWidth - 8, midlet.screenHeight - 30, Graphics.TOP | Graphics.LEFT);
        } else if (pageIndex == pageCount && pageCount != 1) {
            TextImageBank.drawText(g, "{", midlet.screenWidth - 8, midlet.screenHeight - 35, Graphics.TOP | Graphics.LEFT);
        } else if (pageCount <= 1) {
            return;
        } else {
            TextImageBank.drawText(g, "{", midlet.screenWidth - 8, midlet.screenHeight - 35, Graphics.TOP | Graphics.LEFT);
            TextImageBank.drawText(g, "}", midlet.screenWidth - 8, midlet.screenHeight - 30, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws text centred on x_pos with a 1-pixel outline: four copies shifted one pixel left,
     * right, down and up in the first colour, then the text itself on top in the second colour.
     * Because it is static, it uses whatever font is already set on g.
     */
    public static void drawOutlinedText(Graphics g, String text, final int x_pos, final int y_pos, int color_R, int color_G, int color_B, int color_R2, int color_G2, int color_B2) {
        g.setColor(color_R, color_G, color_B);
        g.drawString(text, x_pos - 1, y_pos, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x_pos + 1, y_pos, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x_pos, y_pos + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x_pos, y_pos - 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(color_R2, color_G2, color_B2);
        g.drawString(text, x_pos, y_pos, Graphics.TOP | Graphics.HCENTER);
    }

    // reads the saved high score table; names and scores are separated by @ / * ~ ^ ( ) ! # % & and an optional $ before the saved game
    final void parseScores(String scores) {
        try {
            // Each field is found with the first occurrence of its delimiter, so a name that
            // contains any of these characters shifts the fields; a bad number or index throws and
            // is caught below.
            topNames[0] = scores.substring(0, scores.indexOf('@'));
            topScores[0] = Integer.parseInt(scores.substring(scores.indexOf('@') + 1, scores.indexOf('/')));
            topNames[1] = scores.substring(scores.indexOf('/') + 1, scores.indexOf('*'));
            topScores[1] = Integer.parseInt(scores.substring(scores.indexOf('*') + 1, scores.indexOf('~')));
            topNames[2] = scores.substring(scores.indexOf('~') + 1, scores.indexOf('^'));
            topScores[2] = Integer.parseInt(scores.substring(scores.indexOf('^') + 1, scores.indexOf('(')));
            topNames[3] = scores.substring(scores.indexOf('(') + 1, scores.indexOf(')'));
            topScores[3] = Integer.parseInt(scores.substring(scores.indexOf(')') + 1, scores.indexOf('!')));
            topNames[4] = scores.substring(scores.indexOf('!') + 1, scores.indexOf('#'));
            topScores[4] = Integer.parseInt(scores.substring(scores.indexOf('#') + 1, scores.indexOf('%')));
            topNames[5] = scores.substring(scores.indexOf('%') + 1, scores.indexOf('&'));
            // With a $ present, score 5 ends at the $ rather than at the end of the string.
            if (scores.indexOf("$") != -1) {
                topScores[5] = Integer.parseInt(scores.substring(scores.indexOf('&') + 1, scores.indexOf('$')));
                midlet.savedGame = scores.substring(scores.indexOf('$') + 1, scores.length());
            } else {
                topScores[5] = Integer.parseInt(scores.substring(scores.indexOf('&') + 1, scores.length()));
            }
            loadStage = 2;
        } catch (Exception e) {
            // On a parse error the fields filled so far keep their new values, the rest keep their
            // old ones, and loadStage stays unchanged.
            e.printStackTrace();
        }
    }
}
