/*
 * Checks device effects through the Nokia Sound and DeviceControl classes, whose private fields
 * keep the last request: the backlight level set at start, which tone a menu move or a piece drop
 * plays, and whether vibra runs. With SOUND and VIBRATION turned off in the options, the tone
 * stops and a later drop leaves vibra at 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

/** The backlight at start, a tone for each event while SOUND is on, vibra while VIBRATION is on. */
public class SoundVibrationTest {
	static Object sound(String name) throws Exception {
		return Phone.field(Sound.class, name).get(Tetris2002Main.sound);
	}

	static long vibra() throws Exception {
		return Phone.field(DeviceControl.class, "vibra").getLong(null);
	}

	@Test
	public void tonesAndVibraFollowTheirSettings() throws Exception {
		Phone.startToMenu();
		assertEquals(100, Phone.field(DeviceControl.class, "lights").getInt(null));
		Phone.press('8');
		assertSame(Phone.get("soundCursor"), sound("data"));
		assertEquals(true, sound("playing"));

		Phone.press('2');
		Phone.press('5');
		Phone.waitMode(40);
		// vibra is cleared before the drop, so a nonzero value afterwards can only come from that
		// drop.
		Phone.field(DeviceControl.class, "vibra").setLong(null, 0);
		Phone.press('2');
		assertTrue("a drop vibrates", vibra() > 0);
		assertSame(Phone.get("soundLock"), sound("data"));

		Phone.press(Phone.LEFT_SOFT);
		Phone.press('8');
		Phone.press('8');
		Phone.press('8');
		Phone.press('4');
		assertEquals("sound off stops it", false, sound("playing"));
		Phone.press('8');
		Phone.press('4');
		for (int i = 0; i < 4; i++)
			Phone.press('2');
		Phone.press('5');
		// Cleared again, so the 0 below shows that this drop started no vibra.
		Phone.field(DeviceControl.class, "vibra").setLong(null, 0);
		Phone.press('2');
		assertEquals(0, vibra());
		assertEquals(false, sound("playing"));
	}
}
