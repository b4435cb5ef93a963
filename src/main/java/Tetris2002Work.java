import java.util.Random;

//==========================================================
// Tetris2002 - Game Rules and State Class
//==========================================================
class Tetris2002Work implements Tetris2002Data {
	// The field, [x][y] with y growing downward: columns 2..11 and rows 0..23 are open, rows 0..3
	// hidden above; the rest is wall (colour -1, id 0).
	byte[][] D3 = new byte[14][26];
	short[][] D4 = new short[14][26];

	// The piece in play: type, origin, direction, block colours and a 5x5 grid per direction
	int D6;		int D7;		int D8;		int D9;
	byte[] D10 = new byte[4];
	byte[][][] D42 = new byte[4][5][5];

	// Its ghost: type, origin and direction
	int D11;	int D12;	int D13;	int D14;

	// Fall interval in ms for levels 1..20
	private static final int[] FALL_INTERVAL = {
		1000, 793, 618, 473, 355, 262, 190, 135, 94, 64, 43, 28, 18, 11, 7, 4, 3, 2, 1, 1
	};
	private static final int[] ROW_POINTS = { 0, 100, 300, 500, 800 };
	private static final int[] ROW_AWARD = { 0, 1, 3, 5, 8 };
	// Shifts a turn tries in order; the last two only for type 6
	private static final int[] TURN_SHIFTS = { 0,0,  1,0,  -1,0,  0,-1,  2,0,  -2,0 };

	private Random random;
	private byte[] nextTypes = new byte[3];
	private byte[][] nextColors = new byte[3][4];
	private int holdType;
	private byte[] holdColors = new byte[4];
	private boolean holdUsed;
	private short groupId;

	private int score;
	private int level;
	private int lines;
	private int goal;
	private int chain;
	private int time;
	private int fallTime;
	private int lockTime;

	private boolean turned;
	private boolean tspin;
	private boolean levelUp;
	private int points;
	private int award;
	private int fullRows;
	private int topRow;
	private boolean[][] fell;

	Tetris2002Work( Tetris2002Main main ) {
	}

	void init( int seed, int level ) {
		random = new Random( seed == 0 ? System.currentTimeMillis() : seed );
		for ( int x = 0; x < 14; x++ ) {
			for ( int y = 0; y < 26; y++ ) {
				D3[x][y] = (byte)( x < 2 || 11 < x || 23 < y ? -1 : 0 );
				D4[x][y] = 0;
			}
		}
		fell = new boolean[14][26];
		groupId = 0;
		this.level = level + 1;
		goal = 5 * this.level;
		score = 0;	lines = 0;	time = 0;	chain = 0;
		points = 0;	award = 0;	tspin = false;	levelUp = false;
		holdType = 0;
		for ( int i = 0; i < 3; i++ )	setNext( i, newType() );
		D19();
	}

	//---------- Start and time ----------

	void D0( int ms ) {
		time += ms;
		fallTime += ms;
		lockTime += ms;
	}

	int D1() {
		return time / 1000;
	}

	void D14() {
		lockTime = 0;
	}

	boolean D22() {
		if ( fallTime < interval() )	return false;
		fallTime = 0;
		return true;
	}

	int D9() {
		int rows = 50 / interval() - 1;
		return rows < 0 ? 0 : rows > 20 ? 20 : rows;
	}

	boolean D23() {
		return !fits( D6, D7, D8 + 1, D9 );
	}

	boolean D24() {
		return 500 <= lockTime;
	}

	private int interval() {
		return FALL_INTERVAL[ Math.min( level, FALL_INTERVAL.length ) - 1 ];
	}

	//---------- Moving ----------

	boolean D0( int dx, int dy ) {
		if ( !fits( D6, D7 + dx, D8 + dy, D9 ) )	return false;
		D7 += dx;	D8 += dy;
		turned = false;
		updateGhost();
		return true;
	}

	boolean D0( boolean soft ) {
		if ( !D0( 0, 1 ) )	return false;
		if ( soft )	score++;
		return true;
	}

	boolean D3( int dir ) {
		int d = ( D9 + dir ) & 3;
		int n = D6 == 6 ? 12 : 8;
		for ( int i = 0; i < n; i += 2 ) {
			if ( fits( D6, D7 + TURN_SHIFTS[i], D8 + TURN_SHIFTS[i+1], d ) ) {
				D7 += TURN_SHIFTS[i];	D8 += TURN_SHIFTS[i+1];	D9 = d;
				turned = true;
				updateGhost();
				return true;
			}
		}
		return false;
	}

	void D31() {
		int rows = D13 - D8;
		if ( rows > 0 )	turned = false;
		D8 = D13;
		score += 2 * rows;
	}

	private boolean fits( int type, int x, int y, int dir ) {
		byte[] h = K4[ type ][0];
		for ( int i = 8 * dir; i < 8 * dir + 8; i += 2 ) {
			int cy = y + h[i+1];
			if ( cy < 0 || D3[ x + h[i] ][ cy ] != 0 )	return false;
		}
		return true;
	}

	private void updateGhost() {
		D11 = D6;	D12 = D7;	D13 = D8;	D14 = D9;
		while ( fits( D6, D7, D13 + 1, D9 ) )	D13++;
	}

	//---------- Next and hold ----------

	byte[] D11() {
		return nextTypes;
	}

	byte[][] D10() {
		return nextColors;
	}

	boolean D19() {
		int type = nextTypes[0];
		for ( int i = 0; i < 2; i++ )	setNext( i, nextTypes[i+1] );
		setNext( 2, newType() );
		holdUsed = false;
		chain = 0;
		return bringIn( type );
	}

	int D12() {
		return holdType;
	}

	byte[] D13() {
		return holdColors;
	}

	boolean D29() {
		return !holdUsed;
	}

	boolean D30() {
		int held = holdType;
		holdType = D6;
		for ( int i = 0; i < 4; i++ )	holdColors[i] = (byte)D6;
		if ( held == 0 )	return D19();
		return bringIn( held );
	}

	void D41() {
		holdUsed = true;
	}

	private int newType() {
		return ( random.nextInt() >>> 1 ) % 7 + 1;
	}

	private void setNext( int n, int type ) {
		nextTypes[n] = (byte)type;
		for ( int i = 0; i < 4; i++ )	nextColors[n][i] = (byte)type;
	}

	// The piece comes in at (6, 5), direction 0, with both timers restarted
	private boolean bringIn( int type ) {
		D6 = type;	D7 = 6;	D8 = 5;	D9 = 0;
		byte[] h = K4[ type ][0];
		for ( int d = 0; d < 4; d++ ) {
			for ( int x = 0; x < 5; x++ ) {
				for ( int y = 0; y < 5; y++ )	D42[d][x][y] = 0;
			}
			for ( int i = 0; i < 4; i++ ) {
				D10[i] = (byte)type;
				D42[d][ h[8*d + 2*i] + 2 ][ h[8*d + 2*i + 1] + 2 ] = (byte)type;
			}
		}
		fallTime = 0;	lockTime = 0;
		turned = false;
		updateGhost();
		return fits( D6, D7, D8, D9 );
	}

	//---------- Locking, rows, cascade ----------

	void D33() {
		short id = newId();
		byte[] h = K4[ D6 ][0];
		for ( int i = 0; i < 4; i++ ) {
			int x = D7 + h[8*D9 + 2*i];
			int y = D8 + h[8*D9 + 2*i + 1];
			D3[x][y] = D10[i];
			D4[x][y] = id;
		}
	}

	void D36() {
		tspin = false;
		if ( D6 != 1 || !turned )	return;
		int corners = 0;
		for ( int dx = -1; dx <= 1; dx += 2 ) {
			for ( int dy = -1; dy <= 1; dy += 2 ) {
				if ( D3[ D7 + dx ][ D8 + dy ] != 0 )	corners++;
			}
		}
		if ( corners < 3 )	return;
		tspin = true;
		score += 400 * level;
		award( 4 );
	}

	boolean D32() {
		return tspin;
	}

	int D26() {
		fullRows = 0;
		for ( int y = 23; 0 <= y; y-- ) {
			if ( D2( y ) ) {
				fullRows++;
				topRow = y;
			}
		}
		return fullRows;
	}

	int D27() {
		return topRow;
	}

	boolean D2( int y ) {
		for ( int x = 2; x < 12; x++ ) {
			if ( D3[x][y] <= 0 )	return false;
		}
		return true;
	}

	void D37() {
		chain++;
	}

	int D8() {
		return chain;
	}

	void updateScoreMarathon() {
		scoreRows( 1 );
	}

	void updateScoreCascade() {
		scoreRows( chain );
	}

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

	int D4() {
		return points;
	}

	int D3() {
		return award;
	}

	boolean D39() {
		for ( int y = 23; 0 <= y; y-- ) {
			if ( !D2( y ) )	continue;
			for ( int x = 2; x < 12; x++ ) {
				for ( int yy = y; 0 < yy; yy-- ) {
					D3[x][yy] = D3[x][yy-1];
					D4[x][yy] = D4[x][yy-1];
				}
				D3[x][0] = 0;
				D4[x][0] = 0;
			}
			return true;
		}
		return false;
	}

	void D35() {
		boolean[][] done = new boolean[14][26];
		int[] stack = new int[240];
		for ( int x = 2; x < 12; x++ ) {
			for ( int y = 0; y < 24; y++ ) {
				if ( D3[x][y] <= 0 || done[x][y] )	continue;
				short old = D4[x][y];
				short id = newId();
				int top = 0;
				stack[top++] = x * 26 + y;
				done[x][y] = true;
				while ( 0 < top ) {
					int cx = stack[--top] / 26;
					int cy = stack[top] % 26;
					D4[cx][cy] = id;
					for ( int k = 0; k < 4; k++ ) {
						int nx = cx + ( k == 0 ? -1 : k == 1 ? 1 : 0 );
						int ny = cy + ( k == 2 ? -1 : k == 3 ? 1 : 0 );
						if ( 0 <= ny && D3[nx][ny] > 0 && !done[nx][ny] && D4[nx][ny] == old ) {
							done[nx][ny] = true;
							stack[top++] = nx * 26 + ny;
						}
					}
				}
			}
		}
	}

	int D40() {
		// A group stays when any of its cells rests on wall, floor or a cell of a group that stays
		boolean[][] stay = new boolean[14][26];
		boolean found = true;
		while ( found ) {
			found = false;
			for ( int x = 2; x < 12; x++ ) {
				for ( int y = 0; y < 24; y++ ) {
					if ( D3[x][y] <= 0 || stay[x][y] )	continue;
					if ( D3[x][y+1] < 0 || ( D3[x][y+1] > 0 && stay[x][y+1] ) ) {
						markGroup( stay, D4[x][y] );
						found = true;
					}
				}
			}
		}
		int result = 0;
		for ( int y = 23; 0 <= y; y-- ) {
			for ( int x = 2; x < 12; x++ ) {
				if ( D3[x][y] <= 0 )	continue;
				if ( stay[x][y] ) {
					if ( fell[x][y] )	result |= 2;
					fell[x][y] = false;
				} else {
					D3[x][y+1] = D3[x][y];	D4[x][y+1] = D4[x][y];
					D3[x][y] = 0;			D4[x][y] = 0;
					fell[x][y+1] = true;	fell[x][y] = false;
					result |= 1;
				}
			}
		}
		return result;
	}

	private void markGroup( boolean[][] stay, short id ) {
		for ( int x = 2; x < 12; x++ ) {
			for ( int y = 0; y < 24; y++ ) {
				if ( D3[x][y] > 0 && D4[x][y] == id )	stay[x][y] = true;
			}
		}
	}

	private short newId() {
		if ( ++groupId == 0 )	groupId = 1;
		return groupId;
	}

	//---------- Score, goal, level ----------

	int D5() {
		return score;
	}

	int D6() {
		return level;
	}

	int D2() {
		return lines;
	}

	int D7() {
		return goal;
	}

	boolean D38() {
		return levelUp;
	}

	//---------- Game over ----------

	int D28() {
		for ( int y = 0; y < 24; y++ ) {
			for ( int x = 2; x < 12; x++ ) {
				if ( D3[x][y] > 0 )	return Math.max( y, 4 );
			}
		}
		return 24;
	}

	void D4( int row ) {
		short id = newId();
		for ( int x = 2; x < 12; x++ ) {
			D3[x][row] = 8;
			D4[x][row] = id;
		}
	}
}
