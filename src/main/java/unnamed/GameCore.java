/*
 * Runs the menus and the bowling game on one thread. Screens sit on a stack in game.screens:
 * pushScreen covers the top screen with leaveScreen before it enters the new one, popScreen
 * removes the top and resumes the one below, and each screen loads its pack the first time it is
 * entered. The canvas thread only queues keys; tick drains that queue, advances the clock and its
 * observers, steps widgets and slides, and ends by requesting a repaint. A roll is simulated in
 * full by placeBall and stored as timed samples. The watch and replay screens play it back through
 * seekWorld, and rollDone then scores the pins it left through addRoll in
 * lanes.rolls[player][frame][roll], where -1 marks a roll not yet made. saveSettings writes the
 * settings, high scores and the book of rolls to one record store after every change.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import ca.lanredex.flight.J2MEApp;

/**
 * A screen of the game, built from a menu pack, and the static helpers that
 * the game's objects share; a helper takes its object last.
 *
 * A screen is made with its menu's id: GameCore(id) on its own,
 * GameCore((byte) id, parent, keys) over a parent screen, and
 * GameCore((byte) 9, parent, text, keys) as the message box. GameCore(n, 0)
 * is a widget of n animated parts (a menu entry, a carousel).
 */
public class GameCore extends GroupNode
{
	// ---- key codes handed to the screens
	public static final byte KEY_UP = 13;
	/**
	 * setButton uses these codes as indexes into a 3D screen's keyStates array of 20 flags and
	 * drops any code outside it. codeOf also returns 10 and 11 for '*' and '#', and -1 for a key
	 * it does not map.
	 */
	public static final byte KEY_DOWN = 14;
	public static final byte KEY_LEFT = 8;
	public static final byte KEY_RIGHT = 9;
	public static final byte KEY_FIRE = 17;
	public static final byte KEY_SOFT_LEFT = 18;
	public static final byte KEY_SOFT_RIGHT = 19;

	// ---- what the MIDlet and the game share
	public static J2MEApp app;
	public static MIDlet midlet;
	public static ResourceManager resources;
	public static MainGame game;
	public static Scene scene;
	public static GameCanvas canvas;
	public static ByteBuffer buffer;
	public static boolean repaintEnabled;
	public static boolean skipSignals;
	/**
	 * GameCanvas.paint holds this monitor for the whole time it draws the scene.
	 */
	public static final Object lock = new Object();
	public static Background background;
	public static Graphics3D graphics3d;
	/**
	 * paintGame steps this clock by 1 before each paint and draws the game with the position it
	 * had before that step.
	 */
	public static FixedPointTicker clock = new FixedPointTicker();
	public static Viewport display = new Viewport();
	/**
	 * allocateHandle hands out increasing numbers from this counter: 1, then 2, and so on.
	 */
	public static int lastHandle;
	/** The game's clock in ms, and the MIDlet's time at the last step. */
	public static long time;
	/**
	 * The value -1 means no earlier step, so the next tick counts a delta of 0. setLocked puts it
	 * back to -1, so time spent paused never reaches the game as one large delta.
	 */
	public static long lastTime = -1;
	/**
	 * Each entry is kind << 8 | code. queueKey fills it from the canvas thread and tick empties it
	 * from the front, both under its lock. When 16 keys are waiting, further keys are dropped.
	 */
	public static int[] keyQueue = new int[16];
	public static int keyCount;
	/**
	 * The pack that a TAG_REF reference is looked up in. readObject points it at the pack being
	 * read and puts the previous value back afterwards; enterScreen sets it before it builds a
	 * screen's entries.
	 */
	public static StreamReader2 loadingPack;

	// ---- the screen
	public int menuId;
	public StreamReader2 menu;
	public GroupNode container;
	public GameCore nextScreen;
	public Bits text;
	/**
	 * Bit 1 lets the left soft key choose the entry and shows its label; bit 2 does the same for
	 * the right soft key, which goes back. With 5 only bit 1 of the two is set, so the right key
	 * does nothing on that screen.
	 */
	public int keys;
	public int index;
	/**
	 * One action for each entry: the kind in the high byte and the argument in the low byte, as
	 * runAction reads them.
	 */
	public int[] actions;
	public Vector items;
	public boolean focused;

	// ---- the widget
	public byte kind;
	public int bufferCount;
	public BufferPair[] buffers;
	public BufferPair[] pairs;
	public boolean changed;
	public boolean paused;
	public boolean locked;

	public GameCore(int menuId, int selection, int keys)
	{
		super(1);
		this.menuId = menuId;
		this.index = selection;
		this.keys = keys;
	}

	public GameCore(int menuId)
	{
		// A plain screen starts on its first entry with both soft keys on (3 sets bits 1 and 2).
		this(menuId, 0, 3);
	}

	/** Menu menuId opened over the parent screen, which the stack keeps below it. */
	public GameCore(byte menuId, Node parent, int keys)
	{
		this(menuId, 0, keys);
	}

	public GameCore(byte menuId, Node parent, Bits text, int keys)
	{
		this(menuId, parent, keys);
		this.text = text;
	}

	/** A widget of count animated parts, each a node with its home position and two tracks. */
	public GameCore(int count, int zero)
	{
		super(1);
		bufferCount = count;
		buffers = new BufferPair[count];
		for (int i = 0; i < count; i++)
		{
			buffers[i] = new BufferPair();
		}
		// pairs and buffers are the same array, so a part reached through either name is the same
		// object.
		pairs = buffers;
	}

	// =====================================================================
	// Screen events; the screens override them.
	// =====================================================================

	public StreamReader2 createLayout()
	{
		// The screen's pack is object menuId of the game's root pack. enterScreen asks for it only
		// while the screen has no menu yet.
		return loadMenu(menuId, game.rootGroup);
	}

	/** Refreshes the values the screen shows. */
	public void refreshCounters()
	{
		if (text != null && menu != null)
		{
			// Object 2 of the screen's pack is the text node that shows the message passed to the
			// message-box constructor.
			setBits(text, (SceneNode) readObject(2, menu));
		}
		for (int i = 0; items != null && i < items.size(); i++)
		{
			// Only TOGGLE entries depend on the settings. Option 0 reads the sound flag
			// (settings.active), 1 the hints and any other the fullscreen flag. The label is the
			// option's name, object 60 + option, followed by object 70 when on or 71 when off;
			// hints on gives object 61 then object 70.
			if ((actions[i] & 0xff00) == TOGGLE)
			{
				int option = actions[i] & 0xff;
				boolean on = option == 0 ? game.settings.active : option == 1 ? game.settings.showHints : game.settings.fullscreen;
				setFrame(appendTo(((Bits) readObject(on ? 70 : 71, menu)).words, (Bits) readObject(60 + option, menu)),
						((MenuScreen) items.elementAt(i)).header);
			}
		}
	}

	/** Sets the soft key labels. */
	public void updateSoftKeys()
	{
		StreamReader2 labels = game.layerSet.layers[2];
		// The soft key bar is shown first, then each label is set from the layer-2 pack (object 11
		// on the left, 9 on the right) or cleared when its key bit is off.
		setGroupOpen(true, game.sceneRefs);
		setPrimaryLabel((keys & 1) != 0 ? (Bits) readObject(11, labels) : null, game.sceneRefs);
		setSecondaryLabel((keys & 2) != 0 ? (Bits) readObject(9, labels) : null, game.sceneRefs);
	}

	/** Puts back what the screen borrowed from its packs. */
	public void clearItems()
	{
	}

	public void showLayers()
	{
	}

	public void hideLayers()
	{
	}

	public void onUpdate()
	{
	}

	public void refresh()
	{
		markDirty(this);
	}

	/** The player chose the highlighted entry, or pressed fire on a screen without entries. */
	public void onSelect()
	{
		// Without entries or without an action table, fire and the left soft key fall back to
		// onAction. By default that closes the screen.
		if (items == null || items.isEmpty() || actions == null)
		{
			onAction();
			return;
		}
		// actions and items always have the same length, because enterScreen makes one entry for
		// each action, so index can address both.
		runAction(actions[index], this);
	}

	/** The left soft key, or fire where there is nothing to choose: a page of text is closed. */
	public void onAction()
	{
		popScreen();
	}

	/** The right soft key: back. */
	public void advanceScreen()
	{
		// Without the right-key bit the key does nothing. A waiting nextScreen is pushed over this
		// screen and then forgotten by setScreen; otherwise this screen is removed and the one
		// below returns.
		if ((keys & 2) == 0)
		{
			return;
		}
		if (nextScreen != null)
		{
			setScreen(this);
			return;
		}
		popScreen();
	}

	/** The MIDlet is paused while this screen is shown. */
	public void pauseGame()
	{
		markDirty(this);
	}

	public void keyPressed(byte keyCode)
	{
		switch (keyCode)
		{
		case KEY_UP:
		case KEY_DOWN:
			if (items != null && !items.isEmpty())
			{
				int n = items.size();
				// The highlight wraps round. With 4 entries, up adds 3, so from index 0 it goes to
				// 3; down from 3 gives (3 + 1) % 4 = 0.
				index = (index + (keyCode == KEY_UP ? n - 1 : 1)) % n;
				markDirty(this);
			}
			break;
		case KEY_FIRE:
			onSelect();
			break;
		case KEY_SOFT_LEFT:
			// Without bit 1 the left soft key does nothing, even on a screen that has entries.
			if ((keys & 1) != 0)
			{
				onSelect();
			}
			break;
		case KEY_SOFT_RIGHT:
			advanceScreen();
			break;
		}
	}

	public void keyHeld(byte keyCode)
	{
	}

	public void onChildChanged(Node node)
	{
	}

	/** A widget's step: delta ms, and whether its screen has the focus. */
	public void onToggle(int delta, boolean active)
	{
	}

	// =====================================================================
	// The screen stack. MainGame.screens holds the screens, the current one last.
	// =====================================================================

	public static Node currentScreen()
	{
		Vector s = game.screens.items;
		// An empty stack gives null. tick answers that by opening the main menu at the end of the
		// step.
		return s.isEmpty() ? null : (Node) s.lastElement();
	}

	/** Puts a screen on top of the current one. */
	public static void pushScreen(byte transition, Node screen, int delay)
	{
		Node current = currentScreen();
		// The screen below is covered before the new one goes on the stack, so it is detached and
		// out of focus before the new screen is added and entered.
		if (current != null)
		{
			leaveScreen(current, false);
		}
		game.screens.items.addElement(screen);
		enterScreen(screen);
	}

	public static void present(byte transition, Node screen, int delay)
	{
		pushScreen(transition, screen, delay);
	}

	/** Removes the current screen; the one below it comes back (with none, the main menu follows at the next step). */
	public static void popScreen()
	{
		Node current = currentScreen();
		if (current == null)
		{
			return;
		}
		// The screen leaves as removed (a 3D screen goes to state 6) and comes off the stack
		// before the screen below is looked up.
		leaveScreen(current, true);
		game.screens.items.removeElement(current);
		Node below = currentScreen();
		// The screen below gets resumeScreen rather than a fresh start: a menu keeps the pack it
		// loaded, and a 3D screen keeps its play state.
		if (below != null)
		{
			resumeScreen(below);
		}
	}

	public static void pushScreen()
	{
		popScreen();
	}

	/** Leaves every screen. */
	public static void clearScreens()
	{
		// Each screen leaves as removed and none is resumed, so the stack ends empty. Callers push
		// the next screen straight after.
		while (!game.screens.items.isEmpty())
		{
			Node current = currentScreen();
			leaveScreen(current, true);
			game.screens.items.removeElement(current);
		}
	}

	public static void switchTo(byte transition, Node screen, int delay)
	{
		clearScreens();
		pushScreen(transition, screen, delay);
	}

	/** Goes to one of the game's own screens: 1 the main menu, 2 the buy screen. */
	public static void gotoScreen(int id)
	{
		// Id 2 pushes the buy screen over whatever is shown. Any other id clears the stack, ends
		// play and opens a main menu: menu 0 with keys 5 once laneState.unlocked is set, menu 7
		// before that.
		if (id == 2)
		{
			pushScreen((byte) 2, new BuyScreen(), -2);
			return;
		}
		clearScreens();
		game.exitRequested = false;
		game.inPlay = false;
		if (game.laneState.unlocked)
		{
			pushScreen((byte) 2, new GameCore((byte) 0, null, 5), -2);
		}
		else
		{
			pushScreen((byte) 2, new GameCore(7), -2);
		}
	}

	public static void back(int id)
	{
		gotoScreen(id);
	}

	/** Ends the match a screen belongs to and returns to the main menu. */
	public static void showExit(Node screen)
	{
		game.exitRequested = false;
		gotoScreen(1);
	}

	public static void closeScreen(Node screen)
	{
		showExit(screen);
	}

	/** The screen's next screen, if any, replaces it. */
	public static void setScreen(GameCore screen)
	{
		// Does nothing when there is no next screen. The next screen is cleared once it has been
		// pushed, so it is pushed at most once.
		if (screen.nextScreen != null)
		{
			pushScreen((byte) 2, screen.nextScreen, -2);
			screen.nextScreen = null;
		}
	}

	public static void resetInput()
	{
		// Drops every key still waiting in the queue.
		keyCount = 0;
	}

	public static void enterScreen(Node node)
	{
		// The screen becomes the last child of the root node, so it is painted after the screens
		// below it.
		addChild(game.rootNode, node);
		if (node instanceof GameCore)
		{
			GameCore screen = (GameCore) node;
			// Only the first entry loads the pack, its group, its action table and its entries.
			// Entering it again after resumeScreen reuses all of them.
			if (screen.menu == null)
			{
				screen.menu = screen.createLayout();
				// Object 0 of a screen's pack is its group and object 1 its action table; an empty
				// action table means no entries.
				screen.container = (GroupNode) readObject(0, screen.menu);
				screen.actions = (int[]) readObject(1, screen.menu);
				if (screen.actions != null && screen.items == null)
				{
					screen.items = new Vector();
					// Each entry reads its own objects from this pack. The next-object index is
					// set to 3, and readObject(-1, pack) hands out objects 3, 4 and so on in turn.
					loadingPack = screen.menu;
					screen.menu.index = 3;
					for (int i = 0; i < screen.actions.length; i++)
					{
						screen.items.addElement(new MenuScreen(screen.menu));
					}
				}
			}
			if (screen.container != null)
			{
				addChild(screen, screen.container);
			}
			// The pack's child packs have their root groups put under the layer node while the
			// screen is up; leaveScreen takes them away again.
			if (screen.menu.children != null)
			{
				for (int i = 0; i < screen.menu.children.length; i++)
				{
					setMenuVisible(true, screen.menu.children[i]);
				}
			}
			// focused is set before refreshCounters and markDirty, because markDirty copies it
			// into every entry when it picks header or footer.
			screen.focused = true;
			screen.refreshCounters();
			screen.updateSoftKeys();
			screen.showLayers();
			screen.onEnter();
			markDirty(screen);
		}
		else
		{
			// A 3D screen hears its events in this order, then becomes state 5 (running).
			BaseScreen screen = (BaseScreen) node;
			screen.markDirty();
			screen.startGame();
			screen.platformRequest();
			screen.handleSignal(screen, -118, 0);
			screen.screenState = 5;
		}
	}

	/** The screen stops being the current one: removed, or covered by another. */
	public static void leaveScreen(Node node, boolean removed)
	{
		if (node instanceof GameCore)
		{
			GameCore screen = (GameCore) node;
			screen.focused = false;
			screen.clearItems();
			screen.hideLayers();
			if (screen.menu.children != null)
			{
				for (int i = 0; i < screen.menu.children.length; i++)
				{
					setMenuVisible(false, screen.menu.children[i]);
				}
			}
			screen.onExit();
		}
		else
		{
			BaseScreen screen = (BaseScreen) node;
			// The clock stops calling the screen's onLayout before its hide events run. Only
			// resumeScreen adds it back as an observer.
			removeObserver(screen);
			screen.hideNotify();
			// A removed screen goes to state 6 and gets onHide; a covered one goes to state 4 and
			// gets onInit.
			if (removed)
			{
				screen.screenState = 6;
				screen.onHide();
			}
			else
			{
				screen.screenState = 4;
				screen.onInit();
			}
		}
		// Both kinds of screen end up detached from their parent. For a GameCore, its packs'
		// groups were already taken out from under the layer node above.
		attachTo(null, node);
	}

	public static void resumeScreen(Node node)
	{
		if (node instanceof GameCore)
		{
			enterScreen(node);
			return;
		}
		BaseScreen screen = (BaseScreen) node;
		// A 3D screen that has key flags gets a new, cleared set, so keys held while it was
		// covered do not stay pressed.
		if (screen instanceof GameScreen && ((GameScreen) screen).keyStates != null)
		{
			((GameScreen) screen).keyStates = new boolean[20];
		}
		addChild(game.rootNode, screen);
		screen.screenState = 5;
		screen.platformRequest();
		addObserver(screen);
		screen.onRemoved();
		// A MenuScreen2 that had already finished runs startGame again when it comes back.
		if (screen instanceof MenuScreen2 && ((MenuScreen2) screen).finished)
		{
			screen.startGame();
		}
	}

	// =====================================================================
	// The menu entries' actions: an action is a kind (high byte) and an argument.
	// =====================================================================

	public static final int OPEN_MENU = 0x100;
	public static final int PLAY = 0x200;
	public static final int TOGGLE = 0x300;
	public static final int MORE_GAMES = 0x400;
	public static final int BUY = 0x500;
	public static final int EXIT = 0x600;
	public static final int BACK = 0x700;
	public static final int RESUME = 0x800;
	public static final int MAIN_MENU = 0x900;
	public static final int SOUND = 0xA00;
	public static final int SCORES = 0xB00;
	public static final int REPLAY = 0xC00;

	/**
	 * Splits an action into its kind (high byte) and argument (low byte): 0x103 opens menu 3 over
	 * this screen, 0x202 starts play for two players, 0x301 toggles hints. A kind with no case
	 * does nothing.
	 */
	public static void runAction(int action, GameCore screen)
	{
		int arg = action & 0xff;
		switch (action & 0xff00)
		{
		case OPEN_MENU:
			pushScreen((byte) 2, new GameCore((byte) arg, screen, 3), -2);
			break;
		case PLAY:
			// Play begins on the choosing screen, GameScreen state 3. When that finishes,
			// afterFinish replaces it with state 1.
			game.laneState.playerCount = (byte) arg;
			pushScreen((byte) 2, new GameScreen(3), -2);
			break;
		case TOGGLE:
			toggleOption(arg, game.settings);
			screen.refreshCounters();
			break;
		case SOUND:
			// Sets the sound to the argument (0 off, anything else on) and only toggles when it
			// differs. It also marks the game unlocked and lets the match go on.
			if (game.settings.active != (arg != 0))
			{
				toggleOption(0, game.settings);
			}
			game.laneState.unlocked = true;
			game.match.continueMatch = true;
			popScreen();
			// currentScreen() runs after popScreen, so the new menu's parent is the screen that
			// was below this one.
			pushScreen((byte) 2, new GameCore((byte) 0, currentScreen(), 5), -2);
			break;
		case MORE_GAMES:
			pushScreen((byte) 2, new MoreGamesScreen(), -2);
			break;
		case BUY:
			gotoScreen(2);
			break;
		case EXIT:
			pushScreen((byte) 2, new MoreGamesScreen(true), -2);
			break;
		case BACK:
			popScreen();
			break;
		case RESUME:
			popScreen();
			break;
		case REPLAY:
			popScreen();
			// Over a play screen, the replay is left to that screen: its afterFinish sees
			// replayPending and pushes the replay view. Elsewhere, a replay view (state 4) is
			// pushed at once.
			if (currentScreen() instanceof GameScreen)
			{
				game.match.replayPending = true;
			}
			else
			{
				pushScreen((byte) 2, new GameScreen(4), -2);
			}
			break;
		case SCORES:
		{
			// Both tables go in one text, five places each and two to a line. Places 1 and 3 and 5
			// start a new line, and 2 and 4 follow after four spaces: "1. 210    2. 180" then "3.
			// 150    4. 120" then "5. 90".
			StringBuffer text = new StringBuffer();
			for (int table = 0; table < 2; table++)
			{
				text.append(table == 0 ? "One player" : "Several players");
				for (int i = 0; i < 5; i++)
				{
					text.append(i % 2 == 0 ? "\n" : "    ").append(i + 1).append(". ").append(game.settings.scoreTable[table][i]);
				}
				text.append("\n\n");
			}
			pushScreen((byte) 2, new GameCore((byte) 9, screen, toBits(text.toString()), 3), -2);
			break;
		}
		case MAIN_MENU:
			game.exitRequested = true;
			game.laneState.kind = 0; // the match is given up: the next Play begins a new one
			popScreen();
			// The screen under the pause menu gets its select action when it is a play screen;
			// from anywhere else the main menu opens.
			if (currentScreen() instanceof PlayScreen)
			{
				((PlayScreen) currentScreen()).onSelect();
			}
			else
			{
				gotoScreen(1);
			}
			break;
		}
	}

	/** Options: 0 sound, 1 hints, 2 fullscreen. */
	public static void toggleOption(int option, GameData data)
	{
		// Option 0 also hides or shows the sound player, and updateTile stops what is playing when
		// it is hidden.
		switch (option)
		{
		case 0:
			data.active = !data.active;
			Tile sound = currentTile();
			sound.hidden = !data.active;
			updateTile(sound);
			break;
		case 1:
			data.showHints = !data.showHints;
			break;
		case 2:
			data.fullscreen = !data.fullscreen;
			break;
		}
		// Every change is written to the store at once.
		saveSettings(data);
	}

	// =====================================================================
	// Packs: a header (two ints), the count of objects, their offsets, then
	// the objects; an object is a tag and what the tag's reader reads.
	// =====================================================================

	public static final byte TAG_REF = 1;
	public static final byte TAG_TEXT = 2;
	public static final byte TAG_SHORTS = 3;
	public static final byte TAG_INTS = 4;
	public static final byte TAG_GROUP = 5;
	public static final byte TAG_LABEL = 6;
	public static final byte TAG_POSE = 7;
	public static final byte TAG_SKIN = 8;
	public static final byte TAG_TEXTURE = 9;
	public static final byte TAG_TABLE = 10;
	public static final byte TAG_BUTTON = 11;
	public static final byte TAG_SOUND = 12;

	/** Opens pack id, named by the root pack's object id. */
	public static StreamReader2 loadMenu(int id, StreamReader2 root)
	{
		// Object id of the root pack is the text that names the pack. The new reader is opened
		// from that name at part 0.
		return new StreamReader2((Bits) readObject(id, root), 0);
	}

	/** Object index of a pack, read once and kept; -1 is the object after the last one read. */
	public static Object readObject(int index, StreamReader2 pack)
	{
		// -1 takes the pack's next-object index and advances it. This is how a screen's entries
		// read objects 3, 4, ... in turn.
		if (index == -1)
		{
			index = pack.index++;
		}
		// A chunk window passes the lookup up to its parent, adding its start offset at each
		// level. A window starting at 5 turns index 2 into 7 of the parent.
		while (pack.parent != null)
		{
			index += pack.startOffset;
			pack = pack.parent;
		}
		if (index < 0 || index >= pack.size)
		{
			return null;
		}
		// The cache is made on the first lookup and then filled object by object as each is asked
		// for.
		if (pack.values == null)
		{
			pack.values = new Object[pack.size];
		}
		if (pack.values[index] == null)
		{
			// The shared reader's place and loadingPack are saved and restored around the nested
			// read. A TAG_REF met inside an object recurses into this method, and this keeps it
			// from disturbing the outer read.
			StreamReader2 outer = loadingPack;
			StreamReader r = pack.reader;
			int at = r.count;
			loadingPack = pack;
			// codes holds the byte offset of each object in the pack's data.
			r.count = pack.codes[index];
			pack.values[index] = readObject((short) -1, true, false, r);
			r.count = at;
			loadingPack = outer;
		}
		return pack.values[index];
	}

	/**
	 * These names all read one object through readObject. The int[] versions cast the result.
	 */
	public static Object getResource(int index, StreamReader2 pack)
	{
		return readObject(index, pack);
	}

	public static Object loadItem(int index, StreamReader2 pack)
	{
		return readObject(index, pack);
	}

	public static Object create(int index, StreamReader2 pack)
	{
		return readObject(index, pack);
	}

	/** Object index of the current screen's menu. */
	public static Object makeItem(int index, int frame)
	{
		return readObject(index, ((GameCore) currentScreen()).menu);
	}

	public static int[] readIntArray(int index, int[] unused, StreamReader2 pack)
	{
		return (int[]) readObject(index, pack);
	}

	public static int[] createAttrs(int index, int[] unused, StreamReader2 pack)
	{
		return (int[]) readObject(index, pack);
	}

	/** A window on a pack that starts at its object offset. */
	public static StreamReader2 openChunk(int offset, StreamReader2 pack)
	{
		// The window shares its parent's reader and counts objects from offset on as its own. With
		// offset 4 on a pack of 10 objects, its size is 6 and its object 0 is the parent's object
		// 4.
		StreamReader2 chunk = new StreamReader2(1);
		chunk.parent = pack;
		chunk.startOffset = offset;
		chunk.reader = pack.reader;
		chunk.size = (short) (pack.size - offset);
		chunk.ok = true;
		return chunk;
	}

	public static void closeChunk(StreamReader2 chunk)
	{
		chunk.ok = false;
	}

	/** Whether the pack's objects are read as they are asked for (false) or kept loaded. */
	public static void setLoaded(boolean loaded, StreamReader2 pack)
	{
		pack.compressed = loaded;
	}

	/** Reads an object at the reader's place: its tag, then the object. */
	public static Object readObject(short family, boolean nullable, boolean shared, StreamReader r)
	{
		byte tag = readByte(r);
		switch (tag)
		{
		case TAG_REF:
			// A short index into loadingPack. readObject caches the result, so two references to
			// the same index give the same object.
			return readObject(readShort(r), loadingPack);
		case TAG_TEXT:
			return readBits(r);
		case TAG_SHORTS:
		{
			// A count first, then that many big-endian shorts. TAG_INTS and TAG_TABLE read ints
			// the same way.
			short[] a = new short[readShort(r)];
			for (int i = 0; i < a.length; i++)
			{
				a[i] = readShort(r);
			}
			return a;
		}
		case TAG_INTS:
		case TAG_TABLE:
		{
			int[] a = new int[readShort(r)];
			for (int i = 0; i < a.length; i++)
			{
				a[i] = readInt(r);
			}
			// A table wraps the ints in a SlotTable; TAG_INTS returns the bare array.
			if (tag == TAG_TABLE)
			{
				SlotTable table = new SlotTable(0);
				table.values = a;
				return table;
			}
			return a;
		}
		case TAG_GROUP:
		case TAG_BUTTON:
		{
			// A button row reads no type byte, while a plain group reads its type first; both then
			// load their contents from loadingPack.
			GroupNode group = tag == TAG_BUTTON ? new ButtonRow() : new GroupNode(readByte(r));
			group.load(loadingPack);
			return group;
		}
		case TAG_LABEL:
		{
			SceneNode node = new SceneNode(readByte(r));
			// The type byte decides how the rest is read. Type 2 is the text node that
			// refresh(SceneNode) lays out.
			switch (node.type)
			{
			case 1:
				node.syncState(r);
				break;
			case 2:
				node.bindResources(r);
				break;
			default:
				node.load(r);
				break;
			}
			return node;
		}
		case TAG_POSE:
		{
			PoseNode node = new PoseNode(readByte(r));
			node.load(r);
			return node;
		}
		case TAG_SKIN:
			return new Skin(readByte(r));
		case TAG_TEXTURE:
		{
			Texture texture = new Texture(readByte(r));
			readTexture(r, texture);
			return texture;
		}
		case TAG_SOUND:
		{
			// A sound code, then the resource name. When the resource is missing, data stays null
			// and select later plays nothing for that sound.
			Tile sound = new Tile(0);
			sound.code = readShort(r);
			String name = toString(readBits(r));
			InputStream in = GameCore.class.getResourceAsStream(name);
			// getResourceAsStream returns null for a name the MIDlet's jar does not hold.
			if (in != null)
			{
				sound.data = readAll(in);
			}
			return sound;
		}
		default:
			return null;
		}
	}

	/** A texture's image resource, when it has one: art is left blank, so most have none. */
	public static void readTexture(StreamReader r, Texture texture)
	{
		String name = toString(readBits(r));
		// An empty name reads no image. An image that fails to load leaves image null, and
		// drawFrame then draws nothing for it.
		if (name.length() > 0)
		{
			try
			{
				texture.image = Image.createImage(name);
				texture.width = (short) texture.image.getWidth();
				texture.height = (short) texture.image.getHeight();
			}
			catch (Exception e)
			{
				texture.image = null;
			}
		}
	}

	/** A node's place: x, y, width, height, and whether it is shown. */
	public static void readNode(StreamReader r, Node node)
	{
		// Four shorts then a flag byte, nine bytes in all.
		node.bounds = readShort(r);
		node.boundsY = readShort(r);
		node.buffer = readShort(r);
		node.bufferHeight = readShort(r);
		node.active = readByte(r) != 0;
	}

	public static void readNode(StreamReader2 pack, Node node)
	{
		readNode(pack.reader, node);
	}

	public static Node loadNode(short family, boolean nullable, boolean shared, StreamReader2 pack)
	{
		return (Node) readObject(family, nullable, shared, pack.reader);
	}

	public static byte[] readAll(InputStream in)
	{
		try
		{
			// The stream is copied in 1024-byte chunks into a growing buffer, then trimmed to an
			// array of exactly the bytes read. Any exception gives null.
			ByteBuffer out = new ByteBuffer();
			byte[] chunk = new byte[1024];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(chunk)) > 0)
			{
				for (int i = 0; i < n; i++)
				{
					writeByte(chunk[i], out);
				}
			}
			in.close();
			byte[] data = new byte[out.position];
			System.arraycopy(out.data, 0, data, 0, out.position);
			return data;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// ---- the readers of a pack or a store: big-endian values at the reader's place

	/** A pack's file: "/" + name + ".bin", read whole. */
	public static void prepareStream(int part, StreamReader r)
	{
		InputStream in = GameCore.class.getResourceAsStream(toString(r.hash) + "bin");
		if (in != null)
		{
			// The whole file is held in buffer. A missing file leaves buffer and size as they were
			// and only rewinds.
			r.buffer = readAll(in);
			r.input = in;
			r.bufferSize = r.buffer.length;
		}
		r.count = 0;
	}

	public static void resetStream(int part, StreamReader r)
	{
		r.count = 0;
	}

	public static int readHeader(StreamReader r)
	{
		return readInt(r);
	}

	public static int available(StreamReader r)
	{
		return r.bufferSize - r.count;
	}

	public static byte readByte(StreamReader r)
	{
		// At the end it sets eof and returns 0 instead of throwing, so a short pack reads zeros.
		// Only eof shows that this happened.
		if (r.count >= r.bufferSize)
		{
			r.eof = true;
			return 0;
		}
		return r.buffer[r.count++];
	}

	public static short readShort(StreamReader r)
	{
		// Big-endian: 0x01 0x2C gives 300. Both bytes are masked before they are joined, so 0xFF
		// 0xFF gives (short) -1.
		int hi = readByte(r) & 0xff;
		return (short) ((hi << 8) | (readByte(r) & 0xff));
	}

	public static int readInt(StreamReader r)
	{
		// The low short is masked as well, so 0x0000 0xFFFF gives 65535 rather than -1.
		int hi = readShort(r) & 0xffff;
		return (hi << 16) | (readShort(r) & 0xffff);
	}

	/** Text: its length, then its characters. */
	public static Bits readBits(StreamReader r)
	{
		int n = readShort(r);
		// A negative length is read as empty text.
		short[] words = new short[n < 0 ? 0 : n];
		for (int i = 0; i < words.length; i++)
		{
			words[i] = readShort(r);
		}
		Bits bits = new Bits();
		// setBits adds the terminating zero word.
		setBits(words, 0, words.length, bits);
		return bits;
	}

	/**
	 * These overloads return the next value from the reader. The StreamReader2 forms read from the
	 * pack's shared reader at its current place.
	 */
	public static byte readByte(byte value, StreamReader r)
	{
		return readByte(r);
	}

	public static short readShort(short value, StreamReader r)
	{
		return readShort(r);
	}

	public static int readInt(int value, StreamReader r)
	{
		return readInt(r);
	}

	public static boolean readBoolean(boolean value, StreamReader r)
	{
		return readByte(r) != 0;
	}

	public static byte readByteValue(byte value, StreamReader2 pack)
	{
		return readByte(pack.reader);
	}

	public static short readShortValue(short value, StreamReader2 pack)
	{
		return readShort(pack.reader);
	}

	public static int readIntValue(int value, StreamReader2 pack)
	{
		return readInt(pack.reader);
	}

	public static boolean readBooleanValue(boolean value, StreamReader2 pack)
	{
		return readByte(pack.reader) != 0;
	}

	public static void close(StreamReader r)
	{
		// The reader forgets its data and stream and starts again from 0.
		r.buffer = null;
		r.bufferSize = 0;
		r.count = 0;
		r.input = null;
	}

	// =====================================================================
	// Text: zero-terminated short[] in Bits.
	// =====================================================================

	public static void setBits(short[] src, int offset, int length, Bits bits)
	{
		// One extra zero word ends the text: a text of 3 characters gets an array of 4. sizeOf
		// stops at the first zero or at the end of the array.
		short[] words = new short[length + 1];
		System.arraycopy(src, offset, words, 0, length);
		bits.words = words;
	}

	/** Writes value's digits at the end of data; returns where they start. */
	public static int encodeValue(short[] data, int value)
	{
		// Digits are written from the end of data backwards. 0 gives "0" in the last word; -45
		// fills the last three words with '-', '4', '5' and returns the index of the '-'.
		int at = data.length;
		// The value is made positive in a long, so Integer.MIN_VALUE still has a positive
		// magnitude.
		long v = value < 0 ? -(long) value : value;
		do
		{
			data[--at] = (short) ('0' + (int) (v % 10));
			v /= 10;
		}
		while (v != 0);
		if (value < 0)
		{
			data[--at] = '-';
		}
		return at;
	}

	public static int sizeOf(short[] words)
	{
		int n = 0;
		// Counts words up to the first zero, or the whole array when it has none.
		while (n < words.length && words[n] != 0)
		{
			n++;
		}
		return n;
	}

	public static int bitCount(short[] words)
	{
		return sizeOf(words);
	}

	public static int textLength(short[] words)
	{
		return sizeOf(words);
	}

	public static boolean sameBits(Bits a, Bits b)
	{
		// Only the words before each terminator are compared, so words after it never matter.
		int n = sizeOf(a.words);
		if (n != sizeOf(b.words))
		{
			return false;
		}
		for (int i = 0; i < n; i++)
		{
			if (a.words[i] != b.words[i])
			{
				return false;
			}
		}
		return true;
	}

	public static Bits toBits(String s)
	{
		// Each char becomes one 16-bit word.
		short[] words = new short[s.length()];
		for (int i = 0; i < words.length; i++)
		{
			words[i] = (short) s.charAt(i);
		}
		Bits bits = new Bits();
		setBits(words, 0, words.length, bits);
		return bits;
	}

	public static Bits textBits(String s)
	{
		return toBits(s);
	}

	public static Bits makeText(String s)
	{
		return toBits(s);
	}

	public static Bits loadText(String s)
	{
		return toBits(s);
	}

	public static Bits encodeBits(short c)
	{
		Bits bits = new Bits();
		setBits(new short[] {c}, 0, 1, bits);
		return bits;
	}

	public static String toString(Bits bits)
	{
		int n = sizeOf(bits.words);
		char[] c = new char[n];
		for (int i = 0; i < n; i++)
		{
			c[i] = (char) bits.words[i];
		}
		return new String(c);
	}

	public static void copyBits(Bits src, Bits dst)
	{
		setBits(src.words, 0, sizeOf(src.words), dst);
	}

	public static void copyText(Bits src, Bits dst)
	{
		copyBits(src, dst);
	}

	/** A new text: bits followed by words. */
	public static Bits appendTo(short[] words, Bits bits)
	{
		// The result holds bits' text first, then words. Each source counts only up to its first
		// zero, so appendTo(toBits(" on").words, name) reads as name followed by " on".
		int a = sizeOf(bits.words);
		int b = sizeOf(words);
		short[] all = new short[a + b];
		System.arraycopy(bits.words, 0, all, 0, a);
		System.arraycopy(words, 0, all, a, b);
		Bits out = new Bits();
		setBits(all, 0, all.length, out);
		return out;
	}

	public static Bits appendBits(short[] words, Bits bits)
	{
		return appendTo(words, bits);
	}

	public static Bits appendShorts(short[] words, Bits bits)
	{
		return appendTo(words, bits);
	}

	/** Adds words at the end of bits. */
	public static void appendWords(short[] words, Bits bits)
	{
		// The joined text is built first and then copied into bits, so bits ends up with a new
		// words array.
		copyBits(appendTo(words, bits), bits);
	}

	public static void appendText(Bits text, Bits bits)
	{
		appendWords(text.words, bits);
	}

	public static Bits toPath(short[] name, Bits path)
	{
		setBits(name, 0, sizeOf(name), path);
		return path;
	}

	public static Bits[] allocNames(int count)
	{
		Bits[] names = new Bits[count];
		for (int i = 0; i < count; i++)
		{
			names[i] = new Bits();
		}
		return names;
	}

	// =====================================================================
	// The node tree
	// =====================================================================

	/** Moves node under group, last of its children; a null group takes it out of the tree. */
	public static void addChild(GroupNode group, Node node)
	{
		// The node is first unlinked from its old parent's singly linked child list, either as its
		// first child or through the sibling before it. Adding a node to the group it is already
		// in therefore moves it to the end.
		GroupNode old = node.parent;
		if (old != null)
		{
			if (old.child == node)
			{
				old.child = node.next;
			}
			else
			{
				for (Node n = old.child; n != null; n = n.next)
				{
					if (n.next == node)
					{
						n.next = node.next;
						break;
					}
				}
			}
		}
		// next is cleared before the node is linked again, so the list stays well formed when it
		// becomes the last child.
		node.next = null;
		node.parent = group;
		// A null group leaves the node detached, with no parent. unlinkNode and leaveScreen rely
		// on this.
		if (group == null)
		{
			return;
		}
		// A group with no children takes the node as its first child; otherwise the list is walked
		// to its end.
		if (group.child == null)
		{
			group.child = node;
			return;
		}
		Node last = group.child;
		while (last.next != null)
		{
			last = last.next;
		}
		last.next = node;
	}

	public static void attachTo(GroupNode group, Node node)
	{
		addChild(group, node);
	}

	public static void attach(GroupNode group, Node node)
	{
		addChild(group, node);
	}

	public static void linkScreen(Node screen, GroupNode root)
	{
		addChild(root, screen);
	}

	public static void unlinkNode(Node node)
	{
		addChild(null, node);
	}

	public static void setVisible(boolean visible, Node node)
	{
		// Null nodes are ignored, so callers can pass objects that a pack may not have.
		if (node != null)
		{
			node.active = visible;
			markDirty(node);
		}
	}

	public static void setNodeVisible(boolean visible, SceneNode node)
	{
		setVisible(visible, node);
	}

	public static void setNodeEnabled(boolean visible, Node node)
	{
		setVisible(visible, node);
	}

	public static void setEnabled(boolean visible, SceneNode node)
	{
		setVisible(visible, node);
	}

	public static void setGroupOpen(boolean open, GroupNode group)
	{
		setVisible(open, group);
	}

	/** Shows a group's children again as the pack placed them. */
	public static void resetNode(GroupNode group)
	{
		if (group != null)
		{
			// The cached position goes back to 0 before the group is shown again.
			group.cachedX = 0;
			group.cachedY = 0;
			setVisible(true, group);
		}
	}

	public static void clearNode(GroupNode group)
	{
		resetNode(group);
	}

	public static void setRect(short x, short y, short width, short height, Node node)
	{
		// Only sets the rectangle. setBounds also lays the text out again, and moveTo and resize
		// request a repaint.
		node.bounds = x;
		node.boundsY = y;
		node.buffer = width;
		node.bufferHeight = height;
	}

	public static void setBounds(short x, short y, short width, short height, SceneNode node)
	{
		// A new width changes where text wraps, so the node is laid out again.
		setRect(x, y, width, height, node);
		refresh(node);
	}

	public static void register(short[] rect, Node node)
	{
		setRect(rect[0], rect[1], rect[2], rect[3], node);
	}

	public static short[] pair(short a, short b)
	{
		return new short[] {a, b};
	}

	public static short[] makeVector(short a, short b)
	{
		return pair(a, b);
	}

	public static short[] newShortPair(short a, short b)
	{
		return pair(a, b);
	}

	public static short[] bounds(Node node)
	{
		return pair(node.bounds, node.boundsY);
	}

	public static short[] nodeValues(Node node)
	{
		return bounds(node);
	}

	public static short[] shortsOf(Node node)
	{
		return bounds(node);
	}

	public static short[] sizes(Node node)
	{
		return pair(node.buffer, node.bufferHeight);
	}

	public static void place(short[] position, Node node)
	{
		moveTo(position[0], position[1], node);
	}

	public static void copyVectorTo(short[] position, Node node)
	{
		place(position, node);
	}

	public static void moveTo(short x, short y, Node node)
	{
		node.bounds = x;
		node.boundsY = y;
		markDirty(node);
	}

	public static void resize(short width, short height, Node node)
	{
		node.buffer = width;
		node.bufferHeight = height;
		markDirty(node);
	}

	public static short[] addVectors(short[] a, short[] b)
	{
		// Each sum is cut to a short, so values past 32767 wrap round.
		return pair((short) (a[0] + b[0]), (short) (a[1] + b[1]));
	}

	public static void copyVector(short[] src, short[] dst)
	{
		// Copies as many values as the shorter array holds.
		System.arraycopy(src, 0, dst, 0, dst.length < src.length ? dst.length : src.length);
	}

	public static void copyShorts(short[] src, short[] dst)
	{
		copyVector(src, dst);
	}

	/** Something changed that the screen shows: it is drawn again. */
	public static void markDirty(Node node)
	{
		// A scores table in mode 0 that has its rows is filled again from the lane state on every
		// mark.
		if (node instanceof ChoiceMenu && ((ChoiceMenu) node).mode == 0 && ((ChoiceMenu) node).firstItem != null)
		{
			showScores((ChoiceMenu) node);
		}
		if (node instanceof GameCore)
		{
			GameCore screen = (GameCore) node;
			if (screen.items != null)
			{
				// Every entry takes the screen's focus. Only the highlighted entry shows its
				// header; the others show their footer.
				for (int i = 0; i < screen.items.size(); i++)
				{
					MenuScreen entry = (MenuScreen) screen.items.elementAt(i);
					entry.focused = screen.focused;
					// i == index picks the highlighted entry.
					if (i == screen.index)
					{
						entry.showHeader();
					}
					else
					{
						entry.showFooter();
					}
				}
			}
		}
		if (scene != null)
		{
			// Asks for one repaint; paintGame sets pendingFrames back to 0 after it draws.
			scene.pendingFrames = 1;
		}
	}

	public static void invalidate(Node node)
	{
		if (node instanceof SceneNode)
		{
			refresh((SceneNode) node);
		}
		markDirty(node);
	}

	/** A widget's slide is over; a carousel whose slides are all over may step again. */
	public static void requestUpdate(GameCore widget)
	{
		widget.changed = true;
		// For a SpecialRing, phase counts the slides still running. When the last one ends and
		// phase reaches 0, the bonus ticker is hidden and, if the ring has focus, both arrows go
		// back to ready (pose 2).
		if (widget instanceof SpecialRing && --((SpecialRing) widget).phase == 0)
		{
			SpecialRing ring = (SpecialRing) widget;
			setEnabled(false, ring.bonusTicker);
			if (ring.focused)
			{
				setPieceEnabled(false, ring.leftPiece);
				setPieceEnabled(false, ring.rightPiece);
			}
		}
		markDirty(widget);
	}

	/** A pose node's frame: 0 normal, 1 pressed, 2 ready, 3 off, 4 chosen. */
	public static void setPose(int frame, PoseNode node)
	{
		node.frameIndex = frame;
		markDirty(node);
	}

	public static void setMode(int frame, PoseNode node)
	{
		setPose(frame, node);
	}

	public static void setLocked(boolean pressed, PoseNode node)
	{
		setPose(pressed ? 1 : 0, node);
	}

	/** A carousel arrow pressed (true) or let go (false). */
	public static void setPieceEnabled(boolean pressed, PoseNode node)
	{
		// Pressed shows pose 1; let go shows pose 2 (ready), not pose 0.
		setPose(pressed ? 1 : 2, node);
	}

	/** The label a pose node shows. */
	public static void setFrame(Bits text, PoseNode node)
	{
		// A node without a label ignores the text.
		if (node.label != null)
		{
			setBits(text, node.label);
		}
	}

	public static void refresh(PoseNode node)
	{
		// All five frames are set back to -1.
		node.frames = new byte[] {-1, -1, -1, -1, -1};
	}

	/** Shows a pack's root group under the screens, or takes it away. */
	public static void setMenuVisible(boolean visible, StreamReader2 pack)
	{
		// Only packs whose object 0 is a group are shown. Other packs are left alone.
		Object first = readObject(0, pack);
		if (!(first instanceof GroupNode))
		{
			return;
		}
		GroupNode root = (GroupNode) first;
		if (visible)
		{
			addChild(game.layerNode, root);
		}
		else if (root.parent == game.layerNode)
		{
			// A group is taken away only while it is still under the layer node, so a group moved
			// somewhere else stays where it is.
			addChild(null, root);
		}
		markDirty(root);
	}

	/** A button's state: 2 pressed; its parent screen hears of it. */
	public static void press(int state, ButtonRow button)
	{
		button.state = (byte) state;
		// The current screen hears of the change, whichever screen the button belongs to.
		Node screen = currentScreen();
		if (screen instanceof GameCore)
		{
			((GameCore) screen).onChildChanged(button);
		}
	}

	public static boolean sendEvent(Node from, int tag, int data, GroupNode to)
	{
		return to.dispatch(from, tag, data);
	}

	public static boolean dispatchTo(Node from, int tag, int data, Node to)
	{
		// A null target gives false. sendEvent calls its target without this check.
		return to != null && to.dispatch(from, tag, data);
	}

	public static void releaseScreen(Node node, MainScreen screen)
	{
		screen.phase = 2;
	}

	// =====================================================================
	// Drawing; the scene keeps the translation (minX, minY) and the clip
	// (clipX, clipY, clipWidth, clipHeight).
	// =====================================================================

	public static void initScene(int[] info, Scene scene)
	{
		// Translation and clip go back to the whole viewport. When info is given, the viewport
		// first becomes info[0] by info[1] at the origin.
		scene.minX = 0;
		scene.minY = 0;
		scene.clipX = 0;
		scene.clipY = 0;
		if (info != null)
		{
			display.viewport = new short[] {0, 0, (short) info[0], (short) info[1]};
		}
		scene.clipWidth = display.viewport[2];
		scene.clipHeight = display.viewport[3];
	}

	public static void translate(short dx, short dy, Scene scene)
	{
		scene.minX += dx;
		scene.minY += dy;
	}

	public static void setClip(short x, short y, short width, short height, Scene scene)
	{
		// The clip is given in translated coordinates. After translate(10, 10), setClip(2, 3, ...)
		// clips from (12, 13).
		scene.clipX = (short) (x + scene.minX);
		scene.clipY = (short) (y + scene.minY);
		scene.clipWidth = width;
		scene.clipHeight = height;
		Graphics g = graphicsOf(scene);
		if (g != null)
		{
			g.setClip(scene.clipX, scene.clipY, width, height);
		}
	}

	public static Graphics graphicsOf(Scene scene)
	{
		// Only a SpriteCanvas has a Graphics; on any other scene this returns null and the drawing
		// helpers do nothing.
		return scene instanceof SpriteCanvas ? ((SpriteCanvas) scene).graphics : null;
	}

	public static void paintChildren(Scene scene, int frame, GroupNode group)
	{
		for (Node node = group.child; node != null; node = node.next)
		{
			// Only children whose frameNumber equals frame are drawn, in list order.
			if (node.frameNumber == frame)
			{
				node.draw(scene, frame);
			}
		}
	}

	public static void drawChildren(Scene scene, PoseNode node)
	{
		SceneNode label = node.label;
		if (label != null && label.active)
		{
			// The label takes the node's rectangle before it paints, so it always fills the pose
			// node's place.
			setRect(node.bounds, node.boundsY, node.buffer, node.bufferHeight, label);
			label.paint(scene);
		}
	}

	public static void fillRect(short x, short y, short width, short height, SpriteCanvas scene)
	{
		scene.graphics.fillRect(x, y, width, height);
	}

	public static void drawFrame(int frame, Scene scene, short x, short y, Texture texture)
	{
		Graphics g = graphicsOf(scene);
		if (g != null && texture != null && texture.image != null)
		{
			// The whole image is drawn with its top left at the translated (x, y); nothing is
			// drawn without an image.
			g.drawImage(texture.image, x + scene.minX, y + scene.minY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void drawRegion(Texture texture, short x, short y, short srcX, short srcY, short width, short height, Scene scene)
	{
		drawFrame(0, scene, x, y, texture);
	}

	public static Font fontOf(Skin skin)
	{
		// Skin type 2 is bold, anything else (and no skin) plain; all text is the small
		// proportional font.
		return Font.getFont(Font.FACE_PROPORTIONAL, skin != null && skin.type == 2 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public static int lineHeight(Skin skin)
	{
		return fontOf(skin).getHeight();
	}

	public static int textWidth(Bits bits, int start, int length, Skin skin)
	{
		return fontOf(skin).substringWidth(toString(bits), start, length);
	}

	public static int alignOffset(byte align, short boxWidth, short lineWidth)
	{
		switch (align)
		{
		case 1:
			return (boxWidth - lineWidth) / 2;
		case 2:
			return boxWidth - lineWidth;
		default:
			return 0;
		}
	}

	public static void drawTextLine(Scene scene, Bits bits, short x, short y, short start, int length, Skin skin)
	{
		Graphics g = graphicsOf(scene);
		if (g == null)
		{
			return;
		}
		g.setFont(fontOf(skin));
		// Skin type 2 also has its own colour; the text is drawn at the translated (x, y).
		g.setColor(skin.type == 2 ? 0xffd040 : 0xffffff);
		g.drawSubstring(toString(bits), start, length, x + scene.minX, y + scene.minY, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawText(Bits bits, short x, short y, short width, short height, Skin skin, byte align, int start, int length, short lineWidth, Scene scene)
	{
		// The line moves right by its alignment within the box's width before it is drawn.
		drawTextLine(scene, bits, (short) (x + alignOffset(align, width, lineWidth)), y, (short) start, length, skin);
	}

	/** Lays a text node's lines out: wrapped to its width when it has several. */
	public static void refresh(SceneNode node)
	{
		// Only type-2 text nodes that hold text are laid out. starts ends up with each line's
		// first word and, after the last line, the end of the text; widths holds each line's width
		// in pixels.
		if (node.type != 2 || node.bits == null)
		{
			return;
		}
		int n = sizeOf(node.bits.words);
		// Room for one start per character, plus one for an empty text and one for the end marker.
		short[] starts = new short[n + 2];
		short[] widths = new short[n + 1];
		int lines = 0;
		int start = 0;
		// lines == 0 makes an empty text still get one empty line.
		while (start < n || lines == 0)
		{
			int end = start;
			int fit = start;
			// A line ends at a newline or carriage return, at the end of the text, or where
			// wrapping cuts it.
			while (end < n && node.bits.words[end] != '\n' && node.bits.words[end] != '\r')
			{
				end++;
				// Wrapping needs a multi-line node with a width and a break found after start. A
				// single word wider than the node keeps growing on its own line.
				if (node.multiLine && node.buffer > 0 && textWidth(node.bits, start, end - start, node.skin) > node.buffer && fit > start)
				{
					end = fit;
					break;
				}
				// Each space, and the end of the text, is a place where the line may break: fit
				// keeps the last one that fits.
				if (end == n || node.bits.words[end] == ' ')
				{
					fit = end;
				}
			}
			starts[lines] = (short) start;
			widths[lines] = (short) textWidth(node.bits, start, end - start, node.skin);
			lines++;
			start = end;
			// Spaces and carriage returns after a line are skipped, plus at most one newline.
			// "a\n\nb" therefore gives three lines: "a", an empty line and "b".
			while (start < n && (node.bits.words[start] == ' ' || node.bits.words[start] == '\r' || node.bits.words[start] == '\n'))
			{
				start++;
				if (node.bits.words[start - 1] == '\n')
				{
					break;
				}
			}
			// A single-line node stops after its first line. Its width is then the whole text's,
			// newlines included.
			if (!node.multiLine || start >= n)
			{
				if (!node.multiLine)
				{
					widths[0] = (short) textWidth(node.bits, 0, n, node.skin);
				}
				break;
			}
		}
		// The end marker is where scanning stopped, or the text's length for a single-line node.
		starts[lines] = (short) (node.multiLine ? start : n);
		node.lineStarts = starts;
		node.lineWidths = widths;
		node.lineCount = (short) lines;
		// Records the width the lines were laid out for.
		node.lastWidth = node.buffer;
		markDirty(node);
	}

	public static void resetScroll(SceneNode node)
	{
		node.firstLine = 0;
	}

	public static void setBits(Bits bits, SceneNode node)
	{
		if (node == null)
		{
			return;
		}
		// A null text shows as empty. The node is laid out again at once.
		node.bits = new Bits(bits == null ? new Bits() : bits);
		refresh(node);
	}

	public static void setNodeBits(Bits bits, SceneNode node)
	{
		setBits(bits, node);
	}

	public static void setSlot(Bits bits, SceneNode node)
	{
		setBits(bits, node);
	}

	public static void setNodeValue(SceneNode node, int value, Node screen)
	{
		// -1 shows nothing; any other value shows the number.
		setBits(value == -1 ? new Bits() : new Bits(value), node);
	}

	public static void setSkin(Skin skin, SceneNode node)
	{
		node.skin = skin;
		refresh(node);
	}

	public static void setTexture(Texture texture, SceneNode node)
	{
		node.image = texture;
		node.texture = texture;
		markDirty(node);
	}

	public static short[] rgb(int r, int g, int b)
	{
		return new short[] {(short) r, (short) g, (short) b};
	}

	public static short[] makeColor(int r, int g, int b)
	{
		return rgb(r, g, b);
	}

	public static int toRgb(short[] color)
	{
		// Each channel keeps its low 8 bits: rgb(0, 0, 48) gives 0x000030.
		return (color[0] & 0xff) << 16 | (color[1] & 0xff) << 8 | color[2] & 0xff;
	}

	public static int toColor(short[] color)
	{
		return toRgb(color);
	}

	public static int packColor(short[] color)
	{
		// Adds full opacity in the top byte.
		return 0xff000000 | toRgb(color);
	}

	// =====================================================================
	// The game thread: signals, keys, the clock, painting
	// =====================================================================

	public static void queueSignal(int param, int id, J2MEApp app)
	{
		// The game thread reads this queue, so it is written under the array's lock.
		long[] queue = app.mSignalsQueue;
		synchronized (queue)
		{
			// A signal that finds the queue full is dropped.
			if (app.mSignalCount < queue.length)
			{
				// id goes in the high 32 bits and param in the low 32. param is masked, so -1 does
				// not spill into id: id 1 with param -1 gives 0x00000001FFFFFFFF.
				queue[app.mSignalCount++] = ((long) id << 32) | (param & 0xffffffffL);
			}
		}
	}

	public static void signalSurfaceCreated(int param, GameCanvas canvas)
	{
		// Repaints are allowed again and the whole game is marked for drawing.
		repaintEnabled = true;
		markDirty(game);
	}

	public static void signalSurfaceDestroyed(int param, GameCanvas canvas)
	{
		repaintEnabled = false;
	}

	/** The pause (true) stops the clock of the running screen; resume starts it again and refreshes the screen. */
	public static void setLocked(boolean paused, MainScreen screen)
	{
		// locked2 makes tick return early. lastTime = -1 makes the first tick after a resume count
		// 0 ms.
		screen.locked2 = paused;
		lastTime = -1;
		Node current = currentScreen();
		// On pausing, a play screen gets pauseGame and every sound stops. On resuming, a 3D screen
		// gets onRefresh.
		if (paused)
		{
			if (current instanceof PlayScreen)
			{
				((PlayScreen) current).pauseGame();
			}
			stopSounds(currentTile());
		}
		else if (current instanceof BaseScreen)
		{
			((BaseScreen) current).onRefresh();
		}
	}

	/** A key's code: 13 up, 14 down, 8 left, 9 right, 17 fire, 18 and 19 the soft keys, 10 and 11 '*' and '#'. */
	public static byte codeOf(int keyCode, GameCanvas canvas)
	{
		// Soft keys are matched by their raw codes -6 and -21 (left) and -7 and -22 (right) before
		// anything else, then '*' and '#'.
		switch (keyCode)
		{
		case -6:
		case -21:
			return KEY_SOFT_LEFT;
		case -7:
		case -22:
			return KEY_SOFT_RIGHT;
		case Canvas.KEY_STAR:
			return 10;
		case Canvas.KEY_POUND:
			return 11;
		}
		// Any other key goes through getGameAction; a key without a game action gives -1, which
		// queueKey drops.
		int action = 0;
		try
		{
			// getGameAction throws for a code that is not a valid key; action then stays 0 and the
			// key maps to -1.
			action = canvas.getGameAction(keyCode);
		}
		catch (Exception e)
		{
		}
		switch (action)
		{
		case Canvas.UP:
			return KEY_UP;
		case Canvas.DOWN:
			return KEY_DOWN;
		case Canvas.LEFT:
			return KEY_LEFT;
		case Canvas.RIGHT:
			return KEY_RIGHT;
		case Canvas.FIRE:
			return KEY_FIRE;
		}
		return -1;
	}

	/** kind: 0 pressed, 1 held, 2 let go. */
	public static void queueKey(byte code, int kind)
	{
		synchronized (keyQueue)
		{
			// Negative codes (keys that are not mapped) are dropped, as are keys that find 16
			// already waiting.
			if (code >= 0 && keyCount < keyQueue.length)
			{
				// A held fire key is stored as 1 << 8 | 17 = 0x111.
				keyQueue[keyCount++] = kind << 8 | code;
			}
		}
	}

	/** A key reaches the current screen: a menu's key handlers, or a 3D screen's signals. */
	public static void handleKey(int kind, byte code)
	{
		Node current = currentScreen();
		// On the title screen any press opens the menu; repeats and releases are ignored.
		if (current instanceof TitleScreen)
		{
			if (kind == 0)
			{
				((TitleScreen) current).openMenu();
			}
		}
		else if (current instanceof GameCore)
		{
			GameCore screen = (GameCore) current;
			// A menu screen hears presses and repeats; releases go nowhere.
			if (kind == 0)
			{
				screen.keyPressed(code);
			}
			else if (kind == 1)
			{
				screen.keyHeld(code);
			}
		}
		else if (current != null)
		{
			BaseScreen screen = (BaseScreen) current;
			// Soft keys act on press only, through their own handlers.
			if (code == KEY_SOFT_LEFT || code == KEY_SOFT_RIGHT)
			{
				if (kind == 0)
				{
					if (code == KEY_SOFT_LEFT)
					{
						screen.onLeftSoftKey();
					}
					else
					{
						screen.onRightSoftKey();
					}
				}
			}
			else if (kind != 1)
			{
				// Any other key on a 3D screen becomes signal -122 when pressed and -121 when let
				// go, with the code as parameter; repeats are dropped.
				screen.handleSignal(screen, kind == 0 ? -122 : -121, code);
			}
		}
	}

	/** One step of the game: elapsed is the time the MIDlet has run, its pauses left out. */
	public static void tick(long elapsed, GameCanvas canvas)
	{
		// Before the game exists, a step does nothing.
		if (game == null)
		{
			return;
		}
		// The first step, or a clock that went backwards, counts 0 ms.
		int delta = lastTime < 0 || elapsed < lastTime ? 0 : (int) (elapsed - lastTime);
		lastTime = elapsed;
		// Longer gaps are cut to 100 ms, so after a 2 s stall the game moves on only 100 ms.
		if (delta > 100)
		{
			delta = 100;
		}
		// While paused, keys stay in the queue and game time stands still, but lastTime still
		// follows the MIDlet's time.
		if (game.locked2)
		{
			return;
		}
		// Keys are taken from the front one at a time under the lock, and the handlers run outside
		// it. Keys the canvas adds meanwhile are kept and handled in this same loop.
		while (keyCount > 0)
		{
			int key;
			synchronized (keyQueue)
			{
				key = keyQueue[0];
				System.arraycopy(keyQueue, 1, keyQueue, 0, --keyCount);
			}
			// The high bits give the kind and the low byte the code.
			handleKey(key >> 8, (byte) key);
		}
		time += delta;
		// Every observer of the clock gets onLayout with the new total time and this step's delta.
		game.state.onLayout((int) time, delta);
		Node current = currentScreen();
		// A menu screen steps its widgets, with focus as the screen has it. A 3D menu screen steps
		// its widgets and, once isDone, finishes exactly once; afterFinish then picks the next
		// screen.
		if (current instanceof GameCore)
		{
			GameCore screen = (GameCore) current;
			screen.onUpdate();
			stepWidgets(delta, screen.focused, screen);
		}
		else if (current instanceof MenuScreen2)
		{
			MenuScreen2 screen = (MenuScreen2) current;
			stepWidgets(delta, true, screen);
			if (!screen.finished && screen.isDone())
			{
				screen.onFinish();
				afterFinish(screen);
			}
		}
		// When a handler emptied the stack, the main menu is opened in the same step.
		if (currentScreen() == null)
		{
			gotoScreen(1);
		}
		// Slides and sounds advance after the screens, so a slide started by a key this step
		// already moves.
		updateShots(delta, game);
		updateSounds(currentTile());
		// A quit request destroys the MIDlet and skips the repaint.
		if (game.quitRequested)
		{
			game.quitRequested = false;
			app.destroyApp(true);
			app.notifyDestroyed();
			return;
		}
		// Every step that runs asks for a repaint.
		scene.pendingFrames = 1;
	}

	/** Steps the widgets (entries, carousels) that a screen holds. */
	public static void stepWidgets(int delta, boolean focused, GroupNode screen)
	{
		// Only the screen's direct children that are GameCore widgets are stepped, in child order.
		for (Node n = screen.child; n != null; n = n.next)
		{
			if (n instanceof GameCore)
			{
				((GameCore) n).onToggle(delta, focused);
			}
		}
	}

	public static void paintGame(Graphics g, Scene scene)
	{
		// Painting before the game exists, or on a scene that is not a SpriteCanvas, does nothing.
		if (game == null || !(scene instanceof SpriteCanvas))
		{
			return;
		}
		SpriteCanvas canvas = (SpriteCanvas) scene;
		canvas.graphics = g;
		// Translation and clip go back to the full viewport, and the screen is cleared, before
		// anything is drawn.
		initScene(null, canvas);
		setClip((short) 0, (short) 0, display.viewport[2], display.viewport[3], canvas);
		canvas.clearScreen(rgb(0, 0, 48));
		// The paint clock steps by 1; the game is drawn with the position it had before the step.
		clock.onLayout(0, 1);
		game.updateFrame();
		game.draw(canvas, clock.position - 1);
		scene.pendingFrames = 0;
	}

	// ---- the soft key bar

	public static SceneRefs newSoftKeys(MainGame main)
	{
		// The bar is the bottom 16 pixels of the display, holding two labels that are each half
		// its width less 2. On a display 176 wide, the left label is at x 2 and the right one at x
		// 88, each 86 wide; the left is aligned 0 and the right 2.
		SceneRefs bar = new SceneRefs();
		short w = display.viewport[2];
		short h = display.viewport[3];
		setRect((short) 0, (short) (h - 16), w, (short) 16, bar);
		Skin skin = new Skin(0);
		bar.backNode = new GroupNode(0);
		addChild(bar, bar.backNode);
		bar.primary = new SceneNode(bar, skin, new Bits(), (short) 2, (short) 1, (short) (w / 2 - 2), (short) 14, (byte) 0, 2);
		bar.secondary = new SceneNode(bar, skin, new Bits(), (short) (w / 2), (short) 1, (short) (w / 2 - 2), (short) 14, (byte) 2, 2);
		addChild(main, bar);
		return bar;
	}

	public static void setPrimaryLabel(Bits text, SceneRefs bar)
	{
		setBits(text, bar.primary);
		// A null text empties the label and hides it.
		setVisible(text != null, bar.primary);
	}

	public static void setSecondaryLabel(Bits text, SceneRefs bar)
	{
		setBits(text, bar.secondary);
		setVisible(text != null, bar.secondary);
	}

	/** Takes the right key's label away when it is this text. */
	public static void hideBits(Bits text, SceneRefs bar)
	{
		// The label goes only when it still shows this exact text, so a label changed since then
		// is kept.
		if (text != null && sameBits(text, bar.secondary.bits))
		{
			setSecondaryLabel(null, bar);
		}
	}

	public static void showBits(Bits text, SceneRefs bar)
	{
		setSecondaryLabel(text, bar);
	}

	/**
	 * These three change different parts of the bar: setEnabled the left label, setVisible the
	 * right label, setRootVisible the whole bar.
	 */
	public static void setEnabled(boolean shown, SceneRefs bar)
	{
		setVisible(shown, bar.primary);
	}

	public static void setSound(boolean shown, SceneRefs bar)
	{
		setEnabled(shown, bar);
	}

	public static void setFlag(boolean shown, SceneRefs bar)
	{
		setEnabled(shown, bar);
	}

	public static void setVisible(boolean shown, SceneRefs bar)
	{
		setVisible(shown, bar.secondary);
	}

	public static void setRefsEnabled(boolean shown, SceneRefs bar)
	{
		setRootVisible(shown, bar);
	}

	public static void setRootVisible(boolean shown, SceneRefs bar)
	{
		setVisible(shown, (Node) bar);
	}

	/** The bar takes no key while a label is missing. */
	public static boolean isIdle(SceneRefs bar)
	{
		return bar.active;
	}

	// ---- the layers: packs shown under the screens

	public static void showLayer(byte layer, LayerSet set)
	{
		// bytes counts how many callers are showing each layer. The pack is hidden only when the
		// last caller hides it, so show, show, hide leaves it shown.
		set.bytes[layer]++;
		setMenuVisible(true, set.layers[layer]);
	}

	public static void hideLayer(byte layer, LayerSet set)
	{
		// A hide with the count already at 0 does nothing, so the count never goes below zero.
		if (set.bytes[layer] > 0 && --set.bytes[layer] == 0)
		{
			setMenuVisible(false, set.layers[layer]);
		}
	}

	public static void enqueueLayers(LayerSet set)
	{
		markDirty(game);
	}

	public static void enqueue(Node screen)
	{
		markDirty(screen);
	}

	public static void enqueueScreen(Node screen)
	{
		markDirty(screen);
	}

	// ---- the clock's listeners

	public static void addObserver(Observer observer)
	{
		// An observer is added only once, so entering a screen again does not double its clock
		// calls.
		Vector listeners = game.state.listeners;
		if (!listeners.contains(observer))
		{
			listeners.addElement(observer);
		}
	}

	public static void register(Observer observer)
	{
		addObserver(observer);
	}

	public static void removeObserver(Observer observer)
	{
		game.state.listeners.removeElement(observer);
	}

	public static int clockMode()
	{
		// 0 when the clock flushes its listeners, 1 otherwise.
		return clock.flushListeners ? 0 : 1;
	}

	public static void setClockMode(byte mode, FixedPointTicker clock)
	{
		clock.flushListeners = mode != 1;
	}

	// ---- slides of widget parts

	public static void attachShot(ShotState shot, MainGame main)
	{
		// width counts the ms the slide has run, starting again from 0. A shot that is already
		// sliding is not added a second time.
		shot.width = 0;
		if (!main.shots.items.contains(shot))
		{
			main.shots.items.addElement(shot);
		}
	}

	/** Moves each sliding part from its start (yCoords) to its end (xCoords) in frame ms. */
	public static void updateShots(int delta, MainGame main)
	{
		// The list is walked backwards, so removing a finished shot does not skip the next one.
		Vector shots = main.shots.items;
		for (int i = shots.size() - 1; i >= 0; i--)
		{
			ShotState shot = (ShotState) shots.elementAt(i);
			shot.width += delta;
			// t is the progress in 16.16. With frame 200, after 50 ms t = (50 << 16) / 200 =
			// 16384, and a part sliding from x 0 to x 40 stands at 10. A frame of 0 or less
			// finishes at once.
			int t = shot.frame <= 0 || shot.width >= shot.frame ? 65536 : (shot.width << 16) / shot.frame;
			if (shot.owner != null)
			{
				moveTo((short) (shot.yCoords[0] + ((shot.xCoords[0] - shot.yCoords[0]) * t >> 16)),
						(short) (shot.yCoords[1] + ((shot.xCoords[1] - shot.yCoords[1]) * t >> 16)), shot.owner);
			}
			// A finished shot ends exactly at its end point, is marked active and leaves the list.
			if (t == 65536)
			{
				shot.isActive = true;
				shots.removeElementAt(i);
			}
		}
	}

	// ---- requests the game thread plays between steps

	/** After delay ms, action is done on the screen that asked. */
	public static void schedule(byte action, int delay, GameScreen screen)
	{
		// The request is a reader of one byte, the action, due at the game time plus delay. It
		// waits in resources.pending.
		StreamReader request = new StreamReader(new Bits(), 0);
		request.owner = request;
		request.screen = screen;
		request.buffer = new byte[] {action};
		request.offsets = new int[] {0};
		request.index = 0;
		// The game clock is a long; the due time is kept as an int.
		request.limit = (int) time + delay;
		request.queued = true;
		resources.pending.addElement(request);
	}

	public static void loadAnimation(int offset, BlockReader reader)
	{
		reader.position = offset;
	}

	public static void playAnimation(BlockReader reader, StreamReader request)
	{
		// Until the due time nothing happens. After it, eof marks the request as done.
		if (time < request.limit)
		{
			return;
		}
		request.eof = true;
		// Action 2 finishes the overlay, but only if the screen that asked is still the current
		// one.
		if (reader.data[reader.position] == 2 && request.screen == currentScreen())
		{
			finishOverlay(request.screen);
		}
	}

	// =====================================================================
	// Ten-pin bowling: the players' rolls and scores
	// =====================================================================

	/** A new match: no roll made, the first player to bowl. */
	public static void newMatch(LaneState lanes)
	{
		// -1 marks a roll not yet made, in all 4 player slots, 10 frames and 3 rolls.
		for (int p = 0; p < 4; p++)
		{
			for (int f = 0; f < 10; f++)
			{
				for (int r = 0; r < 3; r++)
				{
					lanes.rolls[p][f][r] = -1;
				}
			}
		}
		lanes.index = 0;
		lanes.last = 0;
		lanes.frame = 0;
		lanes.roll = 0;
		lanes.pending = false;
		lanes.complete = false;
		lanes.locked = false;
		// Kind 1 is a match in progress. initScreen starts a new match for any other kind.
		lanes.kind = 1;
	}

	/** Pins knocked by a roll of the player offset places after the one who bowled last; -1 before it. */
	public static int scoreAt(byte offset, byte frame, byte roll, LaneState lanes)
	{
		// Counts from the player who bowled last: with 3 players and last 2, offset 1 gives player
		// 0.
		return lanes.rolls[(lanes.last + offset) % lanes.playerCount][frame][roll];
	}

	/** What the score sheet shows in a frame's cell: the running total in cell 0. */
	public static int score(byte player, byte frame, byte cell, LaneState lanes)
	{
		// Only cell 0 carries a value, the running total; other cells give 0.
		if (cell != 0)
		{
			return 0;
		}
		// The total adds frames 0 to frame. Frames not yet rolled add 0.
		int total = 0;
		for (int f = 0; f <= frame; f++)
		{
			total += frameScore(player, f, lanes);
		}
		return total;
	}

	/** A frame's points: its pins, and for a strike the next two rolls, for a spare the next one. */
	public static int frameScore(int player, int frame, LaneState lanes)
	{
		int[][] rolls = lanes.rolls[player];
		// A frame with no first roll scores 0, and a missing second roll counts 0.
		int first = rolls[frame][0];
		if (first < 0)
		{
			return 0;
		}
		int second = rolls[frame][1] < 0 ? 0 : rolls[frame][1];
		// The tenth frame is only its own pins, up to three rolls, with no bonus from later
		// frames.
		if (frame == 9)
		{
			return first + second + (rolls[9][2] < 0 ? 0 : rolls[9][2]);
		}
		// A strike is 10 plus the next two rolls, a spare 10 plus the next one. A strike followed
		// by 7 and 2 scores 19. A bonus roll not yet made counts 0, so the frame's score grows as
		// those rolls come in.
		if (first == 10)
		{
			return 10 + nextRolls(player, frame, 2, lanes);
		}
		if (first + second == 10)
		{
			return 10 + nextRolls(player, frame, 1, lanes);
		}
		return first + second;
	}

	/** The pins of the count rolls made after a frame. */
	public static int nextRolls(int player, int frame, int count, LaneState lanes)
	{
		int sum = 0;
		// Walks the later frames roll by roll and stops at the first roll not yet made.
		for (int f = frame + 1; f < 10 && count > 0; f++)
		{
			for (int r = 0; r < 3 && count > 0; r++)
			{
				int pins = lanes.rolls[player][f][r];
				if (pins < 0)
				{
					return sum;
				}
				sum += pins;
				count--;
				// A strike before the tenth frame ends its frame after one roll. Three strikes in
				// a row thus give the first 10 + 10 + 10 = 30; in the tenth frame all three rolls
				// may count.
				if (f < 9 && pins == 10)
				{
					break;
				}
			}
		}
		return sum;
	}

	/**
	 * Scores a roll of the player to bowl; returns the rack for the next roll:
	 * 0 the frame is over, 1 the pins left standing, 2 a new rack (tenth frame).
	 */
	public static int addRoll(int pins, LaneState lanes)
	{
		// The roll is stored in the player's current frame and roll is advanced before the next
		// rack is decided.
		int[] frame = lanes.rolls[lanes.index][lanes.frame];
		frame[lanes.roll++] = pins;
		int next;
		// Before the tenth frame, a strike or a second roll ends the frame; otherwise the standing
		// pins are bowled at again.
		if (lanes.frame < 9)
		{
			next = frame[0] == 10 || lanes.roll == 2 ? 0 : 1;
		}
		else if (lanes.roll == 1)
		{
			// In the tenth frame, a strike on the first roll brings a new rack; anything else
			// leaves the pins standing.
			next = frame[0] == 10 ? 2 : 1;
		}
		else if (lanes.roll == 2)
		{
			// After two rolls of the tenth, fewer than 10 in all ends the frame.
			if (frame[0] + frame[1] < 10)
			{
				next = 0;
			}
			else
			{
				// Otherwise a third roll follows. 10 then 3 bowls at the 7 left standing (1); 7
				// then 3, or 10 then 10, gets a new rack (2).
				next = frame[0] == 10 && frame[1] < 10 ? 1 : 2;
			}
		}
		else
		{
			next = 0;
		}
		if (next == 0)
		{
			endTurn(lanes);
		}
		return next;
	}

	/** The player's frame is over: the next player bowls; after the tenth round the match is over. */
	public static void endTurn(LaneState lanes)
	{
		// last keeps who just bowled, for scoreAt and the heads-up display.
		lanes.last = lanes.index;
		lanes.index = (lanes.index + 1) % lanes.playerCount;
		// The frame advances only when the turn wraps back to player 0, so every player bowls each
		// frame before the next one begins.
		if (lanes.index == 0)
		{
			lanes.frame++;
		}
		lanes.roll = 0;
		lanes.pending = true;
		lanes.locked = false;
		// After the tenth round the match is over (kind 4). complete is set only for a single
		// player.
		if (lanes.frame == 10)
		{
			lanes.kind = 4;
			lanes.complete = lanes.playerCount == 1;
		}
	}

	/** A frame's kind in the book: 4 strike, 2 spare, 0 other. */
	public static byte frameKind(int player, int frame, LaneState lanes)
	{
		int[] rolls = lanes.rolls[player][frame];
		// The first two rolls decide the kind, in the tenth frame as well: a first roll of 10 is a
		// strike even when more rolls follow.
		if (rolls[0] == 10)
		{
			return 4;
		}
		return (byte) (rolls[1] >= 0 && rolls[0] + rolls[1] == 10 ? 2 : 0);
	}

	/** The high score tables (0 one player, 1 several): ten best totals, then the last one. */
	public static void addHighScore(int total, int table, GameData data)
	{
		// Slot 10 always keeps the latest total; slots 0 to 9 stay sorted from the highest down.
		int[] scores = data.scoreTable[table];
		scores[10] = total;
		for (int i = 0; i < 10; i++)
		{
			// A total goes in above the first lower score, pushing the lower ones down and
			// dropping the old tenth. Adding 160 to 200, 150, 100 gives 200, 160, 150, 100. A
			// total equal to one already there goes below it.
			if (total > scores[i])
			{
				System.arraycopy(scores, i, scores, i + 1, 9 - i);
				scores[i] = total;
				break;
			}
		}
	}

	// ---- pins: ten flags, packed into the ten low bits of a short

	public static short packPins(boolean[] standing)
	{
		// Pin i sets bit i: with only pins 0 and 9 standing, the result is 0x201 (513).
		int bits = 0;
		for (int i = 0; i < 10; i++)
		{
			if (standing[i])
			{
				bits |= 1 << i;
			}
		}
		return (short) bits;
	}

	public static void unpackPins(short bits, boolean[] standing)
	{
		for (int i = 0; i < 10; i++)
		{
			standing[i] = (bits & 1 << i) != 0;
		}
	}

	public static int countPins(boolean[] standing)
	{
		int n = 0;
		for (int i = 0; i < 10; i++)
		{
			if (standing[i])
			{
				n++;
			}
		}
		return n;
	}

	/** The score rows of the players (items 9 to 12, heading 13), five frames from the table's index. */
	public static void showScores(ChoiceMenu table)
	{
		LaneState lanes = game.laneState;
		// The first fill shows the current frame as the last of five columns (frame - 4); after
		// that the table stays where it was scrolled.
		if (!table.changed)
		{
			table.changed = true;
			table.index = lanes.frame - 4;
		}
		// The first column is kept between 0 and 5, so five columns never run past frame 10. Frame
		// index 2 shows frames 1 to 5 and index 8 shows frames 5 to 9.
		table.index = table.index < 0 ? 0 : table.index > 5 ? 5 : table.index;
		int first = table.index;
		// An arrow turns off (3) at the end it points to and is up (0) otherwise.
		table.downArrow.state = (byte) (first == 0 ? 3 : 0);
		table.upArrow.state = (byte) (first == 5 ? 3 : 0);
		// Object 13 is the heading row: its cells after the first child get the frame numbers.
		Node cell = ((GroupNode) makeItem(13, 0)).child.next;
		for (int f = first; f < first + 5; f++, cell = cell.next)
		{
			setBits(new Bits(f + 1), (SceneNode) cell);
		}
		for (int p = 0; p < 4; p++)
		{
			// Objects 9 to 12 are the players' rows; rows past the player count are hidden.
			GroupNode row = (GroupNode) makeItem(9 + p, 0);
			setVisible(p < lanes.playerCount, row);
			// Each row has, after its first child, five mark cells and then five total cells, so
			// totals starts five past rolls.
			Node rolls = row.child.next;
			Node totals = rolls;
			for (int k = 0; k < 5; k++)
			{
				totals = totals.next;
			}
			for (int f = first; f < first + 5; f++, rolls = rolls.next, totals = totals.next)
			{
				int[] r = lanes.rolls[p][f];
				setBits(toBits(marks(r, f)), (SceneNode) rolls);
				// A frame not yet rolled shows no total.
				setBits(r[0] < 0 ? new Bits() : new Bits(score((byte) p, (byte) f, (byte) 0, lanes)), (SceneNode) totals);
			}
		}
	}

	/** The pins diagram: the back row first, o for a pin standing, . for one down. */
	public static void showPins(boolean[] standing, GameScreen screen)
	{
		StringBuffer text = new StringBuffer();
		// The rows start at pins 6, 3, 1 and 0 and hold 4, 3, 2 and 1 pins, so the back row is
		// pins 6 to 9.
		int[] rows = {6, 3, 1, 0};
		for (int row = 0; row < 4; row++)
		{
			// Each row is indented one space more than the one before, which centres the shorter
			// rows.
			for (int k = 0; k < row; k++)
			{
				text.append(' ');
			}
			for (int i = rows[row]; i < rows[row] + 4 - row; i++)
			{
				text.append(standing[i] ? "o " : ". ");
			}
			text.append('\n');
		}
		SceneNode pins = (SceneNode) readObject(12, screen.reader);
		if (pins != null)
		{
			setBits(toBits(text.toString()), pins);
		}
		// The packed pins are kept so refreshPins can draw the same diagram again.
		screen.lastValue = packPins(standing);
	}

	public static void refreshPins(GameScreen screen)
	{
		boolean[] standing = new boolean[10];
		unpackPins(screen.lastValue, standing);
		showPins(standing, screen);
	}

	// =====================================================================
	// The 3D screens (GameScreen): their packs are menus 40 + state
	// =====================================================================

	/** Opens a 3D screen's pack, with its view of the lane and its aim. */
	public static StreamReader2 openResources(GameScreen screen)
	{
		// The aim, the lane view and the key flags are made once per screen and kept when the
		// screen is entered again.
		if (screen.point == null)
		{
			screen.point = new Point();
		}
		if (screen.ball == null)
		{
			screen.ball = new Ball();
			addChild(screen, screen.ball);
			setViewport(display.viewport, screen.ball);
		}
		if (screen.keyStates == null)
		{
			screen.keyStates = new boolean[20];
		}
		// The pack is menu 40 + state; state 5 uses state 0's pack, 40.
		StreamReader2 pack = loadMenu(40 + (screen.state == 5 ? 0 : screen.state), game.rootGroup);
		GroupNode root = (GroupNode) readObject(0, pack);
		if (root != null)
		{
			addChild(screen, root);
		}
		return pack;
	}

	public static void initMenuScreen(GameScreen screen)
	{
		screen.cameras = new Camera2[] {new Camera2(0), new Camera2(0), new Camera2(0)};
		screen.listNodes = new ListNode[10];
		screen.flags = new boolean[10];
		screen.timerCounter = -1;
	}

	/** A player's turn begins: a new match if none is being played, a full rack. */
	public static void initScreen(GameScreen screen)
	{
		LaneState lanes = game.laneState;
		// A match in progress has kind 1; any other kind (0 after giving up, 4 when over) starts a
		// new one.
		if (lanes.kind != 1)
		{
			newMatch(lanes);
		}
		lanes.pending = false;
		lanes.roll = 0;
		game.inPlay = true;
		screen.reader = openResources(screen);
		screen.camera = new Camera2(0);
		// The aim starts in the middle of the lane (32768 of 65536) with no spin.
		screen.point.x = 32768;
		screen.point.y = 0;
		for (int i = 0; i < 10; i++)
		{
			screen.flags[i] = true;
		}
		// A null rack puts all ten pins in play at their start poses.
		applyPins(null, game.match.world);
		screen.lastValue = packPins(screen.flags);
		screen.phase = 0;
		// Object 21 of the pack is the lane view's rectangle; without it the view keeps the whole
		// display.
		setViewport((short[]) readObject(21, screen.reader), screen.ball);
		layoutHud(screen);
		refreshPins(screen);
	}

	/** The hint of the keys, shown a while at the first frame when hints are on. */
	public static void initLayout(GameScreen screen)
	{
		// Object 16 is the hint group, shown only when hints are on.
		GroupNode hint = (GroupNode) readObject(16, screen.reader);
		screen.altKeyPad = new KeyPad();
		screen.altKeyPad.owner = hint;
		screen.altKeyPad.duration = 300;
		setVisible(game.settings.showHints, hint);
		// step 1 marks the hint as showing.
		screen.step = (byte) (game.settings.showHints ? 1 : 0);
	}

	public static void setPage(byte page, GameScreen screen)
	{
		screen.subMode = page;
	}

	public static void showDefault(GameScreen screen)
	{
		setVisible(true, screen.ball);
	}

	public static void showAlternate(GameScreen screen)
	{
		setVisible(false, screen.ball);
	}

	public static void showIntro(GameScreen screen)
	{
		layoutHud(screen);
	}

	/** Stops the sounds of the lane. */
	public static void refreshRoot(LevelSetup sounds)
	{
		stopSounds(currentTile());
		sounds.timer.count = 0;
	}

	public static boolean isFinished(GameScreen screen)
	{
		return screen.ready;
	}

	/** The play's text: who bowls, the frame, the roll, the aim, the score sheet. */
	public static void layoutHud(GameScreen screen)
	{
		LaneState lanes = game.laneState;
		// Once the match is over (kind 4), the player shown is the one who bowled last.
		int player = lanes.kind == 4 ? lanes.last : lanes.index;
		// The frame shown stops at 10 once the frame counter runs past the last frame.
		int frame = lanes.frame > 9 ? 9 : lanes.frame;
		setBits(toBits("Player " + (player + 1) + "   Frame " + (frame + 1) + "   Roll " + (lanes.roll + 1)),
				(SceneNode) readObject(10, screen.reader));
		StringBuffer aim = new StringBuffer("Aim ");
		// The aim bar has 13 marks, and the aim picks one: 32768 gives 32768 * 12 >> 16 = 6, the
		// middle mark; 65536 gives 12, the last.
		int at = screen.point.x * 12 >> 16;
		for (int i = 0; i <= 12; i++)
		{
			aim.append(i == at ? '|' : '-');
		}
		// Spin is shown in steps of 16384: 16384 shows 1 and -65536 shows -4.
		aim.append("  Spin ").append(screen.point.y * 4 >> 16);
		setBits(toBits(aim.toString()), (SceneNode) readObject(11, screen.reader));
		setBits(toBits(sheet(player, lanes)), (SceneNode) readObject(14, screen.reader));
		// Object 15 shows the chosen ball's and lane's names.
		setBits(toBits(toString(selectedName((byte) 0, game.match)) + " / " + toString(selectedName((byte) 1, game.match))),
				(SceneNode) readObject(15, screen.reader));
		// The play's soft key labels are objects 23 and 24 of its pack.
		setPrimaryLabel((Bits) readObject(23, screen.reader), game.sceneRefs);
		setSecondaryLabel((Bits) readObject(24, screen.reader), game.sceneRefs);
	}

	/** A frame's rolls as the score sheet marks them: X a strike, / a spare, - no pin. */
	public static String marks(int[] rolls, int frame)
	{
		StringBuffer marks = new StringBuffer();
		// Stops at the first roll not yet made.
		for (int k = 0; k < 3 && rolls[k] >= 0; k++)
		{
			// A roll is a spare when the roll before it was under 10 and the two make 10. In the
			// tenth frame a third roll is a spare only after a first-roll strike.
			boolean spare = k > 0 && rolls[k - 1] < 10 && rolls[k - 1] + rolls[k] == 10 && (frame < 9 || k < 2 || rolls[0] == 10);
			// 10,7,3 reads X7/, 10,10,10 reads XXX, 9,1,10 reads 9/X, and a 0 reads -.
			marks.append(rolls[k] == 10 && !spare ? "X" : spare ? "/" : rolls[k] == 0 ? "-" : String.valueOf(rolls[k]));
		}
		return marks.toString();
	}

	/** A player's score sheet: each frame's rolls (X strike, / spare, - none) and running total. */
	public static String sheet(int player, LaneState lanes)
	{
		StringBuffer rolls = new StringBuffer();
		StringBuffer totals = new StringBuffer();
		for (int f = 0; f < 10; f++)
		{
			int[] r = lanes.rolls[player][f];
			// The sheet stops at the first frame not yet rolled, so it never shows empty frames.
			if (r[0] < 0)
			{
				break;
			}
			rolls.append(marks(r, f)).append(' ');
			totals.append(score((byte) player, (byte) f, (byte) 0, lanes)).append(' ');
		}
		return rolls.toString() + "\n" + totals.toString();
	}

	/** The play: aim with left and right (a step a press, then on while held), spin with up and down, throw with fire. */
	public static void tick(int time, int delta, GameScreen screen)
	{
		// Only the play states, 0 and 5, step here, and only while the screen is running
		// (screenState 5).
		if (screen.state != 0 && screen.state != 5 || screen.screenState != 5)
		{
			return;
		}
		switch (screen.phase)
		{
		case 0:
		{
			// Held right minus held left. setButton resets counter on every key, so holding moves
			// the aim only after 300 ms, at 16 per ms: 100 ms moves it 1600, kept within 0 to
			// 65536.
			int move = (screen.keyStates[KEY_RIGHT] ? 1 : 0) - (screen.keyStates[KEY_LEFT] ? 1 : 0);
			screen.counter += delta;
			if (move != 0 && screen.counter > 300)
			{
				int x = screen.point.x + move * 16 * delta;
				screen.point.x = x < 0 ? 0 : x > 65536 ? 65536 : x;
				layoutHud(screen);
			}
			break;
		}
		case 1:
			// Phase 1 is set by beginRoll just before the watch screen covers this one. The first
			// step after that screen closes scores the roll.
			rollDone(screen);
			break;
		case 2:
			screen.accum += delta;
			// The result stays up for 1.5 s. Then either the turn has passed and the screen
			// reports ready to end, or the message clears and aiming starts again.
			if (screen.accum > 1500)
			{
				screen.accum = 0;
				if (game.laneState.pending)
				{
					screen.ready = true;
				}
				else
				{
					setBits(new Bits(), (SceneNode) readObject(13, screen.reader));
					screen.phase = 0;
					layoutHud(screen);
				}
			}
			break;
		}
	}

	/** A key pressed (true) or let go on a 3D screen. */
	public static void setButton(byte code, boolean pressed, GameScreen screen)
	{
		// A code outside the key flags, such as -1, is ignored.
		if (code < 0 || code >= screen.keyStates.length)
		{
			return;
		}
		boolean was = screen.keyStates[code];
		screen.keyStates[code] = pressed;
		// pulse keeps the last key pressed and 0 on a release; elapsed and counter restart on
		// every key, which is what delays the held-key aim in tick.
		screen.pulse = (byte) (pressed ? code : 0);
		screen.elapsed = 0;
		screen.counter = 0;
		// Releases and repeated presses of a held key stop here. On the choosing screen (state 3)
		// a release still reaches the carousel, to let go of its arrow.
		if (!pressed || was)
		{
			if (!pressed && screen.state == 3)
			{
				chooseKey(code, false, screen);
			}
			return;
		}
		switch (screen.state)
		{
		case 0:
		case 5:
			// Aiming keys work only in phase 0, while no roll is being watched or shown.
			if (screen.phase != 0)
			{
				break;
			}
			if (code == KEY_FIRE)
			{
				beginRoll(screen);
			}
			else if (code == KEY_LEFT || code == KEY_RIGHT)
			{
				// Each press moves the aim by 2730: from the middle, 12 presses reach 65528 and
				// the 13th stops at 65536.
				int x = screen.point.x + (code == KEY_RIGHT ? 2730 : -2730);
				screen.point.x = x < 0 ? 0 : x > 65536 ? 65536 : x;
				layoutHud(screen);
			}
			else if (code == KEY_UP || code == KEY_DOWN)
			{
				// Spin moves in steps of 16384 from -65536 to 65536, nine values in all.
				int spin = screen.point.y + (code == KEY_UP ? 16384 : -16384);
				screen.point.y = spin < -65536 ? -65536 : spin > 65536 ? 65536 : spin;
				layoutHud(screen);
			}
			break;
		case 1:
			if (code == KEY_FIRE && screen.subState >= 8 && screen.subState < 16)
			{
				screen.subState = 15;
				screen.timeout = 2001;
			}
			break;
		case 3:
			chooseKey(code, true, screen);
			break;
		}
	}

	/** The throw: it is played out at once, then watched. */
	public static void beginRoll(GameScreen screen)
	{
		LaneState lanes = game.laneState;
		Match match = game.match;
		// Past the last frame, the tenth frame's book entry is used.
		int frame = lanes.frame > 9 ? 9 : lanes.frame;
		AnimState book = match.scores.frames[frame];
		// The book keeps the throw as placeBall takes it: aim, full power (65536), straight
		// direction (32768) and spin.
		book.score = screen.point.x;
		book.bonus = 65536;
		book.total = 32768;
		book.best = screen.point.y;
		// The pins standing before the throw are packed with the entry, so the replay can rack
		// them again.
		book.count = packPins(screen.flags);
		copyBits(selectedName((byte) 0, match), book.title);
		copyBits(selectedName((byte) 1, match), book.subtitle);
		copyBits(selectedName((byte) 2, match), book.caption);
		match.scores.rollIndex = (byte) frame;
		match.scores.frameIndex = (byte) frame;
		match.pins = book.count;
		// The whole throw is simulated and recorded here, before anything is shown.
		placeBall(book.score, book.bonus, book.total, book.best, match);
		// Sound 0 of the lane is played with the throw.
		select((byte) 0, game.sceneRoot);
		// Phase 1 makes tick score the roll once the watch screen is gone.
		screen.phase = 1;
		// State 2 shows the throw just made.
		pushScreen((byte) 2, new GameScreen(2), -2);
	}

	/** The throw has been watched: its pins are counted and scored. */
	public static void rollDone(GameScreen screen)
	{
		LaneState lanes = game.laneState;
		Match match = game.match;
		int player = lanes.index;
		int frame = lanes.frame;
		boolean[] standing = new boolean[10];
		readPins(standing, match.world);
		// The pins knocked down are those standing before minus those standing at the end: a full
		// rack with 3 left standing gives 7.
		int pins = countPins(screen.flags) - countPins(standing);
		int roll = lanes.roll;
		// frame and roll were taken before addRoll moves them on, so the book entry and the
		// message refer to the roll just made.
		int rack = addRoll(pins, lanes);
		AnimState book = match.scores.frames[frame];
		ScoreBoard scores = match.scores;
		// The book entry gets the frame's kind and its standard label (strike, spare or other).
		book.kind = frameKind(player, frame, lanes);
		book.customLabel = false;
		copyBits(book.kind == 4 ? scores.strikeLabel : book.kind == 2 ? scores.spareLabel : scores.otherLabel, book.label);
		String message;
		// A strike is 10 on a first roll, or in the tenth frame 10 right after a 10.
		if (pins == 10 && (roll == 0 || frame == 9 && lanes.rolls[player][9][roll - 1] == 10))
		{
			message = "Strike!";
		}
		else if (roll > 0 && lanes.rolls[player][frame][roll - 1] + pins == 10 && lanes.rolls[player][frame][roll - 1] < 10)
		{
			message = "Spare!";
		}
		else
		{
			message = pins == 0 ? "Gutter" : pins + " pins";
		}
		// Sound 12 plays when at least one pin fell.
		if (pins > 0)
		{
			select((byte) 12, game.sceneRoot);
		}
		setBits(toBits(message), (SceneNode) readObject(13, screen.reader));
		showPins(standing, screen);
		// When the pins stay standing (rack 1), the next throw uses what is left; otherwise a full
		// rack is set.
		if (rack == 1)
		{
			screen.flags = standing;
		}
		else
		{
			screen.flags = new boolean[10];
			for (int i = 0; i < 10; i++)
			{
				screen.flags[i] = true;
			}
		}
		applyPins(screen.flags, match.world);
		// When the match is over, each player's tenth-frame total goes into the one-player table
		// (0) or the several-players table (1).
		if (lanes.kind == 4)
		{
			for (int p = 0; p < lanes.playerCount; p++)
			{
				addHighScore(score((byte) p, (byte) 9, (byte) 0, lanes), lanes.playerCount == 1 ? 0 : 1, game.settings);
			}
			game.buyAvailable = true;
		}
		// Saving after every roll keeps the book and the scores in the store.
		saveSettings(game.settings);
		// Phase 2 shows the result for 1.5 s before the next roll or the end of the turn.
		screen.phase = 2;
		screen.accum = 0;
		layoutHud(screen);
	}

	/** The left key in play: the aim goes back to the middle. */
	public static void cancel(GameScreen screen)
	{
		// Only while aiming does the aim go back to the middle with no spin.
		if (screen.phase == 0 && screen.point != null)
		{
			screen.point.x = 32768;
			screen.point.y = 0;
			layoutHud(screen);
		}
	}

	/** The right key in play: the pause menu. */
	public static void exitScreen(GameScreen screen)
	{
		// The pause menu (menu 19) cannot open while a roll is waiting to be scored.
		if (screen.phase != 1)
		{
			pushScreen((byte) 2, new GameCore((byte) 19, screen, 3), -2);
		}
	}

	public static void storeProgress(GameScreen screen)
	{
		saveSettings(game.settings);
	}

	public static void closeScreen(GameScreen screen)
	{
		game.inPlay = false;
		removeObserver(screen);
	}

	/** A 3D screen is over: the next one follows. */
	public static void afterFinish(MenuScreen2 done)
	{
		if (!(done instanceof GameScreen))
		{
			return;
		}
		GameScreen screen = (GameScreen) done;
		// Decides which screen follows the one that finished, by its state.
		switch (screen.state)
		{
		case 0:
		case 5:
			// At the end of the play, a waiting replay comes first. Otherwise the stack is
			// replaced by the bonus screen when the last bowler has rolled the tenth frame, or by
			// the score screen.
			if (game.match.replayPending)
			{
				pushScreen((byte) 2, new GameScreen(4), -2);
			}
			else if (game.laneState.rolls[game.laneState.last][9][0] >= 0)
			{
				switchTo((byte) 2, new BonusScreen(), -2);
			}
			else
			{
				switchTo((byte) 2, new ScoreScreen(), -2);
			}
			break;
		case 2:
		case 4:
			// Watching or replaying a throw returns to the screen below.
			popScreen();
			break;
		case 3:
			// The choosing screen gives way to play state 1.
			popScreen();
			pushScreen((byte) 2, new GameScreen(1), -2);
			break;
		}
	}

	/** Back from the replay: the turn goes on where it was, its pins racked again. */
	public static void setReplay(boolean replayed, GameScreen screen)
	{
		screen.finished = false;
		screen.ready = false;
		// The replay moved the pins, so the turn's rack is set up again.
		applyPins(screen.flags, game.match.world);
	}

	public static void finishBonus(GameScreen screen)
	{
		screen.bonusKind = 0;
	}

	public static Point getAim(Match match)
	{
		// The aim and spin of the last throw made, as stored in the book.
		AnimState book = match.scores.frames[match.scores.rollIndex];
		return new Point(book.score, book.best);
	}

	/** The camera's mode. */
	public static void setState(int mode, GameScreen screen)
	{
		if (screen.camera != null)
		{
			screen.camera.mode = (byte) mode;
		}
	}

	public static void syncView(GameScreen screen)
	{
		if (screen.ball != null)
		{
			screen.ball.heading = screen.camera == null ? 0 : screen.camera.heading;
			markDirty(screen.ball);
		}
	}

	public static void resetView(GameScreen screen)
	{
		screen.position = 0;
		if (screen.camera != null)
		{
			screen.camera.heading = 0;
			screen.camera.held = false;
		}
	}

	/** Puts the lane at time t of the throw; -1 past its end. */
	public static int advanceTo(int t, boolean follow, GameScreen screen)
	{
		Game world = game.match.world;
		Vec3 ball = new Vec3();
		// A time before 0 or past the end leaves the lane at its last pose and returns -1.
		if (!samplePath(t, ball, world))
		{
			seekWorld(getLength(world), world);
			markDirty(screen.ball);
			return -1;
		}
		seekWorld(t, world);
		// The camera follows the ball only when asked to and while it is not held.
		if (follow && screen.camera != null && !screen.camera.held)
		{
			lookAt(ball, screen.camera);
		}
		markDirty(screen.ball);
		return t;
	}

	// ---- the views of a throw: 2 the one just thrown, played by itself; 4 a recorded one, moved with the keys

	public static void initOverlayScreen(GameScreen screen)
	{
		screen.keyStates = new boolean[20];
		// State 2 (the throw just made) plays by itself, mode 1; a replay, mode 0, is moved with
		// the keys.
		screen.mode = (byte) (screen.state == 2 ? 1 : 0);
		screen.ratio = 65536;
		screen.scale = 65536;
		// Scales start at 1.0 and accum at 2.0, all in 16.16.
		screen.accum = 131072;
	}

	public static void initOverlay(GameScreen screen)
	{
		screen.reader = openResources(screen);
		screen.camera = new Camera2(0);
		screen.nextButton = (GroupNode) readObject(2, screen.reader);
		screen.startButton = (GroupNode) readObject(8, screen.reader);
		screen.sceneNode = (SceneNode) readObject(9, screen.reader);
		screen.keyPad = new KeyPad();
		screen.keyPad.owner = (Node) readObject(10, screen.reader);
		screen.keyPad.duration = 1500;
		// In mode 1 the keys are locked and the match takes no input until closeOverlay.
		screen.keyLocked = screen.mode == 1;
		screen.poseNodes = new PoseNode[8];
		for (int i = 0; i < 8; i++)
		{
			screen.poseNodes[i] = new PoseNode(1);
		}
		screen.position = 0;
		screen.target = 0;
		game.match.inputLocked = screen.mode == 1;
	}

	public static void closeOverlay(GameScreen screen)
	{
		game.match.inputLocked = false;
		screen.camera = null;
	}

	public static void confirm(GameScreen screen)
	{
		finishOverlay(screen);
	}

	public static void finishOverlay(GameScreen screen)
	{
		screen.ready = true;
	}

	/** The view's time line: the time watched, of the throw's length. */
	public static void updateHud(GameScreen screen)
	{
		// The time line shows the time watched and the throw's length, in seconds.
		int length = getLength(game.match.world);
		String names = "";
		// A replay also names its ball and lane. subState and subMode count from 1, and 0 shows
		// nothing.
		if (screen.state == 4)
		{
			Bits[] balls = game.catalogs[0].blocks;
			Bits[] lanes = game.catalogs[1].blocks;
			names = "\n" + (screen.subState > 0 ? toString(balls[screen.subState - 1]) : "") + " / "
					+ (screen.subMode > 0 ? toString(lanes[screen.subMode - 1]) : "");
		}
		// ms become seconds with one decimal: 12345 gives 12345 / 100 / 10.0 = 12.3. A heading of
		// 102944 shows as 90 degrees. The time watched is held at the length.
		setBits(toBits((screen.position > length ? length : screen.position) / 100 / 10.0 + " s / " + length / 100 / 10.0
				+ " s   view " + (screen.camera.heading * 180 / 205887) + "\u00b0" + names), (SceneNode) readObject(11, screen.reader));
	}

	public static void updateScreen(MenuScreen2 screen)
	{
		markDirty(screen);
	}

	public static void applyBonus(byte kind, GameScreen screen)
	{
		screen.bonusKind = 0;
	}

	/** A recorded roll of the book: its ball, lane and pins, and its throw. */
	public static void readRecord(AnimState book, Record record)
	{
		copyBits(book.title, record.firstBits);
		copyBits(book.subtitle, record.secondBits);
		copyBits(book.caption, record.thirdBits);
		copyBits(book.label, record.fourthBits);
		record.value = book.score;
		record.count = book.bonus;
		record.counter = book.total;
		record.flags = book.best;
		record.length = book.count;
		record.type = book.kind;
	}

	// ---- the view of the lane and its camera

	public static void setViewport(short[] rect, Ball ball)
	{
		// A null rectangle leaves the view where it is.
		if (rect != null)
		{
			setViewport(rect[0], rect[1], rect[2], rect[3], ball);
		}
	}

	public static void setViewport(short x, short y, short width, short height, Ball ball)
	{
		setRect(x, y, width, height, ball);
		markDirty(ball);
	}

	public static void updateBall(Ball ball)
	{
		markDirty(ball);
	}

	public static void setVisible(boolean visible, Camera2 camera)
	{
		if (camera != null)
		{
			camera.active = visible;
		}
	}

	/** A camera that is not enabled stays where it is. */
	public static void setEnabled(boolean enabled, Camera2 camera)
	{
		camera.locked = !enabled;
	}

	public static void setVisible(boolean visible, ListNode node)
	{
		if (node != null)
		{
			node.visible = visible;
		}
	}

	public static void setEnabled(boolean enabled, GameScreen screen)
	{
		screen.enabled = enabled;
	}

	public static void setEnabled(boolean enabled, Match match)
	{
		match.enabled = enabled;
	}

	public static void setGameEnabled(boolean enabled, MainGame main)
	{
		main.match.enabled = enabled;
	}

	public static void placeView(int x, int y, int z, int heading, boolean locked, Game world)
	{
		world.aim.x = x;
		world.aim.y = y;
		world.aim.z = z;
		world.tilt = heading;
	}

	public static void lookAt(Vec3 point, Camera2 camera)
	{
		// A locked camera keeps its target.
		if (!camera.locked)
		{
			copyVector(point, camera.target);
		}
	}

	public static boolean isStopped(Camera2 camera)
	{
		return camera.held;
	}

	/** The view turns at the camera's rate, in 16.16 radians per second. */
	public static void turnLeft(int delta, Camera2 camera)
	{
		// With a rate of 65536, 500 ms turns the heading by 32768.
		camera.heading -= camera.turnRate * delta / 1000;
	}

	public static void turnRight(int delta, Camera2 camera)
	{
		camera.heading += camera.turnRate * delta / 1000;
	}

	public static void updateCamera(int time, int delta, Camera2 camera)
	{
		if (camera != null)
		{
			// Without a camera nothing happens.
			camera.counter += delta;
		}
	}

	public static void copyPoint(Point src, Point dst)
	{
		dst.x = src.x;
		dst.y = src.y;
	}

	public static void getTranslation(Vec3 out, Matrix4 rotation, Vec3 origin)
	{
		copyVector(origin, out);
	}

	public static void setPosition(Vec3 position, Binding binding)
	{
		copyVector(position, binding.rootMesh.vector);
	}

	// ---- the key pad overlay

	public static void lock(KeyPad pad)
	{
		pad.locked = true;
	}

	public static void unlock(KeyPad pad)
	{
		pad.locked = false;
	}

	public static void restart(KeyPad pad)
	{
		pad.elapsed = 0;
		pad.done = false;
		pad.consumed = false;
	}

	// ---- choosing the ball, the lane and the pins (GameScreen state 3)

	public static final int chunkStart = 0;
	public static final int chunkSize = 1;

	/** The carousels of the balls, the lanes and the pins, read from the screen's pack. */
	public static void initControls(GameScreen screen)
	{
		// State 1 racks all ten pins and simulates a straight throw from the middle without spin,
		// before any carousel.
		if (screen.state == 1)
		{
			applyPins(null, game.match.world);
			placeBall(32768, 65536, 32768, 0, game.match);
			return;
		}
		// Only the choosing screen (state 3) builds carousels.
		if (screen.state != 3)
		{
			return;
		}
		showAlternate(screen);
		// The carousels read their objects from the pack starting at object 1.
		screen.reader.index = 1;
		for (int kind = 0; kind < 3; kind++)
		{
			// Three carousels, one per kind: balls (0), lanes (1), pins (2); the pins use a
			// SpecialRing.
			SlotRing ring = kind == 2 ? new SpecialRing(screen.reader) : new SlotRing(screen.reader);
			ring.frames = game.catalogs[kind].blocks;
			ring.length = ring.frames == null ? 0 : ring.frames.length;
			// Each carousel starts at the name already chosen, or at the first when that name is
			// not in its catalog.
			ring.index = indexOf((byte) kind, selectedName((byte) kind, game.match), game);
			if (ring.index < 0)
			{
				ring.index = 0;
			}
			if (ring.length > 0)
			{
				setFrame(ring.frames[ring.index], ring.current);
			}
			// The parts and the ticker go under their carousel, and the carousels under the screen
			// in kind order. ringAt relies on that order to find carousel k as the k-th SlotRing
			// child.
			for (int i = 0; i < ring.bufferCount; i++)
			{
				addChild(ring, ring.buffers[i].matrixHolder.owner);
			}
			addChild(ring, ring.ticker);
			addChild(screen, ring);
		}
		screen.subState = 0;
		focusRing(screen);
		// The left key shows object 9 of layer 2, and the right key shows nothing while choosing.
		setPrimaryLabel((Bits) readObject(9, game.layerSet.layers[2]), game.sceneRefs);
		setSecondaryLabel(null, game.sceneRefs);
	}

	public static void releaseControls(GameScreen screen)
	{
		// next is read before the ring is detached, because addChild clears the node's next.
		for (Node n = screen.child; n != null;)
		{
			Node next = n.next;
			if (n instanceof SlotRing)
			{
				((SlotRing) n).detach();
				addChild(null, n);
			}
			n = next;
		}
	}

	public static SlotRing ringAt(int k, GameScreen screen)
	{
		for (Node n = screen.child; n != null; n = n.next)
		{
			// k is counted down only on SlotRing children, so other children are skipped.
			if (n instanceof SlotRing && k-- == 0)
			{
				return (SlotRing) n;
			}
		}
		return null;
	}

	/** The chosen carousel's arrows are ready, the others' off. */
	public static void focusRing(GameScreen screen)
	{
		for (int k = 0; k < 3; k++)
		{
			SlotRing ring = ringAt(k, screen);
			// Only the carousel at subState takes keys. The others are detached from their slides
			// and shown as inactive.
			ring.focused = k == screen.subState;
			if (ring.focused)
			{
				ring.setIdle();
				setPieceEnabled(false, ring.leftPiece);
				setPieceEnabled(false, ring.rightPiece);
				ring.reset();
			}
			else
			{
				ring.detach();
				ring.setActive();
			}
		}
	}

	/** Left and right step the chosen carousel, up and down choose one, fire plays with what is shown. */
	public static void chooseKey(byte code, boolean pressed, GameScreen screen)
	{
		SlotRing ring = ringAt(screen.subState, screen);
		if (ring == null)
		{
			return;
		}
		// Letting go of left or right ends that arrow's press; other releases do nothing.
		if (!pressed)
		{
			if (code == KEY_LEFT)
			{
				ring.returnLeft();
			}
			else if (code == KEY_RIGHT)
			{
				ring.returnRight();
			}
			return;
		}
		switch (code)
		{
		case KEY_LEFT:
			ring.tryStepBack();
			break;
		case KEY_RIGHT:
			ring.tryStepForward();
			break;
		case KEY_UP:
		case KEY_DOWN:
			// Up goes back one (adding 2, mod 3) and down forward one: from 0, up gives 2 and down
			// gives 1.
			screen.subState = (byte) ((screen.subState + (code == KEY_UP ? 2 : 1)) % 3);
			focusRing(screen);
			break;
		case KEY_FIRE:
			// The names shown are stored for play; an empty catalog keeps the earlier choice.
			for (int k = 0; k < 3; k++)
			{
				SlotRing chosen = ringAt(k, screen);
				if (chosen.length > 0)
				{
					game.match.names[k] = chosen.frames[chosen.index];
				}
			}
			// The chosen resources are marked to be loaded again, and the screen reports that it
			// is finished.
			game.resourcesLoaded = false;
			screen.ready = true;
			break;
		}
		markDirty(screen);
	}

	/** The name of the ball (0), the lane (1) or the pins (2) to play with: the first of its catalog until one is chosen. */
	public static Bits selectedName(byte kind, Match match)
	{
		// Until a name is chosen, the first of the catalog is used; an empty catalog gives empty
		// text.
		if (match.names[kind] == null)
		{
			Bits[] names = game.catalogs[kind].blocks;
			return names != null && names.length > 0 ? names[0] : new Bits();
		}
		return match.names[kind];
	}

	public static int indexOf(byte kind, Bits name, MainGame main)
	{
		Bits[] names = main.catalogs[kind].blocks;
		// Returns -1 when the name is not in the catalog, or when the catalog has no names.
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (sameBits(names[i], name))
			{
				return i;
			}
		}
		return -1;
	}

	/** The chosen ball's part of its catalog (primaryIndex counts from 1). */
	public static StreamReader2 loadPrimary(MainGame main)
	{
		return itemOf(main.catalogs[0], main.primaryIndex - 1);
	}

	public static StreamReader2 loadSecondary(MainGame main)
	{
		return itemOf(main.catalogs[1], main.secondaryIndex - 1);
	}

	/** Item i of a catalog, whose packs hold their items one after the other. */
	public static StreamReader2 itemOf(BlockBuffer catalog, int i)
	{
		// A negative index counts as 0.
		if (i < 0)
		{
			i = 0;
		}
		for (int j = 0; j < catalog.list.items.size(); j++)
		{
			StreamReader2 pack = (StreamReader2) catalog.list.items.elementAt(j);
			// Each pack's object count is its item count. Packs of 4 and 6 items put item 5 at
			// item 1 of the second pack.
			int n = (pack.size - chunkStart) / chunkSize;
			// The last pack takes any index left over, even one past its end.
			if (i < n || j == catalog.list.items.size() - 1)
			{
				return openChunk(chunkStart + i * chunkSize, pack);
			}
			i -= n;
		}
		return null;
	}

	// =====================================================================
	// Sounds: the sound player (a Tile of kind 3) plays one sound at a time
	// through MMAPI; it is silent while hidden (sound off).
	// =====================================================================

	public static Tile currentTile()
	{
		// The sound player is the tile resources is loading.
		return resources.loading;
	}

	/** Applies the sound setting: hidden stops what plays. */
	public static void updateTile(Tile sounds)
	{
		if (sounds.hidden)
		{
			stopSounds(sounds);
		}
	}

	public static void setVisible(boolean visible, Tile sounds)
	{
		sounds.visible = visible;
	}

	/** Plays the lane's sound id (an entry of LevelSetup's list). */
	public static void select(byte id, LevelSetup sounds)
	{
		Tile player = currentTile();
		// Nothing plays while the player is hidden (sound off) or for an id outside the list.
		if (player.hidden || id < 0 || id >= sounds.events.items.size())
		{
			return;
		}
		Attachment entry = (Attachment) sounds.events.items.elementAt(id);
		Tile sound = entry.target;
		// What plays is stopped first, so at most one sound plays at a time.
		stopSounds(player);
		if (sound == null || sound.data == null)
		{
			return;
		}
		try
		{
			// A player is made and realized once per sound and kept. A failure drops it, so the
			// next call tries again.
			if (sound.player == null)
			{
				sound.player = Manager.createPlayer(new java.io.ByteArrayInputStream(sound.data), "audio/x-wav");
				sound.player.realize();
			}
			sound.player.start();
			player.children[0] = sound;
			entry.enabled = true;
			// The timer records the id that plays, which isSelected compares against.
			sounds.timer.indices[0] = id;
			sounds.timer.count = 1;
		}
		catch (Throwable e)
		{
			sound.player = null;
		}
	}

	public static boolean isSelected(byte id, LevelSetup sounds)
	{
		// True only while something plays and it is this id.
		return !isEmpty(sounds.timer) && sounds.timer.indices[0] == id;
	}

	public static boolean isEmpty(SlotTable playing)
	{
		return playing.count == 0;
	}

	public static boolean isActive(Attachment entry)
	{
		return entry.enabled;
	}

	public static boolean isReady(Attachment entry)
	{
		// Ready means enabled, with a sound that has a player.
		return entry.enabled && entry.target != null && entry.target.player != null;
	}

	public static void deactivate(Attachment entry)
	{
		entry.enabled = false;
	}

	public static void clearTile(Tile sounds)
	{
		stopSounds(sounds);
	}

	public static void stopSounds(Tile sounds)
	{
		Tile playing = sounds.children[0];
		// The slot is cleared before stopping, and errors from stop are dropped, so the player
		// counts as silent either way.
		sounds.children[0] = null;
		if (playing != null && playing.player != null)
		{
			try
			{
				playing.player.stop();
			}
			catch (Throwable e)
			{
			}
		}
		// The lane's timer is reset as well, so isSelected reports nothing playing.
		if (game != null && game.sceneRoot != null)
		{
			game.sceneRoot.timer.count = 0;
		}
	}

	/** A sound that has played to its end no longer plays. */
	public static void updateSounds(Tile sounds)
	{
		Tile playing = sounds.children[0];
		// A sound without a player, or whose player has left STARTED, frees the slot.
		if (playing != null && (playing.player == null || playing.player.getState() != Player.STARTED))
		{
			sounds.children[0] = null;
			game.sceneRoot.timer.count = 0;
		}
	}

	// =====================================================================
	// The store (RMS): GameData is kept in the record store "JB3D.dat" + "2"
	// =====================================================================

	public static final byte saveVersion = 2;
	/**
	 * Each score is XORed with this value when written. XOR twice gives the score back, and a
	 * score of 0 is stored as the mask itself.
	 */
	public static final int scoreMask = 0x4a423344;

	public static String storeName(Bits name)
	{
		return toString(name);
	}

	public static boolean storeExists(Bits name)
	{
		// listRecordStores gives null when the MIDlet has no stores.
		String[] stores = RecordStore.listRecordStores();
		String wanted = storeName(name);
		for (int i = 0; stores != null && i < stores.length; i++)
		{
			if (stores[i].equals(wanted))
			{
				return true;
			}
		}
		return false;
	}

	/** Reads record number record + 1 of the store name. */
	public static void openStream(Bits name, byte record, int size, boolean whole, StreamReader r)
	{
		r.buffer = new byte[0];
		try
		{
			RecordStore store = RecordStore.openRecordStore(storeName(name), false);
			// RMS numbers records from 1, so record 0 reads record id 1. A missing store or record
			// leaves an empty buffer.
			if (store.getNumRecords() > record)
			{
				r.buffer = store.getRecord(record + 1);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
		// An empty buffer replaces a null record, so reads just see eof.
		if (r.buffer == null)
		{
			r.buffer = new byte[0];
		}
		r.bufferSize = r.buffer.length;
		r.count = 0;
	}

	public static void initDefaults(GameData data)
	{
		// Both tables, the ten places and the last score, start at 0.
		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < 11; j++)
			{
				data.scoreTable[i][j] = 0;
			}
		}
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 2; j++)
			{
				data.levels[i][j] = new Grid(1, j == 0 ? 1 : 3);
			}
		}
	}

	public static void writeByte(int value, ByteBuffer out)
	{
		// The buffer grows by doubling, 16 bytes to 32 for example. With no array yet, the first
		// one has out.limit bytes.
		if (out.data == null || out.position == out.data.length)
		{
			byte[] data = new byte[out.data == null ? out.limit : out.data.length * 2];
			if (out.data != null)
			{
				System.arraycopy(out.data, 0, data, 0, out.position);
			}
			out.data = data;
		}
		// Only the low 8 bits of value are kept.
		out.data[out.position++] = (byte) value;
	}

	public static void writeShort(int value, ByteBuffer out)
	{
		// Big-endian: 300 is written as 0x01 0x2C.
		writeByte(value >> 8, out);
		writeByte(value, out);
	}

	public static void writeInt(int value, ByteBuffer out)
	{
		// writeInt(300) writes 00 00 01 2C.
		writeShort(value >> 16, out);
		writeShort(value, out);
	}

	public static void writeBits(Bits bits, ByteBuffer out)
	{
		// The length, then each word; the zero terminator is not written, which matches readBits.
		int n = sizeOf(bits.words);
		writeShort(n, out);
		for (int i = 0; i < n; i++)
		{
			writeShort(bits.words[i], out);
		}
	}

	public static void writeBoolean(boolean value, ByteBuffer out)
	{
		writeByte(value ? 1 : 0, out);
	}

	/** Writes the settings in the order GameData's constructor reads them. */
	public static void saveSettings(GameData data)
	{
		// The host's buffer is reused from position 0 on every save, so only this save's bytes are
		// written to the record.
		ByteBuffer out = data.host.output;
		out.position = 0;
		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < 11; j++)
			{
				// Slot 10 (the last score) is saved with the ten best.
				writeInt(data.scoreTable[i][j] ^ scoreMask, out);
			}
		}
		writeBoolean(data.active, out);
		writeBoolean(data.fullscreen, out);
		writeBoolean(data.showHints, out);
		writeByte(data.difficulty, out);
		writeBoolean(data.hasSave, out);
		writeByte(data.level, out);
		writeByte(data.challengeFlag, out);
		writeByte(data.lives, out);
		writeBits(data.snapshot, out);
		writeBits(data.payload, out);
		writeBits(data.queue, out);
		// Three by two grids, each written with its flag, size, cells and state.
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 2; j++)
			{
				Grid g = data.levels[i][j];
				writeBoolean(data.levelEnabled[i][j], out);
				writeByte(g.columns, out);
				writeByte(g.offsetX, out);
				writeByte(g.rows, out);
				writeByte(g.offsetY, out);
				// Each cell is written as 10 rows of 5 shorts.
				for (int k = 0; k < g.rows * g.columns; k++)
				{
					Tile2 cell = (Tile2) g.cellRow.items.elementAt(k);
					for (int y = 0; y < 10; y++)
					{
						for (int x = 0; x < 5; x++)
						{
							writeShort(cell.values[y][x], out);
						}
					}
				}
				writeByte(g.startX, out);
				writeByte(g.startY, out);
				writeByte(g.endX, out);
				writeByte(g.endY, out);
				for (int k = 0; k < 4; k++)
				{
					writeByte(g.cache[k], out);
				}
				for (int k = 0; k < 10; k++)
				{
					writeBoolean(g.taken[k], out);
				}
				writeByte(g.speed, out);
				writeByte(g.rate, out);
				writeBoolean(g.finished, out);
				writeBoolean(g.locked, out);
			}
		}
		// The book of the ten frames' last rolls, which the replay plays again.
		for (int i = 0; i < 10; i++)
		{
			AnimState frame = data.world.frames[i];
			writeBits(frame.title, out);
			writeBits(frame.subtitle, out);
			writeBits(frame.caption, out);
			writeInt(frame.score, out);
			writeInt(frame.bonus, out);
			writeInt(frame.total, out);
			writeInt(frame.best, out);
			writeShort(frame.count, out);
			writeShort(frame.kind, out);
			writeBoolean(frame.customLabel, out);
		}
		// The record is a version byte, the body's length as a big-endian int, then the body. A
		// body of 900 bytes makes a record of 905 with bytes 1 to 4 set to 0, 0, 3 and 0x84.
		byte[] record = new byte[out.position + 5];
		record[0] = saveVersion;
		record[1] = (byte) (out.position >> 24);
		record[2] = (byte) (out.position >> 16);
		record[3] = (byte) (out.position >> 8);
		record[4] = (byte) out.position;
		System.arraycopy(out.data, 0, record, 5, out.position);
		try
		{
			// The store's name is settingsData followed by "2"; true creates it when it is
			// missing.
			RecordStore store = RecordStore.openRecordStore(storeName(appendTo(toBits("2").words, data.settingsData)), true);
			// The first save adds record 1 and later saves overwrite it. A store error is dropped
			// and the game goes on.
			if (store.getNumRecords() == 0)
			{
				store.addRecord(record, 0, record.length);
			}
			else
			{
				store.setRecord(1, record, 0, record.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	// =====================================================================
	// Set-up of the objects the game keeps
	// =====================================================================

	public static void openUrl(String url, MIDlet midlet)
	{
		try
		{
			// platformRequest throws for a URL the device cannot handle; that is ignored.
			midlet.platformRequest(url);
		}
		catch (Exception e)
		{
		}
	}

	/** A new handle for a texture that M3G would draw. */
	public static int allocateHandle(short width, short height)
	{
		// Handles count up from 1 and are never reused.
		return ++lastHandle;
	}

	public static void initTexture(Texture texture)
	{
		texture.flags = 0;
		texture.loaded = false;
	}

	public static void initCounters(int value, Counters counters)
	{
		counters.index = value;
	}

	public static void initSkin(Skin skin, AppearanceHolder holder)
	{
	}

	public static void initMaterial(DefaultMaterial material, AppearanceHolder holder)
	{
	}

	public static void initFog(FogSetup fog, AppearanceHolder holder)
	{
	}

	public static void initCompositing(CompositingState state, AppearanceHolder holder)
	{
	}

	public static void initState(int mode, RenderState state)
	{
	}

	public static void setupState(int mode, RenderState state)
	{
	}

	public static void configure(int mode, RenderState state)
	{
	}

	public static void initScene(Scene2 scene)
	{
		scene.origin = new Vec3();
		scene.target = new Vec3();
		scene.offset = new Vec3();
		scene.lookAt = new Vec3();
		scene.gravity = new Vec3();
	}

	public static int[] createIntArray(int n)
	{
		return newArray(n);
	}

	public static int[] newArray(int n)
	{
		return new int[n];
	}

	public static Vec3[] newVecArray(int n)
	{
		Vec3[] v = new Vec3[n];
		for (int i = 0; i < n; i++)
		{
			v[i] = new Vec3();
		}
		return v;
	}

	public static Matrix4 newCoords()
	{
		return new Matrix4();
	}

	public static Vec3 makeVec(int x, int y, int z)
	{
		return new Vec3(x, y, z);
	}

	public static Vec3 makeUniform(int shift)
	{
		return new Vec3(1 << shift, 1 << shift, 1 << shift);
	}

	public static Vec3 copyOf(Vec3 v)
	{
		return new Vec3(v);
	}

	public static void copyVector(Vec3 src, Vec3 dst)
	{
		dst.x = src.x;
		dst.y = src.y;
		dst.z = src.z;
	}

	public static Vec3 origin(int shift)
	{
		return new Vec3();
	}

	public static Matrix4 identity()
	{
		return new Matrix4();
	}

	public static Vec3 tempVector()
	{
		return new Vec3();
	}

	public static boolean sameVector(Vec3 a, Vec3 b)
	{
		return a.x == b.x && a.y == b.y && a.z == b.z;
	}

	public static Vec3 subtract(Vec3 a, Vec3 b)
	{
		return new Vec3(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public static Vec3 scale(int s, int shift, Vec3 v)
	{
		// The products are made in long before the shift, so 16.16 values do not overflow.
		return new Vec3((int) ((long) v.x * s >> shift), (int) ((long) v.y * s >> shift), (int) ((long) v.z * s >> shift));
	}

	public static Vec3 position(Vec3 v)
	{
		return v;
	}

	public static int dot(Vec3 a, int shift, Vec3 b)
	{
		// With shift 16, a 16.16 unit vector dotted with itself gives 65536.
		return (int) (((long) a.x * b.x + (long) a.y * b.y + (long) a.z * b.z) >> shift);
	}

	public static int length(int shift, Vec3 v)
	{
		return sqrt(dot(v, shift, v));
	}

	/** The square root of a 16.16 value. */
	public static int sqrt(int v)
	{
		// Shifting up by 16 keeps the 16.16 scale: the root of 262144 (4.0) is 131072 (2.0). Zero
		// and negative values give 0.
		return v <= 0 ? 0 : squareRoot((long) v << 16);
	}

	public static void normalize(int shift, Vec3 v)
	{
		int len = length(shift, v);
		// A zero vector is left as it is.
		if (len != 0)
		{
			v.x = (int) (((long) v.x << shift) / len);
			v.y = (int) (((long) v.y << shift) / len);
			v.z = (int) (((long) v.z << shift) / len);
		}
	}

	public static void cross(Vec3 a, int shift, Vec3 out, Vec3 b)
	{
		// The result goes into locals before it is written, so out may be a or b.
		int x = (int) (((long) a.y * b.z - (long) a.z * b.y) >> shift);
		int y = (int) (((long) a.z * b.x - (long) a.x * b.z) >> shift);
		int z = (int) (((long) a.x * b.y - (long) a.y * b.x) >> shift);
		out.x = x;
		out.y = y;
		out.z = z;
	}

	/** The arc tangent of a 16.16 ratio, in 16.16 radians. */
	public static int arctan(int shift, int ratio)
	{
		// Odd: a negative ratio gives the negated angle of its magnitude.
		if (ratio < 0)
		{
			return -arctan(shift, -ratio);
		}
		// Above 1.0 the angle is 102944 less the angle of the reciprocal, so a ratio of 2.0 uses
		// 0.5. A ratio of 65536 (1.0) gives 51472.
		if (ratio > 65536)
		{
			return 102944 - arctan(shift, (int) (((long) 65536 << 16) / ratio));
		}
		// atan(x) ~ x (pi/4 + 0.273 (1 - x)) on [0, 1]
		return (int) ((long) ratio * (51472 + (17892L * (65536 - ratio) >> 16)) >> 16);
	}

	/** out = rotation applied to (x, y, z). */
	public static void transformVector(Vec3 out, int x, int y, int z, int shift, Matrix4 q)
	{
		transformPoint(out, x, y, z, shift, q);
	}

	public static void transformPoint(Vec3 out, int x, int y, int z, int shift, Matrix4 q)
	{
		// The quaternion is 2.28; shifting by 12 gives 16.16 to work in. A unit w of 1 << 28 with
		// x, y and z 0 leaves the vector as it was.
		long w = q.w >> 12;
		long qx = q.x >> 12;
		long qy = q.y >> 12;
		long qz = q.z >> 12;
		// t = 2 q x v; v' = v + w t + q x t
		long tx = 2 * (qy * z - qz * y) >> 16;
		long ty = 2 * (qz * x - qx * z) >> 16;
		long tz = 2 * (qx * y - qy * x) >> 16;
		// v plus w times t, plus q cross t, each back to 16.16.
		out.x = (int) (x + (w * tx >> 16) + ((qy * tz - qz * ty) >> 16));
		out.y = (int) (y + (w * ty >> 16) + ((qz * tx - qx * tz) >> 16));
		out.z = (int) (z + (w * tz >> 16) + ((qx * ty - qy * tx) >> 16));
	}

	/** b = a b: the rotation a, then b. */
	public static void multiply(Matrix4 a, Matrix4 b)
	{
		// All of a's and b's parts are read into locals before b is written, so a and b may be the
		// same quaternion.
		long aw = a.w, ax = a.x, ay = a.y, az = a.z;
		long bw = b.w, bx = b.x, by = b.y, bz = b.z;
		// Products of two 2.28 values are shifted by 28 to stay in 2.28.
		b.w = (int) ((bw * aw - bx * ax - by * ay - bz * az) >> 28);
		b.x = (int) ((bw * ax + bx * aw + by * az - bz * ay) >> 28);
		b.y = (int) ((bw * ay - bx * az + by * aw + bz * ax) >> 28);
		b.z = (int) ((bw * az + bx * ay - by * ax + bz * aw) >> 28);
	}

	public static Vec3 eyePosition(RenderContext context)
	{
		return new Vec3(context.posX, context.posY, context.posZ);
	}

	public static Matrix4 viewRotation(RenderContext context)
	{
		return new Matrix4(context.transform);
	}

	// ---- the 3D nodes' data in a pack

	public static void initNode(int capacity, MeshNode node)
	{
		node.bounds = new Bounds3();
	}

	public static void initGroup(int capacity, MeshNode node)
	{
		node.binding = null;
		node.bag = new BagList(0, capacity);
	}

	public static void readAnimState(StreamReader r, AnimState state)
	{
		// A single flag byte.
		state.isIdentity = readByte(r) != 0;
	}

	public static void readVector(StreamReader r, Vec3 v)
	{
		v.x = readInt(r);
		v.y = readInt(r);
		v.z = readInt(r);
	}

	public static void readMatrix(StreamReader r, Matrix4 m)
	{
		m.w = readInt(r);
		m.x = readInt(r);
		m.y = readInt(r);
		m.z = readInt(r);
	}

	public static void insertNode(BagList list, MeshNode node)
	{
		list.items.addElement(node);
	}

	// ---- the posing of a 3D node (PoseAdjuster)

	public static ModelHolder[] models = new ModelHolder[0];
	public static MeshNode[] meshes = new MeshNode[0];

	public static ModelHolder modelAt(int index)
	{
		return models[index];
	}

	public static MeshNode meshAt(int index)
	{
		return meshes[index];
	}

	public static FaceSet frustumFor(SceneNode node)
	{
		return new FaceSet();
	}

	public static void copyTransform(Config src, Config dst)
	{
		dst.start = src.start;
		dst.end = src.end;
		dst.value = src.value;
		dst.count = src.count;
	}

	public static void composeTransform(Config local, Config work, Vec3 offset, MeshNode model)
	{
		copyTransform(local, work);
	}

	public static void multiply(Config a, Config b, int shift, Config out)
	{
		copyTransform(a, out);
	}

	public static void multiply(Config a, Config b, int shift, Counters bounds)
	{
	}

	public static void buildBounds(Counters world, Counters min, Counters max, MeshNode mirror)
	{
	}

	public static void renderRange(Scene scene, int first, int last, RowRenderer row)
	{
	}

	public static int sizeOf(SlotTable table)
	{
		return table.count;
	}

	// ---- cameras

	public static void resetBody(Camera2 camera)
	{
		// turnRate starts at 65536 and the camera looks at the origin.
		camera.active = true;
		camera.turnRate = 65536;
		camera.target = new Vec3();
	}

	public static void initBody(int x, int y, int scale, int range, Camera2 camera)
	{
		resetBody(camera);
		camera.xOffset = x;
		camera.floorLevel = y;
		camera.scale = scale;
		camera.range = range;
	}

	public static void setKind(byte kind, Camera2 camera)
	{
		camera.state = kind;
	}

	public static void finishBody(Camera2 camera)
	{
		camera.ready = true;
	}

	// =====================================================================
	// The lane's physics: 16.16 fixed point (metres, seconds, radians, kg),
	// quaternions (Matrix4) in 2.28. Bodies: the ball (Game.ball) and the ten pins (Game.pins); static
	// colliders: deck and gutter boxes (BoundsBody, mode 2 and 4), side walls
	// (AxisRotation, mode 8) and the pit's back wall (mode 32). Ball mode 1, pin
	// mode 16, a pin out of play mode 0.

	public static Vec3[] stack = new Vec3[16];
	/**
	 * A pool of spare vectors. allocVec pops one or makes a new one, and applyPush puts its two
	 * back.
	 */
	public static int stackTop = -1;
	/**
	 * newRandom's state. registerActor sets it to 0 so every world draws the same sequence.
	 */
	private static int randomSeed;

	public static int sin(int angle)
	{
		// The angle is folded into one period of 411775 centred on 0, then into -102944 to 102944,
		// where a sine rises steadily.
		int a = angle % 411775;
		if (a > 205887)
		{
			a -= 411775;
		}
		else if (a < -205887)
		{
			a += 411775;
		}
		// Angles past 102944 are reflected about it: a becomes 205887 - a, which has the same
		// sine.
		if (a > 102944)
		{
			a = 205887 - a;
		}
		else if (a < -102944)
		{
			a = -205887 - a;
		}
		// A Taylor series x(1 - x²/6(1 - x²/20(1 - x²/42(1 - x²/72)))), worked from the inside out
		// in 16.16.
		long x2 = (long) a * a >> 16;
		long r = 65536 - x2 / 72;
		r = 65536 - (x2 * r >> 16) / 42;
		r = 65536 - (x2 * r >> 16) / 20;
		r = 65536 - (x2 * r >> 16) / 6;
		return (int) (a * r >> 16);
	}

	public static int cos(int angle)
	{
		// A cosine is the sine of the angle moved on by 102944.
		return sin(angle % 411775 + 102944);
	}

	public static Vec3 allocVec()
	{
		// Falls back to a new vector when the pool is empty.
		return stackTop >= 0 ? stack[stackTop--] : new Vec3();
	}

	public static void addVector(Vec3 a, Vec3 b)
	{
		b.x += a.x;
		b.y += a.y;
		b.z += a.z;
	}

	public static Vec3 sumVector(Vec3 a, Vec3 b)
	{
		Vec3 v = allocVec();
		v.x = a.x + b.x;
		v.y = a.y + b.y;
		v.z = a.z + b.z;
		return v;
	}

	/** A temporary (side, up, along): the sideways kick Car gives a pin the ball hits. */
	public static Vec3 rotateAbout(int side, int up, int along)
	{
		Vec3 v = allocVec();
		v.x = side;
		v.y = up;
		v.z = along;
		return v;
	}

	/** dst = (x, y, z) + v * s >> shift */
	public static void fillVec(Vec3 dst, int x, int y, int z, int s, int shift, Vec3 v)
	{
		dst.x = x + (int) ((long) v.x * s >> shift);
		dst.y = y + (int) ((long) v.y * s >> shift);
		dst.z = z + (int) ((long) v.z * s >> shift);
	}

	public static int dot(int shift, Vec3 v)
	{
		return dot(v, shift, v);
	}

	public static Vec3 newVec(int shift)
	{
		return new Vec3(0, 1 << shift, 0);
	}

	public static Vec3 defaultVec(int shift)
	{
		return origin(shift);
	}

	public static Vec3 toFixed(int shift)
	{
		return origin(shift);
	}

	public static Vec3 makeArray(int shift)
	{
		return origin(shift);
	}

	public static Transform[] newTransforms(int n)
	{
		Transform[] t = new Transform[n];
		for (int i = 0; i < n; i++)
		{
			t[i] = new Transform();
		}
		return t;
	}

	public static int[] newIntArray(int n)
	{
		return newArray(n);
	}

	/** A random-looking turn about the vertical axis, the same sequence for every world. */
	public static Matrix4 newRandom()
	{
		// A linear congruential step; int overflow wraps, which this relies on.
		randomSeed = randomSeed * 1103515245 + 12345;
		// The bits above the lowest 8 give the angle, which % keeps strictly between -205887 and
		// 205887 and may be negative.
		return new Matrix4((randomSeed >> 8) % 205887, newVec(16), 16);
	}

	/** A new world: newRandom starts over, so every world is racked alike. */
	public static void registerActor(Actor actor)
	{
		// Starting again from 0 makes each new world draw the same turns.
		randomSeed = 0;
	}

	public static void resetTransform(int shift, Config config)
	{
		config.value = 1 << shift;
		config.start = 0;
		config.end = 0;
		config.count = 0;
	}

	public static BoundsNode link(BoundsNode from, BoundsNode to, int type)
	{
		// The capsule starts at from's offset, with no radius of its own; its two ends give its
		// size.
		BoundsNode n = new BoundsNode(0, 0, type, from.offset);
		n.first = from;
		n.second = to;
		return n;
	}

	public static void attach(BoundsNode part, BoundsNode parent)
	{
		// The part goes first in the parent's list.
		part.next = parent.child;
		parent.child = part;
	}

	/** Stops a body, back at its starting pose when restore, awake when wake. */
	public static void clearBody(boolean restore, boolean wake, TrackedBody body)
	{
		if (restore)
		{
			// restore takes the body back to its stored start position and orientation.
			body.position.x = body.curX;
			body.position.y = body.startA;
			body.position.z = body.startX;
			copyQuat(body.pivotCopy, body.curPivot);
		}
		// Linear velocity (offset) and spin (anchor) are set to 0, and so is the rest counter
		// (stepY).
		body.offset.x = body.offset.y = body.offset.z = 0;
		body.anchor.x = body.anchor.y = body.anchor.z = 0;
		body.stepY = 0;
		body.active = wake;
	}

	/** out = the up axis (0, 1, 0) turned by q. */
	public static void upAxis(Matrix4 q, Vec3 out)
	{
		// Products of two 2.28 values are 2.56, and shifting by 39 leaves twice their 16.16 value,
		// which is the 2(xy - wz) form of the turned axis. The identity gives (0, 65536, 0).
		out.x = (int) ((long) q.x * q.y - (long) q.w * q.z >> 39);
		out.y = 65536 - (int) ((long) q.x * q.x + (long) q.z * q.z >> 39);
		out.z = (int) ((long) q.y * q.z + (long) q.w * q.x >> 39);
	}

	public static void initGame(Object unused, Game world)
	{
		world.pinFrom = 0;
		// A single sample at time 0 gives a record of length 0.
		world.samples = 1;
		recordSample(0, 0, world);
	}

	/** Racks pin i for the next throw when standing[i] (all ten when null); the others are out of play. */
	public static void applyPins(boolean[] standing, Game world)
	{
		for (int i = 0; i < 10; i++)
		{
			Car pin = world.pins[i];
			// Mode 16 is a pin in play, 0 a pin out of play. Each pin goes back to its start pose,
			// asleep.
			pin.mode = (short) (standing == null || standing[i] ? 16 : 0);
			clearBody(true, false, pin);
		}
	}

	/**
	 * Simulates a whole throw in fixed steps of world.rateLimit (4 ms) and
	 * records it. In 16.16: aimX across the lane and power in [0, 1],
	 * direction in [0, 1] (0.5 straight, ends 3 degrees off), spin in [-1, 1].
	 */
	public static void placeBall(int aimX, int power, int direction, int spin, Match match)
	{
		// The simulation's wall-clock time is measured and stored in timerTick.
		long started = System.currentTimeMillis();
		Game w = match.world;
		Entity ball = w.ball;
		// Body 0 is the ball and 1 to 10 the pins; stepWorld tests pairs in this order.
		Entity[] bodies = new Entity[11];
		for (int i = 0; i < 10; i++)
		{
			bodies[i + 1] = w.pins[i];
			clearBody(true, false, w.pins[i]);
		}
		bodies[0] = ball;
		// Only the ball starts awake; pins wake when something hits them.
		clearBody(true, true, ball);
		// The five static colliders every body is tested against.
		Renderer[] walls = {w.leftBlock, w.rightBlock, w.leftWall, w.rightWall, w.topWall};
		// The aim across the lane is scaled by the camera's bias: aim 32768 puts the ball at half
		// of it.
		ball.position.x = (int) ((long) aimX * w.camera.bias >> 16);
		// Speed runs from 262144 (4.0) with no power to 524288 (8.0) at full power.
		int speed = 262144 + 4 * power;
		// Direction 0 gives -3431, 32768 gives 0 and 65536 gives 3431.
		int angle = (int) ((long) (direction - 32768) * 6862 >> 16);
		// The ball runs toward negative z, turned sideways by the angle.
		ball.offset.x = (int) ((long) speed * sin(angle) >> 16);
		ball.offset.z = (int) ((long) -speed * cos(angle) >> 16);
		// Full spin, 65536, gives a spin of 655360 about the z axis.
		ball.anchor.z = 10 * spin;

		// a sample every 24 steps until the ball reaches the pins, then every 10
		w.pinFrom = 0;
		recordSample(0, 0, w);
		int n = 0;
		for (int step = 1;; step++)
		{
			// Each step advances every body by one fixed time step. The loop ends only through the
			// checks below.
			stepWorld(bodies, walls, w.rateLimit);
			boolean still = true;
			// still is true only when all eleven bodies sleep.
			for (int i = 0; i < 11; i++)
			{
				still &= !bodies[i].active;
			}
			// rolling marks the time before the ball reaches the pins, when samples are taken less
			// often.
			boolean rolling = ball.position.z > w.ball.offset;
			if (still || step % (rolling ? 24 : 10) == 0)
			{
				if (rolling)
				{
					// While rolling, pinFrom keeps up with the sample count, so every pin sample
					// lands in slot 0. If the ball reaches the pins after sample 20, pin slot 0
					// holds sample 20 and slot k holds sample 20 + k.
					w.pinFrom = n + 1;
				}
				// The sample's time in ms, from the step count and the 16.16 step length.
				recordSample(++n, (int) ((long) step * w.rateLimit * 1000 >> 16), w);
				// The record ends when everything sleeps, at sample 159, or after 122 samples of
				// the pins.
				if (still || n == 159 || n - w.pinFrom == 122)
				{
					break;
				}
			}
		}
		w.samples = n + 1;
		// samples counts the records made, including sample 0.
		w.timerTick = (int) (System.currentTimeMillis() - started);
	}

	/** standing[i] = pin i upright on the deck at the end of the recorded throw. */
	public static void readPins(boolean[] standing, Game world)
	{
		Vec3 up = new Vec3();
		for (int i = 0; i < 10; i++)
		{
			// Uses each pin's last recorded pose.
			Transform t = world.sectorGrid[i][world.samples - 1 - world.pinFrom];
			upAxis(t.rotation, up);
			// A pin stands when it is in play, its up axis has at least camera.alpha of upward
			// part, and its height is over half of camera.zeta.
			standing[i] = world.pins[i].mode != 0 && up.y >= world.camera.alpha && t.translation.y > world.camera.zeta >> 1;
		}
	}

	public static int getLength(Game world)
	{
		// heights holds each sample's time, so the last one is the throw's length in ms.
		return world.heights[world.samples - 1];
	}

	/** The ball's position t ms into the recorded throw. */
	public static boolean samplePath(int t, Vec3 out, Game world)
	{
		// Times outside 0 to the length give false, and out is left as it was.
		if (t < 0 || t > getLength(world))
		{
			return false;
		}
		// The ball's position is blended between the two samples around t.
		int i = findSample(t, world);
		lerpVec(world.sectors[i].translation, world.sectors[nextSample(i, world)].translation,
				sampleFraction(t, i, world), out);
		return true;
	}

	/** Puts the ball and the pins at their recorded pose t ms into the throw. */
	public static boolean seekWorld(int t, Game world)
	{
		int length = getLength(world);
		// t is held within 0 and the length, so the world can be put in its end pose.
		int c = t < 0 ? 0 : t > length ? length : t;
		int i = findSample(c, world);
		int f = sampleFraction(c, i, world);
		int k = nextSample(i, world);
		poseAt(world.sectors[i], world.sectors[k], f, world.ball);
		// Before the pins' samples begin (j < 0), every pin shows its first pin sample.
		int j = i - world.pinFrom;
		if (j < 0)
		{
			j = k = f = 0;
		}
		else
		{
			k -= world.pinFrom;
		}
		for (int p = 0; p < 10; p++)
		{
			poseAt(world.sectorGrid[p][j], world.sectorGrid[p][k], f, world.pins[p]);
		}
		return t <= length;
	}

	private static int findSample(int t, Game w)
	{
		int i = 0;
		// A linear search that keeps i at most samples - 2, so i + 1 is still a sample; a t past
		// the last sample uses the final pair.
		while (i < w.samples - 2 && w.heights[i + 1] <= t)
		{
			i++;
		}
		return i;
	}

	private static int nextSample(int i, Game w)
	{
		// With a single sample, the next one is itself.
		return i + 1 < w.samples ? i + 1 : i;
	}

	private static int sampleFraction(int t, int i, Game w)
	{
		int span = w.heights[nextSample(i, w)] - w.heights[i];
		// The fraction is in 16.16: with samples at 100 and 200 ms, t = 150 gives 32768. Two
		// samples at the same time give 0.
		return span <= 0 ? 0 : (int) (((long) t - w.heights[i] << 16) / span);
	}

	private static void recordSample(int n, int time, Game w)
	{
		// Sample n keeps the time, the ball's pose and each pin's pose.
		w.heights[n] = time;
		copyVector(w.ball.position, w.sectors[n].translation);
		copyQuat(w.ball.curPivot, w.sectors[n].rotation);
		for (int p = 0; p < 10; p++)
		{
			// Pin samples are counted from pinFrom on, so their slots start at 0.
			Transform t = w.sectorGrid[p][n - w.pinFrom];
			copyVector(w.pins[p].position, t.translation);
			copyQuat(w.pins[p].curPivot, t.rotation);
		}
	}

	private static void poseAt(Transform a, Transform b, int f, TrackedBody body)
	{
		// The position is a straight-line blend.
		lerpVec(a.translation, b.translation, f, body.position);
		Matrix4 p = a.rotation, q = b.rotation, r = body.curPivot;
		// q and -q are the same rotation. When their dot is negative q is flipped, so the blend
		// takes the shorter way.
		int s = (long) p.w * q.w + (long) p.x * q.x + (long) p.y * q.y + (long) p.z * q.z < 0 ? -1 : 1;
		r.w = p.w + (int) ((long) (s * q.w - p.w) * f >> 16);
		r.x = p.x + (int) ((long) (s * q.x - p.x) * f >> 16);
		r.y = p.y + (int) ((long) (s * q.y - p.y) * f >> 16);
		r.z = p.z + (int) ((long) (s * q.z - p.z) * f >> 16);
		// A linear blend of two unit quaternions is shorter than 1, so it is made unit length
		// again.
		unitQuat(r);
	}

	private static void copyQuat(Matrix4 q, Matrix4 out)
	{
		out.w = q.w;
		out.x = q.x;
		out.y = q.y;
		out.z = q.z;
	}

	private static void unitQuat(Matrix4 q)
	{
		// Brings the length back to 1 << 28. An all-zero quaternion is left as it is.
		long n = squareRoot((long) q.w * q.w + (long) q.x * q.x + (long) q.y * q.y + (long) q.z * q.z);
		if (n > 0)
		{
			q.w = (int) (((long) q.w << 28) / n);
			q.x = (int) (((long) q.x << 28) / n);
			q.y = (int) (((long) q.y << 28) / n);
			q.z = (int) (((long) q.z << 28) / n);
		}
	}

	private static int squareRoot(long v)
	{
		// The integer square root, found digit pair by digit pair from the top bit down. 10 gives
		// 3.
		long r = 0, bit = 1L << 62;
		// bit starts at the highest power of 4 not above v.
		while (bit > v)
		{
			bit >>= 2;
		}
		// Each round tries the next bit of the root, keeping what is left of v.
		while (bit != 0)
		{
			if (v >= r + bit)
			{
				v -= r + bit;
				r = (r >> 1) + bit;
			}
			else
			{
				r >>= 1;
			}
			bit >>= 2;
		}
		return (int) r;
	}

	private static void lerpVec(Vec3 a, Vec3 b, int f, Vec3 out)
	{
		// f is in 16.16: 0 gives a, 65536 gives b.
		out.x = a.x + (int) ((long) (b.x - a.x) * f >> 16);
		out.y = a.y + (int) ((long) (b.y - a.y) * f >> 16);
		out.z = a.z + (int) ((long) (b.z - a.z) * f >> 16);
	}

	private static void subVec(Vec3 a, Vec3 b, Vec3 out)
	{
		out.x = a.x - b.x;
		out.y = a.y - b.y;
		out.z = a.z - b.z;
	}

	/** out += v * s >> 16 */
	private static void addMul(Vec3 v, long s, Vec3 out)
	{
		out.x += (int) (v.x * s >> 16);
		out.y += (int) (v.y * s >> 16);
		out.z += (int) (v.z * s >> 16);
	}

	private static long lengthSq(Vec3 v)
	{
		return (long) v.x * v.x + (long) v.y * v.y + (long) v.z * v.z;
	}

	/** out = v / |v| and returns |v|; (0, 1, 0) for a zero v. */
	private static int unitVec(Vec3 v, Vec3 out)
	{
		int d = squareRoot(lengthSq(v));
		if (d == 0)
		{
			out.x = out.z = 0;
			out.y = 65536;
		}
		else
		{
			out.x = (int) (((long) v.x << 16) / d);
			out.y = (int) (((long) v.y << 16) / d);
			out.z = (int) (((long) v.z << 16) / d);
		}
		return d;
	}

	/**
	 * Scratch for the forces of one body. All the ph... fields are shared, so only one world may
	 * be stepped at a time.
	 */
	private static Vec3 phForce = new Vec3(), phTorque = new Vec3();

	/** One step of dt: forces, contacts (impulses), motion, then sleep. */
	private static void stepWorld(Entity[] bodies, Renderer[] walls, int dt)
	{
		// Forces, then contacts, then motion, each for every body before the next begins.
		int n = bodies.length;
		for (int i = 0; i < n; i++)
		{
			Entity b = bodies[i];
			// Only awake bodies in play get gravity and drag; out-of-play pins are skipped.
			if (b.active && b.mode != 0)
			{
				b.applyShadow();
				b.setShadowColor(phForce, phTorque);
				// active is checked again before the forces are added to velocity and spin.
				if (b.active)
				{
					addMul(phForce, dt, b.offset);
					addMul(phTorque, dt, b.anchor);
				}
			}
			// Every body's shape is placed for this step, even a sleeping one, so the contact
			// tests see it where it lies.
			placeShape(shapeOf(b), b);
		}
		for (int i = 0; i < n; i++)
		{
			Entity a = bodies[i];
			// Each pair is tested once (j > i). Pairs with an out-of-play body, or where both
			// bodies sleep, are skipped.
			for (int j = i + 1; j < n && a.mode != 0; j++)
			{
				// A sleeping body can still be hit by an awake one; resolveContact wakes it.
				if (bodies[j].mode != 0 && (a.active || bodies[j].active))
				{
					collideBodies(a, bodies[j]);
				}
			}
			// Only awake bodies are tested against the walls; a body sleeping on the deck is left
			// where it is.
			for (int k = 0; k < walls.length && a.active && a.mode != 0; k++)
			{
				collideWall(a, walls[k]);
			}
		}
		for (int i = 0; i < n; i++)
		{
			Entity b = bodies[i];
			if (!b.active || b.mode == 0)
			{
				continue;
			}
			// The position moves by velocity times dt.
			addMul(b.offset, dt, b.position);
			// q += (0, w dt / 2) q
			Matrix4 q = b.curPivot;
			// Spin times dt is 32.32; shifting by 5 leaves half of spin times dt in 2.28, as the
			// quaternion update needs.
			long hx = (long) b.anchor.x * dt >> 5, hy = (long) b.anchor.y * dt >> 5, hz = (long) b.anchor.z * dt >> 5;
			int w = q.w - (int) (hx * q.x + hy * q.y + hz * q.z >> 28);
			int x = q.x + (int) (hx * q.w + hy * q.z - hz * q.y >> 28);
			int y = q.y + (int) (hy * q.w + hz * q.x - hx * q.z >> 28);
			q.z += (int) (hz * q.w + hx * q.y - hy * q.x >> 28);
			q.w = w;
			q.x = x;
			q.y = y;
			// Renormalising every step keeps rounding errors from building up in the quaternion.
			unitQuat(q);
			// A body that falls below the caster's offset height stops and sleeps.
			b.updateShadow();
			// a body at rest for caster.steps steps sleeps (a pin in its standing cone: see Car)
			if (b.active)
			{
				// A body keeps moving while its squared speed reaches caster.order. Its squared
				// spin is held to caster.bend while its up axis (kept in velocity by applyShadow)
				// is below caster.alpha, and to caster.order otherwise; either kind of motion
				// restarts the rest count.
				if (dot(16, b.offset) >= b.caster.order
						|| dot(16, b.anchor) >= (b.velocity.y < b.caster.alpha ? b.caster.bend : b.caster.order))
						{
					b.stepY = 0;
				}
				else if (++b.stepY >= b.startB)
				{
					// After startB quiet steps in a row the body sleeps, with velocity and spin
					// zeroed.
					clearBody(false, false, b);
				}
			}
		}
	}

	private static BoundsNode shapeOf(Entity b)
	{
		// The tip shape is used when there is one.
		return b.tip != null ? b.tip : b.boundsNode;
	}

	private static void placeShape(BoundsNode n, TrackedBody b)
	{
		for (; n != null; n = n.next)
		{
			// Each part's centre is the body's position plus its offset turned by the body's
			// orientation; child parts are placed the same way.
			transformPoint(n.center, n.offset.x, n.offset.y, n.offset.z, 16, b.curPivot);
			addVector(b.position, n.center);
			placeShape(n.child, b);
		}
	}

	// the solid parts (spheres, capsules) of the two shapes being tested
	private static BoundsNode[] phPartsA = new BoundsNode[16], phPartsB = new BoundsNode[16];

	private static int listParts(BoundsNode n, BoundsNode[] out, int count)
	{
		// Bounding-only parts (type 2) are not listed, but their children are.
		if (n.type != 2)
		{
			out[count++] = n;
		}
		for (BoundsNode c = n.child; c != null; c = c.next)
		{
			// A capsule's two end spheres are left out, since the capsule covers them.
			if (c != n.first && c != n.second)
			{
				count = listParts(c, out, count);
			}
		}
		return count;
	}

	private static BoundsNode endOf(BoundsNode n, boolean last)
	{
		// A capsule's ends are its two spheres; a sphere is both of its own ends.
		return n.type == 3 ? (last ? n.second : n.first) : n;
	}

	private static void collideBodies(Entity a, Entity b)
	{
		BoundsNode sa = shapeOf(a), sb = shapeOf(b);
		// The shapes' root spheres are tested first; only when they overlap are the parts tried.
		subVec(sa.center, sb.center, phGap);
		long r = sa.radius + sb.radius;
		// Squared lengths are compared, with no square root taken.
		if (lengthSq(phGap) >= r * r)
		{
			return;
		}
		// Every part of one shape is tested against every part of the other.
		int na = listParts(sa, phPartsA, 0), nb = listParts(sb, phPartsB, 0);
		for (int i = 0; i < na; i++)
		{
			for (int j = 0; j < nb; j++)
			{
				collideParts(a, phPartsA[i], b, phPartsB[j]);
			}
		}
	}

	private static Vec3 phA = new Vec3(), phB = new Vec3(), phDa = new Vec3(), phDb = new Vec3(), phGap = new Vec3(),
			phPoint = new Vec3(), phNormal = new Vec3();

	private static int clamp16(long v)
	{
		return v < 0 ? 0 : v > 65536 ? 65536 : (int) v;
	}

	/** Closest points of two parts (segments swept by spheres) and their contact. */
	private static void collideParts(Entity a, BoundsNode p, Entity b, BoundsNode q)
	{
		// The closest points of the two parts' core segments; a sphere is a segment of length 0.
		BoundsNode a0 = endOf(p, false), a1 = endOf(p, true), b0 = endOf(q, false), b1 = endOf(q, true);
		subVec(a1.center, a0.center, phDa);
		subVec(b1.center, b0.center, phDb);
		subVec(a0.center, b0.center, phGap);
		// aa and ee are the squared lengths of the two segments, and ff relates b's segment to the
		// gap.
		long aa = dot(phDa, 16, phDa), ee = dot(phDb, 16, phDb), ff = dot(phDb, 16, phGap);
		int s = 0, t = 0;
		// When both are spheres, s and t stay 0 and the centres are compared.
		if (aa == 0)
		{
			if (ee != 0)
			{
				t = clamp16((ff << 16) / ee);
			}
		}
		else
		{
			long cc = dot(phDa, 16, phGap);
			// A segment against a sphere: s is the point of a's segment closest to b's centre,
			// held within 0 to 1.
			if (ee == 0)
			{
				s = clamp16((-cc << 16) / aa);
			}
			else
			{
				long bb = dot(phDa, 16, phDb);
				long den = aa * ee - bb * bb;
				// Parallel segments (den 0) start from a's first end.
				s = den > 0 ? clamp16((bb * ff - cc * ee << 16) / den) : 0;
				long tt = (bb * s + (ff << 16)) / ee;
				// When t falls off b's segment, it is held at an end and s is worked out again for
				// that end.
				if (tt < 0)
				{
					s = clamp16((-cc << 16) / aa);
				}
				else if (tt > 65536)
				{
					t = 65536;
					s = clamp16((bb - cc << 16) / aa);
				}
				else
				{
					t = (int) tt;
				}
			}
		}
		// The closest points, at s along a and t along b.
		lerpVec(a0.center, a1.center, s, phA);
		lerpVec(b0.center, b1.center, t, phB);
		// The radius is blended along each part, so a capsule's ends may differ in size.
		int ra = a0.radius + (int) ((long) (a1.radius - a0.radius) * s >> 16);
		int rb = b0.radius + (int) ((long) (b1.radius - b0.radius) * t >> 16);
		subVec(phA, phB, phGap);
		long r = ra + rb;
		if (lengthSq(phGap) >= r * r)
		{
			return;
		}
		// Overlap depth: two radii of 1.0 with centres 1.5 apart give 0.5.
		int depth = ra + rb - unitVec(phGap, phNormal);
		copyVector(phB, phPoint);
		// The contact point lies halfway into the overlap, measured from b's centre: in that
		// example, 0.75 from b.
		addMul(phNormal, rb - depth / 2, phPoint);
		// ball and pin: restitution 0.7, friction 0.1; pin and pin: 0.6, 0.2
		boolean ball = (a.mode | b.mode) == 17;
		resolveContact(a, b, phPoint, phNormal, depth, ball ? 45875 : 39322, ball ? 6554 : 13107);
	}

	/** The end spheres of a body's parts against a box or a plane. */
	private static void collideWall(Entity a, Renderer wall)
	{
		// A capsule touches walls with both end spheres; a sphere with its one.
		int n = listParts(shapeOf(a), phPartsA, 0);
		for (int i = 0; i < n; i++)
		{
			touchWall(a, endOf(phPartsA[i], false), wall);
			// A sphere's single end is tested once only.
			if (phPartsA[i].type == 3)
			{
				touchWall(a, endOf(phPartsA[i], true), wall);
			}
		}
	}

	private static void touchWall(Entity a, BoundsNode s, Renderer wall)
	{
		Vec3 c = s.center;
		int depth;
		if (wall instanceof AxisRotation)
		{
			// the plane's normal points out of the lane
			AxisRotation plane = (AxisRotation) wall;
			// The plane's normal is the negation of its three components.
			phNormal.x = -plane.angleY;
			phNormal.y = -plane.angleX;
			phNormal.z = -plane.angleZ;
			// Depth is how far the sphere reaches past the plane.
			depth = s.radius - dot(phNormal, 16, c) + (int) ((long) (phNormal.x + phNormal.y + phNormal.z) * plane.pivot >> 16);
		}
		else
		{
			VectorPair box = ((BoundsBody) wall).bounds;
			// The nearest point of the box to the sphere's centre.
			phB.x = c.x < box.min.x ? box.min.x : c.x > box.max.x ? box.max.x : c.x;
			phB.y = c.y < box.min.y ? box.min.y : c.y > box.max.y ? box.max.y : c.y;
			phB.z = c.z < box.min.z ? box.min.z : c.z > box.max.z ? box.max.z : c.z;
			subVec(c, phB, phGap);
			// d is the centre's distance from the box; 0 means the centre is inside.
			int d = unitVec(phGap, phNormal);
			// a centre inside the box goes out through the top
			depth = d == 0 ? s.radius + box.max.y - c.y : s.radius - d;
		}
		// Spheres that do not reach the wall have no contact.
		if (depth <= 0)
		{
			return;
		}
		// The contact point is on the sphere's surface, facing the wall.
		copyVector(c, phPoint);
		addMul(phNormal, -s.radius, phPoint);
		// Boxes default to bounce 0.3 and friction 0.3.
		int e = 19661, mu = 19661;
		// The side walls (mode 8) bounce 0.5 with friction 0.2.
		if (wall.mode == 8)
		{
			e = 32768;
			mu = 13107;
		}
		else if (wall.mode == 32)
		{
			// The pit's back wall (mode 32) bounces only 0.1.
			e = 6554;
		}
		else if (a.kind == 1)
		{
			// the ball: oiled lane for its first 12 m, dry back end
			e = 6554;
			// The ball bounces 0.1 on the boxes, with friction 0.04 in the oiled part and 0.2
			// after it.
			mu = c.z > -786432 ? 2621 : 13107;
		}
		resolveContact(a, wall, phPoint, phNormal, depth, e, mu);
	}

	private static Vec3 phXa = new Vec3(), phVa = new Vec3(), phWa = new Vec3(), phXb = new Vec3(), phVb = new Vec3(),
			phWb = new Vec3(), phRa = new Vec3(), phRb = new Vec3(), phRel = new Vec3(), phPush = new Vec3(),
			phTurn = new Vec3();
	private static Matrix4 phQa = new Matrix4(), phQb = new Matrix4();

	/** 1 / the contact's effective mass along dir. */
	private static long contactReach(Renderer a, Vec3 ra, Renderer b, Vec3 rb, Vec3 dir)
	{
		// Adds both inverse masses and, for each body, its inverse inertia times the square of (r
		// cross dir).
		cross(ra, 16, phTurn, dir);
		// A static body has inverse mass and inertia 0, so only the moving body counts.
		long k = a.getInverseMass() + b.getInverseMass() + ((long) a.getInverseInertia() * dot(16, phTurn) >> 16);
		cross(rb, 16, phTurn, dir);
		return k + ((long) b.getInverseInertia() * dot(16, phTurn) >> 16);
	}

	private static void wakeBody(Renderer r, Renderer by)
	{
		// A sleeping body that is touched wakes, with its rest count at 0.
		if (r instanceof Entity && !((Entity) r).active)
		{
			Entity e = (Entity) r;
			e.active = true;
			e.stepY = 0;
			// A pin woken by the ball is marked moving.
			if (e instanceof Car && by instanceof Entity && ((Entity) by).kind == 1)
			{
				((Car) e).moving = true;
			}
		}
	}

	/**
	 * A contact at point with normal n (from b to a), depth deep: an impulse
	 * with restitution e and friction mu through applyForces, then the bodies
	 * are pushed apart.
	 */
	private static void resolveContact(Renderer a, Renderer b, Vec3 point, Vec3 n, int depth, int e, int mu)
	{
		// Both bodies wake before their state is read, so the impulse reaches a sleeping pin.
		wakeBody(a, b);
		wakeBody(b, a);
		// Each body's position, orientation, velocity and spin are copied into scratch.
		a.resetVectors(phXa, phQa, phVa, phWa);
		b.resetVectors(phXb, phQb, phVb, phWb);
		// ra and rb run from each body's centre to the contact point.
		subVec(point, phXa, phRa);
		subVec(point, phXb, phRb);
		// The velocity of each body at the point includes its spin (w cross r); phRel ends as a's
		// minus b's.
		cross(phWa, 16, phRel, phRa);
		addVector(phVa, phRel);
		cross(phWb, 16, phTurn, phRb);
		addVector(phVb, phTurn);
		subVec(phRel, phTurn, phRel);
		int vn = dot(phRel, 16, n);
		// Only approaching contacts (vn < 0) get an impulse. The normal impulse is the approach
		// speed times (1 + e), or times 1 when slower than the bounce limit, over the effective
		// mass.
		if (vn < 0)
		{
			// slower than 0.3 m/s a contact does not bounce
			long j = (long) -vn * (65536 + (vn < -19661 ? e : 0)) / contactReach(a, phRa, b, phRb, n);
			// The push starts as the normal impulse along n.
			phPush.x = phPush.y = phPush.z = 0;
			addMul(n, j, phPush);
			// The normal part of the velocity is removed, leaving the sliding velocity along the
			// surface.
			addMul(n, -vn, phRel);
			// phRel becomes the unit sliding direction, and vt the sliding speed.
			int vt = unitVec(phRel, phRel);
			if (vt > 0)
			{
				long jt = ((long) vt << 16) / contactReach(a, phRa, b, phRb, phRel);
				// Friction stops the sliding but can push at most mu times the normal impulse.
				long most = mu * j >> 16;
				addMul(phRel, jt < most ? -jt : -most, phPush);
			}
			// a gets the push and b the opposite one.
			applyPush(a, phRa, 1);
			applyPush(b, phRb, -1);
		}
		// Deep overlaps are pushed apart as well. Against a static body (inverse mass 0) the
		// moving body takes the whole 80%, so a pin 3 mm into the deck moves 1.6 mm out.
		if (depth > 66)
		{
			// 80% of the depth past 1 mm, shared by inverse mass
			long move = ((long) (depth - 66) * 52429 >> 16 << 16) / (a.getInverseMass() + b.getInverseMass());
			// Each body moves by its share of move, in proportion to its inverse mass.
			movePos(a, n, move);
			movePos(b, n, -move);
		}
	}

	private static void applyPush(Renderer body, Vec3 r, int sign)
	{
		// Static bodies take no push.
		if (body.getInverseMass() == 0)
		{
			return;
		}
		// Velocity change is push times inverse mass; spin change is (r cross push) times inverse
		// inertia, both signed.
		Vec3 v = allocVec(), w = allocVec();
		v.x = v.y = v.z = w.x = w.y = w.z = 0;
		addMul(phPush, sign * body.getInverseMass(), v);
		cross(r, 16, phTurn, phPush);
		addMul(phTurn, sign * body.getInverseInertia(), w);
		body.applyForces(v, w);
		// The two scratch vectors go back to the pool for later calls.
		stack[++stackTop] = v;
		stack[++stackTop] = w;
	}

	private static void movePos(Renderer body, Vec3 n, long move)
	{
		// A static body never moves.
		if (body.getInverseMass() != 0)
		{
			addMul(n, move * body.getInverseMass() >> 16, ((TrackedBody) body).position);
		}
	}

	// =====================================================================
}
