/*
 * Drives the game's rules directly on a board opened at the first level, without touches. It
 * checks the solver's answer strings, how a dragged piece stops at other pieces and at the frame,
 * and how a release snaps to whole cells. It also checks the rating and reward shown on a win, and
 * when the paid demo is offered. Each test gets a fresh activity, and tearDown stops its threads
 * so that none run on into the next test.
 */
package valletor.game.dianjinofferwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.view.View;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the game's jobs rest on, on the first level (横刀立马). */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private HuaRDGameActivity game;
    private Board board;
    private int cell;

    @Before
    public void setUp() throws Exception {
        Host.sounds();
        game = HuaRDGameActivityTest.start(0);
        board = game.gameView;
        // A soldier is one cell square, so its width is the cell size in pixels used by every drag
        // below.
        cell = board.pieces[9].getWidth();
        // Waits for the solver the activity starts by itself, so it cannot write board.solution
        // while a test reads it.
        game.solver.join();
    }

    @After
    public void tearDown() {
        HuaRDGameActivityTest.stop(game);
    }

    private String solve(String level) {
        // run, not start, solves on the test thread, so board.solution is final when this returns.
        new SolverThread(game, level).run();
        return board.solution;
    }

    @Test
    public void solverFindsTheOptimalCountOrSaysWhyNot() {
        // An answer is the optimal move count, a bar, then moves as piece,row,col; the first level
        // needs 81.
        assertTrue(solve(new LayoutParser("Default").text).startsWith("81|"));
        // solved by the first move out of the start, the only state queued
        assertEquals("1|0,3,1", solve("@x|0,2,2,2,1|1,2,1,0,1|2,1,2,0,0|3,1,2,0,3|4,1,2,3,0|5,1,2,3,3"
                + "|6,1,1,1,1|7,1,1,1,2|8,1,1,2,0|9,1,1,2,3|1|None"));
        // -2 marks a well-formed layout with no way out, here one whose stored optimal count is 0.
        assertEquals("-2", solve("@x|0,2,2,0,1|1,2,1,2,0|2,1,2,3,0|3,1,2,2,3|4,2,1,4,1|5,1,2,2,2"
                + "|6,1,1,4,3|7,1,1,0,3|8,1,1,1,3|9,1,1,1,0|0|None"));
        // a piece on a taken cell, too few parts, no '@'
        assertEquals("-1", solve("@x|0,2,2,0,1|1,2,1,0,1|2,1,2,0,0|3,1,2,0,3|4,1,2,2,0|5,1,2,2,3"
                + "|6,1,1,3,1|7,1,1,3,2|8,1,1,4,0|9,1,1,4,3|0|None"));
        assertEquals("-1", solve("@x|0,2,2,0,1|0|None"));
        // Dropping only the leading '@' from a good layout is enough for -1.
        assertEquals("-1", solve(new LayoutParser("Default").text.substring(1)));
    }

    @Test
    public void aDragStopsAtOtherPiecesAndAtTheFrame() {
        View soldier = board.pieces[8];
        int left = soldier.getLeft();
        board.dragPiece(8, left + 3 * cell, soldier.getTop() + cell / 3);
        assertEquals("stops before the soldier at column 3, on its own row", left + 2 * cell, soldier.getLeft());
        assertEquals(board.pieces[9].getTop(), soldier.getTop());

        View above = board.pieces[6];
        int bottom = board.pieces[9].getTop();
        board.dragPiece(6, above.getLeft(), above.getTop() + 3 * cell);
        assertEquals("stops at the frame", bottom, above.getTop());

        View general = board.pieces[1];
        int top = general.getTop();
        board.dragPiece(1, general.getLeft(), top - cell);
        assertEquals("blocked on every side", top, general.getTop());
    }

    @Test
    public void aDropLandsOneOrTwoCellsOn() {
        DragPiece soldier = board.pieces[8];
        int x = soldier.getPixelX();
        int y = soldier.getPixelY();
        // A release where the piece already stands moves nothing and counts no move.
        board.releasePiece(8, x, y);
        assertEquals(0, board.moveCount);

        // One pixel past a cell to the right lands two cells on, at column 2. Five pixels to the
        // left then lands a whole cell back, at column 1.
        board.releasePiece(8, x + cell + 1, y);
        assertEquals(2, soldier.getCol());
        board.releasePiece(8, soldier.getPixelX() - 5, y);
        assertEquals(1, soldier.getCol());
        assertEquals(2, board.moveCount);
        assertEquals(2, board.moves.size());
    }

    @Test
    public void theRatingAndTheRewardFollowTheOptimalCount() {
        String[] ratings = {"很不熟练", "不太熟练", "水平一般", "比较熟练", "很熟练", "太棒了", "不可思议"};
        // optimal, moves, rating, reward
        int[][] cases = {{0, 1, 0, 0}, {1, 5, 1, 0}, {2, 5, 2, 0}, {3, 5, 3, 0}, {4, 5, 4, 0},
                {39, 39, 5, 0}, {40, 0, 0, 2}, {81, 20, 6, 4}};
        int bounds = 100;
        for (int[] c : cases) {
            // currentLayout.moveCount is the layout's optimal count and board.moveCount the
            // player's; the win message 2099 reads both. For example, {81, 20, 6, 4} means 81
            // optimal, 20 moves, the top rating and 4 points.
            game.currentLayout.moveCount = c[0];
            board.moveCount = c[1];
            Message win = game.handler.obtainMessage(2099);
            // Calling handleMessage directly runs the win at once, without the looper.
            game.handler.handleMessage(win);
            String result = shadowOf(game.winDialog).getMessage().toString();
            assertTrue(result, result.contains("过关奖励积分: " + c[3] + "\n\n玩家评级:" + ratings[c[2]]));
            // Rewards add up across the cases, starting from a balance of 100.
            bounds += c[3];
            assertEquals(bounds, Host.getInt("HuaRDBounds", -1));
        }
    }

    @Test
    public void theDemoIsRefusedWithoutASolutionOrEnoughPoints() {
        // Builds the solving dialog before message 2602 is handled directly.
        game.onCreateDialog(game.solvingDialogId);
        board.solution = "-2";
        board.replayIndex = 1;
        game.handler.handleMessage(game.handler.obtainMessage(2602));
        TextView text = game.demoDialog.findViewById(R.id.demomessage);
        assertTrue(text.getText().toString().endsWith("该布局无解......"));
        assertEquals(View.INVISIBLE, game.demoDialog.findViewById(R.id.demosaveokbnt).getVisibility());

        // With 5 points, a 57-move solution costs 5 and the OK button shows; a 60-move one costs 6
        // and the button hides.
        Host.setInt("HuaRDBounds", 5);
        board.solution = "57|8,4,1";
        board.replayIndex = 1;
        game.handler.handleMessage(game.handler.obtainMessage(2602));
        assertTrue(text.getText().toString().contains("您当前剩余积分:5\n演示需要花费积分:5\n\n"));
        assertEquals(View.VISIBLE, game.demoDialog.findViewById(R.id.demosaveokbnt).getVisibility());

        board.solution = "60|8,4,1";
        board.replayIndex = 1;
        game.handler.handleMessage(game.handler.obtainMessage(2602));
        assertTrue(text.getText().toString().contains("演示需要花费积分:6\n剩余积分不足以用于演示"));
        assertEquals(View.INVISIBLE, game.demoDialog.findViewById(R.id.demosaveokbnt).getVisibility());
    }
}
