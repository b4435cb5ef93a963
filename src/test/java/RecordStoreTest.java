/*
 * Checks that settings and the ranking saved in the record store Tetris2002 are read back by a
 * fresh Tetris2002Main, which restarted builds on the shared midlet before calling loadRecords. It
 * also checks that a record too short to hold the settings gives default values, that updateRecord
 * keeps the ranking in order, and that a failed load or save still closes the store. get reads
 * private fields by reflection through Phone.field.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Records and settings saved in "Tetris2002" come back at a restart; the ranking. */
public class RecordStoreTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.startToMenu();
	}

	/** What the program loads at a restart: a new main canvas reading the store as mainProgram does. */
	static Tetris2002Main restarted() throws Exception {
		Tetris2002Main main = new Tetris2002Main(Tetris2002Main.midlet);
		main.loadRecords();
		return main;
	}

	static Object get(Tetris2002Main main, String name) throws Exception {
		return Phone.field(Tetris2002Main.class, name).get(main);
	}

	@Test
	public void settingsSurviveARestartAndAShortRecordGivesDefaults() throws Exception {
		Phone.menu(2);
		Phone.waitMode(60);
		Phone.press('4');
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMode(30);
		assertFalse(((boolean[]) get(restarted(), "options"))[0]);

		RecordStore store = RecordStore.openRecordStore("Tetris2002", false);
		// Ten zero bytes replace record 1. The asserts then expect the first option to be on again
		// and 300 at the top of the second ranking, which are default values and not anything read
		// from these bytes.
		store.setRecord(1, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 0, 10);
		store.closeRecordStore();
		Tetris2002Main main = restarted();
		assertTrue(((boolean[]) get(main, "options"))[0]);
		assertEquals(0, get(main, "keyConfig"));
		assertEquals(300, ((int[][]) get(main, "scores"))[1][0]);
	}

	@Test
	public void rankingKeepsTheTopThreeNewestFirst() throws Exception {
		Tetris2002Main main = restarted();
		Method updateRecord = Tetris2002Main.class.getDeclaredMethod("updateRecord", int.class);
		updateRecord.setAccessible(true);
		// The row is held by reference, so the asserts below rely on updateRecord changing this
		// array in place.
		int[] scores = ((int[][]) get(main, "scores"))[1];
		// work is shared and static, so a fresh game replaces it only for this test and is put
		// back in finally.
		Tetris2002Work saved = Tetris2002Main.work;
		try {
			Tetris2002Main.work = new Tetris2002Work(main);
			Tetris2002Main.work.init(1, 0);
			Phone.field(Tetris2002Work.class, "score").setInt(Tetris2002Main.work, 250);
			// 250 goes second and pushes 200 and 100 down a slot.
			assertEquals(true, updateRecord.invoke(main, 1));
			assertArrayEquals(new int[] { 300, 250, 200, 100 }, scores);
			Phone.field(Tetris2002Work.class, "lines").setInt(Tetris2002Main.work, 7);
			Phone.field(Tetris2002Work.class, "score").setInt(Tetris2002Main.work, 300);
			// A 300 equal to the top goes above the old one, so the newest of equal scores ranks
			// first. Its 7 lines go to the same place in lineCounts.
			assertEquals(true, updateRecord.invoke(main, 1));
			assertArrayEquals("a tie goes first", new int[] { 300, 300, 250, 200 }, scores);
			assertEquals(7, ((int[][]) get(main, "lineCounts"))[1][0]);
			Phone.field(Tetris2002Work.class, "score").setInt(Tetris2002Main.work, 50);
			// 50 misses the top three, so updateRecord returns false, yet the fourth slot still
			// takes it.
			assertEquals(false, updateRecord.invoke(main, 1));
			assertArrayEquals(new int[] { 300, 300, 250, 50 }, scores);
		} finally {
			Tetris2002Main.work = saved;
		}
	}

	@Test
	public void aLoadOrSaveThatFailsStillClosesTheStore() throws Exception {
		lostRecord1();
		// loadRecords fails on the missing record. The delete below succeeds only if that failure
		// still closed the store.
		restarted();
		// Refused while the store is open.
		RecordStore.deleteRecordStore("Tetris2002");
		lostRecord1();
		new Tetris2002Main(Tetris2002Main.midlet).saveRecords();
		RecordStore.deleteRecordStore("Tetris2002");
	}

	/** Makes "Tetris2002" a store whose record 1 is gone, so that reading and writing it fail. */
	static void lostRecord1() throws Exception {
		try {
			RecordStore.deleteRecordStore("Tetris2002");
		} catch (RecordStoreNotFoundException e) {
		}
		RecordStore store = RecordStore.openRecordStore("Tetris2002", true);
		// Record ids are not reused, so adding and then deleting the first record of this new
		// store leaves it with no record 1.
		store.deleteRecord(store.addRecord(new byte[1], 0, 1));
		store.closeRecordStore();
	}
}
