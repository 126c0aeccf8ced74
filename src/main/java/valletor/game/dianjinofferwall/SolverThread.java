/*
 * Searches on its own thread for a way to solve a five-row, four-column sliding-block puzzle. run
 * reads the start layout from levelData, then does a breadth-first search over layouts. Each
 * layout is packed into an int key by packBoardBits, and states serves as the queue, with
 * stateIndex as head and stateCount as tail. A red-black tree under treeRoot holds the keys
 * already reached, and a layout's left-right mirror counts as the same layout. Each dequeued key
 * is decoded by placePieces into board and pieces, and moves are tried on copies. When the 2x2
 * piece reaches row 3, column 1, the parent chain is replayed to write a move list to
 * activity.gameView.solution.
 */
package valletor.game.dianjinofferwall;

final class SolverThread extends Thread {
	
	/**
	 * Root of a red-black tree of layout keys already reached; run creates it for the start
	 * layout, insertKey grows it and rotations may replace it.
	 */
	private Node treeRoot;
	private int spareA;
	private int spareB;
	/**
	 * Queue tail: one past the last record filled in states.
	 */
	private int stateCount;
	private int[] buffer;
	/**
	 * Set by requestStop from another thread, or by run on success; volatile so the search loop
	 * sees it at its next state.
	 */
	private volatile boolean stopRequested;
	/**
	 * Queue head: the states record being expanded.
	 */
	private int stateIndex;
	private String levelData;
	/**
	 * Row per piece: id, width in columns, height in rows, top row, left column, kind (a row of
	 * pieceInfo). Rows 0 to 9 hold level pieces and rows 10 and 11 the two blanks with ids 11 and
	 * 12; -1 marks a value not yet set.
	 */
	private int[][] pieces;
	/**
	 * Five rows by four columns, each cell holding the id of the piece over it, or 0 when empty.
	 */
	private int[][] board;
	/**
	 * One row per kind: width, height, bits the kind takes in a key, the code written to the key,
	 * and in the last column the mask placePieces tests that code with.
	 */
	private int[][] pieceInfo;
	/**
	 * Records of parent index (-1 for the start), layout key and mirror key; also the
	 * breadth-first queue.
	 */
	private int[][] states;
	/**
	 * Row and column steps for left, right, up and down; in move generation they point from a
	 * blank toward a piece, which then moves the opposite way.
	 */
	private int[][] moves;
	private HuaRDGameActivity activity;
	
	SolverThread(HuaRDGameActivity activity, String levelData){
		this.pieces = new int[12][6];
		this.board = new int[5][4];
		this.pieceInfo = new int[][] { { 2, 1, 2, 0, 0, 0, 3 }, { 1, 2, 2, 2, 0, 1, 3 }, { 1, 1, 2, 1, 0, 2, 3 }, { 2, 2, 3, 7, 0, 7, 7 }, { 1, 1, 3, 3, 1, 6, 7 } };
		this.states = new int[50000][3];
		this.moves = new int[][] { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
		this.treeRoot = null;
		this.spareA = 0;
		this.spareB = 0;
		this.buffer = new int[300];
		this.stopRequested = false;
		this.activity = activity;
		this.levelData = levelData;
		// Every piece value starts at -1 so loadLevel can reject a level that leaves a slot
		// unfilled; board cells start empty.
		for(int k=0;k<12;k++) {
			for(int i=0;i<6;i++) {
				this.pieces[k][i] = -1;
			}
		}
		for(int k=0;k<5;k++) {
			for(int i=0;i<4;i++) {
				this.board[k][i] = 0;
			}
		}
	}
	
	// Encodes the layout of the grid as a bit key; the grid is cleared while scanning.
	private int packBoardBits(int[][] grid, int[][] pieceTable) {
		int j = 0;
		int k = 0;
		for(int x=0;x<5;x++) {
			for(int y=0;y<4;y++) {
				// Other cells of a piece are zeroed when its top-left cell is met, so any nonzero
				// cell reached here is the top-left cell of a piece not yet encoded.
				if(grid[x][y]>0) {
					int i = pieceTable[(grid[x][y] - 1)][5];
					// Codes are appended from the low bit up, in row-major order of top-left
					// cells. Only shapes enter the key, so swapping two same-shaped pieces gives
					// the same key. Example: a 2x2, then a 2-wide piece, then a 2-tall piece give
					// 7, then 0 at bit 3, then 2 at bit 5, so k = 7 + 64 = 71.
					k |= this.pieceInfo[i][3] << j;
					j += this.pieceInfo[i][2];
					grid[x][y] = 0;
					// Kinds 2 and 4 cover one cell, so only kinds 0, 1 and 3 need their other
					// cells cleared.
					switch (i) {
					case 0:
						grid[x][y+1] = 0;
						break;
					case 1:
						grid[x+1][y] = 0;
						break;
					case 3:
						grid[x+1][y+1] = 0;
						grid[x][y+1] = 0;
						grid[x+1][y] = 0;
						break;
					}
				}
			}
		}
		return k;
	}
	
	/**
	 * In this tree right leads to greater keys, left to smaller keys, and parent up to the node
	 * above. Returns null when the key is absent.
	 */
	private Node findNode(int key) {
		// treeRoot must be non-null; run creates it before the first lookup.
		Node node = this.treeRoot;
		for (;;) {
			if (key > node.key) {
				if (node.right != null) {
					node = node.right;
					continue;
				}
				node = null;
			} else if (key < node.key) {
				if (node.left != null) {
					node = node.left;
					continue;
				}
				node = null;
			}
			// Reached with the matching node when the keys are equal, or with null after a missing
			// child.
			return node;
		}
	}

	/**
	 * Red-black repair with color 2 as red and 1 as black. A red uncle is recoloured and the
	 * check repeats two levels up. Otherwise one or two rotations finish, and a node reaching the
	 * top is made black.
	 */
	private void rebalanceAfterInsert(Node node) {
		while (node.parent != null) {
			// A black parent leaves nothing to repair, and a parent without a parent is the root.
			if (node.parent.color == 1 || grandparentOf(node) == null) {
				return;
			}
			Node uncle;
			if (grandparentOf(node) != null) {
				if (node.parent == grandparentOf(node).left) {
					uncle = grandparentOf(node).right;
				} else {
					uncle = grandparentOf(node).left;
				}
			} else {
				uncle = null;
			}
			// Red uncle: black is pushed down from the grandparent, and the check continues from
			// it, since it may now be a red child of a red parent.
			if (uncle != null && uncle.color == 2) {
				node.parent.color = 1;
				uncle.color = 1;
				grandparentOf(node).color = 2;
				node = grandparentOf(node);
				continue;
			}
			Node parentNode = node.parent;
			Node grandparent = grandparentOf(node);
			if (parentNode != null && grandparent != null) {
				// Inner-grandchild case: a rotation at the parent turns it into the outer case,
				// and node moves to the old parent, now the lower of the two.
				if (node == parentNode.right && node.parent == grandparent.left) {
					rotateLeft(parentNode);
					node = node.left;
				} else if (node == parentNode.left && node.parent == grandparent.right) {
					rotateRight(parentNode);
					node = node.right;
				}
				parentNode = node.parent;
				grandparent = grandparentOf(node);
				if (parentNode != null && grandparent != null) {
					// Outer case: the parent turns black and the grandparent red, and rotating the
					// grandparent lifts the parent into its place.
					parentNode.color = 1;
					grandparent.color = 2;
					if (node == parentNode.left && parentNode == grandparent.left) {
						rotateRight(grandparent);
					} else if (node == parentNode.right && parentNode == grandparent.right) {
						rotateLeft(grandparent);
					}
				}
			}
			return;
		}
		// Reached only once node has no parent, so the root ends black.
		node.color = 1;
	}

	// Rebuilds grid and piece table from a bit key; false if the key does not describe a full layout.
	private boolean placePieces(int key, int[][] grid, int[][] pieceTable) {
		int placed = 0;
		int row = 0;
		int col = 0;
		int startCell = 0;
		int pieceId = 2;
		int smallId = 7;
		int blankId = 11;
		// k and 3 - k together cover columns 0 to 3, so every cell is cleared before decoding.
		for(int j=0;j<5;j++) {
			for(int k=0;k<2;k++) {
				grid[j][k] = 0;
				grid[j][3 - k] = 0;
			}
		}
		// A full layout has exactly twelve pieces, two of them blanks; key bits beyond the twelfth
		// code are never read.
		while (placed < 12) {
			int k = 0;
			// Takes the first kind whose code equals the key's low bits under that kind's mask.
			// Example: low bits 01 fail kind 0 (code 0) and kind 1 (code 2), then match kind 2
			// (mask 3, code 1).
			for (; k < 5; k++) {
				if ((this.pieceInfo[k][6] & key) == this.pieceInfo[k][3]) {
					break;
				}
			}
			if (k >= 5) {
				return false;
			}
			int width = this.pieceInfo[k][0];
			int height = this.pieceInfo[k][1];
			int nextId;
			// Ids follow a fixed scheme: non-square pieces take 2, 3, ... in scan order, kind 2
			// single cells take 7, 8, ..., kind 4 blanks take 11 and 12, and the 2x2 takes 1.
			// nextId brings the rectangle counter back after a square piece.
			if (width != height) {
				nextId = pieceId + 1;
			} else if (width == 1) {
				if (k < 4) {
					nextId = pieceId;
					pieceId = smallId++;
				} else {
					nextId = pieceId;
					pieceId = blankId++;
				}
			} else {
				nextId = pieceId;
				pieceId = 1;
			}
			int cell;
			// The next piece's top-left is the first empty cell in row-major order, matching
			// packBoardBits' scan order; earlier cells are already filled, so the search resumes
			// at the last one.
			for (cell = startCell; cell < 20; cell++) {
				row = cell >> 2;
				col = cell % 4;
				if (grid[row][col] == 0) {
					break;
				}
			}
			// No empty cell is left while pieces remain to place.
			if (cell > 19) {
				return false;
			}
			int index = pieceId - 1;
			pieceTable[index][0] = pieceId;
			pieceTable[index][1] = width;
			pieceTable[index][2] = height;
			pieceTable[index][3] = row;
			pieceTable[index][4] = col;
			pieceTable[index][5] = k;
			grid[row][col] = pieceId;
			switch (k) {
			case 0:
				grid[row][(col + 1)] = pieceId;
				break;
			case 1:
				grid[(row + 1)][col] = pieceId;
				break;
			case 3:
				grid[(row + 1)][(col + 1)] = pieceId;
				grid[row][(col + 1)] = pieceId;
				grid[(row + 1)][col] = pieceId;
				break;
			}
			// Drops the decoded code so the next piece's code sits in the low bits.
			key >>= this.pieceInfo[k][2];
			placed++;
			startCell = cell;
			pieceId = nextId;
		}
		return true;
	}

	/**
	 * Same encoding as packBoardBits, also zeroing the grid; run applies it to left-right mirrored
	 * grids.
	 */
	private int packBoardBitsAlt(int[][] grid, int[][] pieceTable) {
		int j = 0;
		int k = 0;
		int i = 0;
		for(int x=0;x<5;x++) {
			for(int y=0;y<4;y++) {
				if(grid[x][y]>0) {
					i = pieceTable[(grid[x][y] - 1)][5];
					k |= this.pieceInfo[i][3] << j;
					j += this.pieceInfo[i][2];
					grid[x][y] = 0;
					switch (i) {
					case 0:
						grid[x][y+1] = 0;
						break;
					case 1:
						grid[x+1][y] = 0;
						break;
					case 3:
						grid[x+1][y+1] = 0;
						grid[x][y+1] = 0;
						grid[x+1][y] = 0;
						break;
					}
				}
			}
		}
		return k;
	}
	
	/**
	 * Lifts node.right into node's place, and its smaller subtree becomes node's greater subtree.
	 * With nothing above, the lifted node becomes treeRoot.
	 */
	private void rotateLeft(Node node) {
		Node upper = node.parent;
		Node pivot = node.right;
		node.parent = pivot;
		node.right = pivot.left;
		// The pivot's smaller subtree now hangs under node, so its parent link must follow.
		if(node.right != null) {
			node.right.parent = node;
		}
		pivot.left = node;
		if(upper != null) {
			pivot.parent = upper;
			// The pivot takes the side of upper that node held.
			if(node == upper.left) {
				upper.left = pivot;
			} else {
				upper.right = pivot;
			}
		} else {
			pivot.parent = null;
			this.treeRoot = pivot;
		}
	}

	/**
	 * Fills pieces and board from levelData: an "@", then parts split on "|", at least 13 of them,
	 * where parts 1 to 10 each read "id,width,height,row,col" with id 0 to 9. Expects pieces all
	 * -1 and board all 0 beforehand; returns false for a malformed, overlapping or incomplete
	 * layout.
	 */
	private boolean loadLevel() {
		String str = this.levelData;
		if(!str.startsWith("@")) {
			return false;
		}
		String[] parts = str.substring(1).split("\\|");
		if(parts.length < 13) {
			return false;
		}
		for(int k=1;k<11;k++) {
			try {
				String[] fields = parts[k].split("\\,");
				if(fields.length != 5) {
					return false;
				}
				int j = Integer.parseInt(fields[0]);
				if(j > 9) {
					return false;
				}
				for(int i=1;i<5;i++) {
					this.pieces[j][i] = Integer.parseInt(fields[i]);
				}
				this.pieces[j][0] = (j + 1);
				int i;
				// Paints the piece column by column; an occupied cell stops the inner loop early,
				// so m below the height means an overlap.
				for(i = 0;i<this.pieces[j][1];i++) {
					int m;
					for(m = 0;m<this.pieces[j][2] && this.board[(this.pieces[j][3] + m)][(this.pieces[j][4] + i)] <= 0;m++) {
						this.board[(this.pieces[j][3] + m)][(this.pieces[j][4] + i)] = this.pieces[j][0]; 
					}
					if(m < this.pieces[j][2]) {
						break;
					}
				}
				if(i<this.pieces[j][1]) {
					return false;
				}
				// Kind from size: width 2 height 1 gives 0, width 1 height 2 gives 1, 1x1 gives 2,
				// 2x2 gives 3; any other size leaves -1 for the final check.
				switch(this.pieces[j][1]) {
				case 1:
					switch(this.pieces[j][2]) {
					case 1:
						this.pieces[j][5] = 2;
						break;
					case 2:
						this.pieces[j][5] = 1;
						break;
					}
					break;
				case 2:
					switch(this.pieces[j][2]) {
					case 1:
						this.pieces[j][5] = 0;
						break;
					case 2:
						this.pieces[j][5] = 3;
						break;
					}
					break;
				}
			} catch(Exception ex) {
				return false;
			}
		}
		// the two free cells become pieces 11 and 12
		int j = 0;
		// Scans empty cells in row-major order; the first two become blanks, and j keeps counting
		// so any other count fails below.
		for(int i=0;i<5;i++) {
			for(int k=0;k<4;k++) {
				if(this.board[i][k] == 0) {
					if(j < 2) {
						this.pieces[(j + 10)][0] = (j + 11);
						this.pieces[(j + 10)][1] = 1;
						this.pieces[(j + 10)][2] = 1;
						this.pieces[(j + 10)][3] = i;
						this.pieces[(j + 10)][4] = k;
						this.pieces[(j + 10)][5] = 4;
						this.board[i][k] = (j + 11);
					}
					j++;
				}
			}
		}
		if(j != 2) {
			return false;
		}
		// A row still holding -1, such as an id from 0 to 9 that was skipped because another was
		// given twice, rejects the level.
		for(int i=0;i<12;i++) {
			for(int k=0;k<6;k++) {
				if(this.pieces[i][k] < 0)
					return false;
			}
		}
		return true;
	}

	/**
	 * Descends like findNode and hangs a new node where the search ends; returns false when the
	 * key is already present, which is how run tells a new layout from one already reached.
	 */
	private boolean insertKey(int key) {
		boolean inserted = false;
		Node node = this.treeRoot;
		for (;;) {
			if (key > node.key) {
				if (node.right != null) {
					node = node.right;
					continue;
				}
				node.right = new Node(this);
				node.right.key = key;
				node.right.parent = node;
				// Rebalancing may rotate nodes above, replacing treeRoot as well.
				rebalanceAfterInsert(node.right);
				inserted = true;
			} else if (key < node.key) {
				if (node.left != null) {
					node = node.left;
					continue;
				}
				node.left = new Node(this);
				node.left.key = key;
				node.left.parent = node;
				rebalanceAfterInsert(node.left);
				inserted = true;
			}
			return inserted;
		}
	}

	/**
	 * Lifts node.left into node's place, and its greater subtree becomes node's smaller subtree.
	 * With nothing above, the lifted node becomes treeRoot.
	 */
	private void rotateRight(Node node) {
		Node upper = node.parent;
		Node pivot = node.left;
		node.parent = pivot;
		node.left = pivot.right;
		if (node.left != null) {
			node.left.parent = node;
		}
		pivot.right = node;
		if (upper != null) {
			pivot.parent = upper;
			if (node == upper.left) {
				upper.left = pivot;
				return;
			}
			upper.right = pivot;
			return;
		}
		pivot.parent = null;
		this.treeRoot = pivot;
	}

	private static Node grandparentOf(Node node) {
		return node.parent != null ? node.parent.parent : null;
	}

	/**
	 * Post-order: each child unhooks itself from its parent before the parent is checked, so at
	 * the test below both child links are already null. The root has no parent and stays in
	 * treeRoot.
	 */
	private void clearTree(Node node) {
		if (node.left != null) {
			clearTree(node.left);
		}
		if (node.right != null) {
			clearTree(node.right);
		}
		if ((node.left == null) && (node.right == null) && (node.parent != null)) {
			if (node == node.parent.left) {
				node.parent.left = null;
			} else {
				node.parent.right = null;
			}
			node.parent = null;
		}
	}

	/**
	 * Takes effect when run next checks its loop condition, after the current state's moves are
	 * finished.
	 */
	public final void requestStop()
	{
		this.stopRequested = true;
	}

	@Override
	public final void run() {
		// Starts as "-1", which stays if loading fails.
		this.activity.gameView.solution = "-1";
		this.activity.gameView.searchedStates = 0;
		if(!loadLevel()) {
			return;
		}
		int secondBlankRow = 0;
		int secondBlankCol = 0;
		int[][] candidates = new int[20][6];
		int[][] boardCopy = new int[5][4];
		int[][] mirrorCopy = new int[5][4];
		this.stateIndex = 0;
		this.stateCount = 1;
		// Left-right mirror of the start layout, column x copied to 3 - x.
		for(int y=0;y<5;y++) {
			for(int x=0;x<4;x++) {
				boardCopy[y][3 - x] = this.board[y][x];
			}
		}
		// Packing zeroes board; placePieces rebuilds it from the key at the top of the loop.
		int startKey = packBoardBits(this.board, this.pieces);
		int startMirrorKey = packBoardBitsAlt(boardCopy, this.pieces);
		this.states[this.stateIndex][0] = -1;
		this.states[this.stateIndex][1] = startKey;
		this.states[this.stateIndex][2] = startMirrorKey;
		// The tree starts with the start key and, if different, its mirror, so the mirrored start
		// is never enqueued.
		this.treeRoot = new Node(this);
		this.treeRoot.color = 1;
		this.treeRoot.key = startKey;
		if(startKey != startMirrorKey) {
			insertKey(startMirrorKey);
		}
		// Records are expanded in the order they were appended, each new one pointing back to its
		// parent by index.
		while ((this.stateIndex < this.stateCount) && (!this.stopRequested)) {
			int current = this.stateIndex;
			// Decoding renumbers pieces by placePieces' scheme, so from here ids differ from the
			// level's own numbers. A key that fails to decode is skipped.
			if(placePieces(this.states[current][1], this.board, this.pieces)) {
				int moveCount = 0;
				// pieces stepping into one of the blanks
				for (int blank = 10; blank < 12; blank++) {
					for (int dir = 0; dir < 4; dir++) {
						int r = this.pieces[blank][3] + this.moves[dir][0];
						int c = this.pieces[blank][4] + this.moves[dir][1];
						if (r >= 0 && r <= 4 && c >= 0 && c <= 3) {
							int id = this.board[r][c];
							// Ids 11 and 12 are blanks and cannot move.
							if (id <= 10) {
								// Moving sideways into one blank needs a piece one row tall; it
								// shifts one column against dir and the blank lands on its far
								// end. Example: blank (2,1), dir right, a 2-wide piece at (2,2)
								// moves to column 1 and the blank to column 1 + 2 = 3.
								if (this.moves[dir][0] == 0 && this.pieces[id - 1][2] == 1) {
									candidates[moveCount][0] = id;
									candidates[moveCount][1] = blank + 1;
									candidates[moveCount][2] = this.pieces[id - 1][3];
									candidates[moveCount][3] = this.pieces[id - 1][4] - this.moves[dir][1];
									candidates[moveCount][4] = this.pieces[blank][3];
									candidates[moveCount][5] = this.pieces[blank][4] + this.pieces[id - 1][1] * this.moves[dir][1];
									moveCount++;
								}
								// Likewise vertically for a piece one column wide: a 2-tall piece
								// at rows 1 to 2 above blank (3,0) moves to row 2, and the blank
								// to row 3 - 2 = 1.
								if (this.moves[dir][1] == 0 && this.pieces[id - 1][1] == 1) {
									candidates[moveCount][0] = id;
									candidates[moveCount][1] = blank + 1;
									candidates[moveCount][2] = this.pieces[id - 1][3] - this.moves[dir][0];
									candidates[moveCount][3] = this.pieces[id - 1][4];
									candidates[moveCount][4] = this.pieces[id - 1][2] * this.moves[dir][0] + this.pieces[blank][3];
									candidates[moveCount][5] = this.pieces[blank][4];
									moveCount++;
								}
							}
						}
					}
				}
				if (this.pieces[10][3] == this.pieces[11][3] && Math.abs(this.pieces[10][4] - this.pieces[11][4]) == 1) {
					// blanks side by side: a wide piece above or below fills both
					for (int dir = 2; dir < 4; dir++) {
						int r = this.pieces[10][3] + this.moves[dir][0];
						int c1 = this.pieces[10][4];
						int c2 = this.pieces[11][4];
						if (r >= 0 && r <= 4) {
							int id = this.board[r][c1];
							if (this.pieces[id - 1][1] == 2 && this.board[r][c2] == id) {
								candidates[moveCount][0] = id;
								candidates[moveCount][1] = -1;
								candidates[moveCount][2] = this.pieces[id - 1][3] - this.moves[dir][0];
								candidates[moveCount][3] = this.pieces[id - 1][4];
								candidates[moveCount][4] = this.pieces[id - 1][2] * this.moves[dir][0];
								candidates[moveCount][5] = 0;
								moveCount++;
							}
						}
					}
					// a small piece next to one blank moves into the other blank
					for (int dir = 2; dir < 4; dir++) {
						// A single cell beside one blank steps into the other blank as one
						// recorded move, and that other blank takes the vacated cell.
						for (int blankId = 11; blankId <= 12; blankId++) {
							int otherId;
							if (blankId == 11) {
								otherId = 12;
							} else {
								otherId = 11;
							}
							int r = this.pieces[blankId - 1][3] + this.moves[dir][0];
							int c = this.pieces[blankId - 1][4];
							if (r >= 0 && r <= 4 && this.pieces[this.board[r][c] - 1][1] == 1
									&& this.pieces[this.board[r][c] - 1][2] == 1) {
								candidates[moveCount][0] = this.board[r][c];
								candidates[moveCount][1] = otherId;
								candidates[moveCount][2] = this.pieces[otherId - 1][3];
								candidates[moveCount][3] = this.pieces[otherId - 1][4];
								candidates[moveCount][4] = r;
								candidates[moveCount][5] = c;
								moveCount++;
							}
						}
					}
					// a piece at the end of the pair slides two cells along the row
					for (int dir = 0; dir < 2; dir++) {
						int r = this.pieces[10][3];
						int c1 = this.pieces[10][4];
						int c2 = this.pieces[11][4];
						int max = Math.max(c1, c2);
						int min = Math.min(c1, c2);
						// Needs a cell beyond the pair in the direction of dir.
						if (this.moves[dir][1] == 1 && max + 1 <= 3 || this.moves[dir][1] == -1 && min - 1 >= 0) {
							int[] boardRow = this.board[r];
							// Picks the cell just past the pair: max + 1 for right, min - 1 for
							// left. Example: blanks at columns 0 and 1, dir right, reads column 2;
							// a 2-wide piece there moves to column 0 and the blanks shift by 2 to
							// columns 2 and 3.
							int offset = (this.moves[dir][1] + 1) * max / 2;
							int id = boardRow[min * (1 - this.moves[dir][1]) / 2 + offset + this.moves[dir][1]];
							if (this.pieces[id - 1][2] == 1) {
								candidates[moveCount][0] = id;
								candidates[moveCount][1] = -2;
								candidates[moveCount][2] = this.pieces[id - 1][3];
								candidates[moveCount][3] = this.pieces[id - 1][4] - this.moves[dir][1] * 2;
								candidates[moveCount][4] = 0;
								candidates[moveCount][5] = this.pieces[id - 1][1] * this.moves[dir][1];
								moveCount++;
							}
						}
					}
				} else if (this.pieces[10][4] == this.pieces[11][4] && Math.abs(this.pieces[10][3] - this.pieces[11][3]) == 1) {
					// blanks above each other: a tall piece beside them fills both
					for (int dir = 0; dir < 2; dir++) {
						int r1 = this.pieces[10][3];
						int c = this.pieces[10][4] + this.moves[dir][1];
						int r2 = this.pieces[11][3];
						if (c >= 0 && c <= 3) {
							int id = this.board[r1][c];
							// Both blank rows must show the same id beside them, so the piece is
							// two rows tall and covers exactly those rows.
							if (this.pieces[id - 1][2] == 2 && this.board[r2][c] == id) {
								candidates[moveCount][0] = id;
								candidates[moveCount][1] = -3;
								candidates[moveCount][2] = this.pieces[id - 1][3];
								candidates[moveCount][3] = this.pieces[id - 1][4] - this.moves[dir][1];
								candidates[moveCount][4] = 0;
								candidates[moveCount][5] = this.pieces[id - 1][1] * this.moves[dir][1];
								moveCount++;
							}
						}
					}
					// a small piece next to one blank moves into the other blank
					for (int dir = 0; dir < 2; dir++) {
						for (int blankId = 11; blankId <= 12; blankId++) {
							int otherId;
							if (blankId == 11) {
								otherId = 12;
							} else {
								otherId = 11;
							}
							int r = this.pieces[blankId - 1][3];
							int c = this.pieces[blankId - 1][4] + this.moves[dir][1];
							if (c >= 0 && c <= 3 && this.pieces[this.board[r][c] - 1][1] == 1
									&& this.pieces[this.board[r][c] - 1][2] == 1) {
								candidates[moveCount][0] = this.board[r][c];
								candidates[moveCount][1] = otherId;
								candidates[moveCount][2] = this.pieces[otherId - 1][3];
								candidates[moveCount][3] = this.pieces[otherId - 1][4];
								candidates[moveCount][4] = r;
								candidates[moveCount][5] = c;
								moveCount++;
							}
						}
					}
					// a piece at the end of the pair slides two cells along the column
					for (int dir = 2; dir < 4; dir++) {
						int c = this.pieces[10][4];
						int r1 = this.pieces[10][3];
						int r2 = this.pieces[11][3];
						int max = Math.max(r1, r2);
						int min = Math.min(r1, r2);
						if (this.moves[dir][0] == 1 && max + 1 <= 4 || this.moves[dir][0] == -1 && min - 1 >= 0) {
							// Same selection as for a row pair: max + 1 going down, min - 1 going
							// up.
							int offset = max * (this.moves[dir][0] + 1) / 2;
							int id = this.board[min * (1 - this.moves[dir][0]) / 2 + offset + this.moves[dir][0]][c];
							if (this.pieces[id - 1][1] == 1) {
								candidates[moveCount][0] = id;
								candidates[moveCount][1] = -4;
								candidates[moveCount][2] = this.pieces[id - 1][3] - this.moves[dir][0] * 2;
								candidates[moveCount][3] = this.pieces[id - 1][4];
								candidates[moveCount][4] = this.pieces[id - 1][2] * this.moves[dir][0];
								candidates[moveCount][5] = 0;
								moveCount++;
							}
						}
					}
				}
				// Candidates are applied to copies; board stays the dequeued layout, and pieces is
				// restored after each candidate.
				for (int n = 0; n < moveCount; n++) {
					int index = candidates[n][0] - 1;
					// Both copies are refreshed for every candidate because packing below zeroes
					// them.
					for (int y = 0; y < 5; y++) {
						for (int x = 0; x < 4; x++) {
							boardCopy[y][x] = this.board[y][x];
							mirrorCopy[y][3 - x] = this.board[y][x];
						}
					}
					int oldRow = this.pieces[index][3];
					int oldCol = this.pieces[index][4];
					int newRow = candidates[n][2];
					int newCol = candidates[n][3];
					this.pieces[index][3] = newRow;
					this.pieces[index][4] = newCol;
					// The piece's old cells are not cleared: the blanks painted next land exactly
					// on the cells it vacated and overwrite those ids.
					for (int x = 0; x < this.pieces[index][1]; x++) {
						for (int y = 0; y < this.pieces[index][2]; y++) {
							boardCopy[newRow + y][newCol + x] = candidates[n][0];
							mirrorCopy[newRow + y][3 - (newCol + x)] = candidates[n][0];
						}
					}
					int other = candidates[n][1] - 1;
					int otherCol;
					int otherRow;
					if (candidates[n][1] >= 0) {
						otherRow = this.pieces[other][3];
						otherCol = this.pieces[other][4];
						this.pieces[other][3] = candidates[n][4];
						this.pieces[other][4] = candidates[n][5];
						boardCopy[this.pieces[other][3]][this.pieces[other][4]] = other + 1;
						mirrorCopy[this.pieces[other][3]][3 - this.pieces[other][4]] = other + 1;
					} else {
						otherRow = this.pieces[10][3];
						otherCol = this.pieces[10][4];
						secondBlankRow = this.pieces[11][3];
						secondBlankCol = this.pieces[11][4];
						this.pieces[10][3] = this.pieces[10][3] + candidates[n][4];
						this.pieces[10][4] = this.pieces[10][4] + candidates[n][5];
						this.pieces[11][3] = this.pieces[11][3] + candidates[n][4];
						this.pieces[11][4] = this.pieces[11][4] + candidates[n][5];
						boardCopy[this.pieces[10][3]][this.pieces[10][4]] = 11;
						boardCopy[this.pieces[11][3]][this.pieces[11][4]] = 12;
						mirrorCopy[this.pieces[10][3]][3 - this.pieces[10][4]] = 11;
						mirrorCopy[this.pieces[11][3]][3 - this.pieces[11][4]] = 12;
					}
					// the big piece has reached the exit
					if (this.pieces[0][3] == 3 && this.pieces[0][4] == 1) {
						// Redraws board from the moved piece table, stopping at the first overlap.
						int[][] grid = this.board;
						int[][] pieceTable = this.pieces;
						for (int w = 0; w < 5; w++) {
							for (int p = 0; p < 4; p++) {
								grid[w][p] = 0;
							}
						}
						rebuild:
						for (int w = 0; w < 12; w++) {
							for (int p = 0; p < pieceTable[w][1]; p++) {
								for (int q = 0; q < pieceTable[w][2]; q++) {
									if (grid[pieceTable[w][3] + q][pieceTable[w][4] + p] > 0) {
										break rebuild;
									}
									grid[pieceTable[w][3] + q][pieceTable[w][4] + p] = pieceTable[w][0];
								}
							}
						}
						int solvedKey = packBoardBits(this.board, this.pieces);
						int solvedMirrorKey = packBoardBitsAlt(this.board, this.pieces);
						// The final layout is stored past the tail without advancing stateCount,
						// as the end of the parent chain.
						this.states[this.stateCount][0] = current;
						this.states[this.stateCount][1] = solvedKey;
						this.states[this.stateCount][2] = solvedMirrorKey;
						int pathIndex = this.stateCount;
						int[][] replayBoard = new int[5][4];
						int[][] startPieces = new int[12][6];
						int[][] replayPieces = new int[12][6];
						for (int w = 0; w < 12; w++) {
							for (int p = 0; p < 6; p++) {
								this.pieces[w][p] = -1;
							}
						}
						for (int w = 0; w < 5; w++) {
							for (int p = 0; p < 4; p++) {
								this.board[w][p] = 0;
							}
						}
						// Reloads the level to recover its own piece numbers and start positions;
						// pieces and board are reset first, as loadLevel expects.
						loadLevel();
						for (int w = 0; w < 12; w++) {
							for (int p = 0; p < 6; p++) {
								startPieces[w][p] = this.pieces[w][p];
							}
						}
						// Follows parent links from the final record back to the start, building
						// the keys in play order joined by "|".
						String str = Integer.toString(this.states[pathIndex][1]);
						for (; this.states[pathIndex][0] >= 0; pathIndex = this.states[pathIndex][0]) {
							str = this.states[this.states[pathIndex][0]][1] + "|" + str;
						}
						String[] steps = str.split("\\|");
						String path = "";
						int step;
						for (step = 1; step < steps.length; step++) {
							try {
								if (placePieces(Integer.parseInt(steps[step]), replayBoard, replayPieces)) {
									// compare consecutive layouts to find which piece moved where
									for (int w = 0; w < 10; w++) {
										startPieces[w][5] = 0;
										replayPieces[w][5] = 0;
									}
									// A tracked piece with no same-sized piece at its position in
									// the next layout is the one that moved; the first unmatched
									// piece in that layout shows where it went.
									for (int w = 0; w < 10; w++) {
										boolean matched = false;
										for (int v = 0; v < 10; v++) {
											if (startPieces[w][1] == replayPieces[v][1] && startPieces[w][2] == replayPieces[v][2]
													&& startPieces[w][3] == replayPieces[v][3] && startPieces[w][4] == replayPieces[v][4]) {
												replayPieces[v][5] = 1;
												matched = true;
												break;
											}
										}
										if (!matched) {
											startPieces[w][5] = 1;
										}
									}
									int moved;
									for (moved = 0; moved < 10 && startPieces[moved][5] != 1; moved++) {}
									if (moved < 10) {
										int target;
										for (target = 0; target < 10 && replayPieces[target][5] != 0; target++) {}
										if (target < 10) {
											// Appends "|id,row,col" with the level's own id, then
											// moves the tracked piece so the next step compares
											// against it.
											path = path + "|" + (startPieces[moved][0] - 1) + "," + replayPieces[target][3] + "," + replayPieces[target][4];
											startPieces[moved][3] = replayPieces[target][3];
											startPieces[moved][4] = replayPieces[target][4];
										}
									}
								}
							} catch (Exception ex) {
							}
						}
						// The count is the number of keys after the start; three keys give
						// "2|a,r,c|b,r,c". A step that throws or fails to decode adds nothing to
						// path but is still counted.
						String result = (step - 1) + path;
						this.activity.gameView.solution = result;
						// Ends the while loop as well as this one, and keeps the "-2" check below
						// from firing.
						this.stopRequested = true;
						break;
					}
					// Mirror key of the candidate, used to skip layouts whose reflection was
					// already reached.
					int mirrorKey = packBoardBitsAlt(mirrorCopy, this.pieces);
					boolean seen = false;
					// states[current][0] is the record this one came from; matching its key or
					// mirror means the candidate is that layout or its reflection.
					if (this.states[current][0] >= 0 && (this.states[this.states[current][0]][1] == mirrorKey || this.states[this.states[current][0]][2] == mirrorKey)) {
						seen = true;
					}
					// The mirror lookup catches a reflection already reached, and insertKey then
					// rejects a layout reached itself, so only new layouts are enqueued with
					// parent and mirror key.
					if (!seen && findNode(mirrorKey) == null) {
						int newKey = packBoardBits(boardCopy, this.pieces);
						if (insertKey(newKey)) {
							this.states[this.stateCount][0] = current;
							this.states[this.stateCount][1] = newKey;
							this.states[this.stateCount][2] = mirrorKey;
							this.stateCount++;
						}
					}
					// Restores positions so the next candidate starts from the dequeued layout.
					this.pieces[index][3] = oldRow;
					this.pieces[index][4] = oldCol;
					int restore = candidates[n][1] - 1;
					if (candidates[n][1] >= 0) {
						this.pieces[restore][3] = otherRow;
						this.pieces[restore][4] = otherCol;
					} else {
						this.pieces[10][3] = otherRow;
						this.pieces[10][4] = otherCol;
						this.pieces[11][3] = secondBlankRow;
						this.pieces[11][4] = secondBlankCol;
					}
				}
			}
			this.stateIndex++;
		}
		// "-2" means the queue ran out without a solution. "-1" stays while searching and when the
		// level fails to load. A stop, by a found solution or by requestStop, keeps the text.
		if (this.stateIndex >= this.stateCount && !this.stopRequested) {
			this.activity.gameView.solution = "-2";
		}
		// Reports the number of records appended, the start included.
		this.activity.gameView.searchedStates = this.stateCount;
		clearTree(this.treeRoot);
		this.states = null;
	}
}
