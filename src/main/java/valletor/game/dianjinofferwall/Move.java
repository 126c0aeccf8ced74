package valletor.game.dianjinofferwall;

/**
 * One move recorded by the Board that made it: the piece index, the cell it left (row, col) and
 * the cell it moved to (newRow, newCol).
 */
final class Move{
	final Board owner;
	public int piece;
	public int row;
	public int col;
	public int newRow;
	public int newCol;
	Move(Board owner, int piece, int row, int col, int newRow, int newCol){
		this.owner = owner;
		this.piece = piece;
		this.row = row;
		this.col = col;
		this.newRow = newRow;
		this.newCol = newCol;
	}
}
