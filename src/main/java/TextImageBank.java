/*
 * The bitmap text of every screen outside the fight. Each of the three strips holds one glyph
 * per character of GLYPHS, side by side and GLYPH_WIDTH pixels wide: txt.png for normal text,
 * txt6.png highlighted and txt5.png dimmed. OutlinedText and FightCanvas load and free the strips
 * themselves, so text can only be drawn while they are loaded.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextImageBank {

    static Image textImage, selectedTextImage, dimTextImage;
    /**
     * The glyph order of the strips; a character not in it is drawn as a gap, like the space.
     */
    static final String GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,:;'!?()[]{}@#*&%$^~/+-_=<>\"";
    /**
     * Glyphs are 4 by 6 pixels with a 1-pixel gap, so a line fits the 7-pixel line step and 25
     * characters fit the 128-pixel screen.
     */
    static final int GLYPH_WIDTH = 4, GLYPH_HEIGHT = 6;

    /**
     * Draws text with the normal strip, centred on x with its top at y.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor) {
        drawText(g, text, x, y, anchor, 0, textImage);
    }

    /**
     * Draws text with the given strip, centred on x with its top at y; spacing adds pixels
     * between glyphs, and anchor places each glyph at its cell.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor, int spacing, Image strip) {
        int step = GLYPH_WIDTH + 1 + spacing;
        int left = x - (text.length() * step - 1 - spacing) / 2;
        for (int i = 0; i < text.length(); i++) {
            int glyph = GLYPHS.indexOf(text.charAt(i));
            if (glyph != -1) {
                g.drawRegion(strip, glyph * GLYPH_WIDTH, 0, GLYPH_WIDTH, GLYPH_HEIGHT, Sprite.TRANS_NONE, left + i * step, y, anchor);
            }
        }
    }
}
