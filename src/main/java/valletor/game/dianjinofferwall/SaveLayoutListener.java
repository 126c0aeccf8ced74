/*
 * Saves the board's current layout as a new user layout when the save dialog's button is pressed.
 * applyLayout fills a 10-by-5 grid, which is copied into a LayoutParser, serialized and passed to
 * settings.addStep. The count from before the save goes to the Userid preferences only if the
 * count grew.
 */
package valletor.game.dianjinofferwall;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class SaveLayoutListener implements DialogInterface.OnClickListener {
	final HuaRDSetLayoutActivity activity;

	SaveLayoutListener(HuaRDSetLayoutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.playClickSound();
		int[][] cells = new int[10][5];
		activity.applyLayout(cells);
		LayoutParser layout = new LayoutParser("保存布局");
		HuaRDSetLayoutActivity.copyLayout(cells, layout.cells);
		int stepcount = activity.settings.getStepCount();
		layout.title = "(自)" + (stepcount + 1);
		layout.description = "None";
		layout.moveCount = 0;
		String layoutStr = "@" + layout.title;
		// Each row becomes a pipe followed by its five cells joined by commas, e.g. |1,1,2,2,0;
		// moveCount and description then follow as |0|None.
		for (int row = 0; row < 10; row++) {
			layoutStr = layoutStr + "|";
			for (int col = 0; col < 5; col++) {
				layoutStr = layoutStr + layout.cells[row][col];
				if (col < 4) {
					layoutStr = layoutStr + ",";
				}
			}

		}

		layoutStr = layoutStr + "|" + layout.moveCount + "|" + layout.description;
		activity.settings.addStep(layoutStr);
		if (stepcount < activity.settings.getStepCount()) {
			SharedPreferences userSettings = activity.getApplicationContext()
					.getSharedPreferences("Userid", 0);
			userSettings.edit().putInt("HuaRDLastIndex", stepcount)
					.commit();
		}

		dialog.cancel();
		activity.finish();
	}
}
