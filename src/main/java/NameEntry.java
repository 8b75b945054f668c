/*
 * Name entry after a game, shown by the submit prompt. OK keeps the name and opens the country
 * picker (state 99999) on OutlinedText, which then stores the picked country here, reads the
 * name and clears the box for the next player.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class NameEntry extends TextBox implements CommandListener {

    Wushu_N40 midlet;
    /**
     * The name as last confirmed with OK; clear does not reset it, because the picker reads it
     * after clearing the box.
     */
    String playerName;
    /**
     * Set by the country picker.
     */
    String country;

    public NameEntry(Wushu_N40 midlet) {
        super("Your name", "", 8, TextField.ANY);
        this.midlet = midlet;
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        playerName = getString();
        Wushu_N40.state = 99999;
        midlet.display.setCurrent(midlet.outlinedText);
    }

    /**
     * Empties the box for the next player.
     */
    public void clear() {
        setString("");
    }
}
