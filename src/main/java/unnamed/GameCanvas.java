/*
 * Connects the MIDP canvas to the game thread. paint draws the shared scene while holding
 * GameCore.lock. Key events become game codes, queued with kind 0 for a press, 1 for a repeat and
 * 2 for a release. Being shown or hidden becomes a queued signal.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The game's display: it paints the current scene and hands keys to the game thread. */
public class GameCanvas extends Canvas
{
	public GameCanvas()
	{
		setFullScreenMode(true);
	}

	protected void paint(Graphics g)
	{
		synchronized (GameCore.lock)
		{
			GameCore.paintGame(g, GameCore.scene);
		}
	}

	protected void keyPressed(int keyCode)
	{
		GameCore.queueKey(GameCore.codeOf(keyCode, this), 0);
	}

	protected void keyRepeated(int keyCode)
	{
		GameCore.queueKey(GameCore.codeOf(keyCode, this), 1);
	}

	protected void keyReleased(int keyCode)
	{
		GameCore.queueKey(GameCore.codeOf(keyCode, this), 2);
	}

	protected void showNotify()
	{
		GameCore.queueSignal(1, 1, GameCore.app);
	}

	protected void hideNotify()
	{
		GameCore.queueSignal(1, 0, GameCore.app);
	}
}
