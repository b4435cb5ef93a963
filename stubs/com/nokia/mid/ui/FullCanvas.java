/*
 * Stand-in for the Nokia UI API's FullCanvas, a phone maker's device API that no registry serves:
 * a Canvas shown full screen, through MIDP 2.0's setFullScreenMode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
