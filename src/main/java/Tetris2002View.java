/*
 * Draws a 128-by-128 Tetris screen, reading piece, ghost and board state from the shared work
 * object and bitmaps from the main images array. The field, the falling piece and its ghost are
 * drawn on demand. erasePiece and eraseGhost repaint the cells under the previously drawn copy,
 * and drawField repaints a dirty rectangle of cells. Side panels (next, hold, level, goal, award,
 * lines, time, score, popup) follow one pattern: a set method stores the value and a frame
 * counter, and the matching draw method repaints that strip's background and its contents until
 * the counter runs out. Almost every draw clips to one tile, draws a sprite sheet shifted so only
 * the wanted tile shows, then resets the clip to the full screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//==========================================================
// Tetris2002 - Display Processing Class
//==========================================================
class Tetris2002View implements Tetris2002Data {
	private static Tetris2002Main main;
	private static Tetris2002Work work;
	private static Image[] images;
	/**
	 * Copy of the piece as last drawn, so erasePiece can repaint those cells after work has moved
	 * the piece.
	 */
	private boolean pieceShown;
	
	private int pieceType;				private int pieceX;
	private int pieceY;				private int pieceDir;
		
	private boolean ghostShown;	
	private int ghostType;				private int ghostX;
	private int ghostY;				private int ghostDir;
		
		
	/**
	 * Pending redraw area in field cell units, with right and bottom exclusive; the visible field
	 * is columns 2 to 11 and rows 4 to 23.
	 */
	private boolean dirty;			
	private int dirtyLeft;				private int dirtyTop;
	private int dirtyRight;				private int dirtyBottom;
		
	private boolean lineEffect = false;
	private int lineEffectFrame = 0;

	
	private final int FIELD_COLUMNS = 10;
	private final int FIELD_TOP = 0;
	private boolean gameOver = false;

	/**
	 * drawNext reads entries 0 to 2 of both arrays, so at least three upcoming pieces must be
	 * supplied.
	 */
	private byte[] nextTypes;
	private byte[][] nextColors;
	/**
	 * Colors of the first next piece on a 5-by-5 grid with block offsets shifted by 2, used to
	 * pick joined tiles.
	 */
	private byte[][] nextGrid = new byte[5][5];
	private int nextCounter;
	
	private int holdType;
	private byte[] holdColors;				
	private int holdCounter;				
					
	private int level;				
	private int levelCounter;
	private int goal;				
	private int goalCounter;
	private int award;				
	private int awardCounter;
	private int lines;
	private int linesCounter;
	
	private int hours;
	private int minutes;
	private int seconds;
	private int timeCounter;
	private long lastTime;
	private int score;
	private int scoreCounter;
	
		/**
		 * Circular queue of messages: popupHead is the one shown, popupTail the next free slot,
		 * and equal indexes mean empty.
		 */
		private final int POPUP_MAX = 32;		
		private int[] popupKind = new int[POPUP_MAX];	
		private int[] popupValue = new int[POPUP_MAX];	
		private int[] popupTimer = new int[POPUP_MAX];	
		private int popupHead;			
		private int popupTail;			
		
		private final int POPUP_TIME = 30;
		private int rowScore;				
		private int rowScoreX;				
		private int rowScoreY;				
		/**
		 * 2 means the number is shown, 1 means its erase is pending, 0 means idle.
		 */
		private int rowScoreState;				
	
	Tetris2002View( Tetris2002Main p ) {
		main = p;
		work = Tetris2002Main.work;
		images = Tetris2002Main.images;
	}
	
	void init() {	
		dirty = false; lineEffect = false; gameOver = false;
		nextCounter = 0; holdCounter = 0; levelCounter = 0; goalCounter = 0;
			// lastTime of -1 makes the first updateTime call with a non-negative time differ and
			// refresh; zero counters leave each panel untouched until its set method runs.
			awardCounter = 0; linesCounter = 0; timeCounter = 0; lastTime = -1; scoreCounter = 0;
		for ( int i = 0; i < POPUP_MAX; i++ )	popupTimer[i] = 0;		
		popupHead = 0; popupTail = 0;
		rowScoreState = 0; 
		pieceShown = false; ghostShown = false;
	}
	
	void drawFrame( Graphics g ) {
        main.clearScreen( g, 0xFFFFFF );
		g.drawImage( images[0], 0, 0, Graphics.TOP|Graphics.LEFT );
		g.drawImage( images[1], 21+6, 120, Graphics.TOP|Graphics.LEFT );
		g.drawImage( images[2], 86, 0, Graphics.TOP|Graphics.LEFT );
	}
	
	
	// Restores the empty cells under the previously drawn piece
	void erasePiece( Graphics g ) {						
		if( pieceShown == false )	return;							
		
		// Shape data holds 8 bytes per direction, an x and y offset for each of the four blocks,
		// so 8*pieceDir selects that direction's list.
		byte[] shape =	PIECE_SHAPES[ pieceType ][0];
		int idx = 8 * pieceDir;
		for ( int i = 0; i < 4; i++) {
			int x = pieceX + shape[idx++];
			int y = pieceY + shape[idx++];
			// Cell to pixel: column 2 maps to x 27, row 4 to y 0, 6 px per cell; cell (5,7) lands
			// at (45,18).
			int px = 27 + (x-2) * 6;
			int py = FIELD_TOP + (y-4) * 6;
			// Rows above 4 give a negative y and are off the field, so they are skipped.
			if ( py < 0 )		continue;	
			byte c = work.cells[x][y];
			// Only cells holding a non-positive value are repainted; occupied cells already show
			// the right tile.
			if ( c > 0 )		continue;
			int ofx = 6 * c;
			int ofy = 0;
			// The clip limits drawing to one cell, and the sheet is shifted by the tile's column
			// and row offsets so only that tile falls inside it.
			g.setClip( px, py, 6, 6 );
			g.drawImage( images[3], px - ofx, py - ofy, Graphics.TOP|Graphics.LEFT );
		} 
		g.setClip( 0, 0, 128, 128 );	
		pieceShown = false;						
	}
	
	
	void drawPiece( Graphics g ) {						
		// The position is recorded before drawing, so the next erasePiece clears exactly these
		// cells.
		pieceShown = true;						
		pieceType = work.pieceType;	
		pieceX = work.pieceX;			
		pieceY = work.pieceY;			
		pieceDir = work.pieceDir;			
		byte[] shape =	PIECE_SHAPES[ work.pieceType ][0];
		int idx = 8 * work.pieceDir;
		// pieceGrid holds the colors per direction with a +2 offset, so the block above is
		// [x+2][y+1] and the one to the right is [x+3][y+2].
		byte[][] p = work.pieceGrid[ work.pieceDir ];
		for ( int i = 0; i < 4; i++) {
			byte x = shape[idx++];
			byte y = shape[idx++];
			int px = 27 + (work.pieceX - 2 + x) * 6;
			int py = FIELD_TOP + (work.pieceY - 4 + y) * 6;
			if ( py < 0 )		continue;	
			int ofx = 6 * work.pieceColors[i];
			int ofy = 0;
				 		
	        // The y guard below keeps y+1 at 0 or more.
	        g.setClip( px, py, 6, 6 );
	        
			// Pick the tile joined to the neighbouring blocks of the same piece
			if ( -2 < y )							
	        	if ( work.pieceColors[i] == p[x+2][y+1] )	ofy += 6;							
			// The x guard keeps x+3 within a 5-wide grid. A same-colored block above adds 6 to the
			// sheet row and one to the right adds 12, so row 18 is the tile joined both ways.
			if ( x < 2 )							
				if ( work.pieceColors[i] == p[x+3][y+2] )	ofy += 6*2;
		    
	        g.drawImage( images[3], px - ofx, py - ofy, Graphics.TOP|Graphics.LEFT );
		} 
		g.setClip( 0, 0, 128, 128 );	
	}
	
	
	void eraseGhost( Graphics g ) {
		if( ghostShown == false )	return;
		
		byte[] shape =	PIECE_SHAPES[ ghostType ][0];
		int idx = 8 * ghostDir;
		for ( int i = 0; i < 4; i++) {
			int x = ghostX + shape[idx++];
			int y = ghostY + shape[idx++];
			int px = 27 + (x-2) * 6;
			int py = FIELD_TOP + (y-4) * 6;
			if ( py < 0 )		continue;
			byte c = work.cells[x][y];
			if ( c > 0 )		continue;
			int ofx = 6 * c;
			int ofy = 0;							
	        g.setClip( px, py, 6, 6 );
	        g.drawImage( images[3], px - ofx, py - ofy, Graphics.TOP|Graphics.LEFT );
		} 

		g.setClip( 0, 0, 128, 128 );	
		ghostShown = false;
	}
	
	
	void drawGhost( Graphics g ) {
		// Works like drawPiece for the ghost position, taking colors from work.pieceColors but
		// tiles from images[7].
		ghostShown = true;					
		ghostType = work.ghostType;	
		ghostX = work.ghostX;	
		ghostY = work.ghostY;	
		ghostDir = work.ghostDir;	
		byte[] shape =	PIECE_SHAPES[ work.ghostType ][0];
		int idx = 8 * work.ghostDir;
		byte[][] p = work.pieceGrid[ work.ghostDir ];
		for ( int i = 0; i < 4; i++) {
			byte x = shape[idx++];
			byte y = shape[idx++];
			int px = 27 + (work.ghostX - 2 + x) * 6;
			int py = FIELD_TOP + (work.ghostY - 4 + y) * 6;
			if ( py < 0 )		continue;	
			int ofx = 6 * work.pieceColors[i];
			int ofy = 0;
				 		
	        g.setClip( px, py, 6, 6 );
	        
			if ( -2 < y )							
	        	if ( work.pieceColors[i] == p[x+2][y+1] )	ofy += 6;							
			if ( x < 2 )							
				if ( work.pieceColors[i] == p[x+3][y+2] )	ofy += 6*2;
		    
	        g.drawImage( images[7], px - ofx, py - ofy, Graphics.TOP|Graphics.LEFT );
		} 
		g.setClip( 0, 0, 128, 128 );	
	}
	
	
	// Extends the area of the field to be redrawn, clamped to the visible field
	void markDirty( int x, int y, int w, int h ) {
		// Unions the new rectangle with the pending one. From a clean state, markDirty(1,3,3,2)
		// gives left 1, top 3, right 4, bottom 5, clamped to left 2 and top 4.
		int xw = x + w;
		int yh = y + h;
		if ( dirty == false ) {	
			dirty = true;
			dirtyLeft = x;	dirtyTop = y;
			dirtyRight = xw;	dirtyBottom = yh;
		} else {
			if (x<dirtyLeft)		dirtyLeft = x;
			if (y<dirtyTop)		dirtyTop = y;
			if (dirtyRight<xw)	dirtyRight = xw;
			if (dirtyBottom<yh)	dirtyBottom = yh;
		}
		if (dirtyLeft<2)		dirtyLeft=2;
		if (dirtyTop<4)		dirtyTop=4;
		if (dirtyRight>12)	dirtyRight=12;
		if (dirtyBottom>24)	dirtyBottom=24;
	}

	
	void markDirty() {
		// Marks the whole visible field: columns 2 to 11, rows 4 to 23.
		markDirty( 2, 4, FIELD_COLUMNS, 20 );	
	}
	
	
	void drawField( Graphics g ) {
		if ( dirty == false )	return;
		
		int px, py, xw, yh;
		// Pixel y of the first dirty row; each row adds 6.
		py = FIELD_TOP + (dirtyTop-4)*6;	
		yh = py + 6 - 1;
		int y = dirtyTop;
		for ( ; y < dirtyBottom; y++ ) {
			px = 27 + (dirtyLeft-2)*6;
			xw = px + 6 - 1;
			int x = dirtyLeft;
			for ( ; x < dirtyRight; x++ ) {
				// The cell value picks the sheet column, so value 3 uses the tile starting at x
				// 18.
				byte c = work.cells[x][y];
				int ofx = 6*c;	
				int ofy = 0;							
		        g.setClip( px, py, 6, 6 );
		        if ( 0 < c ) {
			        // Neighbours in the same group get the joined tile. The clamps in
			        // markDirty keep y-1 at 3 or more and x+1 at 12 or less.
			        short o = work.groups[x][y];
		        	if ( o == work.groups[x][y-1] )
		        		ofy += 6;						
		        	if ( o == work.groups[x+1][y] )
		        		ofy += 6*2;						
		        }
		        g.drawImage( images[3], px - ofx, py - ofy, Graphics.TOP|Graphics.LEFT );
				px += 6;	xw +=6;
			}
			py += 6;	yh += 6;
		}
		
		g.setClip( 0, 0, 128, 128 );	
		// Clearing the flag means the next markDirty starts a fresh rectangle.
		dirty = false;
	}
	
	
	void startLineEffect() {
		lineEffect = true;				
		lineEffectFrame = 0;					
	}
	
	
	boolean isLineEffect() {
		return lineEffect;
	}
	
	
	void drawLineEffect( Graphics g ) {
		if ( lineEffect == false )	return;	
		
		// Frames 0 to 9 animate; the call at frame 10 only ends the effect.
		if ( 10 <= lineEffectFrame ) {
			if ( 10 <= lineEffectFrame )
				lineEffect = false;	
			lineEffectFrame++;
			return;
		}
		
		for( int y = 4; y < 24 ; y++ ) {		
			// Only rows that are currently full are animated, so this must run before those rows
			// are removed from work.
			if ( work.isFullRow( y ) ) {		
				int py = FIELD_TOP + (y - 4) * 6;
				int ofy = 0;					
				for( int x = 2 ; x < 12 ; x++ ) {		
			        int px = 21+6 + (x - 2) * 6;
					// Each frame shows the next 6-px column of images[4], so the frame number
					// steps through the animation.
					int ofx = 6*lineEffectFrame;
					g.setClip( px, py, 6, 7 );
					g.drawImage( images[4], px - ofx, py - ofy, Graphics.TOP|Graphics.LEFT );
			    }
				
			}
		}
		
		g.setClip( 0, 0, 128, 128 );	
		lineEffectFrame++;						
	}
	
	
	void showGameOver() {
		gameOver = true;	
	}
	
	
	void drawGameOver( Graphics g ) {
		if ( gameOver == false )	return;
		
		// Fixed 39-by-35 box near the screen center: blue fill, white inner border, two text
		// lines.
		int x = 37, y = 37 ;
		int w = 39, h = 35 ;
		
		g.setColor( 0x1C5BFE );		
		g.fillRect( x, y, w, h );
		g.setColor( 0xFFFFFF );		
		g.drawRect( x+1, y+1, w-3, h-3 );
		main.drawText( g, "GAME", x+7+1, y+4+1, 1 );
		main.drawText( g, "OVER", x+7+1, y+4+15, 1 );
	}
	
	
	void setNext( byte[] types, byte[][] colors, boolean moving ) {
		nextTypes = types;
		nextColors = colors;
		// The counter is how many frames drawNext repaints the panel: 24 while it changes,
		// otherwise a single repaint.
		nextCounter = moving==true? 24 : 1;					
		
		for ( int y = 0; y < 5 ; y++ ) {
			for ( int x = 0; x < 5; x++ ) {
				nextGrid[x][y] = 0;		
			}
		}
		
		// Builds the joined-tile grid from direction 0 of the first next piece, offset by 2 like
		// pieceGrid.
		int idx = 0;			
		byte[] shape =	PIECE_SHAPES[ nextTypes[0] ][0];
		for ( int i = 0; i < 4; i++) {
			int x = shape[idx++] + 2;
			int y = shape[idx++] + 2;
			nextGrid[x][y] = nextColors[0][i];
		} 
	}
	
	
	void drawNext( Graphics g ) {					
		final int[] pos = {					
			104, 17,	
			105, 34,
			105, 49,
		};
		
		if ( nextCounter == 0 )						
			return;								
		
			// Repainting the right panel's top strip first erases the previous next pieces.
			g.setClip( 87, 0, images[2].getWidth()-1, 56 );
			g.drawImage( images[2], 86, 0, Graphics.TOP|Graphics.LEFT );
			g.setClip( 0, 0, 128, 128 );	
		
		nextCounter--;									
		
		byte t = nextTypes[0];
		byte[] p = nextColors[0];
		byte[] h = PIECE_SHAPES[ t ][0];
		int idx = 0;
		int bx = pos[0];
		int by = pos[1];
		
		// Types 6 and 7 are nudged left, and type 6 also up, to sit centered in the box.
		if ( t == 6 ) {		
			bx -= 3;	by -= 3;
		}
		if ( t == 7 ) {		
			bx -= 3;	
		}
		for( int i = 0; i < 4; i++ ) {
			byte x = h[ idx++ ];
			byte y = h[ idx++ ];
			int px = bx + x * 6;
			int py = by + y * 6;
			int ofx = 6 * p[i];
			int ofy = 0;
			g.setClip( px, py, 6, 6 );
			// Same join rules as drawPiece, read from nextGrid.
			if ( -2 < y )							
				if ( p[i] == nextGrid[x+2][y+1] )	ofy += 6;							
			if ( x < 2 )								
				if ( p[i] == nextGrid[x+3][y+2] )	ofy += 6*2;
			g.drawImage( images[3], px - ofx, py - ofy, Graphics.TOP|Graphics.LEFT );
		} 
		
		// The following pieces are drawn at half size
		for( int n = 1; n < 3; n++ ) {
			byte t2 = nextTypes[n];
			byte[] p2 = nextColors[n];
			byte[] h2 = PIECE_SHAPES[ t2 ][0];
			int idx2 = 0;
			int bx2 = pos[n*2+0];
			int by2 = pos[n*2+1];
			if ( t2 == 6 ) {		
				bx2 -= 2;	by2--;
			}
			if ( t2 == 7 ) {		
				bx2 -= 2;	
			}
			for( int i = 0; i < 4; i++ ) {
				int px = bx2 + h2[ idx2++ ] * 3;
				int py = by2 + h2[ idx2++ ] * 3;
				// The 3-px sheet has no tile for value 0, so its columns start at color 1.
				int ofx = 3 * (p2[i] -1);
				int ofy = 0;
				g.setClip( px, py, 3, 3 );
				g.drawImage( images[8], px - ofx, py - ofy, Graphics.TOP|Graphics.LEFT );
			} 
		}
		
		g.setClip( 0, 0, 128, 128 );	
	}
	
	// Draws a number right-aligned from x with the small digit font
	private void drawSmallNumber( Graphics g, int x, int y, int value, int nMax, boolean dropZeros ) {
		// Digits are taken least significant first, moving left 4 px each. Value 305 with
		// dropZeros true draws 5 at x, 0 at x-4 and 3 at x-8, then stops.
		for( int n = 0 ; n < nMax ; n++ ) {
			int col = value % 10;	value /= 10;
			int ofx = 4 * col;
			g.setClip( x, y, 4, 6 );
			g.drawImage( images[9], x - ofx, y, Graphics.TOP|Graphics.LEFT );
			x -= 4;
			// With dropZeros false the number is zero-padded to nMax digits. With dropZeros true,
			// leading zeros are dropped but 0 still shows one digit. Digits beyond nMax are not drawn.
			if ( dropZeros && value == 0 )		break;
		}
		g.setClip( 0, 0, 128, 128 );
	}

	// Draws a number right-aligned from x with the large digit font
	private void drawLargeNumber( Graphics g, int x, int y, int value, int nMax, boolean dropZeros ) {
		// Same as drawSmallNumber with 5-by-8 digits from images[10].
		for( int n = 0 ; n < nMax ; n++ ) {
			int col = value % 10;	value /= 10;
			int ofx = 5 * col;
			g.setClip( x, y, 5, 8 );
			g.drawImage( images[10], x - ofx, y, Graphics.TOP|Graphics.LEFT );
			x -= 5;
			if ( dropZeros && value == 0 )		break;
		}
		g.setClip( 0, 0, 128, 128 );
	}

	
	void setHold( int type, byte[] colors, boolean moving ) {
		holdType = type;					
		holdColors = colors;					
		// Counter of 24 makes drawHold blink the piece; 1 gives one plain repaint.
		holdCounter = moving == true ? 24 : 1;
	}
	
	
	void drawHold( Graphics g ) {					
		
		if ( holdCounter == 0 )						
			return;								
		
		// Repaints the top 26 px of the left panel, erasing the old hold piece.
		g.setClip( 0, 0, images[0].getWidth(), 26 );
		g.drawImage( images[0], 0, 0, Graphics.TOP|Graphics.LEFT );
		g.setClip( 0, 0, 128, 128 );	
		
		holdCounter--;									
		// After the decrement, counter values 4 to 7, 12 to 15 and 20 to 23 hide the piece, giving
		// a blink in runs of four frames; a counter of 1 becomes 0 and draws once.
		if ( (holdCounter & 4) != 0 )	return;			
		
		// Type 0 means nothing is held, so only the empty background stays.
		if ( holdType == 0 )		return;		
		
		int t = holdType;						
		byte[] p = holdColors;						
		
		byte[] h = PIECE_SHAPES[ t ][0];
		int idx = 0;
		int bx = 14;
		int by = 17;
		if ( t == 6 ) {		
			bx -= 2;	by--;
		}
		if ( t == 7 ) {		
			bx -= 2;	
		}
		for( int i = 0; i < 4; i++ ) {
			int px = bx + h[ idx++ ] * 3;
			int py = by + h[ idx++ ] * 3;
			int ofx = 3 * (p[i] -1);
			int ofy = 0;
			g.setClip( px, py, 3, 3 );
			g.drawImage( images[8], px - ofx, py - ofy, Graphics.TOP|Graphics.LEFT );
		} 
	}
	
	
	void setLevel( int level, boolean moving ) {
		this.level = level;					
		levelCounter = moving == true? 24 : 1;						
	}
	
	
	void drawLevel( Graphics g ) {						
		if ( levelCounter == 0 )							
			return;								
		
		// Each left-panel value owns a 20-px strip of images[0] that is repainted to erase the old
		// number.
		g.setClip( 0, 60, images[0].getWidth(), 20 );
		g.drawImage( images[0], 0, 0, Graphics.TOP|Graphics.LEFT );
		g.setClip( 0, 0, 128, 128 );	
			
		levelCounter--;									
		if ( (levelCounter & 4) != 0 )	return;			
		
		// At most two digits are drawn, so levels of 100 or more show only their last two digits.
		// A single digit sits 2 px further left.
		drawLargeNumber( g, level<10? 13 : 15, 69, level, 2, true );
	}
	
	
	void setGoal( int goal, boolean moving ) {
		this.goal = goal;
		goalCounter = moving == true? 24 : 1;						
	}	
	
	
	void drawGoal( Graphics g ) {					
		if ( goalCounter == 0 )						
			return;								
		
		g.setClip( 0, 81, images[0].getWidth(), 20 );
		g.drawImage( images[0], 0, 0, Graphics.TOP|Graphics.LEFT );
		g.setClip( 0, 0, 128, 128 );	
			
		goalCounter--;									
		if ( (goalCounter & 4) != 0 )	return;			
		
		// Values of 100 or more get three digits, drawn from x 17.
		if ( 100 <= goal ) {
			drawLargeNumber( g, 17, 90, goal, 3, true );
		} else {
			drawLargeNumber( g, goal<10? 13 : 15, 90, goal, 2, true );
		}
	}
	
	
	void setAward( int award, boolean moving ) {
		this.award = award;
		// The award blinks for 40 frames, longer than the other panels.
		awardCounter = moving == true? 40 : 1;						
	}	
	
	
	void drawAward( Graphics g ) {					
		if ( awardCounter == 0 )						
			return;								
		
		
		g.setClip( 0, 102, images[0].getWidth(), 20 );
		g.drawImage( images[0], 0, 0, Graphics.TOP|Graphics.LEFT );
		g.setClip( 0, 0, 128, 128 );	
			
		awardCounter--;									
		if ( (awardCounter & 4) != 0 )	return;			
		
		drawLargeNumber( g, award<10? 13 : 15, 111, award, 2, true );
	}
	
	
	void setLines( int count, boolean moving ) {				
		lines = count;
		linesCounter = moving == true? 24 : 1;						
	}	
	
	
	void drawLines( Graphics g ) {
		if ( linesCounter == 0 )						
			return;								
		
		g.setClip( 87, 72, images[2].getWidth()-1, 17 );
		g.drawImage( images[2], 86, 0, Graphics.TOP|Graphics.LEFT );
		g.setClip( 0, 0, 128, 128 );	
			
		linesCounter--;									
		if ( (linesCounter & 4) != 0 )	return;			
		
		// Up to eight digits right-aligned at x 118, leading zeros dropped.
		drawSmallNumber( g, 118, 81, lines, 8, true );
	}
	
	
	void updateTime( long t ) {	
		// Setting lastTime to t+1 makes the check in the other overload fail, so the time always
		// refreshes with one plain repaint.
		lastTime = t + 1;					
		updateTime( t, false );				
	}
	
	
	void updateTime( long t, boolean print ) {	
		// Repeated calls with the same second do nothing, so calling every frame is cheap.
		if ( lastTime == t )			return;		
		
		lastTime = t;
		// t counts seconds. t = 3725 gives 1 hour, 2 minutes, 5 seconds; hours wrap at 99.
		hours = (int)( (t/3600) % 99 );		
		minutes = (int)( (t/60) % 60 );
		seconds = (int)( t % 60 );
		
		timeCounter = print == true? 24 : 1;			
	}	
	
	
	void drawTime( Graphics g ) {
		if ( timeCounter == 0 )						
			return;								
		
		g.setClip( 87, 89, images[2].getWidth()-1, 16 );
		g.drawImage( images[2], 86, 0, Graphics.TOP|Graphics.LEFT );
		g.setClip( 0, 0, 128, 128 );	
			
		timeCounter--;									
		// Unlike the other panels, the background repaint and the digits follow the same blink
		// test.
		if ( (timeCounter & 4) == 0 ) {
			// dropZeros is false, so each field is zero-padded: 5 minutes shows as "05".
			drawSmallNumber( g, 94, 97, hours, 2, false );
			drawSmallNumber( g, 106, 97, minutes, 2, false );
			drawSmallNumber( g, 118, 97, seconds, 2, false );
			
			// Separators between hours, minutes and seconds
			int ofx = 40;
			int px = 98;
			int py = 97;
			g.setClip( px, py, 4, 5 );	
			g.drawImage( images[9], px - ofx, py, Graphics.TOP|Graphics.LEFT );
			px += 12;					
			g.setClip( px, py, 4, 5 );	
			g.drawImage( images[9], px - ofx, py, Graphics.TOP|Graphics.LEFT );
		}
		
		g.setClip( 0, 0, 128, 128 );	
	}
	
	
	void setScore( int count, boolean moving ) {				
		score = count;
		scoreCounter = moving == true? 24 : 1;						
	}
	
	
	void drawScore( Graphics g ) {
		if ( scoreCounter == 0 )						
			return;								
		
		g.setClip( 87, 105, images[2].getWidth()-1, 16 );
		g.drawImage( images[2], 86, 0, Graphics.TOP|Graphics.LEFT );
		g.setClip( 0, 0, 128, 128 );	
			
		scoreCounter--;									
		if ( (scoreCounter & 4) != 0 )	return;			
		
		// Score shows up to eight digits, leading zeros dropped.
		drawSmallNumber( g, 118, 113, score, 8, true );
	}
	

	void addPopup( int kind, int value ) {
		popupKind[popupTail] = kind;		
		popupValue[popupTail] = value;	
		popupTimer[popupTail] = POPUP_TIME;			
		
		// The tail wraps at 32; nothing checks whether the queue is full.
		popupTail = (popupTail+1) % POPUP_MAX;
	}

	
	void drawPopup( Graphics g ) {
		// Horizontal offset for sliding the message in and out
		final int[] slide = {	
			16, 8, 4, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 4, 8, 16, 32
		};	
		if( popupHead == popupTail )	return;				
		
		// If the following message has time left, the current one is cut short once under 15
		// frames remain; a finished message always hands over to the next slot.
		int idx = (popupHead+1) % POPUP_MAX;		
		if( popupTimer[idx] > 0 && popupTimer[popupHead] < 15 ) {
			popupTimer[popupHead] = 0;
			popupHead = idx;	
		}else if( popupTimer[popupHead] == 0 )	popupHead = idx;
		
		if( popupTimer[popupHead] == 0 )	return;

		
		g.setClip( 87, 56, images[2].getWidth()-1, 17 );
		g.drawImage( images[2], 86, 0, Graphics.TOP|Graphics.LEFT );
		g.setClip( 0, 0, 128, 128 );	
		
		// After the decrement the timer runs from 29 down to 1 while drawing; reaching 0 ends the
		// message.
		popupTimer[popupHead]--;								
		if ( popupTimer[popupHead] == 0 )				return;			
		
		// The slide index grows as the timer falls. Timer 29 gives slide[0] = 16, so the text
		// enters 16 px right and slides in, then slides out near the end.
		int x = 89 + slide[POPUP_TIME-(popupTimer[popupHead]+1)];	
		int y = 56;
		
			int ofx = 0;
			// Each popup kind uses its own 17-px row of images[11].
			int ofy = 17 * popupKind[popupHead];	
			
			g.setClip( x, y, 128-x, 17 );
			g.drawImage( images[11], x - ofx, y - ofy, Graphics.TOP|Graphics.LEFT );
			
			// Kind 1 also prints its value, right to left, as 6-px-spaced digits from images[5],
			// with one digit shifted 2 px left.
			if ( popupKind[popupHead]==1 ) {
				int count = popupValue[popupHead];		
				x += 21+5;
				y += 2;
				if ( count < 10 )		x -= 2;
				do {
					int c = count % 10;
					int xw = 5, h = 11;		

					ofx = 6*c;		ofy = h;		
					// Digits are cut at the right screen edge, and a digit with no visible width
					// is skipped.
					if( 128-x < xw )	xw = 128-x;

					if( xw > 0 ) {
						g.setClip( x, y, xw, h );
						g.drawImage( images[5], x - ofx, y - ofy, Graphics.TOP|Graphics.LEFT );
					}

					x-= 5;
					count /= 10;
				} while ( count != 0 );

			}
			
		
		g.setClip( 0, 0, 128, 128 );	
	}
	
	
	void setRowScore( int value, int iCol, int iRow ) {
				
		// Rows above 4 are off the field, so nothing is shown.
		if ( iRow < 4  )	return;			

		rowScore = value;						
		rowScoreX = 4+iCol;				
		rowScoreY = FIELD_TOP + (iRow-4)*6 + 1;
		// The number stays shown until hideRowScore is called.
		rowScoreState = 2;					

	}
	
	
	boolean isRowScoreShown() {
		return rowScoreState > 1;	
	}
	
	
	void hideRowScore() {
		rowScoreState = 1;
	}
	
	
	void drawRowScore( Graphics g ) {	
		// State 2 redraws the number each call; state 1 draws a black line across the 10-cell,
		// 60-px field width at the bottom pixel row of that cell row, then goes idle.
		switch ( rowScoreState ) {
			case 1:
				{
					int x1 = 27;
					int x2 = x1 + 60 - 1;
					int y = 0 + rowScoreY + 6 - 1;
					g.setColor( 0x000000 );
					g.drawLine( x1, y, x2, y );
					rowScoreState = 0;
					break;
				}
			case 2:
				drawSmallNumber( g, rowScoreX, rowScoreY, rowScore, 8, true );
				break;
			default:
				break;
		}
	}
}
