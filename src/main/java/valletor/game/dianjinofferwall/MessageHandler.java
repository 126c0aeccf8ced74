package valletor.game.dianjinofferwall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Runs on the looper it was created on, so every activity and board call below happens on that
 * thread.
 */
final class MessageHandler extends Handler {
	final HuaRDSetLayoutActivity activity;

	MessageHandler(HuaRDSetLayoutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		// Codes 2205–2209 are ignored while pendingAction is 1; otherwise they play the click sound.
		// No case below matches them, so the click is their only effect.
		if (message.what >= 2205 && message.what <= 2209) {
			if (activity.pendingAction == 1) {
				return;
			}

			activity.playClickSound();
		}

		switch (message.what) {
		default:
			break;
		case 800:
			activity.loadLayout();
			break;
		case 2088:
			activity.board.startGame();
			activity.showButtons();
			activity.positionButtons();
			break;
		case 2107:
			activity.board.stopGame();
			activity.hideButtons();
			activity.board.setupBoard(activity.screenWidth, activity.buttonHeight, activity.tempLayout,
					3);
			break;
		case 2210:
			activity.board.updateTimer();
			break;
		// Missing "x" or "y" extras read as 0; arg2 is passed through unchanged.
		case 2500: {
			Bundle bundle = message.getData();
			int origin_x = bundle.getInt("x");
			int origin_y = bundle.getInt("y");
			activity.board.releasePiece(message.arg2, origin_x, origin_y);
			break;
		}
		case 2501: {
			Bundle bundle = message.getData();
			int origin_x = bundle.getInt("x");
			int origin_y = bundle.getInt("y");
			activity.board.dragPiece(message.arg2, origin_x, origin_y);
			break;
		}
		case 2502:
			// The layout is applied and the board rebuilt only when rotatePiece returns true.
			if (activity.board.rotatePiece(message.arg2)) {
				activity.applyLayout(activity.tempLayout);
				activity.sendUpdateMessage();
			}
			break;
		case 3002:
			activity.resumeGame();
			break;
		case 3008:
			// While initStage stays 0 this message re-posts itself every 300 ms; the first
			// nonzero stage draws the background and ends the polling.
			if (activity.initStage == 0) {
				Message mesg = activity.handler.obtainMessage();
				mesg.what = 3008;
				activity.handler.sendMessageDelayed(mesg, 300L);
				break;
			} else {
				activity.drawLayoutBackground();
			}
			break;
		case 3201:
			// clearDialog is built on first use; the next line relies on onCreateDialog having
			// assigned it.
			if (activity.clearDialog == null) {
				activity.onCreateDialog(activity.clearDialogId);
			}

			// Shows the stored count minus 108, e.g. 115 stored layouts gives "7".
			activity.clearDialog.setMessage("共有 " + (activity.settings.getStepCount() - 108)
					+ " 个自定义或游戏过程中保存的布局\n\n确认要全部删除吗?");
			activity.clearDialog.show();
			break;
		case 3202: {
			// A 10 x 5 grid filled from the board; overlapping pieces show a short toast instead
			// of the save dialog.
			int[][] cells = new int[10][5];
			activity.applyLayout(cells);
			if (!LayoutParser.isValidLayout(cells)) {
				Toast.makeText(
						activity.getApplicationContext(),
						"提示:布局不正确,有部分棋子相互重叠",
						Toast.LENGTH_SHORT).show();
			} else {
				if (activity.saveDialog == null) {
					activity.onCreateDialog(activity.saveDialogId);
				}
				activity.saveDialog.show();
			}
			break;
		}
		}
	}
}
