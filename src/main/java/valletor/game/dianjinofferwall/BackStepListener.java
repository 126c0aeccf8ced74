/*
 * Confirms an undo from backDialog: the requested step count goes to the activity handler as
 * message 0xbb9 after one second, with arg1 the steps to undo and arg2 the move count at click
 * time.
 */
package valletor.game.dianjinofferwall;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

final class BackStepListener implements android.view.View.OnClickListener {

    final HuaRDGameActivity activity;

    BackStepListener(HuaRDGameActivity huarongdaoactivity) {
        activity = huarongdaoactivity;
    }

    public final void onClick(View view) {
        activity.playClickSound();
        int n = activity.gameView.moves.size();
        EditText et;
        int nUndo = 0;
        int nStart = 0;
        et = (EditText) activity.backDialog.findViewById(R.id.backedit);
        try {
            nUndo = Integer.parseInt(et.getText().toString());
        } catch (Exception e) {
        }
        // Empty or non-numeric text leaves 0, which means up to 10 steps; any count is then capped
        // at the recorded moves, e.g. 25 asked with 14 moves gives 14.
        if (nUndo == 0)
            if (n > 10) 
                nUndo = 10;
            else
                nUndo = n;
        if (nUndo > n)
            nUndo = n;
        nStart = n;
        Message message = activity.handler.obtainMessage();
        message.what = 0xbb9;
        message.arg1 = nUndo;
        message.arg2 = nStart;
        activity.handler.sendMessageDelayed(message, 1000L);
        activity.backDialog.cancel();
    }
}
