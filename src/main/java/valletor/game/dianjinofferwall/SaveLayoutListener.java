package valletor.game.dianjinofferwall;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Saves the current board as a new layout, then closes the activity.
 */
final class SaveLayoutListener implements DialogInterface.OnClickListener {
	final HuaRDSetLayoutActivity activity;

	SaveLayoutListener(HuaRDSetLayoutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.dismissDialogs();
		int[][] cells = new int[10][5];
		activity.applyLayout(cells);
		LayoutParser layout = new LayoutParser("保存布局");
		HuaRDSetLayoutActivity.copyLayout(cells, layout.cells);
		int stepcount = activity.settings.getStepCount();
		// Title is "(自)" plus the pre-save count plus one, e.g. 120 stored gives "(自)121".
		layout.title = (new StringBuilder())
				.append("(自)")
				.append(stepcount + 1)
				.toString();
		layout.description = "None";
		layout.moveCount = 0;
		// Format: "@title", ten "|"-prefixed rows of five comma-separated cells, then
		// "|moveCount|description".
		String layoutStr = (new StringBuilder()).append("@").append(layout.title).toString();
		for (int row = 0; row < 10; row++) {
			layoutStr = (new StringBuilder()).append(layoutStr).append("|")
					.toString();
			for (int col = 0; col < 5; col++) {
				layoutStr = (new StringBuilder()).append(layoutStr)
						.append(layout.cells[row][col])
						.toString();
				if (col < 4) {
					layoutStr = (new StringBuilder()).append(layoutStr)
							.append(",")
							.toString();
				}
			}

		}

		layoutStr = (new StringBuilder()).append(layoutStr).append("|")
				.append(layout.moveCount).append("|")
				.append(layout.description).toString();
		activity.settings.addStep(layoutStr);
		// The pre-save count is written as the last index only when addStep actually grew the
		// store.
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
