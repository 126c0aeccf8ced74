/*
 * Plays the game activity through real touches, menu buttons and dialogs under Robolectric. It
 * covers dragging and counting moves, winning and advancing, the level list, saving, undo, the
 * solver's paid demo, the offer wall and the Back key. start builds the activity from the same
 * intent extra the menu uses and runs the main looper until the board exists. stop ends the
 * threads the activity starts, and tearDown calls it after each test. Some steps wait real time,
 * because the timer, the undo and the demo run on the app's own threads rather than on the looper.
 */
package valletor.game.dianjinofferwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HuaRDGameActivityTest {
    /** The 2x2 piece one cell above the exit. */
    static final String ONE_MOVE = "|0,2,2,2,1|1,1,2,0,0|2,1,2,0,1|3,1,2,0,2|4,1,2,0,3|5,1,2,2,0"
            + "|6,1,1,2,3|7,1,1,3,3|8,1,1,4,0|9,1,1,4,3|45|None";

    private HuaRDGameActivity game;

    /** Starts the game as the menu does and runs it until the board is up (800, 2107, 2088). */
    static HuaRDGameActivity start(int level) {
        // The "curlayoutid" extra picks the level by zero-based index, so level 0 is shown as
        // position 1.
        HuaRDGameActivity game = Robolectric.buildActivity(HuaRDGameActivity.class,
                Host.level(HuaRDGameActivity.class, level)).setup().get();
        // 700 ms of looper time covers the delayed messages that build the board.
        Host.idle(700);
        return game;
    }

    /** Ends the game's own threads: the board's timer, the solver and the replay timers. */
    static void stop(HuaRDGameActivity game) {
        // An activity without a board has no threads to stop.
        if (game.gameView == null) {
            return;
        }
        game.gameView.stopGame();
        // Either timer may be null, so each one is checked before it is stopped.
        for (TimerThread timer : new TimerThread[] {game.replayTimer, game.solvingTimer}) {
            if (timer != null) {
                timer.stopTimer();
            }
        }
        if (game.solver != null) {
            game.solver.requestStop();
        }
    }

    @Before
    public void setUp() {
        Host.sounds();
    }

    @After
    public void tearDown() {
        stop(game);
    }

    private DragPiece piece(int index) {
        return game.gameView.pieces[index];
    }

    private void assertCell(int index, int row, int col) {
        assertEquals(row + "," + col, piece(index).getRow() + "," + piece(index).getCol());
    }

    private ListView openList() {
        game.menuButtons[0].performClick();
        Host.idle(10);
        assertTrue(game.listDialog.isShowing());
        return game.listDialog.findViewById(R.id.layoutlist);
    }

    /** A tap on a row of the level list; the board is rebuilt 500 ms later (2107, then 2088). */
    private void pickLevel(ListView list, View row, int position) {
        // The row may be null, as in the win test; the click is still handled by its position.
        list.performItemClick(row, position, 0);
        // The board is rebuilt 500 ms after the click, so 1000 ms leaves room for both steps.
        Host.idle(1000);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private String demoText() {
        return ((TextView) game.demoDialog.findViewById(R.id.demomessage)).getText().toString();
    }

    @Test
    public void aDraggedPieceLandsAndIsCounted() throws Exception {
        game = start(0);
        assertEquals("华容道游戏---横刀立马(位:1/108  步数:81)", game.getTitle().toString());
        assertEquals(View.VISIBLE, game.menuButtons[4].getVisibility());
        int cell = piece(8).getWidth();

        // a soldier in the bottom row, two free cells to its right; the finger strays a little
        Host.drag(piece(8), 2 * cell, 20, 0);
        assertCell(8, 4, 2);
        // Piece 7 stands in column 2 above, so equal left edges show the soldier snapped to the
        // grid despite the 20 px stray.
        assertEquals(piece(7).getLeft(), piece(8).getLeft());
        assertEquals(1, game.gameView.moveCount);
        Move move = (Move) game.gameView.moves.get(0);
        // The move records the cell the piece left, row 4, column 0.
        assertEquals("8:4,0", move.piece + ":" + move.row + "," + move.col);
        // The landing starts the board's drop sound.
        MediaPlayer drop = ReflectionHelpers.getField(game.gameView, "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(drop).getState());

        // The label is refreshed by the board's timer thread, so real time must pass, not only
        // looper time.
        Host.waitReal(1100);
        TextView label = ReflectionHelpers.getField(game.gameView, "timerView");
        assertTrue(label.getText().toString(), label.getText().toString().startsWith("移动次数:1 "));
    }

    @Test
    public void winningShowsTheResultAndGoesToTheNextLevel() {
        game = start(0);
        // The two layouts are appended at indexes 108 and 109, after the 108 built-in ones.
        game.layoutStore.addStep("@一步" + ONE_MOVE);
        game.layoutStore.addStep("@二步" + ONE_MOVE);
        // Position 108 is the first added layout; the result counts from 1, so it shows as 第109关.
        pickLevel(openList(), null, 108);
        // Piece 0 is two cells wide, so half its width is one cell.
        int cell = piece(0).getWidth() / 2;

        // One cell down takes the 2x2 piece to row 3, column 1, the exit, and wins.
        Host.drag(piece(0), 0, cell, 0);
        assertTrue(game.winDialog.isShowing());
        String result = message(game.winDialog);
        assertTrue(result, result.startsWith("初始布局: 第109关\n名称: 一步\n初始布局最少步数:45\n\n移动次数:1   时间:"));
        // An optimal count of 45 done in 1 move rates top and pays 2, so the balance goes from 100
        // to 102.
        assertTrue(result, result.contains("过关奖励积分: 2\n") && result.contains("玩家评级:不可思议"));
        assertEquals(102, Host.getInt("HuaRDBounds", -1));
        // The provider's single settings row now shows pass 1 and bounds 1, and the next win
        // raises both to 2.
        assertSettingsRow(1, 1);

        // The positive button loads the next level, and that level becomes the saved last index.
        game.winDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(1000);
        assertEquals(109, game.layoutId);
        assertEquals(109, Host.getInt("HuaRDLastIndex", -1));
        assertTrue(game.getTitle().toString().startsWith("华容道游戏---二步(位:110/110"));
        assertCell(0, 2, 1);

        Host.drag(piece(0), 0, cell, 0);
        assertSettingsRow(2, 2);
        // On the last level the positive button stays put, so layoutId is still 109.
        game.winDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(1000);
        assertEquals(109, game.layoutId);

        Host.drag(piece(0), 0, cell, 0);
        // The negative button replays the same level from its start, with the move count reset.
        game.winDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(1000);
        assertEquals(109, game.layoutId);
        assertCell(0, 2, 1);
        assertEquals(0, game.gameView.moveCount);
    }

    private void assertSettingsRow(int pass, int bounds) {
        Cursor row = game.getContentResolver().query(
                Uri.parse("content://dianjin.huarongdao.provider.linxz.game/HuaRDsetting"), null, null, null, null);
        // The settings table is expected to hold exactly one row.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(pass, row.getInt(row.getColumnIndex("pass")));
        assertEquals(bounds, row.getInt(row.getColumnIndex("bounds")));
        row.close();
    }

    @Test
    public void theLevelListLoadsTheChosenLevel() {
        game = start(0);
        ListView list = openList();
        // Only the 108 built-in layouts are stored at this point.
        assertEquals(108, list.getAdapter().getCount());
        LinearLayout row = (LinearLayout) list.getAdapter().getView(0, null, list);
        // Child 0 holds the padded 1-based number, and child 2 the name with its optimal count.
        assertEquals("  1.", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("@横刀立马(步:81)", ((TextView) row.getChildAt(2)).getText().toString());

        // Position 1 is the second level; picking it closes the list and saves 1 as the last
        // index.
        pickLevel(list, row, 1);
        assertFalse(game.listDialog.isShowing());
        assertEquals(1, Host.getInt("HuaRDLastIndex", -1));
        assertEquals("华容道游戏---布局2(位:2/108  步数:5)", game.getTitle().toString());
        assertCell(0, 2, 0);

        // a stored layout that is empty: the game opens on a playable one
        game.layoutStore.addStep("");
        // Index 108 is the empty layout just added, yet the title shows the first level's name and
        // count at position 109 of 109.
        HuaRDGameActivity empty = start(108);
        // The second activity is stopped here because tearDown only stops game.
        stop(empty);
        assertEquals("华容道游戏---横刀立马(位:109/109  步数:81)", empty.getTitle().toString());
    }

    @Test
    public void saveStoresTheBoardUnderItsName() {
        game = start(0);
        // Soldier 8 moves two cells first, so the save must hold the current board, not the start.
        Host.drag(piece(8), 2 * piece(8).getWidth(), 0, 0);
        game.menuButtons[1].performClick();
        Host.idle(10);
        assertTrue(game.saveDialog.isShowing());
        // The pieces stay hidden while the save dialog is open.
        assertEquals(View.INVISIBLE, piece(0).getVisibility());
        ((EditText) game.saveDialog.findViewById(R.id.layoutsaveedit)).setText("测试布局甲乙");
        game.saveDialog.findViewById(R.id.layoutsaveokbnt).performClick();
        assertEquals(109, game.layoutStore.getStepCount());
        String saved = game.layoutStore.getStepLayout(108);
        // The name is cut to its first four characters and marked "(存)"; "8,1,1,4,2" is soldier 8
        // at row 4, column 2.
        assertTrue(saved, saved.startsWith("@(存)测试布局|0,2,2,0,1|") && saved.contains("|8,1,1,4,2|"));
        // 1000 ms lets the board come back after the dialog closes.
        Host.idle(1000);
        assertEquals(View.VISIBLE, piece(0).getVisibility());
        assertEquals(View.VISIBLE, game.menuButtons[1].getVisibility());

        game.menuButtons[1].performClick();
        Host.idle(10);
        ((EditText) game.saveDialog.findViewById(R.id.layoutsaveedit)).setText("  ");
        // A blank name stores nothing, but the board still comes back.
        game.saveDialog.findViewById(R.id.layoutsaveokbnt).performClick();
        assertEquals(109, game.layoutStore.getStepCount());
        Host.idle(1000);
        assertEquals(View.VISIBLE, piece(0).getVisibility());

        game.menuButtons[1].performClick();
        Host.idle(10);
        game.saveDialog.findViewById(R.id.layoutsavecancelbnt).performClick();
        assertFalse(game.saveDialog.isShowing());
        // After Cancel, 300 ms is enough for the pieces to show again.
        Host.idle(300);
        assertEquals(View.VISIBLE, piece(0).getVisibility());
    }

    @Test
    public void undoPlaysTheLastMovesBack() throws Exception {
        game = start(0);
        int cell = piece(8).getWidth();
        Host.drag(piece(8), cell, 0, 0);
        // Two moves are made, so at most 2 can be taken back.
        Host.drag(piece(7), 0, cell, 0);
        assertCell(7, 4, 2);

        game.menuButtons[2].performClick();
        Host.idle(10);
        assertTrue(game.backDialog.isShowing());
        TextView prompt = game.backDialog.findViewById(R.id.backtv1);
        // The prompt and the preset count both equal the number of moves made.
        assertEquals("最多可以撤消  2  步\n", prompt.getText().toString());
        EditText count = game.backDialog.findViewById(R.id.backedit);
        assertEquals("2", count.getText().toString());
        game.backDialog.findViewById(R.id.backbnt).performClick();
        Host.idle(1000);
        // The undo plays on its own thread, and undoing stays true until every move is played
        // back.
        assertTrue(game.gameView.undoing);
        // 4500 ms of real time lets both moves play back.
        Host.waitReal(4500);
        assertCell(8, 4, 0);
        assertCell(7, 3, 2);
        assertEquals(0, game.gameView.moveCount);
        assertFalse(game.gameView.undoing);
        assertEquals(0, game.gameView.moves.size());

        // nothing left to take back: the game just comes back
        game.menuButtons[2].performClick();
        Host.idle(10);
        // With no moves left the count reads 0, and confirming just brings the menu back.
        assertEquals("0", count.getText().toString());
        game.backDialog.findViewById(R.id.backbnt).performClick();
        Host.idle(1000);
        assertEquals(View.VISIBLE, game.menuButtons[2].getVisibility());
        assertCell(8, 4, 0);
    }

    @Test
    public void solveShowsTheCostAndTheDemoPlaysToTheWin() throws Exception {
        // Level index 5 has an optimal count of 10.
        game = start(5);
        game.menuButtons[3].performClick();
        Host.idle(10);
        assertTrue(game.solvingDialog.isShowing());
        // The solver runs on a real thread, so up to 3500 ms of real time is allowed.
        Host.waitReal(3500);
        assertFalse(game.solvingDialog.isShowing());
        assertTrue(game.demoDialog.isShowing());
        String text = demoText();
        // A 10-move demo costs 1 point of the 100.
        assertTrue(text, text.contains("初始布局最少步数:10\n当前状态演示步数: 10\n\n您当前剩余积分:100\n演示需要花费积分:1\n"));
        Button ok = game.demoDialog.findViewById(R.id.demosaveokbnt);
        assertEquals(View.VISIBLE, ok.getVisibility());

        ok.performClick();
        Host.idle(500);
        // The point is taken as soon as the demo is accepted, before any move plays.
        assertEquals(99, Host.getInt("HuaRDBounds", -1));
        // The demo plays its 10 moves on a real timer, and 12500 ms lets it reach the exit.
        Host.waitReal(12500);
        assertTrue(game.winDialog.isShowing());
        String result = message(game.winDialog);
        // The demo's moves are not counted and no rating is shown; the balance staying at 99 shows
        // the demo earns no reward.
        assertTrue(result, result.contains("移动次数:0") && !result.contains("玩家评级"));
        assertEquals(99, Host.getInt("HuaRDBounds", -1));
        assertCell(0, 3, 1);
    }

    @Test
    public void freePointsOpenTheOfferWall() {
        game = start(0);
        // The user number shown is this stored value without its first four characters.
        game.getSharedPreferences("Userid", 0).edit().putString("HuaRDUser", "id9a123456000042876544").commit();
        game.menuButtons[4].performClick();
        Host.idle(10);
        assertTrue(game.demoDialog.isShowing());
        assertEquals("免费获取积分", shadowOf(game.demoDialog).getTitle().toString());
        assertTrue(demoText().contains("您的用户编号:\n  123456000042876544\n您当前剩余积分:100\n"));
        assertEquals(View.INVISIBLE, game.demoDialog.findViewById(R.id.demosaveokbnt).getVisibility());

        // The points button closes the dialog and asks DianJinPlatform for its offer wall, which
        // under Robolectric shows only in its log.
        game.demoDialog.findViewById(R.id.demoboundsbnt).performClick();
        assertFalse(game.demoDialog.isShowing());
        Host.idle(100);
        assertTrue(ShadowLog.getLogsForTag("DianJinPlatform").stream()
                .anyMatch(log -> log.msg.startsWith("showOfferWall")));

        game.menuButtons[4].performClick();
        Host.idle(10);
        game.demoDialog.findViewById(R.id.democancelbnt).performClick();
        assertFalse(game.demoDialog.isShowing());
    }

    @Test
    public void backAsksBeforeReturningToTheMenu() {
        game = start(0);
        Host.assertBackAsksBeforeFinishing(game);
    }
}
