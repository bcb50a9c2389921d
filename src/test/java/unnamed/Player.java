package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * A player at the phone: starts the MIDlet in MicroEmulator without a window,
 * with the game's JAD, presses the device's keys and reads what the screen
 * shows.
 */
public class Player
{
	/**
	 * Codes handed to the display as the device's keys.
	 */
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	/** The URLs the MIDlet asked the device to open. */
	public static final Vector urls = new Vector();

	public interface Check
	{
		boolean holds();
	}

	static
	{
		// The host reports a URL to open through a message; the URL is the text after this phrase.
		Message.addListener(new MessageListener()
		{
			public void showMessage(int level, String title, String text, Throwable e)
			{
				String asked = "the following URL:";
				// Messages without the phrase, or with no text at all, are ignored.
				if (text != null && text.indexOf(asked) >= 0)
				{
					urls.addElement(text.substring(text.indexOf(asked) + asked.length()).trim());
				}
			}
		});
	}

	/** Starts the MIDlet; rms is MicroEmulator's store: "memory", or "file" to keep it. */
	public static void start(String rms)
	{
		// A MIDlet still running from an earlier test is destroyed first, since GameCore's statics
		// are shared.
		if (GameCore.app != null && !GameCore.app.mIsDestroyed)
		{
			GameCore.app.destroyApp(true);
			GameCore.app.notifyDestroyed();
		}
		// Even a MIDlet already destroyed is waited on, so its game thread has ended before the
		// statics are cleared.
		if (GameCore.app != null)
		{
			waitForTheEnd();
		}
		// Cleared so the wait below sees the new MIDlet's canvas and not the last one's.
		GameCore.game = null;
		GameCore.canvas = null;
		// The system class loader lets the test read the same GameCore statics the MIDlet runs on.
		Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--rms", rms,
				"ca.lanredex.flight.J2MEApp", "--propertiesjad", "jbowling3d.jad"});
		waitFor("the title screen", new Check()
		{
			public boolean holds()
			{
				// Ready only once the canvas is current on the display, so that key presses reach
				// it.
				return GameCore.canvas != null && screen() instanceof TitleScreen && display() != null
						&& display().getCurrent() == GameCore.canvas;
			}
		});
	}

	/** The device's display of the MIDlet; null while the MIDlet is not running. */
	public static DisplayAccess display()
	{
		MIDletContext context = MIDletBridge.getMIDletContext(GameCore.midlet);
		// Null while the MIDlet has no context or no access yet.
		return context == null || context.getMIDletAccess() == null ? null : context.getMIDletAccess().getDisplayAccess();
	}

	public static void press(int key)
	{
		DisplayAccess display = display();
		display.keyPressed(key);
		// The 80 ms hold and 200 ms pause give the game thread time to see each press on its own.
		sleep(80);
		display.keyReleased(key);
		sleep(200);
	}

	public static void sleep(long ms)
	{
		try
		{
			// An interrupt only ends the sleep early; it is not passed on.
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	public static void waitFor(String what, Check check)
	{
		// Gives up after 30 seconds and puts the screen's texts in the failure.
		long until = System.currentTimeMillis() + 30000;
		while (!check.holds())
		{
			if (System.currentTimeMillis() > until)
			{
				throw new AssertionError("waited in vain for " + what + "; the screen shows:\n" + text());
			}
			sleep(50);
		}
	}

	public static Node screen()
	{
		// Read under the game's lock, so a screen change is never seen halfway.
		synchronized (GameCore.lock)
		{
			return GameCore.game == null ? null : GameCore.currentScreen();
		}
	}

	/** Waits until the MIDlet has ended and its game thread with it. */
	public static void waitForTheEnd()
	{
		waitFor("the MIDlet's end", new Check()
		{
			public boolean holds()
			{
				if (GameCore.app.mIsDestroyed)
				{
					// the host drops the paint that an ended MIDlet's serviceRepaints may wait for
					GameCore.app.mThread.interrupt();
				}
				// Both must hold: a destroyed MIDlet may still have its thread running.
				return GameCore.app.mIsDestroyed && !GameCore.app.mThread.isAlive();
			}
		});
	}

	/** The texts the screen shows, one a line; a highlighted entry is marked with "> ". */
	public static String text()
	{
		StringBuffer shown = new StringBuffer();
		synchronized (GameCore.lock)
		{
			if (GameCore.game != null)
			{
				texts(GameCore.game.child, shown);
			}
		}
		return shown.toString();
	}

	static void texts(Node node, StringBuffer shown)
	{
		for (; node != null; node = node.next)
		{
			// An inactive node is skipped together with everything it holds.
			if (!node.active)
			{
				continue;
			}
			SceneNode label = node instanceof SceneNode ? (SceneNode) node : node instanceof PoseNode ? ((PoseNode) node).label : null;
			// Empty labels give no line.
			if (label != null && label.active && label.bits != null && GameCore.sizeOf(label.bits.words) > 0)
			{
				// Carriage returns are dropped so that lines compare on a newline alone.
				shown.append(GameCore.toString(label.bits).replace("\r", "")).append('\n');
			}
			if (node instanceof GroupNode)
			{
				texts(((GroupNode) node).child, shown);
			}
		}
	}

	/** Paints the display as the device does; returns the count of text-coloured (white) pixels. */
	public static int paint()
	{
		// 176 by 220, the size of the Viewport.
		Image image = Image.createImage(176, 220);
		Graphics g = image.getGraphics();
		display().paint(g);
		int[] pixels = new int[176 * 220];
		image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
		int lit = 0;
		for (int i = 0; i < pixels.length; i++)
		{
			// Alpha is masked off; only pure white counts.
			if ((pixels[i] & 0xffffff) == 0xffffff)
			{
				lit++;
			}
		}
		return lit;
	}

	/** Moves the menu's highlight to the entry that reads entry and chooses it. */
	public static void choose(final String entry)
	{
		waitFor("the entry " + entry, new Check()
		{
			public boolean holds()
			{
				// The entry must end a line, so a longer entry that begins with it does not count.
				return text().indexOf(entry + "\n") >= 0;
			}
		});
		// At most ten steps down; if the entry is never highlighted, FIRE chooses whatever entry
		// is.
		for (int i = 0; i < 10 && !highlighted(entry); i++)
		{
			press(DOWN);
		}
		press(FIRE);
	}

	public static boolean highlighted(String entry)
	{
		synchronized (GameCore.lock)
		{
			// Valid only while a menu is the current screen; otherwise the cast fails.
			GameCore menu = (GameCore) GameCore.currentScreen();
			MenuScreen item = (MenuScreen) menu.items.elementAt(menu.index);
			return GameCore.toString(item.header.label.bits).equals(entry);
		}
	}

	/** From the title, sound on, to the main menu. */
	public static void toMainMenu()
	{
		press(FIRE);
		// Yes answers the sound question, so sound starts on.
		choose("Yes");
		waitFor("the main menu", new Check()
		{
			public boolean holds()
			{
				return screen() instanceof GameCore && ((GameCore) screen()).menuId == 0;
			}
		});
	}

	/** From the main menu to the first frame: the players, the ball and lane shown, the intro skipped. */
	public static void startGame(int players)
	{
		choose("Play");
		choose(players == 1 ? "1 player" : players + " players");
		waitFor("the ball and lane", new Check()
		{
			public boolean holds()
			{
				return screen() instanceof GameScreen && ((GameScreen) screen()).state == 3;
			}
		});
		// The first FIRE leaves the ball and lane; the second skips the intro once its roll shows.
		press(FIRE);
		waitFor("the intro's roll", new Check()
		{
			public boolean holds()
			{
				return screen() instanceof GameScreen && ((GameScreen) screen()).subState >= 8;
			}
		});
		press(FIRE);
		waitForPlay();
	}

	public static void waitForPlay()
	{
		waitFor("a player's turn", new Check()
		{
			public boolean holds()
			{
				Node s = screen();
				// State 0 or 5, with phase 0 and screenState 5, is a turn waiting for its throw.
				return s instanceof GameScreen && (((GameScreen) s).state == 0 || ((GameScreen) s).state == 5)
						&& ((GameScreen) s).phase == 0 && ((GameScreen) s).screenState == 5;
			}
		});
	}

	/** Throws the ball, skips the view of the throw once it may be, and waits for the pins to be counted. */
	public static void throwBall()
	{
		// The play screen is kept, since the view of the throw takes its place for a while.
		final GameScreen play = (GameScreen) screen();
		press(FIRE);
		waitFor("the view of the throw", new Check()
		{
			public boolean holds()
			{
				// A skip is taken only once the keys are unlocked; pressed sooner, it would be
				// lost.
				return screen() instanceof GameScreen && ((GameScreen) screen()).state == 2 && !((GameScreen) screen()).keyLocked;
			}
		});
		press(SOFT_LEFT);
		waitFor("the pins counted", new Check()
		{
			public boolean holds()
			{
				// Back on the play screen and past phase 1, the pins have been counted.
				return play.phase != 1 && screen() == play;
			}
		});
	}

	/** Throws until the turn is over and the next screen shows. */
	public static void playTurn()
	{
		final GameScreen play = (GameScreen) screen();
		do
		{
			waitForPlay();
			throwBall();
		}
		while (!GameCore.game.laneState.pending);
		waitFor("the end of the turn", new Check()
		{
			public boolean holds()
			{
				return screen() != play && screen() instanceof PlayScreen;
			}
		});
	}
}
