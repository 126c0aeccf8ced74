/*
 * Item-selection callback attached to the level list by case 2205 of GameMessageHandler; both
 * methods are empty, so selection changes have no effect.
 */
package valletor.game.dianjinofferwall;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles item selections for the pop-up level list.
 */
final class SelectionListener implements AdapterView.OnItemSelectedListener
{
	final GameMessageHandler handler;
	SelectionListener(GameMessageHandler handler) 
	{
		this.handler = handler;
	}

	public final void onItemSelected(AdapterView parent, View v, int position, long id)  
	{
	}

	public final void onNothingSelected(AdapterView parent) 
	{
	}
}
