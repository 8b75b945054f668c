/*
 * The midlet. startApp creates, once, the two canvases and every screen they hand control to,
 * reads the saved top-score table, shows OutlinedText in its splash state and starts the repaint
 * loop. The static state is the screen that OutlinedText draws and drives; both canvases set it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Wushu_N40 extends MIDlet {

    /**
     * The record store that keeps the top-score table in the form parseScores reads.
     */
    static final String SCORE_STORE = "scores";
    static int state;
    Display display;
    Font font;
    OutlinedText outlinedText;
    FightCanvas fightCanvas;
    /**
     * The size of the full-screen OutlinedText canvas, which is the whole screen.
     */
    int screenWidth, screenHeight;
    Splash splash;
    NameEntry nameEntry;
    ScoreForm scoreForm;
    GlobalScores globalScores;
    LevelSelect levelSelect;
    /**
     * Set by parseScores from the part of the saved table after a $.
     */
    String savedGame;

    public void startApp() {
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        outlinedText = new OutlinedText(this);
        screenWidth = outlinedText.getWidth();
        screenHeight = outlinedText.getHeight();
        fightCanvas = new FightCanvas(this);
        nameEntry = new NameEntry(this);
        scoreForm = new ScoreForm(this);
        globalScores = new GlobalScores(this);
        levelSelect = new LevelSelect(this);
        splash = new Splash(this);
        try {
            RecordStore store = RecordStore.openRecordStore(SCORE_STORE, true);
            if (store.getNumRecords() > 0) {
                outlinedText.parseScores(new String(store.getRecord(1), "UTF-8"));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        state = 0;
        display.setCurrent(outlinedText);
        new Thread(splash).start();
    }

    public void pauseApp() {
        // The repaint loop and the screens stay as they are until startApp or destroyApp.
    }

    public void destroyApp(boolean unconditional) {
        splash.stop();
    }

    /**
     * Ranks the entry staged in slot 5 of the top-score table among slots 0 to 4, highest score
     * first and ahead of an equal score, then saves all six slots.
     */
    void saveScores() {
        String names[] = outlinedText.topNames;
        int scores[] = outlinedText.topScores;
        for (int i = 5; i > 0 && scores[i] >= scores[i - 1]; i--) {
            String name = names[i];
            names[i] = names[i - 1];
            names[i - 1] = name;
            int score = scores[i];
            scores[i] = scores[i - 1];
            scores[i - 1] = score;
        }
        String table = names[0] + "@" + scores[0] + "/" + names[1] + "*" + scores[1] + "~" + names[2] + "^" + scores[2]
                + "(" + names[3] + ")" + scores[3] + "!" + names[4] + "#" + scores[4] + "%" + names[5] + "&" + scores[5];
        try {
            byte[] record = table.getBytes("UTF-8");
            RecordStore store = RecordStore.openRecordStore(SCORE_STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
