/*
 * Provides an abstract full-screen canvas whose subclasses draw in paint3, and keeps a bitmask of
 * held keys that is shared by every instance. Each key event first converts the raw key code with
 * convertKeyCode and sets or clears that bit, then calls an empty hook (keyPressed2, keyReleased2
 * or keyRepeated2) that subclasses override. paint records the Graphics it receives, which lets
 * repaint2 wait until the first paint has happened. Vibration and backlight calls go to the Nokia
 * DeviceControl API, and failures are ignored.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Canvas extends FullCanvas {
    public DeviceControl deviceControl;
    static boolean initialized = false;
    static boolean paused = false;
    Graphics currentGraphics;
    long startTime;
    long currentTime;
    int interval;
    int counter = 0;
    
    Canvas() {
    }

	/**
	 * Stores g before drawing so that repaint2 can see a paint has taken place; check_limit is the
	 * gate a subclass can override to skip paint3 for a frame, and here it always allows it.
	 */
	protected void paint(Graphics g){
        currentGraphics = g;
        if(check_limit()){
        	paint3(g);
		}
	}

    protected abstract void paint3(Graphics g);

    boolean check_limit() {
        return true;
    }

    public static boolean isPlaying(){
        return false;
    }
    public static void midiPlay(String fileName, int loopCount){
        
    }
    public static void midiStop(){
        
    }

    /**
     * Bit n is set while the key that convertKeyCode maps to n is held; for example, holding '5'
     * sets bit 5 (value 32).
     */
    static int keypadState = 0;
    static int KEY_CODE_5 = 5;
    static int KEY_CODE_1 = 1;
    static int KEY_CODE_6 = 6;
    static int KEY_CODE_2 = 2;
    static int KEY_CODE_3 = 3;
    static int KEY_CODE_4 = 4;
    public static int getKeypadState() {
        return keypadState;
    }

    /**
     * The bit changes before the hook runs, so keyPressed2 already sees the key in getKeypadState.
     */
    protected synchronized void keyPressed(int keyCode) {
        keypadState |= 1<<convertKeyCode(keyCode);
        keyPressed2(keyCode);
    }
    protected synchronized void keyReleased(int keyCode) {
        keypadState &= ~(1<<convertKeyCode(keyCode));
        keyReleased2(keyCode);
    }
    /**
     * A repeat sets the bit again, so a key stays held until keyReleased clears it.
     */
    protected synchronized void keyRepeated(int keyCode) {
        keypadState |= 1<<convertKeyCode(keyCode);
        keyRepeated2(keyCode);
    }
    protected synchronized void keyPressed2(int keyCode) {
        
    }
    protected synchronized void keyReleased2(int keyCode) {
        
    }
    protected synchronized void keyRepeated2(int keyCode) {
        
    }
    /**
     * Maps '0'..'9' to 0..9, '*' to 10, '#' to 11, codes -6, -7 and -5 to 17, 18 and 19, and -10
     * to 16. An unmapped key returns -1, and because Java masks an int shift distance to five
     * bits, 1<<-1 sets or clears bit 31.
     */
    protected synchronized int convertKeyCode(int keyCode){
        int converted_code=-1;
        if(keyCode==0){
            converted_code=22;
        }else if(keyCode=='1'){
            converted_code=1;
        }else if(keyCode=='2'){
            converted_code=2;
        }else if(keyCode=='3'){
            converted_code=3;
        }else if(keyCode=='4'){
            converted_code=4;
        }else if(keyCode=='5'){
            converted_code=5;
        }else if(keyCode=='6'){
            converted_code=6;
        }else if(keyCode=='7'){
            converted_code=7;
        }else if(keyCode=='8'){
            converted_code=8;
        }else if(keyCode=='9'){
            converted_code=9;
        }else if(keyCode=='*'){
            converted_code=10;
        }else if(keyCode=='0'){
            converted_code=0;
        }else if(keyCode=='#'){
            converted_code=11;
        }else if(keyCode== -6){
            converted_code=17;
        }else if(keyCode== -7){
            converted_code=18;
        }else if(keyCode== -5){
            converted_code=19;
        }else if(keyCode== -10){
            converted_code=16;
        }else{
            // Keys without a fixed mapping fall back to their game action: FIRE and action 0 both
            // give 16, UP, LEFT, RIGHT and DOWN give 12, 13, 14 and 15, and any other action keeps
            // -1.
            int gameAction=getGameAction(keyCode);
            if(gameAction==Canvas.FIRE){
                converted_code=16;
            }else if(gameAction==0){
                converted_code=16;
            }else if(gameAction==Canvas.UP){
                converted_code=12;
            }else if(gameAction==Canvas.DOWN){
                converted_code=15;
            }else if(gameAction==Canvas.LEFT){
                converted_code=13;
            }else if(gameAction==Canvas.RIGHT){
                converted_code=14;
            }
        }
        return converted_code;
    }


    /**
     * Vibrates at frequency 100 for time milliseconds; any exception from the device call is
     * swallowed.
     */
    public void startVibration(long time) { 
        try {      
            DeviceControl.startVibra(100, time);
        } catch (java.lang.Exception e) {
        }
    }
    
    /**
     * The argument is ignored, and the vibration stops at once.
     */
    public void stopVibration(long time) {
        DeviceControl.stopVibra();
    }
    
    /**
     * Passes the argument to light 0 as its level value; exceptions are swallowed.
     */
    public void setBackLight(int time) {
        try {
            DeviceControl.setLights(0, time);
        } catch (java.lang.Exception e) {
        }
    }
    
    static boolean isDeviceActive(int deviceid) {
        return false;
    }
    
    /**
     * Handles HCENTER and VCENTER by shifting the point and then drawing with TOP|LEFT; for
     * example, a 40-pixel-wide string centred at x=60 starts at x=40. Any other anchor bits are
     * treated as top-left.
     */
    static void drawString(Graphics g, String str, int x, int y, int anchor) {
        int x3=0, y3=0;
        Font font = g.getFont();
        if((anchor&Graphics.HCENTER)!=0){
            x3 = font.stringWidth(str)/2;
        }
        if((anchor&Graphics.VCENTER)!=0){
            y3 = font.getHeight()/2;
        }
        g.drawString(str, x-x3, y-y3, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Asks for a repaint every 100 ms until paint has stored a Graphics; after the first paint,
     * one call returns right away. An interrupt ends the wait silently.
     */
    public void repaint2() {
        try {
            while(true) {
                repaint();
                if(currentGraphics != null) {
                    break;
                }
                Thread.sleep(100);
            }
        } catch(Exception e) {
        }
    }
    
}
