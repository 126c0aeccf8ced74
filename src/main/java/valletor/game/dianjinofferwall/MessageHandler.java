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

			activity.dismissDialogs();
		}

		switch (message.what) {
		default:
			break;
		case 0x320:
			activity.loadLayout();
			break;
		case 0x828:
			activity.board.startGame();
			activity.showButtons();
			activity.positionButtons();
			break;
		case 0x83b:
			activity.board.clearMoves();
			activity.hideButtons();
			activity.board.setupBoard(activity.screenWidth, activity.buttonHeight, activity.tempLayout,
					3);
			break;
		case 0x8a2:
			activity.board.updateTimer();
			break;
		// Missing "x" or "y" extras read as 0; arg2 is passed through unchanged.
		case 0x9c4: {
			Bundle bundle = message.getData();
			int origin_x = bundle.getInt("x");
			int origin_y = bundle.getInt("y");
			activity.board.releasePiece(message.arg2, origin_x, origin_y);
			break;
		}
		case 0x9c5: {
			Bundle bundle = message.getData();
			int origin_x = bundle.getInt("x");
			int origin_y = bundle.getInt("y");
			activity.board.dragPiece(message.arg2, origin_x, origin_y);
			break;
		}
		case 0x9c6:
			// The layout is applied and the board rebuilt only when rotatePiece returns true.
			if (activity.board.rotatePiece(message.arg2)) {
				activity.applyLayout(activity.tempLayout);
				activity.sendUpdateMessage();
			}
			break;
		case 0xbba:
			activity.resumeGame();
			break;
		case 0xbc0:
			// While animationState stays 0 this message re-posts itself every 300 ms; the first
			// nonzero state stops the animation and the polling.
			if (activity.initStage == 0) {
				Message mesg = activity.handler.obtainMessage();
				mesg.what = 0xbc0;
				activity.handler.sendMessageDelayed(mesg, 300L);
				break;
			} else {
				activity.drawLayoutBackground();
			}
			break;
		case 0xc81:
			// clearDialog is built on first use; the next line relies on onCreateDialog(6) having
			// assigned it.
			if (activity.clearDialog == null) {
				activity.onCreateDialog(6);
			}

			// Shows the stored count minus 108, e.g. 115 stored layouts gives "7".
			activity.clearDialog.setMessage((new StringBuilder())
					.append("共有 ")
					.append(activity.settings.getStepCount() - 108)
					.append(" 个自定义或游戏过程中保存的布局\n\n确认要全部删除吗?")
					.toString());
			activity.clearDialog.show();
			break;
		case 0xc82: {
			// A 10 x 5 grid filled from the board; overlapping pieces show a short toast instead
			// of the save dialog.
			int[][] cells = new int[10][5];
			activity.applyLayout(cells);
			if (!LayoutParser.isValidLayout(cells)) {
				Toast.makeText(
						activity.getApplicationContext(),
						"提示:布局不正确,有部分棋子相互重叠",
						0).show();
			} else {
				if (activity.okDlg == null) {
					activity.onCreateDialog(4);
				}
				activity.okDlg.show();
			}
			break;
		}
		}
	}
}
