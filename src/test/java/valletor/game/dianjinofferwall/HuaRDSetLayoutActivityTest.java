/*
 * Tests the layout editor: pieces dragged freely after a long press and snapped to cells, and a
 * double tap that turns a general. It also covers a save that refuses overlapping pieces and
 * otherwise stores the board and finishes, a confirmed delete of every added layout, and the Back
 * key. Each test starts a fresh editor on the first level. Its board is read back through
 * tempLayout, one entry per piece as index, width, height, row and column.
 */
package valletor.game.dianjinofferwall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuaRDSetLayoutActivityTest {
    private HuaRDSetLayoutActivity editor;
    private int cell;

    /** Starts the editor as the menu does and runs it until its board is up (800, 2107, 2088). */
    private static HuaRDSetLayoutActivity open(int level) {
        HuaRDSetLayoutActivity editor = Robolectric.buildActivity(HuaRDSetLayoutActivity.class,
                Host.level(HuaRDSetLayoutActivity.class, level)).setup().get();
        // 1000 ms of looper time covers the delayed messages that build the editor's board.
        Host.idle(1000);
        return editor;
    }

    @Before
    public void setUp() {
        Host.sounds();
        editor = open(0);
        // A soldier's width is one cell in pixels.
        cell = editor.board.pieces[9].getWidth();
    }

    private DragPiece piece(int index) {
        return editor.board.pieces[index];
    }

    private void assertCell(int index, int row, int col) {
        assertEquals(row + "," + col, piece(index).getRow() + "," + piece(index).getCol());
    }

    /** A long press, then the piece moved by whole cells less a little. */
    private void arrange(int index, int rows, int cols) {
        // Each axis ends 4 px short of whole cells, so the snap, not an exact drop, places the
        // piece. signum leaves an unmoved axis at 0; for example, arrange(6, 1, 1) moves cell - 4
        // px right and down.
        Host.drag(piece(index), cols * cell - 4 * Integer.signum(cols), rows * cell - 4 * Integer.signum(rows), 400);
    }

    @Test
    public void theBoardShowsAndAPieceMovesFreelyAndSnapsToACell() {
        assertEquals("华容道游戏---生成自定义布局", editor.getTitle().toString());
        assertEquals(View.VISIBLE, piece(0).getVisibility());
        assertEquals(View.VISIBLE, editor.buttons[1].getVisibility());
        assertTrue("the board stands right of the message strip", piece(2).getLeft() > editor.buttons[2].getRight());

        // Soldier 6 goes diagonally in one drag, from row 3, column 1 to row 4, column 2.
        arrange(6, 1, 1);
        assertCell(6, 4, 2);
        assertEquals(piece(9).getTop(), piece(6).getTop());

        // a stored layout that is empty: the editor opens on a whole board
        editor.settings.addStep("");
        // Index 108 is the empty layout, yet tempLayout still holds the first level's 2x2 piece at
        // row 0, column 1.
        HuaRDSetLayoutActivity empty = open(108);
        assertArrayEquals(new int[] {0, 2, 2, 0, 1}, empty.tempLayout[0]);
    }

    @Test
    public void aDoubleTapTurnsAGeneralButNotASoldier() {
        Host.doubleTap(piece(1));
        Host.idle(1000);
        // The general keeps its cell but swaps width and height, from 2x1 to 1x2, and its view
        // resizes to match.
        assertArrayEquals(new int[] {1, 1, 2, 2, 1}, editor.tempLayout[1]);
        assertEquals(cell, piece(1).getWidth());
        assertEquals(2 * cell, piece(1).getHeight());

        Host.doubleTap(piece(6));
        Host.idle(1000);
        // A soldier is 1x1, so turning it leaves it as it was.
        assertArrayEquals(new int[] {6, 1, 1, 3, 1}, editor.tempLayout[6]);
    }

    @Test
    public void saveRefusesOverlapsAndStoresAGoodBoard() {
        // One column right puts soldier 6 on the cell soldier 7 holds, so the save is refused and
        // no dialog is made.
        arrange(6, 0, 1);
        editor.buttons[1].performClick();
        Host.idle(10);
        assertEquals("提示:布局不正确,有部分棋子相互重叠", ShadowToast.getTextOfLatestToast());
        assertNull(editor.saveDialog);

        // From row 3, column 2, one down and one left reaches the free cell at row 4, column 1.
        arrange(6, 1, -1);
        editor.buttons[1].performClick();
        Host.idle(10);
        assertTrue(editor.saveDialog.isShowing());
        // The negative button keeps the editor open and stores nothing.
        editor.saveDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(10);
        assertFalse(editor.isFinishing());
        assertEquals(108, editor.settings.getStepCount());

        editor.buttons[1].performClick();
        Host.idle(10);
        editor.saveDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        assertEquals(109, editor.settings.getStepCount());
        String saved = editor.settings.getStepLayout(108);
        // The saved name is "(自)" followed by the layout's 1-based position, 109.
        assertTrue(saved, saved.startsWith("@(自)109|0,2,2,0,1|") && saved.contains("|6,1,1,4,1|"));
        // The new layout's index becomes the last played one, and the editor then finishes.
        assertEquals(108, Host.getInt("HuaRDLastIndex", -1));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void deleteRemovesEverySavedLayoutOnlyWhenConfirmed() {
        // One layout is named as the editor saves them and one as the game's save does; the dialog
        // counts both.
        editor.settings.addStep("@(自)109" + HuaRDGameActivityTest.ONE_MOVE);
        editor.settings.addStep("@(存)abc" + HuaRDGameActivityTest.ONE_MOVE);
        editor.buttons[0].performClick();
        Host.idle(10);
        assertEquals("共有 2 个自定义或游戏过程中保存的布局\n\n确认要全部删除吗?",
                shadowOf(editor.clearDialog).getMessage().toString());
        editor.clearDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(10);
        assertEquals(110, editor.settings.getStepCount());

        editor.buttons[0].performClick();
        Host.idle(10);
        // Confirming removes both, leaving the 108 built-in levels with the first level still
        // first.
        editor.clearDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        assertEquals(108, editor.settings.getStepCount());
        assertEquals("@横刀立马", editor.settings.getStepLayout(0).split("\\|")[0]);
    }

    @Test
    public void backAsksBeforeReturningToTheMenu() {
        Host.assertBackAsksBeforeFinishing(editor);
    }
}
