package valletor.game.dianjinofferwall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Game board. It keeps a 5-row by 4-column grid, ten DragPiece views and the timer label, and
 * draws the frame on the surface.
 */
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
    private int grid[][]; // data matrix of current arrangement of pieces
    private MediaPlayer player; // sound player when dragging a piece
    public int moveCount; // count the number of moves while dragging pieces.
    private long startTime; // start time of the timer
    private boolean soundEnabled; // whether sound is on/off
    public String replayPath;
    public String solution;
    public int replayIndex;
    public int searchedStates;
    public boolean replaying;
    public boolean undoing;
    public ArrayList moves; // record of moves by user during game
    private TimerThread timerThread; // the timer , its type is Thread
    public DragPiece pieces[]; // all the pieces in current notch
    private String pieceImages[][];
    private TextView timerView;
    private int mode; // game mode: 1-user, 2-demo, 3-rearrange
    DisplayMetrics metrics;
    BackgroundImage background;
    float scale;

    Board(Context context1, Handler handler1, SurfaceHolder surfaceholder,
            FrameLayout framelayout) {
        context = null;
        handler = null;
        surfaceHolder = null;
        container = null;
        cellSize = 100;
        boardLeft = 0;
        boardTop = 0;
        // Indexed as grid[row][col]. A 0 marks an empty cell; any other value is a piece id + 1.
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
        moves = new ArrayList();
        timerThread = null;
        // There are always exactly ten pieces; every loop in this class hard-codes 10.
        pieces = new DragPiece[10];
        // Image names per piece index. Column 1 is used when the piece is at least as wide as it
        // is tall, column 0 otherwise.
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
        timerView = null;
        mode = 0;
        metrics = null;
        background = null;
        scale = 1.0F;
        context = context1;
        handler = handler1;
        surfaceHolder = surfaceholder;
        container = framelayout;
        for (int i = 0; i < 10; i++) {
            pieces[i] = new DragPiece(context, handler);
            container.addView(pieces[i], 60, 60);
            // 4 is View.INVISIBLE. Pieces stay hidden until startGame or resumeGame shows them.
            pieces[i].setVisibility(4);
        }

        timerView = new TextView(context);
        container.addView(timerView);
        timerView.setVisibility(4);
        background = new BackgroundImage(context);
    }

    // rebuild the matrix which represents current arrangement of pieces
    private void rebuildGrid() {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++)
                grid[i][j] = 0;

        }

        // Each piece fills a cellHeight x cellWidth block starting at its row and col. Every piece
        // must lie inside the 5x4 grid or the array index fails.
        for (int k = 0; k < 10; k++) {
            for (int l = 0; l < pieces[k].getCellHeight(); l++) {
                for (int i1 = 0; i1 < pieces[k].getCellWidth(); i1++)
                    grid[pieces[k].getRow() + l][pieces[k].getCol() + i1] = pieces[k]
                            .getPieceId()
                            + 1;

            }

        }

    }

    // redraw the background, the board frame and the exit mark
    private void drawBoard() {
        // lockCanvas returns null while the surface is not ready; nothing is drawn then.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            background.draw(canvas, width, height);
            Paint paint = new Paint();
            paint.setColor(-16776961);// blue
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            paint.setStrokeWidth(3F);
            canvas.drawLine(boardLeft, boardTop, boardLeft + cellSize * 4 + 1,
                    boardTop, paint);
            canvas.drawLine(boardLeft, boardTop, boardLeft, boardTop
                    + cellSize * 5 + 1, paint);
            canvas.drawLine(boardLeft + cellSize * 4, boardTop, boardLeft
                    + cellSize * 4, boardTop + cellSize * 5 + 1, paint);
            // The bottom edge is drawn only under columns 0 and 3. Columns 1-2 form the exit,
            // drawn dashed below.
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
            paint.setColor(-65536);
            paint.setTextSize((int)(20F * scale));
            // The label is centred over the exit, with its offset scaled to the screen width.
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
        // Two fixed trailing fields follow the ten pieces. For example, piece id 0, 2 wide, 2 high
        // at row 0, col 1 gives "|0,2,2,0,1".
        s = s + "|0|None";
        return s;
    }

    // called when a piece is dropped on surface.
    // x,y are pixel coordinat of the piece on the surface.
    public final void releasePiece(int i, int j, int k) {
        int l = pieces[i].getCol();
        int i1 = pieces[i].getRow();
        boolean flag = soundEnabled;
        // A sound plays only when the drop point differs from the piece's current cell position
        // and both soundEnabled and the HuaRDSound preference (default 1) are on.
        if (j != boardLeft + cellSize * l
                || k != boardTop + cellSize * i1) {
            if (flag) {
                android.content.SharedPreferences sharedpreferences = context.getSharedPreferences("Userid",
                        0);
                int j1 = sharedpreferences.getInt("HuaRDSound", 1);
                if (j1 == 1) {
                    // The player is created once and then reused for every drop.
                    if (player == null)
                        player = MediaPlayer.create(context,
                                R.raw.tweet);
                    player.setLooping(false);
                    // Errors from prepare() are ignored so that start() still runs.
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
            int k1 = pieces[i].getPixelX();
            int l1 = pieces[i].getPixelY();
            // The piece moves one cell if the drop is within one cellSize of its current cell, two
            // cells if farther, and never more than two on each axis.
            int i2 = l;
            if (k1 > j)
                if (k1 > j + cellSize)
                    i2 = l - 2;
                else
                    i2 = l - 1;
            if (k1 < j)
                if (k1 < j - cellSize)
                    i2 += 2;
                else
                    i2++;
            int j2 = i1;
            if (l1 > k)
                if (l1 > k + cellSize)
                    j2 = i1 - 2;
                else
                    j2 = i1 - 1;
            if (l1 < k)
                if (l1 < k - cellSize)
                    j2 += 2;
                else
                    j2++;
            // If the cell did not change, nothing is recorded and the move count stays the same.
            if (i2 == l && j2 == i1)
                return;
            // The old cells are cleared before the piece moves so that the new block can be
            // marked.
            for (int k2 = 0; k2 < pieces[i].getCellHeight(); k2++) {
                for (int j3 = 0; j3 < pieces[i].getCellWidth(); j3++)
                    grid[pieces[i].getRow() + k2][pieces[i].getCol() + j3] = 0;

            }

            // redraw the board before the piece is moved to its new cell
            drawBoard();
            pieces[i].setGridPosition(j2, i2);
            pieces[i].updateLayout();

            // mark the new position of the dragged piece in the matrix
            for (int l2 = 0; l2 < pieces[i].getCellHeight(); l2++) {
                for (int k3 = 0; k3 < pieces[i].getCellWidth(); k3++)
                    grid[pieces[i].getRow() + l2][pieces[i].getCol() + k3] = pieces[i]
                            .getPieceId() + 1;

            }

            // Undo steps lower the count, never below 0, and record nothing. Replayed moves
            // neither record nor count.
            if (undoing) {
                moveCount = moveCount <= 0 ? 0 : moveCount - 1;
            } else if (!replaying) {
                // the following codes handles all the records of the movements
                // during the game that are accumulated into a ArrayList
                // as the replaying
                // sequence upon called.
                Move move = new Move(this, i, i1, l, j2, i2);
                moves.add(move);
                moveCount++;
            }
            // Win check: piece 0 with its top-left cell at row 3, col 1. Sends 2099 with the
            // elapsed seconds and the move count.
            if (i == 0 && pieces[i].getRow() == 3 && pieces[i].getCol() == 1) {
                Message message = handler.obtainMessage();
                message.what = 2099;
                long l3 = (System.currentTimeMillis() - startTime) / 1000L;
                message.arg1 = (int) l3;
                message.arg2 = moveCount;
                handler.sendMessage(message);
            }
        } else { // other modes: snap the piece to the nearest cell
            // Rounding offset for snapping. With cellSize 60 and a height of 2: ((180 - 30) - 1) /
            // 2 = 74, so a drop at boardTop + 60 gives 134 / 60 - 1 = row 1.
            int i3 = pieces[i].getCellHeight() + 1;
            int l3 = ((i3 * cellSize - cellSize / 2) - 1) / 2;
            int k5 = ((k + l3 - boardTop) / cellSize)
                    - pieces[i].getCellHeight() / 2;
            i3 = pieces[i].getCellWidth() + 1;
            l3 = ((i3 * cellSize - cellSize / 2) - 1) / 2;
            l3 = ((l3 + j) - boardLeft) / cellSize;
            l3 -= pieces[i].getCellWidth() / 2;
            pieces[i].setGridPosition(k5, l3);
            pieces[i].updateLayout();
        }
    }

    // setup current notch. it is called before any game play.
    public final void setupBoard(int i, int j, int layout[][], int k) {
        width = i;
        height = j;
        // Scale is relative to a 240 px width; a 480 px width gives 2.0.
        scale = (float) (i/ 240.0);
        mode = k;
        if (mode == 1) { // user mode
            // The cell is the largest size that fits 4 columns in width - 10 and 5 rows in height
            // minus 28 * scale. At 480x800: min(117.5, 148.8) gives 117, boardLeft is 5 and
            // boardTop is 85.
            if ((double) (i - 10) / 4D <= (double) (j - 28F * scale) / 5D)
                cellSize = (int) ((double) (i - 10) / 4D);
            else
                cellSize = (int) ((double) ((j - 28F * scale)) / 5D);
            boardLeft = (i - cellSize * 4 - 2) / 2;
            boardTop = (int) ((j - cellSize  * 5 - 22F * scale) / 2F);
        } else {
            // Other modes right-align the board 5 px from the edge. At 480 wide: (480 - 132) / 4 =
            // 87, and boardLeft = 127.
            cellSize = (int) ((float) (i - 66F * scale) / 4F);
            boardLeft = i - cellSize * 4 - 5;
            boardTop = (int) (6F * scale);
        }
        timerView.setTextColor(-65536);
        // Unit 0 is raw pixels: 18/60 of a cell.
        timerView.setTextSize(0, (cellSize * 18) / 60);
        timerView.setText(" ");
        timerView.setWidth(width - 20);
        timerView.invalidate();
        for (int j1 = 0; j1 < 10; j1++) {
            int k1 = 0;
            if (layout[j1][1] >= layout[j1][2]) // width >= height
                k1 = 1;
            pieces[j1].setPiece(layout[j1][0], layout[j1][1], layout[j1][2],
                    cellSize, pieceImages[j1][k1]);
            pieces[j1].setGridPosition(layout[j1][3], layout[j1][4]);
            pieces[j1].setMode(mode);
            if (mode == 2)
                pieces[j1].setTouchEnabled(false); // disabled when it is demo
            else
                pieces[j1].setTouchEnabled(true);
        }

        // l1 never changes, so this removes index 0 until the move history is empty.
        for (int l1 = 0; l1 < 0 + moves.size();)
            moves.remove(0);

        Message message = handler.obtainMessage();
        message.what = 2088;
        handler.sendMessageDelayed(message, 300L);
    }

    // rotate piece i in rearrange mode; returns true if the piece was rotated.
    public final boolean rotatePiece(int i) {
        boolean flag = false;
        if (mode == 3) {
            int j = pieces[i].getCellWidth();
            int k = pieces[i].getCellHeight();
            int l = pieces[i].getRow();
            int i1 = pieces[i].getCol();
            // Square pieces never rotate. A wide piece on row 4 moves up one row, and a tall piece
            // on col 3 moves left one column, so the rotated piece stays inside the grid.
            if (j != k) {
                if (j > k && l == 4)
                    l--;
                if (j < k && i1 == 3)
                    i1--;
                int j1 = 0;
                if (k >= j) // wide once turned
                    j1 = 1;
                pieces[i].setGridPosition(l, i1);
                pieces[i].setSize(k, j);
                pieces[i].setImageName(pieceImages[i][j1]);
                pieces[i].bringToFront();
                flag = true;
            }
        }
        return flag;
    }

    // update the timer
    public final void updateTimer() {
        long l = System.currentTimeMillis() - startTime;
        l /= 1000L; // translate seconds into hours, minutes and seconds
        int i = (int) (l / 3600L);
        int j = (int) (l % 3600L / 60L);
        int k = (int) (l % 60L);
        String s = "移动次数:" + moveCount + "     " + "时间:" + i + ":" + j
                + ":" + k;
        timerView.setText(s);
        timerView.invalidate();
    }

    // called when piece i is dragged to x,y. System will adjust the position of
    // the piece based on its size and the coordinats to avoid any overlapping
    // between it and other pieces.
    public final void dragPiece(int i, int j, int k) {
        pieces[i].bringToFront();
        // Clamps the target so the piece stays inside the frame. A 2-wide piece's left edge can go
        // at most to boardLeft + 2 * cellSize.
        if (j < boardLeft)
            j = boardLeft;
        else if (j > boardLeft + (4 - pieces[i].getCellWidth()) * cellSize)
            j = boardLeft + (4 - pieces[i].getCellWidth()) * cellSize;
             
        if (k < boardTop)
            k = boardTop;
        else if (k > boardTop + (5 - pieces[i].getCellHeight()) * cellSize)
            k = boardTop + (5 - pieces[i].getCellHeight()) * cellSize;
             
        if (mode == 1) { // user mode
            int l = pieces[i].getLeft();
            int i1 = pieces[i].getTop();
            int j1 = pieces[i].getRow();
            int k1 = pieces[i].getCol();
            boolean flag = true;
            boolean flag2 = true;
            // flag means every cell directly above is free, and flag2 means every cell directly
            // below is free. Left and right are checked only when neither is true.
            for (int i2 = 0; i2 < pieces[i].getCellWidth(); i2++) {
                if (j1 - 1 >= 0) {
                    if (flag && grid[j1 - 1][k1 + i2] == 0)
                        flag = true;
                    else
                        flag = false;
                } else {
                    flag = false;
                }
                if (pieces[i].getCellHeight() + j1 <= 4) {
                    if (flag2 && grid[pieces[i].getCellHeight() + j1][k1 + i2] == 0)
                        flag2 = true;
                    else
                        flag2 = false;
                } else {
                    flag2 = false;
                }
            }

            boolean flag1 = flag || flag2;
            if (!flag1) {
                flag = true;
                flag2 = true;
                for (int j2 = 0; j2 < pieces[i].getCellHeight(); j2++) {
                    if (k1 - 1 >= 0) {
                        if (flag && grid[j1 + j2][k1 - 1] == 0)
                            flag = true;
                        else
                            flag = false;
                    } else {
                        flag = false;
                    }
                    if (pieces[i].getCellWidth() + k1 <= 3) {
                        if (flag2 && grid[j1 + j2][pieces[i].getCellWidth() + k1] == 0)
                            flag2 = true;
                        else
                            flag2 = false;
                    } else {
                        flag2 = false;
                    }
                }

                flag1 = flag || flag2;
            }
            // Ignores the drag if the piece is blocked on all four sides or has moved no more than
            // 3 px on both axes.
            if (!flag1 || Math.abs(j - l) <= 3 && Math.abs(k - i1) <= 3)
                return;
            // Movement follows the dominant axis only; the other coordinate goes back to the
            // current position.
            if (Math.abs(j - l) >= Math.abs(k - i1)) {
                int k2 = (i1 - boardTop) / cellSize;
                if (j > l) {
                    // Scans columns to the right until one holds another piece or passes column 3,
                    // then stops the right edge before it. One extra row is checked when the piece
                    // sits between grid rows.
                    int j3 = (pieces[i].getCellWidth() * cellSize + l - boardLeft - 1)
                            / cellSize;
                    for (flag = true; flag;) {
                        j3++;
                        for (int l3 = 0; l3 < pieces[i].getCellHeight()
                                + ((boardTop + cellSize * k2 < i1) ? 1 : 0); l3++)
                            if (flag
                                    && j3 <= 3
                                    && (grid[k2 + l3][j3] == 0 || grid[k2
                                            + l3][j3] == pieces[i]
                                            .getPieceId() + 1))
                                flag = true;
                            else
                                flag = false;

                    }

                    if (j > boardLeft
                            + (j3 - pieces[i].getCellWidth()) * cellSize)
                        j = boardLeft
                                + (j3 - pieces[i].getCellWidth()) * cellSize;
                    k = i1;
                } else {
                    // Same scan going left. It stops at column 0 or at the first column holding
                    // another piece.
                    int k3 = (l - boardLeft) / cellSize;
                    for (flag = true; flag;) {
                        k3--;
                        int i4 = 0;
                        while (i4 < pieces[i].getCellHeight()
                                + ((boardTop + cellSize * k2 < i1) ? 1 : 0)) {
                            if ((flag && k3 >= 0 && (grid[k2 + i4][k3] == 0 || grid[k2 + i4][k3] == pieces[i].getPieceId() + 1)))
                                flag = true;
                            else
                                flag = false;
                            i4++;
                        }
                    }

                    if (j < boardLeft + (k3 + 1) * cellSize)
                        j = boardLeft + (k3 + 1) * cellSize;
                    k = i1;
                }
            } else {
                int l2 = (l - boardLeft) / cellSize;
                if (k > i1) {
                    // Same scan downward. It checks one extra column when the piece sits between
                    // grid columns, and stops at row 4.
                    int l3 = (pieces[i].getCellHeight() * cellSize + i1 - boardTop - 1)
                            / cellSize;
                    for (flag = true; flag;) {
                        l3++;
                        for (int j4 = 0; j4 < pieces[i].getCellWidth()
                                + ((boardLeft + cellSize * l2 < l) ? 1 : 0); j4++)
                            if (flag
                                    && l3 <= 4
                                    && (grid[l3][l2 + j4] == 0 || grid[l3][l2
                                            + j4] == pieces[i].getPieceId() + 1))
                                flag = true;
                            else
                                flag = false;
                    }

                    if (k > boardTop + (l3 - pieces[i].getCellHeight())
                            * cellSize)
                        k = boardTop + (l3 - pieces[i].getCellHeight())
                                * cellSize;
                    j = l;
                } else {
                    int i4 = (i1 - boardTop) / cellSize;
                    for (flag = true; flag;) {
                        i4--;
                        for (int k4 = 0; k4 < pieces[i].getCellWidth()
                                + ((boardLeft + cellSize * l2 < l) ? 1 : 0); k4++)
                            if (flag
                                    && i4 >= 0
                                    && (grid[i4][l2 + k4] == 0 || grid[i4][l2
                                            + k4] == pieces[i].getPieceId() + 1))
                                flag = true;
                            else
                                flag = false;
                    }

                    if (k < boardTop + (i4 + 1) * cellSize)
                        k = boardTop + (i4 + 1) * cellSize;
                    j = l;
                }
            }
        }
        pieces[i].moveTo(j, k);
    }

    // start a new game: reset the move count and the timer and show the board.
    public final void startGame() {
        moveCount = 0;
        // Places the timer label just under the frame, with a height of 22/60 of a cell.
        DragPiece.place(timerView, boardLeft, (boardTop
                + cellSize * 5), boardLeft + cellSize * 4 + 2, (boardTop
                + cellSize * 5 + (cellSize * 22) / 60));
        timerView.setVisibility(0);
        for (int i = 0; i < 10; i++) {
            pieces[i].setOffset(boardLeft, boardTop);
            pieces[i].updateLayout();
            pieces[i].setVisibility(0);
            pieces[i].invalidate();
        }
        // The grid is rebuilt from piece positions before play, since setupBoard only sets the
        // pieces.
        rebuildGrid();
        startTime = System.currentTimeMillis();
        drawBoard();
        // Only user mode runs a timer thread.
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
        timerView.setVisibility(0);
        for (int i = 0; i < 10; i++) {
            pieces[i].setOffset(boardLeft, boardTop);
            pieces[i].updateLayout();
            pieces[i].setVisibility(0);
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
    public final void clearMoves() {
        if (player != null) {
            player.release();
            player = null;
        }
        timerView.setVisibility(4);
        for (int i = 0; i < 10; i++)
            pieces[i].setVisibility(4);

        // Waits until the thread has ended, so no old timer thread is still running when a new one
        // is started.
        if (timerThread != null)
            do
            timerThread.stopTimer();
            while (timerThread.isAlive());
        timerThread = null;
    }
}
