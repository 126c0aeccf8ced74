/*
 * Lays out and draws a 4-column by 5-row sliding-block board on a SurfaceHolder and keeps ten
 * DragPiece views in a FrameLayout on top of it, with grid tracking which cells each piece covers.
 * setupBoard must run first to size the cells and load a layout; startGame or resumeGame then
 * places and shows the pieces, rebuilds grid, draws the frame and, in user mode, starts a
 * TimerThread. During touches dragPiece limits where a piece may slide and releasePiece settles it
 * on a cell, records the move and reports the end of the game. stopGame hides everything, releases
 * the sound player and stops the timer thread.
 */
package valletor.game.dianjinofferwall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public final class Board {

    private Context context;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private FrameLayout container;
    private int width;
    private int height;
    private int cellSize;
    private int boardLeft;
    private int boardTop;
    /**
     * Indexed [row][col]; 0 is empty, otherwise the cell holds pieceId + 1, so a piece with id 0
     * still marks its cells.
     */
    private int grid[][]; // data matrix of current arrangement of pieces
    private MediaPlayer player; // sound player when dragging a piece
    public int moveCount; // count the number of moves while dragging pieces.
    private long startTime; // start time of the timer
    private boolean soundEnabled; // whether sound is on/off
    public String replayPath;
    public String solution;
    public int replayIndex;
    public int searchedStates;
    /**
     * When replaying or undoing is set, releasePiece does not add to moves; undoing also lowers
     * moveCount.
     */
    public boolean replaying;
    public boolean undoing;
    /**
     * Cleared by setupBoard; BackStepListener reads its size as the upper limit of an undo.
     */
    public ArrayList<Move> moves; // record of moves by user during game
    private TimerThread timerThread; // the timer , its type is Thread
    /**
     * Index 0 is the piece whose arrival at row 3, column 1 ends the game in releasePiece.
     */
    public DragPiece pieces[]; // all the pieces in current notch
    /**
     * Per piece index, the image name for a tall shape (column 0) and for a wide or square shape
     * (column 1); setupBoard and rotatePiece choose the column.
     */
    private String pieceImages[][];
    private TextView timerView;
    private int mode; // game mode: 1-user, 2-demo, 3-rearrange
    DisplayMetrics metrics;
    BackgroundImage background;
    /**
     * areaWidth / 240, set by setupBoard and used to scale text and margins, e.g. a 480-pixel-wide
     * area gives 2.0.
     */
    float scale;

    /**
     * All ten DragPiece views and the timer text are created here and added hidden; setupBoard
     * later gives them size, image and position.
     */
    Board(Context context1, Handler handler1, SurfaceHolder surfaceholder,
            FrameLayout framelayout) {
        cellSize = 100;
        boardLeft = 0;
        boardTop = 0;
        grid = new int[5][4];
        player = null;
        moveCount = 0;
        startTime = 0L;
        soundEnabled = true;
        replayPath = "";
        solution = "";
        replayIndex = 0;
        replaying = false;
        undoing = false;
        moves = new ArrayList<Move>();
        timerThread = null;
        pieces = new DragPiece[10];
        pieceImages = new String[][] { 
                {
                        "cc", "cc"
                }, {
                        "gy1", "gy2"
                }, {
                        "zf1", "zf2"
                }, {
                        "zy1", "zy2"
                }, {
                        "mc1", "mc2"
                }, {
                        "hz1", "hz2"
                }, {
                        "bing", "bing"
                }, {
                        "bing", "bing"
                }, {
                        "bing", "bing"
                }, {
                        "bing", "bing"
                }
        };
        mode = 0;
        metrics = null;
        scale = 1.0F;
        context = context1;
        handler = handler1;
        surfaceHolder = surfaceholder;
        container = framelayout;
        for (int i = 0; i < 10; i++) {
            pieces[i] = new DragPiece(context, handler);
            container.addView(pieces[i], 60, 60);
            // Pieces stay hidden until startGame or resumeGame shows them.
            pieces[i].setVisibility(View.INVISIBLE);
        }

        timerView = new TextView(context);
        container.addView(timerView);
        timerView.setVisibility(View.INVISIBLE);
        background = new BackgroundImage(context);
    }

    // rebuild the matrix which represents current arrangement of pieces
    private void rebuildGrid() {
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 4; col++)
                grid[row][col] = 0;

        }

        // Each piece fills a getCellHeight by getCellWidth block from its row and column, so the
        // layout must keep every block inside the 5x4 array or indexing throws
        // ArrayIndexOutOfBoundsException.
        for (int n = 0; n < 10; n++) {
            for (int dr = 0; dr < pieces[n].getCellHeight(); dr++) {
                for (int dc = 0; dc < pieces[n].getCellWidth(); dc++)
                    grid[pieces[n].getRow() + dr][pieces[n].getCol() + dc] = pieces[n]
                            .getPieceId()
                            + 1;

            }

        }

    }

    // redraw the background, the board frame and the exit mark
    private void drawBoard() {
        // lockCanvas returns null while the surface is not ready; the frame is then skipped
        // entirely.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            background.draw(canvas, width, height);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            paint.setStrokeWidth(3F);
            canvas.drawLine(boardLeft, boardTop, boardLeft + cellSize * 4 + 1,
                    boardTop, paint);
            canvas.drawLine(boardLeft, boardTop, boardLeft, boardTop
                    + cellSize * 5 + 1, paint);
            canvas.drawLine(boardLeft + cellSize * 4, boardTop, boardLeft
                    + cellSize * 4, boardTop + cellSize * 5 + 1, paint);
            // The bottom edge is drawn only under the first and the last column; columns 1 and 2
            // stay open as the exit and get the dashed line below.
            canvas.drawLine(boardLeft, boardTop + cellSize * 5, boardLeft
                    + cellSize, boardTop + cellSize * 5, paint);
            canvas.drawLine(boardLeft + cellSize * 3, boardTop + cellSize * 5,
                    boardLeft + cellSize * 4 + 1, boardTop + cellSize * 5,
                    paint);
            Path path = new Path();
            path.moveTo(boardLeft + cellSize, boardTop + cellSize * 5);
            path.lineTo(boardLeft + cellSize * 3, boardTop + cellSize * 5);
            paint.setPathEffect(new DashPathEffect(new float[] {
                    5F, 5F, 5F, 5F
            }, 1.0F));
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            paint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1F);
            paint.setColor(Color.RED);
            paint.setTextSize((int)(20F * scale));
            // The label starts 21 scaled pixels left of the board's centre and sits 8 pixels above
            // the bottom edge, so it lies over the exit gap.
            canvas.drawText("出 口", (int)(boardLeft + cellSize * 2 - 21F * scale), boardTop
                    + cellSize * 5 - 8, paint);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    // encode all the pieces in current notch into a string for saving purpose.
    // each piece is written as id,width,height,row,col after a '|'.
    public final String encode() {
        String s = "";
        for (int i = 0; i < 10; i++) {
            s = s + "|" + pieces[i].getPieceId() + ",";// type of piece
            s = s + pieces[i].getCellWidth() + ",";// width
            s = s + pieces[i].getCellHeight() + ",";// height
            s = s + pieces[i].getRow() + ",";// row
            s = s + pieces[i].getCol();// col
        }
        // A fixed |0|None tail follows the ten records, e.g. a piece with id 0, 2 wide, 2 high at
        // row 0, column 1 gives |0,2,2,0,1.
        s = s + "|0|None";
        return s;
    }

    // called when a piece is dropped on surface.
    // x,y are pixel coordinat of the piece on the surface.
    public final void releasePiece(int index, int x, int y) {
        int col = pieces[index].getCol();
        int row = pieces[index].getRow();
        // The sound plays only when the drop point differs from the pixel origin of the recorded
        // cell, and only if the HuaRDSound value in the Userid preferences is 1 (it defaults to
        // 1).
        if (x != boardLeft + cellSize * col
                || y != boardTop + cellSize * row) {
            if (soundEnabled) {
                android.content.SharedPreferences sharedpreferences = context.getSharedPreferences("Userid",
                        0);
                int sound = sharedpreferences.getInt("HuaRDSound", 1);
                if (sound == 1) {
                    // The player is created once and reused until stopGame releases it.
                    if (player == null)
                        player = MediaPlayer.create(context,
                                R.raw.tweet);
                    player.setLooping(false);
                    try {
                        player.prepare();
                    } catch (IllegalStateException illegalstateexception) {
                    } catch (IOException ioexception) {
                    }
                    player.start();
                }
            }
        }
        if (mode == 1) { // user mode
            // Each axis moves toward the drop point by one cell for any difference up to a cell
            // and by two cells beyond that; e.g. cellSize 100, pieceX 300: x 230 gives col - 1, x
            // 180 gives col - 2.
            int pieceX = pieces[index].getPixelX();
            int pieceY = pieces[index].getPixelY();
            int newCol = col;
            if (pieceX > x)
                if (pieceX > x + cellSize)
                    newCol = col - 2;
                else
                    newCol = col - 1;
            if (pieceX < x)
                if (pieceX < x - cellSize)
                    newCol += 2;
                else
                    newCol++;
            int newRow = row;
            if (pieceY > y)
                if (pieceY > y + cellSize)
                    newRow = row - 2;
                else
                    newRow = row - 1;
            if (pieceY < y)
                if (pieceY < y - cellSize)
                    newRow += 2;
                else
                    newRow++;
            // No cell change: grid and the move history stay as they are.
            if (newCol == col && newRow == row)
                return;
            // The old cells are cleared first so the piece's previous block does not remain marked
            // after it moves.
            for (int dr = 0; dr < pieces[index].getCellHeight(); dr++) {
                for (int dc = 0; dc < pieces[index].getCellWidth(); dc++)
                    grid[pieces[index].getRow() + dr][pieces[index].getCol() + dc] = 0;

            }

            // redraw the board before the piece is moved to its new cell
            drawBoard();
            pieces[index].setGridPosition(newRow, newCol);
            pieces[index].updateLayout();

            // mark the new position of the dragged piece in the matrix
            for (int dr = 0; dr < pieces[index].getCellHeight(); dr++) {
                for (int dc = 0; dc < pieces[index].getCellWidth(); dc++)
                    grid[pieces[index].getRow() + dr][pieces[index].getCol() + dc] = pieces[index]
                            .getPieceId() + 1;

            }

            if (undoing) {
                moveCount = moveCount <= 0 ? 0 : moveCount - 1;
            } else if (!replaying) {
                // the following codes handles all the records of the movements
                // during the game that are accumulated into a ArrayList
                // as the replaying
                // sequence upon called.
                Move move = new Move(this, index, row, col, newRow, newCol);
                moves.add(move);
                moveCount++;
            }
            // Piece 0 at row 3, column 1 ends the game: message 2099 carries whole seconds since
            // startTime in arg1 and moveCount in arg2.
            if (index == 0 && pieces[index].getRow() == 3 && pieces[index].getCol() == 1) {
                Message message = handler.obtainMessage();
                message.what = 2099;
                long seconds = (System.currentTimeMillis() - startTime) / 1000L;
                message.arg1 = (int) seconds;
                message.arg2 = moveCount;
                handler.sendMessage(message);
            }
        } else { // other modes: snap the piece to the nearest cell
            // Outside user mode the drop point is rounded to a cell by an offset that grows with
            // the piece size, with no check against other pieces and no grid update; e.g. cellSize
            // 100, boardTop 0, a one-high piece: rounding = (200 - 50 - 1) / 2 = 74, so y 25 snaps
            // to row 0 and y 26 to row 1.
            int span = pieces[index].getCellHeight() + 1;
            int rounding = ((span * cellSize - cellSize / 2) - 1) / 2;
            int snapRow = ((y + rounding - boardTop) / cellSize)
                    - pieces[index].getCellHeight() / 2;
            span = pieces[index].getCellWidth() + 1;
            rounding = ((span * cellSize - cellSize / 2) - 1) / 2;
            int snapCol = ((rounding + x) - boardLeft) / cellSize;
            snapCol -= pieces[index].getCellWidth() / 2;
            pieces[index].setGridPosition(snapRow, snapCol);
            pieces[index].updateLayout();
        }
    }

    // setup current notch. it is called before any game play.
    public final void setupBoard(int areaWidth, int areaHeight, int layout[][], int newMode) {
        width = areaWidth;
        height = areaHeight;
        scale = (float) (areaWidth/ 240.0);
        mode = newMode;
        if (mode == 1) { // user mode
            // User mode takes the smaller of the width fit and the height fit, keeping 10 pixels
            // across and 28 scaled pixels below for the timer line; e.g. 480x800: scale 2, fits
            // 117.5 and 148.8, so cellSize 117, boardLeft 5, boardTop 85.
            if ((areaWidth - 10) / 4D <= (areaHeight - 28F * scale) / 5D)
                cellSize = (int) ((areaWidth - 10) / 4D);
            else
                cellSize = (int) ((areaHeight - 28F * scale) / 5D);
            boardLeft = (areaWidth - cellSize * 4 - 2) / 2;
            boardTop = (int) ((areaHeight - cellSize  * 5 - 22F * scale) / 2F);
        } else {
            // Other modes size from the width only and pin the board 5 pixels from the right edge,
            // leaving about 66 scaled pixels on the left.
            cellSize = (int) ((areaWidth - 66F * scale) / 4F);
            boardLeft = areaWidth - cellSize * 4 - 5;
            boardTop = (int) (6F * scale);
        }
        timerView.setTextColor(Color.RED);
        // In raw pixels: 18/60 of a cell.
        timerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (cellSize * 18) / 60);
        timerView.setText(" ");
        timerView.setWidth(width - 20);
        timerView.invalidate();
        for (int n = 0; n < 10; n++) {
            int imageIndex = 0;
            // Pieces with width >= height, e.g. 2x1 or 1x1, take image column 1; taller ones take
            // column 0.
            if (layout[n][1] >= layout[n][2]) // width >= height
                imageIndex = 1;
            pieces[n].setPiece(layout[n][0], layout[n][1], layout[n][2],
                    cellSize, pieceImages[n][imageIndex]);
            pieces[n].setGridPosition(layout[n][3], layout[n][4]);
            pieces[n].setMode(mode);
            if (mode == 2)
                pieces[n].setTouchEnabled(false); // disabled when it is demo
            else
                pieces[n].setTouchEnabled(true);
        }

        moves.clear();

        // Message 2088 reaches the handler 300 ms after the board is configured.
        Message message = handler.obtainMessage();
        message.what = 2088;
        handler.sendMessageDelayed(message, 300L);
    }

    // rotate the piece at index in rearrange mode; returns true if the piece was rotated.
    public final boolean rotatePiece(int index) {
        boolean rotated = false;
        if (mode == 3) {
            int w = pieces[index].getCellWidth();
            int h = pieces[index].getCellHeight();
            int row = pieces[index].getRow();
            int col = pieces[index].getCol();
            if (w != h) {
                // Turning a wide piece tall on row 4, or a tall piece wide on column 3, would push
                // it off the board, so it moves back one cell first; e.g. a 2-wide, 1-high piece
                // at row 4, column 0 becomes 1 wide, 2 high at row 3.
                if (w > h && row == 4)
                    row--;
                if (w < h && col == 3)
                    col--;
                int imageIndex = 0;
                if (h >= w) // wide once turned
                    imageIndex = 1;
                pieces[index].setGridPosition(row, col);
                pieces[index].setSize(h, w);
                pieces[index].setImageName(pieceImages[index][imageIndex]);
                pieces[index].bringToFront();
                rotated = true;
            }
        }
        return rotated;
    }

    // update the timer
    public final void updateTimer() {
        long elapsed = System.currentTimeMillis() - startTime;
        elapsed /= 1000L; // translate seconds into hours, minutes and seconds
        // E.g. 3725 seconds shows as 1:2:5; the fields are not zero-padded.
        int hours = (int) (elapsed / 3600L);
        int minutes = (int) (elapsed % 3600L / 60L);
        int seconds = (int) (elapsed % 60L);
        String s = "移动次数:" + moveCount + "     " + "时间:" + hours + ":" + minutes
                + ":" + seconds;
        timerView.setText(s);
        timerView.invalidate();
    }

    // called when the piece at index is dragged to x,y. System will adjust the position of
    // the piece based on its size and the coordinats to avoid any overlapping
    // between it and other pieces.
    public final void dragPiece(int index, int x, int y) {
        pieces[index].bringToFront();
        // The requested top-left corner is first clamped so the whole piece stays on the board: x
        // within boardLeft to boardLeft + (4 - width) * cellSize, y likewise with 5 - height.
        if (x < boardLeft)
            x = boardLeft;
        else if (x > boardLeft + (4 - pieces[index].getCellWidth()) * cellSize)
            x = boardLeft + (4 - pieces[index].getCellWidth()) * cellSize;
             
        if (y < boardTop)
            y = boardTop;
        else if (y > boardTop + (5 - pieces[index].getCellHeight()) * cellSize)
            y = boardTop + (5 - pieces[index].getCellHeight()) * cellSize;
             
        if (mode == 1) { // user mode
            // left and top are the view's current pixels, row and col its recorded cell; grid
            // still marks the piece at row and col while it is dragged.
            int left = pieces[index].getLeft();
            int top = pieces[index].getTop();
            int row = pieces[index].getRow();
            int col = pieces[index].getCol();
            boolean freeBefore = true;
            boolean freeAfter = true;
            // freeBefore means every cell directly above is free, and freeAfter means every cell
            // directly below is free. Left and right are checked only when neither is true.
            for (int dc = 0; dc < pieces[index].getCellWidth(); dc++) {
                if (row - 1 >= 0) {
                    if (freeBefore && grid[row - 1][col + dc] == 0)
                        freeBefore = true;
                    else
                        freeBefore = false;
                } else {
                    freeBefore = false;
                }
                if (pieces[index].getCellHeight() + row <= 4) {
                    if (freeAfter && grid[pieces[index].getCellHeight() + row][col + dc] == 0)
                        freeAfter = true;
                    else
                        freeAfter = false;
                } else {
                    freeAfter = false;
                }
            }

            // A piece with no fully free side cannot slide at all, so the drag is dropped.
            boolean canMove = freeBefore || freeAfter;
            if (!canMove) {
                freeBefore = true;
                freeAfter = true;
                for (int dr = 0; dr < pieces[index].getCellHeight(); dr++) {
                    if (col - 1 >= 0) {
                        if (freeBefore && grid[row + dr][col - 1] == 0)
                            freeBefore = true;
                        else
                            freeBefore = false;
                    } else {
                        freeBefore = false;
                    }
                    if (pieces[index].getCellWidth() + col <= 3) {
                        if (freeAfter && grid[row + dr][pieces[index].getCellWidth() + col] == 0)
                            freeAfter = true;
                        else
                            freeAfter = false;
                    } else {
                        freeAfter = false;
                    }
                }

                canMove = freeBefore || freeAfter;
            }
            // Offsets of 3 pixels or less on both axes are also ignored.
            if (!canMove || Math.abs(x - left) <= 3 && Math.abs(y - top) <= 3)
                return;
            // The drag follows one axis only: the larger offset wins, with ties going horizontal,
            // and the other coordinate is held at the current position.
            if (Math.abs(x - left) >= Math.abs(y - top)) {
                // When the top edge lies past the origin of topRow the piece straddles two rows,
                // so one extra row is scanned to keep its lower part from sliding into a block.
                int topRow = (top - boardTop) / cellSize;
                if (x > left) {
                    // Stepping right from the column under the right edge, the scan stops at the
                    // first column holding another piece or at column 4, and x is capped so the
                    // piece ends left of it; e.g. cellSize 100, boardLeft 0, a 1-wide piece at
                    // left 100 with column 3 taken: nextCol goes 1, 2, 3 and x is capped at 200.
                    int nextCol = (pieces[index].getCellWidth() * cellSize + left - boardLeft - 1)
                            / cellSize;
                    for (boolean free = true; free;) {
                        nextCol++;
                        for (int dr = 0; dr < pieces[index].getCellHeight()
                                + ((boardTop + cellSize * topRow < top) ? 1 : 0); dr++)
                            if (free
                                    && nextCol <= 3
                                    && (grid[topRow + dr][nextCol] == 0 || grid[topRow
                                            + dr][nextCol] == pieces[index]
                                            .getPieceId() + 1))
                                free = true;
                            else
                                free = false;

                    }

                    if (x > boardLeft
                            + (nextCol - pieces[index].getCellWidth()) * cellSize)
                        x = boardLeft
                                + (nextCol - pieces[index].getCellWidth()) * cellSize;
                    y = top;
                } else {
                    // Leftward drags mirror this: step left from the column under the left edge
                    // until a taken column or -1, then keep x at or right of the following cell.
                    int nextCol = (left - boardLeft) / cellSize;
                    for (boolean free = true; free;) {
                        nextCol--;
                        int dr = 0;
                        while (dr < pieces[index].getCellHeight()
                                + ((boardTop + cellSize * topRow < top) ? 1 : 0)) {
                            if ((free && nextCol >= 0 && (grid[topRow + dr][nextCol] == 0 || grid[topRow + dr][nextCol] == pieces[index].getPieceId() + 1)))
                                free = true;
                            else
                                free = false;
                            dr++;
                        }
                    }

                    if (x < boardLeft + (nextCol + 1) * cellSize)
                        x = boardLeft + (nextCol + 1) * cellSize;
                    y = top;
                }
            } else {
                // Vertical drags run the same scans over rows, using leftCol plus one extra column
                // when the piece straddles two columns, bounded by row 4 below and row 0 above.
                int leftCol = (left - boardLeft) / cellSize;
                if (y > top) {
                    int nextRow = (pieces[index].getCellHeight() * cellSize + top - boardTop - 1)
                            / cellSize;
                    for (boolean free = true; free;) {
                        nextRow++;
                        for (int dc = 0; dc < pieces[index].getCellWidth()
                                + ((boardLeft + cellSize * leftCol < left) ? 1 : 0); dc++)
                            if (free
                                    && nextRow <= 4
                                    && (grid[nextRow][leftCol + dc] == 0 || grid[nextRow][leftCol
                                            + dc] == pieces[index].getPieceId() + 1))
                                free = true;
                            else
                                free = false;
                    }

                    if (y > boardTop + (nextRow - pieces[index].getCellHeight())
                            * cellSize)
                        y = boardTop + (nextRow - pieces[index].getCellHeight())
                                * cellSize;
                    x = left;
                } else {
                    int nextRow = (top - boardTop) / cellSize;
                    for (boolean free = true; free;) {
                        nextRow--;
                        for (int dc = 0; dc < pieces[index].getCellWidth()
                                + ((boardLeft + cellSize * leftCol < left) ? 1 : 0); dc++)
                            if (free
                                    && nextRow >= 0
                                    && (grid[nextRow][leftCol + dc] == 0 || grid[nextRow][leftCol
                                            + dc] == pieces[index].getPieceId() + 1))
                                free = true;
                            else
                                free = false;
                    }

                    if (y < boardTop + (nextRow + 1) * cellSize)
                        y = boardTop + (nextRow + 1) * cellSize;
                    x = left;
                }
            }
        }
        // Outside user mode only the board-edge clamp applies to the position passed to moveTo.
        pieces[index].moveTo(x, y);
    }

    // start a new game: reset the move count and the timer and show the board.
    public final void startGame() {
        moveCount = 0;
        // The timer line sits directly under the board, 2 pixels wider than it and 22/60 of a cell
        // tall.
        DragPiece.place(timerView, boardLeft, (boardTop
                + cellSize * 5), boardLeft + cellSize * 4 + 2, (boardTop
                + cellSize * 5 + (cellSize * 22) / 60));
        timerView.setVisibility(View.VISIBLE);
        for (int i = 0; i < 10; i++) {
            pieces[i].setOffset(boardLeft, boardTop);
            pieces[i].updateLayout();
            pieces[i].setVisibility(View.VISIBLE);
            pieces[i].invalidate();
        }
        // The grid is rebuilt from the layout given to setupBoard before any drag reads it.
        rebuildGrid();
        // Only startGame resets startTime, so a resumed game keeps counting from its first start.
        startTime = System.currentTimeMillis();
        drawBoard();
        // Only user mode runs a TimerThread, built with the handler and code 2218.
        if (mode == 1) {
            timerThread = new TimerThread(handler, 2218);
            timerThread.start();
        }
    }

    // show the board again without resetting the move count and the timer
    public final void resumeGame() {
        DragPiece.place(timerView, boardLeft, (boardTop
                + cellSize * 5), boardLeft + cellSize * 4 + 2, (boardTop
                + cellSize * 5 + (cellSize * 22) / 60));
        timerView.setVisibility(View.VISIBLE);
        for (int i = 0; i < 10; i++) {
            pieces[i].setOffset(boardLeft, boardTop);
            pieces[i].updateLayout();
            pieces[i].setVisibility(View.VISIBLE);
            pieces[i].invalidate();
        }

        rebuildGrid();
        drawBoard();
        if (mode == 1) {
            timerThread = new TimerThread(handler, 2218);
            timerThread.start();
        }
    }

    // hide the board, release the drop sound and stop the timer thread
    public final void stopGame() {
        if (player != null) {
            player.release();
            player = null;
        }
        timerView.setVisibility(View.INVISIBLE);
        for (int i = 0; i < 10; i++)
            pieces[i].setVisibility(View.INVISIBLE);

        // stopTimer is called until the thread has exited, so the old thread is no longer running
        // when this returns; the reference is then cleared for the next startGame or resumeGame.
        if (timerThread != null)
            do
            timerThread.stopTimer();
            while (timerThread.isAlive());
        timerThread = null;
    }
}
