/*
 * The global scorecard, the one screen that talks to the score server, whose address is the
 * Score-Server attribute of the JAD. Each time it is shown it starts a thread of its own, since
 * MIDP forbids network calls on the event thread: mode 1 fetches the global top list, mode 0
 * first sends the entry that the score form handed over and then shows the list that the
 * server answers. When the server can't be reached it says so. Back returns to the main menu.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GlobalScores extends Canvas implements Runnable, CommandListener {

    static final String HEX = "0123456789ABCDEF";
    Wushu_N40 midlet;
    /**
     * 1 fetches the list; 0 sends the entry below first.
     */
    int mode;
    String name, country;
    int score;
    /**
     * The top list as the server answered it, one entry a line.
     */
    Vector lines = new Vector();
    /**
     * Shown instead of the list while it loads, or when the server can't be reached.
     */
    String message;

    public GlobalScores(Wushu_N40 midlet) {
        this.midlet = midlet;
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    protected void showNotify() {
        message = "Connecting...";
        new Thread(this).start();
    }

    public void run() {
        HttpConnection connection = null;
        try {
            String url = midlet.getAppProperty("Score-Server");
            if (mode == 0) {
                url += "?name=" + encode(name) + "&country=" + encode(country) + "&score=" + score;
            }
            connection = (HttpConnection) Connector.open(url);
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                body.write(b);
            }
            in.close();
            String text = new String(body.toByteArray(), "UTF-8");
            Vector list = new Vector();
            for (int start = 0, end; (end = text.indexOf('\n', start)) != -1; start = end + 1) {
                list.addElement(text.substring(start, end));
            }
            lines = list;
            message = null;
        } catch (Exception e) {
            e.printStackTrace();
            message = "Server can't be reached";
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        repaint();
    }

    /**
     * Percent-encodes every byte of the value's UTF-8 form but letters and digits.
     */
    static String encode(String value) throws IOException {
        byte[] bytes = value.getBytes("UTF-8");
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= '0' && b <= '9') || (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z')) {
                out.append((char) b);
            } else {
                out.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
            }
        }
        return out.toString();
    }

    protected void paint(Graphics g) {
        g.setColor(0xaE904C);
        g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        int step = g.getFont().getHeight();
        g.drawString("Global Scorecard", midlet.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        if (message != null) {
            g.drawString(message, midlet.screenWidth / 2, midlet.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            for (int i = 0; i < lines.size(); i++) {
                g.drawString((i + 1) + ". " + lines.elementAt(i), 2, 4 + (i + 1) * step, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        Wushu_N40.state = 2;
        midlet.display.setCurrent(midlet.outlinedText);
    }
}
