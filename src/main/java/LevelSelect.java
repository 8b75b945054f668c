/*
 * The notice that a level has been unlocked, shown over the fight when the scorecard between
 * levels leads to a level not reached before; it returns to the fight canvas by itself.
 */
import javax.microedition.lcdui.Alert;

public final class LevelSelect extends Alert {

    Wushu_N40 midlet;

    public LevelSelect(Wushu_N40 midlet) {
        super("Level unlocked");
        this.midlet = midlet;
        setTimeout(1500);
    }

    /**
     * Names the level that OutlinedText.unlockedLevel, counted from 0, has just reached.
     */
    public void show() {
        setString("Level " + (midlet.outlinedText.unlockedLevel + 1) + " unlocked");
        midlet.display.setCurrent(this, midlet.fightCanvas);
    }
}
