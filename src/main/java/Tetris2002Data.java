//==========================================================
// Tetris2002 - Tables shared by the main, view and work classes
//==========================================================
interface Tetris2002Data {
	// Piece shapes: for directions 0..3 in turn, the four blocks' (x, y) offsets from the origin.
	// Each direction is the one before turned clockwise; type 0 is unused.
	byte[][][] PIECE_SHAPES = {
		{ new byte[32] },
		{ { -1,0,  0,0,  1,0,  0,-1,	0,-1,  0,0,  0,1,  1,0,		1,0,  0,0,  -1,0,  0,1,		0,1,  0,0,  0,-1,  -1,0 } },	// T
		{ { -1,-1,  -1,0,  0,0,  1,0,	1,-1,  0,-1,  0,0,  0,1,	1,1,  1,0,  0,0,  -1,0,		-1,1,  0,1,  0,0,  0,-1 } },	// J
		{ { 1,-1,  -1,0,  0,0,  1,0,	1,1,  0,-1,  0,0,  0,1,		-1,1,  1,0,  0,0,  -1,0,	-1,-1,  0,1,  0,0,  0,-1 } },	// L
		{ { 0,-1,  1,-1,  -1,0,  0,0,	1,0,  1,1,  0,-1,  0,0,		0,1,  -1,1,  1,0,  0,0,		-1,0,  -1,-1,  0,1,  0,0 } },	// S
		{ { -1,-1,  0,-1,  0,0,  1,0,	1,-1,  1,0,  0,0,  0,1,		1,1,  0,1,  0,0,  -1,0,		-1,1,  -1,0,  0,0,  0,-1 } },	// Z
		{ { -1,0,  0,0,  1,0,  2,0,		0,-1,  0,0,  0,1,  0,2,		1,0,  0,0,  -1,0,  -2,0,	0,1,  0,0,  0,-1,  0,-2 } },	// I
		{ { 0,-1,  1,-1,  0,0,  1,0,	0,-1,  1,-1,  0,0,  1,0,	0,-1,  1,-1,  0,0,  1,0,	0,-1,  1,-1,  0,0,  1,0 } },	// O
	};

	// Intro screen
	String[] INTRO_LINES = {
		"TETRIS 2002",
		"",
		"Pieces fall into",
		"the well. Move and",
		"turn them to fill",
		"whole rows: a full",
		"row clears and",
		"scores points.",
		"",
		"Press 5 to go on",
	};

	// Menu rows and their descriptions
	String[] MENU_LABELS = { "MARATHON", "CASCADE", "OPTIONS", "RECORDS", "INSTRUCTIONS", "EXIT" };
	String[] MENU_HINTS = {
		"Clear rows, level up", "Chains of falling", "Change settings",
		"View the records", "How to play", "Close application",
	};

	// Starting levels 1..15
	String[] LEVEL_LABELS = {
		"LV 1", "LV 2", "LV 3", "LV 4", "LV 5", "LV 6", "LV 7", "LV 8",
		"LV 9", "LV 10", "LV 11", "LV 12", "LV 13", "LV 14", "LV 15",
	};

	// Records screen tabs
	String[] RECORD_TABS = { "MARATHON TOP3", "MARATHON DATA", "CASCADE TOP3", "CASCADE DATA" };

	// Key layouts
	String[][] KEY_CONFIG_LINES = {
		{ "Turn L: 1 9 * Fire", "Turn R: 3 5 7 # Up", "Hold: 0 Right soft", "Hard drop: 2",
		  "Move: 4 6 Left Right", "Soft: 8 Down Pause: Lsoft" },
		{ "Turn L: 2 Fire", "Turn R: 3 5 7 # Up", "Hold: 0 Right soft", "Hard drop: 1 9 *",
		  "Move: 4 6 Left Right", "Soft: 8 Down Pause: Lsoft" },
		{ "Turn L: 0 1 * Fire", "Turn R: 5 Up", "Hold: 3 # Right soft", "Hard drop: 2",
		  "Move: 4 6 Left Right", "Soft: 8 Down Pause: Lsoft" },
		{ "Turn L: 2 Fire", "Turn R: 5 Up", "Hold: 0 1 * Right soft", "Hard drop: 3 #",
		  "Move: 4 6 Left Right", "Soft: 8 Down Pause: Lsoft" },
	};
	String[] KEY_CONFIG_NAMES = { "Layout A", "Layout B", "Layout C", "Layout D" };
}
