/*
 * Checks that the layout built from "Default" carries its title and passes isValidLayout, and that
 * writing 2 into a cell held by a neighbouring piece makes isValidLayout reject the grid.
 */
package valletor.game.dianjinofferwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LayoutParserTest {
    @Test
    public void aLayoutIsValidOnlyWithoutOverlaps() {
        LayoutParser layout = new LayoutParser("Default");
        assertEquals("横刀立马", layout.title);
        assertTrue(LayoutParser.isValidLayout(layout.cells));

        // the soldier at row 3, column 1 put on the soldier beside it
        layout.cells[6][4] = 2;
        assertFalse(LayoutParser.isValidLayout(layout.cells));
    }
}
