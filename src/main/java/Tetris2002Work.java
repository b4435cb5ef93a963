/*
 * Holds the whole state of one game, for both the marathon and the cascade rules: the walled field
 * with a group id per block, the piece in play with its ghost, the three-piece next queue, the
 * hold slot, and the score, level, goal and chain. init must run first, since it creates the
 * random source and fills the queue before bringing in the first piece. Each move or turn keeps
 * the ghost current through updateGhost, and hardDrop relies on that ghost. After lockPiece,
 * countFullRows must come before the score update, because scoreRows reads the count it leaves
 * behind. Cascade play then uses removeFullRow, splitGroups and repeated fallCascade steps to let
 * the loose blocks settle.
 */
import java.util.Random;

//==========================================================
// Tetris2002 - Game Rules and State Class
//==========================================================
class Tetris2002Work implements Tetris2002Data {
	// The field, [x][y] with y growing downward: columns 2..11 and rows 0..23 are open, rows 0..3
	// hidden above; the rest is wall (colour -1, id 0).
	byte[][] cells = new byte[14][26];
	/**
	 * The id of the piece or grey row each block came from. Blocks that share an id fall together
	 * in fallCascade, and 0 marks a cell with no group.
	 */
	short[][] groups = new short[14][26];

	// The piece in play: type, origin, direction, block colours and a 5x5 grid per direction
	int pieceType;		int pieceX;		int pieceY;		int pieceDir;
	/**
	 * bringIn sets all four colours to the piece type, and lockPiece copies them into the field.
	 */
	byte[] pieceColors = new byte[4];
	byte[][][] pieceGrid = new byte[4][5][5];

	// Its ghost: type, origin and direction
	int ghostType;	int ghostX;	int ghostY;	int ghostDir;

	// Fall interval in ms for levels 1..20
	private static final int[] FALL_INTERVAL = {
		1000, 793, 618, 473, 355, 262, 190, 135, 94, 64, 43, 28, 18, 11, 7, 4, 3, 2, 1, 1
	};
	/**
	 * Indexed by the number of rows cleared, capped at 4, and then multiplied by the level and the
	 * chain multiplier.
	 */
	private static final int[] ROW_POINTS = { 0, 100, 300, 500, 800 };
	/**
	 * The amount taken off the goal for 0 to 4 cleared rows.
	 */
	private static final int[] ROW_AWARD = { 0, 1, 3, 5, 8 };
	// Shifts a turn tries in order; the last two only for type 6
	private static final int[] TURN_SHIFTS = { 0,0,  1,0,  -1,0,  0,-1,  2,0,  -2,0 };

	private Random random;
	private byte[] nextTypes = new byte[3];
	private byte[][] nextColors = new byte[3][4];
	private int holdType;
	private byte[] holdColors = new byte[4];
	private boolean holdUsed;
	/**
	 * The last group id handed out. newId steps it and skips 0 when it wraps.
	 */
	private short groupId;

	private int score;
	private int level;
	private int lines;
	private int goal;
	/**
	 * nextPiece resets it to 0 for each new piece, and addChain counts each clear in a cascade.
	 */
	private int chain;
	private int time;
	/**
	 * advance grows both timers. isFallDue resets fallTime, and restartLockTimer or bringIn resets
	 * lockTime.
	 */
	private int fallTime;
	private int lockTime;

	/**
	 * Set by a successful turn and cleared by any move or a hard drop of one row or more.
	 * checkTSpin needs the lock to follow a turn.
	 */
	private boolean turned;
	private boolean tspin;
	private boolean levelUp;
	private int points;
	private int award;
	/**
	 * Both are written by countFullRows. scoreRows reads fullRows and getTopFullRow reads topRow.
	 */
	private int fullRows;
	private int topRow;
	/**
	 * Marks the blocks that moved down in the last fallCascade step, so that the step after it can
	 * report their landing.
	 */
	private boolean[][] fell;

	Tetris2002Work( Tetris2002Main main ) {
	}

	void init( int seed, int level ) {
		// A seed of 0 draws the pieces from the clock. Any other seed repeats the same piece
		// order.
		random = new Random( seed == 0 ? System.currentTimeMillis() : seed );
		for ( int x = 0; x < 14; x++ ) {
			for ( int y = 0; y < 26; y++ ) {
				// Columns 0, 1, 12 and 13 and rows 24 and 25 become wall (-1). These let fits test
				// neighbours without bounds checks and act as the floor.
				cells[x][y] = (byte)( x < 2 || 11 < x || 23 < y ? -1 : 0 );
				groups[x][y] = 0;
			}
		}
		fell = new boolean[14][26];
		groupId = 0;
		// The level argument is a 0-based row of LEVEL_LABELS and is stored 1-based. The goal
		// starts at 5 per level, so index 0 gives level 1 with a goal of 5.
		this.level = level + 1;
		goal = 5 * this.level;
		score = 0;	lines = 0;	time = 0;	chain = 0;
		points = 0;	award = 0;	tspin = false;	levelUp = false;
		holdType = 0;
		// All three queue slots are filled before nextPiece takes slot 0 as the first piece.
		for ( int i = 0; i < 3; i++ )	setNext( i, newType() );
		nextPiece();
	}

	void advance( int ms ) {
		time += ms;
		fallTime += ms;
		lockTime += ms;
	}

	int getPlaySeconds() {
		return time / 1000;
	}

	void restartLockTimer() {
		lockTime = 0;
	}

	boolean isFallDue() {
		if ( fallTime < interval() )	return false;
		fallTime = 0;
		return true;
	}

	int getExtraFallRows() {
		// Extra rows per fall on fast levels. An interval of 18 ms gives 50/18 - 1 = 1. An
		// interval of 26 ms or more gives 0, and one of 1 ms gives 49, which is capped at 20.
		int rows = 50 / interval() - 1;
		return rows < 0 ? 0 : rows > 20 ? 20 : rows;
	}

	boolean isLanded() {
		return !fits( pieceType, pieceX, pieceY + 1, pieceDir );
	}

	boolean isLockDue() {
		return 500 <= lockTime;
	}

	private int interval() {
		// Levels above 20 reuse the 20th interval.
		return FALL_INTERVAL[ Math.min( level, FALL_INTERVAL.length ) - 1 ];
	}

	boolean move( int dx, int dy ) {
		if ( !fits( pieceType, pieceX + dx, pieceY + dy, pieceDir ) )	return false;
		pieceX += dx;	pieceY += dy;
		turned = false;
		updateGhost();
		return true;
	}

	boolean fall( boolean soft ) {
		if ( !move( 0, 1 ) )	return false;
		if ( soft )	score++;
		return true;
	}

	/**
	 * The new direction wraps with & 3, so direction 0 turned by -1 becomes 3. Each shift in
	 * TURN_SHIFTS is tried in order, the first one that fits wins, and the state stays unchanged
	 * when none fits.
	 */
	boolean turn( int dir ) {
		int d = ( pieceDir + dir ) & 3;
		int n = pieceType == 6 ? 12 : 8;
		for ( int i = 0; i < n; i += 2 ) {
			if ( fits( pieceType, pieceX + TURN_SHIFTS[i], pieceY + TURN_SHIFTS[i+1], d ) ) {
				pieceX += TURN_SHIFTS[i];	pieceY += TURN_SHIFTS[i+1];	pieceDir = d;
				turned = true;
				updateGhost();
				return true;
			}
		}
		return false;
	}

	void hardDrop() {
		int rows = ghostY - pieceY;
		// When the drop covers no rows, turned is kept, so a turn followed by a hard drop in place
		// still counts for a T-spin.
		if ( rows > 0 )	turned = false;
		pieceY = ghostY;
		// Scores 2 points per row dropped. This uses ghostY, so the ghost must already be current.
		score += 2 * rows;
	}

	/**
	 * Rejects a piece with any block above row 0 or on any non-zero cell, which covers walls (-1)
	 * as well as blocks.
	 */
	private boolean fits( int type, int x, int y, int dir ) {
		byte[] h = PIECE_SHAPES[ type ][0];
		for ( int i = 8 * dir; i < 8 * dir + 8; i += 2 ) {
			int cy = y + h[i+1];
			if ( cy < 0 || cells[ x + h[i] ][ cy ] != 0 )	return false;
		}
		return true;
	}

	private void updateGhost() {
		ghostType = pieceType;	ghostX = pieceX;	ghostY = pieceY;	ghostDir = pieceDir;
		while ( fits( pieceType, pieceX, ghostY + 1, pieceDir ) )	ghostY++;
	}

	byte[] getNextTypes() {
		return nextTypes;
	}

	byte[][] getNextColors() {
		return nextColors;
	}

	/**
	 * Returns false when the new piece does not fit at its entry position, which is how the caller
	 * detects a stacked-out game.
	 */
	boolean nextPiece() {
		int type = nextTypes[0];
		for ( int i = 0; i < 2; i++ )	setNext( i, nextTypes[i+1] );
		setNext( 2, newType() );
		holdUsed = false;
		chain = 0;
		return bringIn( type );
	}

	int getHoldType() {
		return holdType;
	}

	byte[] getHoldColors() {
		return holdColors;
	}

	boolean canHold() {
		return !holdUsed;
	}

	/**
	 * The first hold, with an empty slot (0), takes the next queued piece. Later holds swap with
	 * the held piece. nextPiece clears holdUsed, so markHoldUsed has to be called after hold.
	 */
	boolean hold() {
		int held = holdType;
		holdType = pieceType;
		for ( int i = 0; i < 4; i++ )	holdColors[i] = (byte)pieceType;
		if ( held == 0 )	return nextPiece();
		return bringIn( held );
	}

	void markHoldUsed() {
		holdUsed = true;
	}

	private int newType() {
		// The >>> 1 clears the sign bit, so the remainder is never negative and the type is always
		// 1 to 7.
		return ( random.nextInt() >>> 1 ) % 7 + 1;
	}

	private void setNext( int n, int type ) {
		nextTypes[n] = (byte)type;
		for ( int i = 0; i < 4; i++ )	nextColors[n][i] = (byte)type;
	}

	// The piece comes in at (6, 5), direction 0, with both timers restarted
	private boolean bringIn( int type ) {
		pieceType = type;	pieceX = 6;	pieceY = 5;	pieceDir = 0;
		byte[] h = PIECE_SHAPES[ type ][0];
		for ( int d = 0; d < 4; d++ ) {
			for ( int x = 0; x < 5; x++ ) {
				for ( int y = 0; y < 5; y++ )	pieceGrid[d][x][y] = 0;
			}
			for ( int i = 0; i < 4; i++ ) {
				pieceColors[i] = (byte)type;
				pieceGrid[d][ h[8*d + 2*i] + 2 ][ h[8*d + 2*i + 1] + 2 ] = (byte)type;
			}
		}
		fallTime = 0;	lockTime = 0;
		turned = false;
		updateGhost();
		return fits( pieceType, pieceX, pieceY, pieceDir );
	}

	/**
	 * All four blocks get one new id, so they count as one group for the cascade.
	 */
	void lockPiece() {
		short id = newId();
		byte[] h = PIECE_SHAPES[ pieceType ][0];
		for ( int i = 0; i < 4; i++ ) {
			int x = pieceX + h[8*pieceDir + 2*i];
			int y = pieceY + h[8*pieceDir + 2*i + 1];
			cells[x][y] = pieceColors[i];
			groups[x][y] = id;
		}
	}

	/**
	 * Only the T piece (type 1) locked straight after a turn can score. It counts the occupied
	 * cells diagonal to its origin, walls included. At 3 or more it scores 400 per level, for
	 * example 800 at level 2, and awards 4.
	 */
	void checkTSpin() {
		tspin = false;
		if ( pieceType != 1 || !turned )	return;
		int corners = 0;
		for ( int dx = -1; dx <= 1; dx += 2 ) {
			for ( int dy = -1; dy <= 1; dy += 2 ) {
				if ( cells[ pieceX + dx ][ pieceY + dy ] != 0 )	corners++;
			}
		}
		if ( corners < 3 )	return;
		tspin = true;
		score += 400 * level;
		award( 4 );
	}

	boolean isTSpin() {
		return tspin;
	}

	int countFullRows() {
		fullRows = 0;
		// The scan runs from the bottom up, so topRow ends as the highest full row. With rows 20
		// to 23 full, the count is 4 and topRow is 20.
		for ( int y = 23; 0 <= y; y-- ) {
			if ( isFullRow( y ) ) {
				fullRows++;
				topRow = y;
			}
		}
		return fullRows;
	}

	int getTopFullRow() {
		return topRow;
	}

	boolean isFullRow( int y ) {
		for ( int x = 2; x < 12; x++ ) {
			// Both empty cells (0) and wall (-1) count as not filled.
			if ( cells[x][y] <= 0 )	return false;
		}
		return true;
	}

	void addChain() {
		chain++;
	}

	int getChain() {
		return chain;
	}

	void updateScoreMarathon() {
		scoreRows( 1 );
	}

	void updateScoreCascade() {
		scoreRows( chain );
	}

	/**
	 * The points are the row value times the level times the multiplier. Two rows at level 3 in a
	 * chain of 2 give 300 * 3 * 2 = 1800. The lines total adds the uncapped count.
	 */
	private void scoreRows( int multiplier ) {
		int n = Math.min( fullRows, 4 );
		points = ROW_POINTS[n] * level * multiplier;
		score += points;
		lines += fullRows;
		award( ROW_AWARD[n] );
	}

	// An award lowers the goal; reaching it raises the level
	private void award( int n ) {
		award = n;
		goal -= n;
		levelUp = goal <= 0;
		if ( levelUp ) {
			level++;
			goal += 5 * level;
		}
	}

	int getPoints() {
		return points;
	}

	int getAward() {
		return award;
	}

	/**
	 * Removes only the lowest full row, shifting everything above it down one row and emptying row
	 * 0. The caller repeats the call until it returns false.
	 */
	boolean removeFullRow() {
		for ( int y = 23; 0 <= y; y-- ) {
			if ( !isFullRow( y ) )	continue;
			for ( int x = 2; x < 12; x++ ) {
				for ( int yy = y; 0 < yy; yy-- ) {
					cells[x][yy] = cells[x][yy-1];
					groups[x][yy] = groups[x][yy-1];
				}
				cells[x][0] = 0;
				groups[x][0] = 0;
			}
			return true;
		}
		return false;
	}

	/**
	 * Gives a fresh id to each 4-connected run of blocks that share an old id, so a piece cut in
	 * two by a cleared row falls as two groups.
	 */
	void splitGroups() {
		boolean[][] done = new boolean[14][26];
		// The done flags push each of the 10 x 24 open cells at most once, so 240 entries are
		// enough. Each entry encodes x * 26 + y.
		int[] stack = new int[240];
		for ( int x = 2; x < 12; x++ ) {
			for ( int y = 0; y < 24; y++ ) {
				if ( cells[x][y] <= 0 || done[x][y] )	continue;
				short old = groups[x][y];
				short id = newId();
				int top = 0;
				stack[top++] = x * 26 + y;
				done[x][y] = true;
				while ( 0 < top ) {
					int cx = stack[--top] / 26;
					int cy = stack[top] % 26;
					groups[cx][cy] = id;
					for ( int k = 0; k < 4; k++ ) {
						int nx = cx + ( k == 0 ? -1 : k == 1 ? 1 : 0 );
						int ny = cy + ( k == 2 ? -1 : k == 3 ? 1 : 0 );
						// The wall columns and the floor row are -1 and fail cells > 0, so nx and
						// ny + 1 never leave the array. Only row -1 needs the explicit check.
						if ( 0 <= ny && cells[nx][ny] > 0 && !done[nx][ny] && groups[nx][ny] == old ) {
							done[nx][ny] = true;
							stack[top++] = nx * 26 + ny;
						}
					}
				}
			}
		}
	}

	/**
	 * Moves every unsupported block down by one row per call. Bit 1 of the result means something
	 * moved, and bit 2 means a block that was falling has landed. It returns 0 once everything
	 * rests.
	 */
	int fallCascade() {
		// A group stays when any of its cells rests on wall, floor or a cell of a group that stays
		boolean[][] stay = new boolean[14][26];
		boolean found = true;
		// Marking repeats until a full pass adds no group, so support spreads upward through any
		// number of stacked groups.
		while ( found ) {
			found = false;
			for ( int x = 2; x < 12; x++ ) {
				for ( int y = 0; y < 24; y++ ) {
					if ( cells[x][y] <= 0 || stay[x][y] )	continue;
					// For y = 23 the cell below is floor wall, so any block on the bottom row
					// stays.
					if ( cells[x][y+1] < 0 || ( cells[x][y+1] > 0 && stay[x][y+1] ) ) {
						markGroup( stay, groups[x][y] );
						found = true;
					}
				}
			}
		}
		int result = 0;
		// Rows are shifted bottom-up, so the cell below a falling block has already been emptied
		// or vacated before the block moves into it.
		for ( int y = 23; 0 <= y; y-- ) {
			for ( int x = 2; x < 12; x++ ) {
				if ( cells[x][y] <= 0 )	continue;
				if ( stay[x][y] ) {
					if ( fell[x][y] )	result |= 2;
					fell[x][y] = false;
				} else {
					cells[x][y+1] = cells[x][y];	groups[x][y+1] = groups[x][y];
					cells[x][y] = 0;			groups[x][y] = 0;
					fell[x][y+1] = true;	fell[x][y] = false;
					result |= 1;
				}
			}
		}
		return result;
	}

	/**
	 * Scans the whole open field, because the blocks of one group may lie anywhere in it.
	 */
	private void markGroup( boolean[][] stay, short id ) {
		for ( int x = 2; x < 12; x++ ) {
			for ( int y = 0; y < 24; y++ ) {
				if ( cells[x][y] > 0 && groups[x][y] == id )	stay[x][y] = true;
			}
		}
	}

	private short newId() {
		// Skips 0, because 0 means no group.
		if ( ++groupId == 0 )	groupId = 1;
		return groupId;
	}

	int getScore() {
		return score;
	}

	int getLevel() {
		return level;
	}

	int getLines() {
		return lines;
	}

	int getGoal() {
		return goal;
	}

	boolean isLevelUp() {
		return levelUp;
	}

	int getTopBlockRow() {
		for ( int y = 0; y < 24; y++ ) {
			for ( int x = 2; x < 12; x++ ) {
				// Blocks in the hidden rows 0 to 3 report as row 4. An empty field gives 24.
				if ( cells[x][y] > 0 )	return Math.max( y, 4 );
			}
		}
		return 24;
	}

	/**
	 * The whole row becomes grey blocks (colour 8) of one new group.
	 */
	void fillGrey( int row ) {
		short id = newId();
		for ( int x = 2; x < 12; x++ ) {
			cells[x][row] = 8;
			groups[x][row] = id;
		}
	}
}
