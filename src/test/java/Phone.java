import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Test helper: runs the MIDlet Tetris2002 in MicroEmulator's Headless host (record store in
 * memory), presses keys on its canvas and reads back what the program holds and paints.
 */
class Phone {
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	/** Starts the MIDlet and waits for the intro, which follows the loading screen. */
	static void start() throws Exception {
		new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] { "--appclassloader", "system", "Tetris2002" });
			}
		}).start();
		waitMode(10);
	}

	/** Starts the MIDlet and goes on from the intro and the title to the menu. */
	static void startToMenu() throws Exception {
		start();
		press('5');
		waitMode(20);
		press('5');
		waitMode(30);
	}

	/** Starts the MIDlet and the game of this menu row (0 or 1). */
	static void startGame(int row) throws Exception {
		startToMenu();
		menu(row);
		waitMode(40);
	}

	/** Moves down from the top row n times and selects that row. */
	static void menu(int row) throws Exception {
		for (int i = 0; i < row; i++)
			press('8');
		press('5');
	}

	static Tetris2002Main main() throws Exception {
		Tetris2002 midlet = Tetris2002Main.midlet;
		return midlet == null ? null : (Tetris2002Main) field(Tetris2002.class, "mainApp").get(midlet);
	}

	static int arrow(int gameAction) throws Exception {
		return main().getKeyCode(gameAction);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key, then waits until the game loop has taken it. */
	static void press(int keyCode) throws Exception {
		hold(keyCode, 0);
	}

	/** Holds a key down for ms milliseconds, then waits until the game loop has taken it. */
	static void hold(int keyCode, int ms) throws Exception {
		final int tail = GmodeSystemJC.keyTail;
		display().keyPressed(keyCode);
		waitFor(new Condition() {
			public boolean holds() {
				return GmodeSystemJC.keyTail != tail;
			}
		});
		Thread.sleep(ms);
		display().keyReleased(keyCode);
		waitFor(new Condition() {
			public boolean holds() {
				return GmodeSystemJC.keyHead == GmodeSystemJC.keyTail;
			}
		});
		frames(2);
	}

	/** Waits until the game loop has painted n more frames. */
	static void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			final long last = GmodeSystemJC.lastPaintTime;
			waitFor(new Condition() {
				public boolean holds() {
					return GmodeSystemJC.lastPaintTime != last;
				}
			});
		}
	}

	static int mode() throws Exception {
		return ((Integer) get("mode")).intValue();
	}

	/** Waits until the game loop has entered this mode and painted it once. */
	static void waitMode(final int mode) throws Exception {
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return mode() == mode;
			}
		});
		frames(1);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	/** A field of Tetris2002Main, static or of the running instance. */
	static Object get(String name) throws Exception {
		return field(Tetris2002Main.class, name).get(main());
	}

	static Field field(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Record 1 of the record store "Tetris2002", as saveRecords writes it. */
	static byte[] savedRecord() throws Exception {
		RecordStore store = RecordStore.openRecordStore("Tetris2002", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}

	/** The int at this offset of the saved record: 8 settings, then the key layout, then the records. */
	static int savedInt(int offset) throws Exception {
		byte[] r = savedRecord();
		return (r[offset] << 24) | ((r[offset + 1] & 0xff) << 16) | ((r[offset + 2] & 0xff) << 8) | (r[offset + 3] & 0xff);
	}

	/** What the display shows. */
	static BufferedImage screen() throws Exception {
		Object deviceDisplay = DeviceFactory.getDevice().getDeviceDisplay();
		Object context = field(deviceDisplay.getClass(), "context").get(deviceDisplay);
		Object component = invoke(context, "getDisplayComponent");
		return (BufferedImage) invoke(invoke(component, "getDisplayImage"), "getImage");
	}

	private static Object invoke(Object target, String name) throws Exception {
		Method m = target.getClass().getMethod(name);
		m.setAccessible(true);
		return m.invoke(target);
	}

	/** The colour at (x, y) of the game's 128x128 area. */
	static int pixel(int x, int y) throws Exception {
		return screen().getRGB(PlatformJ.offsetX + x, PlatformJ.offsetY + y) & 0xffffff;
	}

	/** Pixels of the colour rgb within the game's 128x128 area. */
	static int count(BufferedImage screen, int rgb) {
		int n = 0;
		for (int x = 0; x < 128; x++) {
			for (int y = 0; y < 128; y++) {
				if ((screen.getRGB(PlatformJ.offsetX + x, PlatformJ.offsetY + y) & 0xffffff) == rgb)
					n++;
			}
		}
		return n;
	}

	static Display midletDisplay() {
		return Display.getDisplay(Tetris2002Main.midlet);
	}
}
