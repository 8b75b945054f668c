/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, the Series 40 UI API that no package
 * registry serves: a Canvas that covers the whole screen, so the two game canvases can be built
 * and run in MicroEmulator. Only what the game uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
