/*
 * The score form, shown after the country picker when the player chose to submit at the prompt.
 * Submit hands the entry to the global score screen, which sends it to the score server; Back
 * returns to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ScoreForm extends Form implements CommandListener {

    Wushu_N40 midlet;
    Command submitCommand = new Command("Submit", Command.OK, 1);
    Command backCommand = new Command("Back", Command.BACK, 1);
    /**
     * The entry shown, kept for Submit.
     */
    int score;
    String name;

    public ScoreForm(Wushu_N40 midlet) {
        super("Submit score");
        this.midlet = midlet;
        addCommand(submitCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Fills the form with the name, the country picked in name entry and the score.
     */
    public void addScore(int score, String name) {
        this.score = score;
        this.name = name;
        deleteAll();
        append(new StringItem("Name: ", name));
        append(new StringItem("Country: ", midlet.nameEntry.country));
        append(new StringItem("Score: ", "" + score));
    }

    public void commandAction(Command c, Displayable d) {
        if (c == submitCommand) {
            midlet.globalScores.name = name;
            midlet.globalScores.country = midlet.nameEntry.country;
            midlet.globalScores.score = score;
            midlet.globalScores.mode = 0;
            midlet.display.setCurrent(midlet.globalScores);
        } else {
            Wushu_N40.state = 2;
            midlet.display.setCurrent(midlet.outlinedText);
        }
    }
}
