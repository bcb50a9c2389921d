/*
 * Runs one in-game screen whose behaviour is fixed by the constructor argument stored in state:
 * modes 0, 1, 2 and 4 get their own setup, and any other value falls to the defaults. Each
 * inherited lifecycle hook (markDirty, startGame, onLayout, onHide, onFinish, soft keys, signals,
 * render) switches on state, so the same fields carry different meanings per mode. Modes 1 and 3
 * open shared packs through loadResources from markDirty and free them through releaseResources
 * from onHide. Mode 1 then runs a subState machine in onLayout that moves position along the world
 * path and hands off to another screen. Modes 2 and 4 steer position and the camera from
 * keyStates, and mode 0 syncs pin flags with the match.
 */
package unnamed;

import java.util.Vector;

public class GameScreen extends MenuScreen2
{
	public boolean ready;
	public int count;
	/**
	 * Mode-0 key-pad sequence step used in onLayout: 1 and 3 wait for altKeyPad to finish, 2 waits
	 * 2000 of delta before restarting it, and 0 is idle.
	 */
	public byte step;
	/**
	 * Mode 1 uses it as accumulated delta in subState 3; modes 2 and 4 use it as a multiplier
	 * whose product with delta, shifted right by 16, is the key-driven step.
	 */
	public int accum;
	public Camera2 camera;
	public int position;
	public byte phase;
	/**
	 * The ball's action, parked here by markDirty in mode 1 and put back at subState 7, so the
	 * ball has no action during the countdown.
	 */
	public MeshNode action;
	public int stepCount;
	/**
	 * In mode 1 this is the first path position whose sampled z reached -983040, -1 until found;
	 * position jumps back to it on entering subStates 10 and 11. Modes 2 and 4 reuse it as a blink
	 * timer.
	 */
	public int target;
	public Ball ball;
	public boolean blocked;

	public Texture texture;
	public Texture texture2;

	public PhysicsState physics;
	public Point point;
	public KeyPad keyPad;
	public GroupNode nextButton;
	public KeyPad altKeyPad;
	public boolean flipped;
	public boolean keyLocked;
	public SceneNode sceneNode;
	public GroupNode startButton;
	public GroupNode backButton;
	public SlotTable2 slotTable;
	public PoseAdjuster menuModel;
	public byte timer;
	public Bits bits0;
	public Bits bits1;
	public Bits bits2;
	public StreamReader2 reader;
	public MeshNode panel;
	public byte subState;
	public byte subMode;
	/**
	 * Packed pin word from the current frame's record, kept by markDirty in mode 4.
	 */
	public short lastValue;
	/**
	 * In mode 1 this holds the clear colour that render uses while subState is 0.
	 */
	public short[] shorts;
	public short[] shorts2;
	public short[] thresholds;
	/**
	 * Ten pin flags in mode 0, filled from the world and packed into match.pins by startGame.
	 */
	public boolean[] flags;
	/**
	 * Key states indexed by key code, read each frame in onLayout for modes 2 and 4.
	 */
	public boolean[] keyStates;
	/**
	 * Delta accumulator for the timed subStates of mode 1, and the skipped-frame count that render
	 * uses in modes 0 and 5.
	 */
	public int timeout;
	public MeshNode panelA;
	public PoseNode[] poseNodes;
	public MeshNode panelB;
	public MeshNode panelC;
	public byte flagsByte;
	/**
	 * Mode 1 counts the countdown textures shown, from 0 to 4; render in modes 0 and 5 reuses it
	 * as the number of frames to skip, with -1 meaning none.
	 */
	public int timerCounter;
	/**
	 * Button id that stopAction reapplies; while it is non-zero, advance adds each frame's delta
	 * to elapsed.
	 */
	public byte pulse;
	/**
	 * Non-zero while a bonus is pending; advance counts bonusTimer down and applies the bonus once
	 * the timer drops below zero, then clears both fields.
	 */
	public byte bonusKind;
	public int bonusTimer;
	public boolean limitHit;
	public int ratio;
	public boolean pendingFlag;
	public boolean locked;
	public boolean frozen;
	/**
	 * In mode 1 this stays -1 until subState 11 stores the path position at the z threshold.
	 * onFinishRound overwrites it with pendingAction, and prepareMenu sets pendingAction to 1 when
	 * it is non-zero.
	 */
	public int cursor;
	public int elapsed;
	public byte state;
	public byte kind;
	public boolean active;
	public int scale;
	public StreamReader2 input;
	public int limit;
	public MeshNode panelD;
	public int maxLeft;
	public int mark;
	public int counter;
	public int waitTime;
	public MeshNode panelE;
	public StreamReader2 codeReader;
	public Camera2[] cameras;
	public int pendingAction;
	public byte[] bytes;
	public byte[] data;
	public boolean skipFlag;
	public short[] weights;
	public ListNode[] listNodes;
	public byte mode;
	public boolean finishing;
	public Binding binding;

	/**
	 * Modes 0 and 5 also count as done while the match has a replay pending, even before the
	 * engine reports the screen finished.
	 */
	public boolean isDone()
	{
		if (state == 5 || state == 0)
		{
			return Engine.isFinished(this) || ((MainGame) Engine.game).match.replayPending;
		}
		return Engine.isFinished(this);
	}

	/**
	 * Mode 1 tears down through restart, modes 2 to 4 use the inherited finish, and modes 0, 5 and
	 * any other value wrap up the round first.
	 */
	public void onFinish()
	{
		if (state == 1)
		{
			restart();
		}
		else if (state == 2 || state == 3 || state == 4)
		{
			super.onFinish();
		}
		else onFinishRound();
	}

	/**
	 * Runs the inherited finish, then onHide, which in mode 1 detaches the buttons and releases
	 * the loaded packs.
	 */
	public void restart()
	{
		super.onFinish();
		onHide();
	}

	/**
	 * Mode 0 lays out the menu, mode 1 loads packs and fetches the countdown and back buttons,
	 * modes 2 and 4 build the overlay, and mode 3 only loads packs.
	 */
	public void markDirty()
	{
		switch (state)
		{
		case 0:
			Engine.initScreen(this);
			Engine.initLayout(this);
			Engine.setPage((byte) 0, this);
			if (state != 0)
			{
				Engine.showAlternate(this);
			}
			else Engine.showDefault(this);

			MainGame main = (MainGame) Engine.game;
			Engine.refreshRoot(main.sceneRoot);
			break;
		case 1:
			loadResources();
			// These ids index the screen's own reader opened by loadResources, so that call has to
			// come first.
			backButton = (GroupNode) Engine.getResource(1, reader);
			Engine.attach((GroupNode) null, (Node) backButton);
			nextButton = (GroupNode) Engine.getResource(2, reader);
			startButton = (GroupNode) Engine.getResource(8, reader);
			sceneNode = (SceneNode) Engine.getResource(9, reader);
			// Start and next stay hidden until the subState machine in onLayout shows them.
			Engine.setVisible(false, (Node) startButton);
			Engine.setVisible(false, (Node) nextButton);
			Engine.setViewport(Engine.display.viewport, ball);
			MainGame main1 = (MainGame) Engine.game;
			Engine.placeView(16720, 35000, 29198, -50063, false, main1.match.world);
			Engine.setVisible(false, Engine.currentTile());
			// The action is kept aside and cleared on the ball; subState 7 restores it.
			action = ball.action;
			ball.action = null;
			break;
		case 2:
			Engine.initOverlay(this);
			break;
		case 3:
			loadResources();
			break;
		case 4:
			Engine.initOverlay(this);

			MainGame main2 = (MainGame) Engine.game;
			Record record = new Record();
			ScoreBoard scores = main2.match.scores;
			// rollIndex selects the frame record; the constructor's mode-4 branch reads the same
			// record to set subMode and subState.
			byte frame = (byte) (scores.rollIndex);
			Engine.readRecord(scores.frames[frame], record);

			Engine.setViewport((short) 6, (short) 25, (short) 163, (short) 154, ball);
			Engine.setPose(3, poseNodes[7]);
			Engine.setState((byte) 0, this);
			boolean[] pins = new boolean[10];
			// record.length holds a packed pin word, unpacked into ten flags that set the world's
			// pins.
			Engine.unpackPins(record.length, pins);
			Engine.applyPins(pins, main2.match.world);
			// A second unpack of the same word drives the displayed pins, and lastValue keeps the
			// packed form.
			lastValue = record.length;
			boolean[] shownPins = new boolean[10];
			Engine.unpackPins(lastValue, shownPins);
			Engine.showPins(shownPins, this);
			Engine.placeBall(record.value, record.count, record.counter, record.flags, main2.match);
			Engine.refreshPins(this);
			Engine.resetView(this);
			Vec3 vector = new Vec3();
			// The camera is aimed at path position 0 and then disabled before the view is synced.
			Engine.samplePath(0, vector, main2.match.world);
			Engine.lookAt(vector, camera);
			Engine.setEnabled(false, camera);
			Engine.syncView(this);
			break;
		default:
			Engine.initScreen(this);
		}
	}

	/**
	 * Both branches end in stopAction; modes 0 and 5 first cancel the screen when screenState is
	 * 5.
	 */
	public void onInit()
	{
		if (state == 5 || state == 0)
		{
			if (screenState == 5)
			{
				Engine.cancel(this);
			}
			stopAction();
		}
		else stopAction();
	}

	/**
	 * Modes 1 and 3 use the inherited removal, modes 2 and 4 restore match.enabled from active,
	 * and the rest clear overlayActive.
	 */
	public void onRemoved()
	{
		switch (state)
		{
		case 1:
		case 3:
			super.onRemoved();
			break;
		case 2:
		case 4:
			resumeFrame();
			break;
		default:
			resumeFromPause();
		}

	}

	public void onRightSoftKey()
	{
		switch (state)
		{
		case 0:
			// Leaving subMode 1 puts the binding back at point.x on the z axis, using the point
			// filled from the world origin in loadResources, and re-enables the screen and the
			// first camera.
			if (subMode == 1)
			{
				subMode = 0;
				Vec3 vector = new Vec3(binding.rootMesh.vector);
				vector.z = point.x;
				Engine.setPosition(vector, binding);
				Engine.setState((byte) 0, this);
				Engine.setVisible(true, cameras[0]);
				Engine.setEnabled(true, this);
			}
			else
			{
				// Progress is stored only from the top-level menu, where subMode and subState are
				// both 0.
				if (subMode == 0 && subState == 0)
				{
					Engine.storeProgress(this);
				}
				Engine.exitScreen(this);
			}
			break;
		case 1:
		case 3:
			super.onRightSoftKey();
			break;
		case 2:
		case 4:
			// In modes 2 and 4 the key does nothing while the scene refs are busy, while keyLocked
			// mirrors a match input lock, or while blocked is set.
			if (Engine.isIdle(((MainGame) Engine.game).sceneRefs))
			{
				if (!keyLocked && !blocked)
				{
					Engine.confirm(this);
				}
			}
			break;
		default:
			Engine.exitScreen(this);
		}

	}

	public void onLeftSoftKey()
	{
		switch (state)
		{
		case 0:
			if (subMode == 0 && subState == 0)
			{
				Engine.storeProgress(this);
			}
			Engine.cancel(this);
			break;
		case 1:
		case 3:
			super.onLeftSoftKey();
			break;
		case 2:
			// Only mode 2 sets finishing before confirming; mode 4 ignores the left key entirely.
			if (!keyLocked && !blocked)
			{
				finishing = true;
				Engine.confirm(this);
			}
			break;
		case 4:
			break;
		default:
			Engine.cancel(this);
		}

	}

	public void onHide()
	{
		switch (state)
		{
		case 0:
			// Mode 0 drops altKeyPad and disables the match before closing.
			altKeyPad = null;
			Engine.setEnabled(false, ((MainGame) Engine.game).match);
			Engine.closeScreen(this);
			break;
		case 1:
			// Both buttons are detached before the references are dropped; releaseResources then
			// frees the packs and calls the inherited onHide.
			Engine.attach((GroupNode) null, (Node) startButton);
			Engine.attach((GroupNode) null, (Node) backButton);
			backButton = null;
			nextButton = null;
			startButton = null;
			sceneNode = null;
			releaseResources();
			break;
		case 2:
			Engine.closeOverlay(this);
			break;
		case 3:
			releaseResources();
			break;
		case 4:
			Engine.closeOverlay(this);
			break;
		default:
			Engine.closeScreen(this);
		}

	}

	public void startGame()
	{
		switch (state)
		{
		case 0:
			prepareMenu();
			// This parses as (finished && subMode == 0) || subMode == 1, so subMode 1 resyncs the
			// pins even when the screen is not finished.
			if (finished && subMode == 0 || subMode == 1)
			{
				MainGame main = (MainGame) Engine.game;
				// The world's pins are read into flags, repacked into match.pins and shown;
				// subMode 1 then begins a roll.
				Engine.readPins(flags, main.match.world);
				Engine.refreshPins(this);
				main.match.pins = Engine.packPins(flags);
				Engine.showPins(flags, this);
				if (subMode == 1)
				{
					Engine.beginRoll(this);
				}
			}
			break;
		case 1:
			prepareGame();
			break;
		case 2:
			prepareOverlay();
			break;
		case 3:
			super.startGame();
			break;
		case 4:
			prepareOverlay();

			MainGame main1 = (MainGame) Engine.game;
			// Mode 4 replaces the primary label set by prepareOverlay with resource 25 and hides
			// the scene refs.
			Bits bits = (Bits) Engine.getResource(25, reader);

			Engine.setPrimaryLabel(bits, main1.sceneRefs);
			Engine.setVisible(false, main1.sceneRefs);
			break;
		default:
			prepareMenu();
		}

	}

	/**
	 * Modes 2 and 4 show layers 3 and 1, and every other mode shows only layer 3; hideNotify
	 * mirrors this.
	 */
	public void platformRequest()
	{
		if (state == 2 || state == 4)
		{
			MainGame main = (MainGame) Engine.game;
			Engine.showLayer((byte) 3, main.layerSet);
			Engine.showLayer((byte) 1, main.layerSet);
		}
		else Engine.showLayer((byte) 3, ((MainGame) Engine.game).layerSet);
	}

	public void hideNotify()
	{
		if (state == 2 || state == 4)
		{
			MainGame main = (MainGame) Engine.game;
			Engine.hideLayer((byte) 3, main.layerSet);
			Engine.hideLayer((byte) 1, main.layerSet);
		}
		else Engine.hideLayer((byte) 3, ((MainGame) Engine.game).layerSet);
	}

	/**
	 * Loads the shared packs once per game and opens this screen's reader on every call. The name
	 * catalog is built only while catalogBuilt is false, and the packs load only while
	 * resourcesLoaded is false; both flags live on MainGame. After that, each call reopens reader,
	 * points codeReader and input at the shared data, resets the world origin, and creates a fresh
	 * camera and physics state.
	 */
	public void loadResources()
	{
		// The inherited markDirty runs before any pack is opened.
		super.markDirty();

		MainGame main = (MainGame) Engine.game;
		if (!main.resourcesLoaded)
		{
			if (!main.catalogBuilt)
			{
				Bits defaultBall = Engine.loadText("default_bal");
				Bits defaultLane = Engine.loadText("default_lan");
				Bits defaultPins = Engine.loadText("default_pin");
				Vector packNames = new Vector(0, 32);
				packNames.addElement(defaultBall);
				packNames.addElement(defaultLane);
				packNames.addElement(defaultPins);

				// Names are bucketed per catalog kind by whether that kind's prefix from
				// main.prefixes occurs in them. A name can land in several buckets, and an empty
				// prefix matches every name.
				Vector[] namesByKind = new Vector[3];
				for (int i = 0; i < 3; i++)
				{
					namesByKind[i] = new Vector(0, 32);
				}
				for (int i = 0; i < 3; i++)
				{
					for (int j = 0; j < packNames.size(); j++)
					{
						short[] text = ((Bits) packNames.elementAt(j)).words;
						short[] prefix = main.prefixes[i].words;
						int tmpA = 0;
						int tmpB = 0;
						// position of the zero-terminated prefix inside the name, -1 if absent
						int founded;
						search:
						{
							if (prefix[0] == 0)
							{
								founded = 0;
							}
							else
							{
								// Substring scan over zero-terminated word arrays. For text x,a,b
								// with prefix a,b, the match starts at tmpA 1, the inner loop
								// compares text[1..2] with prefix[0..1], and reaching the prefix's
								// 0 sets founded to 1.
								for (; text[tmpA] != 0; tmpA++)
								{
									if (text[tmpA] == prefix[tmpB])
									{
										int scan = tmpA;
										do
										{
											if (prefix[tmpB] == 0)
											{
												founded = tmpA;
												break search;
											}
										}
										while (text[scan++] == prefix[tmpB++]);
										// After a mismatch the prefix restarts from its first
										// word, and the outer loop resumes at the next text
										// position.
										tmpB = 0;
									}
								}
								founded = -1;
							}
						}
						if (founded != -1)
						{
							namesByKind[i].addElement(new Bits((Bits) packNames.elementAt(j)));
						}
					}
					main.catalogs[i].count = (namesByKind[i]).size();
					int tmpInt = 0;
					for (int j = 0; j < main.catalogs[i].count; j++)
					{
						Bits name = new Bits();
						StreamReader2 stream = new StreamReader2(Engine.toPath(((Bits) namesByKind[i].elementAt(j)).words, name), 0);
						main.catalogs[i].list.items.addElement(stream);
						// tmpInt sums the stream sizes of this catalog to size its name blocks.
						tmpInt += ((StreamReader2) main.catalogs[i].list.items.elementAt(j)).size;
					}

					// Catalog 2 fills no blocks itself; its blocks are allocated and filled while
					// catalog 1 is processed, which the loop order reaches first.
					if (i != 2)
					{
						if (tmpInt != 0)
						{
							// This makes one block per chunk by integer division; streams of 300
							// and 500 with a chunkSize of 100 give 8 blocks. No blocks are
							// allocated when the total is 0.
							main.catalogs[i].blocks = Engine.allocNames(tmpInt / Engine.chunkSize);

							if (i == 1)
							{
								main.catalogs[2].blocks = Engine.allocNames(tmpInt / Engine.chunkSize);
							}
						}

						int index = 0;
						for (int j = 0; j < main.catalogs[i].count; j++)
						{
							// Each stream is walked in chunkSize steps from chunkStart. Every
							// chunk adds its resource-0 name to the next block, and index runs
							// across all streams of the catalog.
							for (int offset = Engine.chunkStart; offset < ((StreamReader2) main.catalogs[i].list.items.elementAt(j)).size; offset += Engine.chunkSize)
							{
								StreamReader2 streamReader2 = Engine.openChunk(offset, (StreamReader2) main.catalogs[i].list.items.elementAt(j));
								Engine.setLoaded(false, streamReader2);
								Bits entryName = (Bits) Engine.getResource(0, streamReader2);
								Engine.copyText(entryName, main.catalogs[i].blocks[index++]);
								if (i == 1)
									Engine.copyText(entryName, main.catalogs[2].blocks[index - 1]);
								Engine.closeChunk(streamReader2);
							}
						}
					}
				}
			}

			// catalogBuilt is set even when the scan was skipped, so the scan runs at most once.
			main.catalogBuilt = true;
			main.commonPack = Engine.openChunk(16, main.resourcePack);
			Engine.setLoaded(false, main.commonPack);
			main.cameraPack = Engine.openChunk(5, main.resourcePack);
			Engine.setLoaded(false, main.cameraPack);
			// The stored indices are one more than what indexOf returns for the match's selected
			// names of kinds 1 and 0.
			main.secondaryIndex = (byte) (Engine.indexOf((byte) 1, Engine.selectedName((byte) 1, main.match), main) + 1);
			main.secondaryData = Engine.loadSecondary(main);
			Engine.setLoaded(false, main.secondaryData);
			main.primaryIndex = (byte) (Engine.indexOf((byte) 0, Engine.selectedName((byte) 0, main.match), main) + 1);
			main.primaryData = Engine.loadPrimary(main);
			Engine.setLoaded(false, main.primaryData);
			main.resourcesLoaded = true;
		}

		reader = Engine.openResources(this);
		Engine.setLoaded(false, reader);
		codeReader = main.secondaryData;
		input = main.primaryData;
		// The origin is reset before its translation is read, so point takes the reset origin's
		// translation.
		main.match.world.origin.reset();
		Vec3 vector = new Vec3();
		Engine.getTranslation(vector, new Matrix4(), main.match.world.origin);
		Engine.copyPoint(new Point(vector.y, vector.z), this.point);

		camera = new Camera2((SlotTable) Engine.getResource(1, main.cameraPack), 1);
		physics = new PhysicsState();
		Engine.initControls(this);

	}

	/**
	 * Undoes loadResources: releases controls and drops the camera, physics and panel references,
	 * then runs the inherited onHide.
	 */
	public void releaseResources()
	{
		Engine.releaseControls(this);
		camera = null;
		physics = null;

		panel = null;
		panelB = null;
		menuModel = null;
		panelB = null;
		ball = null;
		panelD = null;
		panelE = null;
		super.onHide();
	}

	public void prepareGame()
	{
		// Runs the inherited start, then disables and hides the scene refs and their back node for
		// the mode-1 run.
		super.startGame();

		MainGame main = (MainGame) Engine.game;
		SceneRefs sceneRefs = main.sceneRefs;

		Engine.setEnabled(false, sceneRefs);
		Engine.setVisible(false, sceneRefs);
		Engine.resetNode(sceneRefs.backNode);
		Engine.setVisible(false, (Node) sceneRefs.backNode);

	}

	public void prepareOverlay()
	{
		super.startGame();

		// The next button is attached under the start button and moved to its own bounds before
		// the labels are set.
		Engine.attach(startButton, (Node) nextButton);
		Engine.moveTo(nextButton.bounds, (short) 0, nextButton);
		Engine.resetNode((GroupNode) Engine.getResource(18, reader));
		MainGame main = (MainGame) Engine.game;
		SceneRefs sceneRefs = main.sceneRefs;
		Bits primaryLabel = (Bits) Engine.getResource(25, reader);
		Bits secondaryLabel = (Bits) Engine.getResource(24, reader);
		// When flipped, the secondary label comes from resource 23 instead of 24, and the scene
		// refs are disabled.
		if (flipped)
		{
			secondaryLabel = (Bits) Engine.getResource(23, reader);
			Engine.setEnabled(false, sceneRefs);
		}
		Engine.setPrimaryLabel(primaryLabel, sceneRefs);
		Engine.setSecondaryLabel(secondaryLabel, sceneRefs);

	}

	public void prepareMenu()
	{

		super.startGame();
		MainGame main = (MainGame) Engine.game;
		if (finished)
		{
			// A pending reload rebuilds the screen in place: it shows the layers, hides the
			// current scene, registers the observer again and reruns markDirty. The flag is
			// cleared last.
			if (main.reloadPending)
			{
				platformRequest();
				onHide();
				Engine.register((Observer) this);
				markDirty();
				main.reloadPending = false;
			}
			else
			{
				if (subState == 0)
				{
					Engine.setVisible(true, cameras[0]);
				}
				if (cursor != 0)
				{
					pendingAction = 1;
				}

				// The replay flag is handed to the screen and consumed here, so isDone stops
				// reporting it afterwards.
				Engine.setReplay(main.match.replayPending, this);
				main.match.replayPending = false;
				short[] words = (short[]) Engine.getResource(21, reader);
				Engine.setViewport(words, ball);
				int i = 0;
				while (true)
				{
					if (i >= 10)
						break;
					// All ten list nodes follow locked.
					Engine.setVisible(locked, listNodes[i]);
					i++;
				}
				Engine.layoutHud(this);
				// Outside play the intro is shown; in play the view follows subMode and the screen
				// state is taken from the match's aim.
				if (!main.inPlay)
				{
					Engine.showIntro(this);
				}
				else
				{
					if (subMode == 0 || subMode == 1)
					{
						Engine.refreshPins(this);
						Camera2 camera1 = cameras[2];
						boolean value;
						// The third camera shows only once subState reaches 2.
						if (subState >= 2)
						{
							value = true;
						}
						else value = false;
						Engine.setVisible(value, camera1);
					}
					else if (3 == subMode)
					{
						Engine.resetView(this);
					}
					else Engine.advanceTo(position, false, this);

					Engine.setState(Engine.getAim(main.match).x, this);
				}
				Engine.setVisible(main.match.tileShown, Engine.currentTile());

				// subMode 2 takes its camera enable from skipFlag and its state from kind; other
				// subModes use the camera's slot.
				if (2 == subMode)
				{
					Engine.setEnabled(skipFlag, camera);
					Engine.setState(kind, this);
				}
				else Engine.setState(camera.slot, this);
				Engine.syncView(this);
			}
		}
		SceneRefs sceneRefs = main.sceneRefs;

		// Only subModes 0 and 1 get the primary label; the others disable the scene refs instead.
		if (subMode == 0 || subMode == 1)
		{
			Engine.setPrimaryLabel((Bits) Engine.getResource(23, reader), sceneRefs);
		}
		else
		{
			Engine.setEnabled(false, sceneRefs);
		}
		Engine.setSecondaryLabel((Bits) Engine.getResource(24, reader), sceneRefs);

	}

	/**
	 * Stores the mode in state and does the per-mode setup; mode 3, mode 5 and any unlisted value
	 * take the default menu init.
	 */
	public GameScreen(int mode)
	{
		state = (byte) mode;
		switch (mode)
		{
		case 0:
			Engine.initMenuScreen(this);
			flags = new boolean[10];
			shorts = new short[25];
			thresholds = new short[14];
			step = 0;
			for (int i = 0; i < flags.length; i++)
			{
				flags[i] = false;
			}
			// Entries 1 to 10 hold 9 and then 0 through 8; entry 0 and entries 11 to 24 keep their
			// default 0.
			shorts[1] = 9;
			shorts[2] = 0;
			shorts[3] = 1;
			shorts[4] = 2;
			shorts[5] = 3;
			shorts[6] = 4;
			shorts[7] = 5;
			shorts[8] = 6;
			shorts[9] = 7;
			shorts[10] = 8;
			thresholds[0] = 1023;
			thresholds[1] = 66;
			thresholds[2] = 516;
			thresholds[3] = 576;
			thresholds[4] = 616;
			thresholds[5] = 580;
			thresholds[6] = 578;
			thresholds[7] = 640;
			thresholds[8] = 75;
			thresholds[9] = 549;
			thresholds[10] = 528;
			thresholds[11] = 80;
			thresholds[12] = 592;
			thresholds[13] = 548;
			break;
		case 1:
			Engine.setState(3, this);
			shorts = Engine.rgb(255, 255, 255);
			subState = 0;
			// target and cursor start at -1, the not-yet-found value that onLayout checks.
			target = -1;
			cursor = -1;
			break;
		case 2:
			Engine.initOverlayScreen(this);
			break;
		case 4:
			Engine.initOverlayScreen(this);

			bits1 = new Bits(Engine.selectedName((byte) 1, ((MainGame) Engine.game).match));
			bits0 = new Bits(Engine.selectedName((byte) 0, ((MainGame) Engine.game).match));
			bits2 = new Bits(Engine.selectedName((byte) 2, ((MainGame) Engine.game).match));

			Record record = new Record();
			MainGame main1 = (MainGame) Engine.game;
			ScoreBoard scores = main1.match.scores;
			Engine.readRecord(scores.frames[scores.rollIndex], record);
			// In mode 4, subMode and subState hold the kind-1 and kind-0 indices of the current
			// frame's record, each one more than indexOf returns.
			subMode = (byte) (Engine.indexOf((byte) 1, record.secondBits, main1) + 1);
			subState = (byte) (Engine.indexOf((byte) 0, record.firstBits, main1) + 1);
			break;
		default:
			Engine.initMenuScreen(this);
		}
	}

	/**
	 * In screenState 5 a non-zero pulse is set as pressed again before the inherited init runs.
	 */
	public void stopAction()
	{
		if (screenState == 5)
		{
			if (pulse != 0)
			{
				Engine.setButton(pulse, true, this);
			}
		}
		super.onInit();
	}

	/**
	 * Per-frame update. Mode 0 ticks the engine and the key-pad steps, mode 1 runs the subState
	 * machine, and modes 2 and 4 handle keys and the camera. Modes 1 to 4 all reach advance,
	 * including when screenState is not 5.
	 */
	public void onLayout(int id, int delta)
	{
		switch (state)
		{
		case 0:
			Engine.tick(id, delta, this);
			if (screenState == 5 && subMode == 0)
			{
				switch (step)
				{
				case 1:
				case 3:
					altKeyPad.update(delta, true);
					// The consumed flag keeps a finished key pad from being handled twice.
					if (altKeyPad.done && !altKeyPad.consumed)
					{
						switch (step)
						{
						case 1:
							step = 2;
							break;
						case 3:
							step = 0;
							Engine.setVisible(false, altKeyPad.owner);
							break;
						default:
							break;
						}
						altKeyPad.consumed = true;
					}
					break;
				case 2:
					waitTime += delta;
					if (waitTime >= 2000)
					{
						Engine.restart(altKeyPad);
						step = 3;
						waitTime = 0;
					}
					break;
				default:
					break;
				}
			}
			break;
		case 1:
			if (screenState != 5)
			{
				advance(id, delta);
			}
			else
			{
				MainGame main = (MainGame) Engine.game;
				Engine.updateBall(ball);
				// subState 0 shows the start button once, then the countdown runs in subState 1.
				if (subState == 0)
				{
					count = 0;
					Engine.setVisible(true, (Node) startButton);
					Engine.attach((GroupNode) this, (Node) startButton);
					subState = 1;
				}
				else if (subState == 1)
				{
					count += delta;
					// Every 1000 of delta shows the next countdown texture, resources 4 to 7 as
					// timerCounter goes from 0 to 3. The fifth expiry resets the counters and
					// moves to subState 2.
					if (count >= 1000)
					{
						if (timerCounter < 4)
						{
							Engine.setTexture((Texture) Engine.getResource(4 + timerCounter, reader), this.sceneNode);
							count = 0;
							timerCounter++;
						}
						else
						{
							count = 0;
							timerCounter = 0;
							subState = 2;
						}
					}
				}
				else if (subState == 3)
				{
					// subState 3 holds the last countdown texture, resource 7, and leaves once
					// accum passes 1000; accum is reset only in subState 2.
					accum += delta;
					timerCounter = 3;
					Engine.setTexture((Texture) Engine.getResource(4 + timerCounter, reader), this.sceneNode);
					if (accum > 1000)
					{
						count = 0;
						timerCounter = 0;
						subState = 2;
					}
				}
				else if (subState == 2)
				{
					// subState 2 restores the full viewport, removes the start button and goes to
					// 7.
					Engine.setViewport((short) 0, (short) 0, Engine.display.viewport[2], Engine.display.viewport[3], ball);
					Engine.setVisible(false, (Node) startButton);
					Engine.attach((GroupNode) null, (Node) startButton);
					subState = 7;
					accum = 0;
				}
				else if (subState == 19)
				{
					// subStates 19 and 4 each take one frame, then 4 creates a Stage and switches
					// to it, leaving this screen in subState 5, where nothing happens.
					subState = 4;
				}
				else if (subState == 4)
				{
					subState = 5;
					Stage stage = new Stage();
					Engine.clearScreens();
					Engine.switchTo((byte) 2, stage, -2);
				}
				else if (subState != 5)
				{
					if (subState == 6)
					{
						// subState 6 switches to a new Engine screen built with this screen when
						// the match continues, otherwise to one built from 7.
						Engine.setViewport((short) 0, (short) 0, Engine.display.viewport[2], Engine.display.viewport[3], ball);
						if (main.match.continueMatch)
						{
							Engine next = new Engine((byte) 0, this, 5);
							Engine.clearScreens();
							Engine.switchTo((byte) 2, next, -2);
						}
						else
						{
							Engine next = new Engine(7);
							Engine.clearScreens();
							Engine.switchTo((byte) 2, next, -2);
						}
					}
					else if (subState == 7)
					{
						// subState 7 restores the parked ball action, narrows the viewport by 2 at
						// top and bottom, attaches the back button and starts the run in subState
						// 8.
						ball.action = action;
						Engine.select((byte) 0, main.sceneRoot);
						Engine.setViewport((short) 0, (short) 2, Engine.display.viewport[2], (short) (Engine.display.viewport[3] - 4), ball);
						Engine.attach((GroupNode) this, (Node) backButton);
						subState = 8;
						Engine.setState((byte) 3, this);
					}
					else if (subState == 18)
					{
						timeout += delta;
						if (timeout > 2000)
						{
							subState = 19;
						}
					}
					else if (subState == 12)
					{
						// subState 12 advances once more and moves straight to 13.
						subState = 13;
						position += delta;
						Engine.advanceTo(position, true, this);
					}
					else if (subState == 13)
					{
						timeout += delta;
						// After 600 in subState 13 the next button appears and the ball's action
						// is dropped; position keeps advancing either way.
						if (timeout >= 600)
						{
							timeout = 0;
							subState = 15;
							Engine.setVisible(true, (Node) nextButton);
							ball.action = null;
							if (!Engine.isSelected((byte) 12, main.sceneRoot))
							{
								Engine.select((byte) 12, main.sceneRoot);
							}
						}
						position += delta;
						Engine.advanceTo(position, true, this);
					}
					else if (subState == 15)
					{
						timeout += delta;
						// After 2000 in subState 15 the pins are cleared and the ball and view
						// return to the path start.
						if (timeout > 2000)
						{
							timeout = 0;
							Engine.setState((byte) 0, this);
							subState = 16;
							Engine.applyPins(null, main.match.world);
							// 16.16 fixed-point values
							Engine.placeBall(32768, 65536, 32768, 0, main.match);
							Engine.advanceTo(0, false, this);
						}
					}
					else if (subState == 16)
					{
						subState = 17;
					}
					else if (subState == 17)
					{
						timeout += delta;
						// timeout was reset on leaving 15, so 17 moves to 19 on the first tick
						// with positive delta.
						if (timeout > 0)
						{
							subState = 19;
						}
					}
					else if (subState == 11)
					{
						// subState 11 waits for the camera to stop. When it does, an active first
						// timer event is deactivated and the run moves to 12. Until then, and only
						// while cursor is -1, position advances, stepping back one at a time until
						// samplePath succeeds.
						if (Engine.isStopped(camera))
						{
							if (!Engine.isEmpty(main.sceneRoot.timer)
									&& Engine.isActive((Attachment) main.sceneRoot.events.items.elementAt(main.sceneRoot.timer.indices[0])))
							{
								Engine.deactivate((Attachment) main.sceneRoot.events.items.elementAt(main.sceneRoot.timer.indices[0]));
							}
							position += delta;
							Engine.advanceTo(position, true, this);
							subState = 12;
						}
						else
						{
							Vec3 vector = new Vec3();
							if (cursor == -1)
							{
								position += delta;
								while (!Engine.samplePath(position, vector, main.match.world))
								{
									position--;
								}
								// Crossing this z value stores the position in cursor and holds
								// the camera, which ends advancing in this branch. An entry whose
								// target is the current tile's first child clears that tile first.
								if (vector.z <= -1232077)
								{
									if (!Engine.isEmpty(main.sceneRoot.timer)
											&& Engine.isReady((Attachment) main.sceneRoot.events.items.elementAt(main.sceneRoot.timer.indices[0])))
									{
										Attachment entry = (Attachment) main.sceneRoot.events.items.elementAt(main.sceneRoot.timer.indices[0]);
										Tile tile = Engine.currentTile();
										Tile entryTile = entry.target;
										if (tile.children[0] == entryTile)
										{
											Engine.clearTile(tile);
										}
									}
									cursor = position;
									camera.held = true;
								}
							}
							Engine.advanceTo(position, true, this);
						}
					}
					else
					{
						// Every other subState (8, 9, 10 and any unlisted value) advances along
						// the path; done is true when advanceTo returns -1 or the sampled z falls
						// below -1291059.
						position += delta;
						boolean reached = Engine.advanceTo(position, true, this) == -1;
						boolean done = reached;
						Vec3 vector = new Vec3();
						boolean sampled = Engine.samplePath(position, vector, main.match.world);
						if (!reached && sampled && vector.z < -1291059)
						{
							done = true;
						}
						if (subState != 8 && subState != 9)
						{
							if (subState == 10 && done)
							{
								subState = 11;
								position = this.target;
								counter = 0;
								Engine.setState((byte) 7, this);
								Engine.advanceTo(position, false, this);
							}
						}
						else
						{
							// subState 8 turns into 9 with view state 1 once the sampled z drops
							// below -393216.
							if (subState == 8 && sampled && vector.z < -393216)
							{
								subState = 9;
								Engine.setState((byte) 1, this);
							}
							// Finishing 8 or 9 jumps position back to target and enters 10 with
							// view state 5; finishing 10 does the same into 11 with view state 7.
							if (done)
							{
								subState = 10;
								position = this.target;
								counter = 0;
								Engine.setState((byte) 5, this);
								Engine.advanceTo(position, false, this);
							}
							if (this.target == -1 && sampled && vector.z <= -983040)
							{
								this.target = position;
							}
						}
					}
				}
				// advance runs after every subState, including those that just switched screens.
				advance(id, delta);
			}
			break;
		case 2:
		case 4:
			{
				MainGame main = (MainGame) Engine.game;
				if (screenState != 5)
				{
					advance(id, delta);
				}
				else
				{
					Engine.updateBall(ball);
					keyPad.update(delta, main.match.inputLocked);
					// A finished key pad first clears keyLocked. Only when it is not locked does a
					// blocked screen finish the overlay and return at once, skipping advance for
					// this frame.
					if (keyPad.done && !keyPad.consumed)
					{
						if (keyLocked)
						{
							keyLocked = false;
							keyPad.consumed = true;
						}
						else if (blocked)
						{
							keyPad.consumed = true;
							Engine.finishOverlay(this);
							return;
						}
					}
					// target acts as a blink timer here, and subtracting 1000 keeps the remainder:
					// 980 + 50 = 1030 toggles sceneNode and leaves 30.
					this.target += delta;
					if (this.target > 1000)
					{
						this.target -= 1000;
						SceneNode node = this.sceneNode;
						Engine.setVisible(!this.sceneNode.active, node);
					}
					if (!locked)
					{
						boolean moved = false;
						int length = Engine.getLength(main.match.world);
						if (keyStates[Engine.KEY_RIGHT])
						{
							Engine.turnRight(delta, camera);
						}
						else if (keyStates[Engine.KEY_LEFT])
						{
							Engine.turnLeft(delta, camera);
						}
						if (mode == 0)
						{
							if (keyStates[11] || keyStates[10])
							{
								boolean changed = false;
								if (keyStates[11])
								{
									// Movement starts only after elapsed exceeds 500. The step is
									// accum * delta >> 16, so accum 131072 and delta 50 give 100.
									if (elapsed > 500)
									{
										position += accum * delta >> 16;
									}
									MainGame current = (MainGame) Engine.game;
									// When the scaled position ratio * position >> 16 passes the
									// world length, position is reset to scale * length >> 16.
									if (ratio * position >> 16 > Engine.getLength(current.match.world))
									{
										position = scale * Engine.getLength(current.match.world) >> 16;
									}
									changed = true;
								}
								else if (keyStates[10])
								{
									if (elapsed > 500)
									{
										position -= accum * delta >> 16;
									}
									if (position < 0)
									{
										position = 0;
									}
									changed = true;
								}
								if (changed)
								{
									moved = true;
								}
							}
						}
						else if (mode == 1)
						{
							// In movement mode 1, position grows by delta each frame; once the
							// scaled position reaches the length, movement locks and event 2 is
							// scheduled after 1000.
							position += delta;
							if (ratio * position >> 16 >= length)
							{
								locked = true;
								Engine.schedule((byte) 2, 1000, this);
							}
							moved = true;
						}
						if (moved)
						{
							Engine.advanceTo(position, false, this);
						}
						Engine.updateHud(this);
					}
					advance(id, delta);
				}
			}
			break;
		case 3:
			advance(id, delta);
			break;
		default:
			Engine.tick(id, delta, this);
		}
	}

	/**
	 * Runs the inherited layout and refreshes the screen in screenStates 4 and 6. In screenState 5
	 * it also applies the per-frame timers and camera update.
	 */
	public void advance(int id, int delta)
	{
		super.onLayout(id, delta);

		if (screenState == 4 || screenState == 6)
		{
			Engine.updateScreen((MenuScreen2) this);
		}
		if (screenState == 5)
		{
			MainGame main = (MainGame) Engine.game;
			int skip = main.match.world.timerTick;
			// A pending world timerTick is taken off this frame's delta once, clamped at 0, and
			// then cleared; delta 40 with a tick of 60 gives 0. The inherited layout above already
			// saw the full delta.
			if (skip != 0)
			{
				delta -= skip;
				if (delta < 0)
				{
					delta = 0;
				}
				main.match.world.timerTick = 0;
			}
			if (pulse != 0)
			{
				elapsed += delta;
			}
			// While frozen, the camera neither updates nor resyncs the view.
			if (!frozen)
			{
				Engine.updateCamera(id, delta, camera);
				Engine.syncView(this);
			}
			if (bonusKind != 0)
			{
				bonusTimer -= delta;
				if (bonusTimer < 0)
				{
					Engine.applyBonus(bonusKind, this);
					bonusTimer = 0;
					bonusKind = 0;
				}
			}
		}

	}

	/**
	 * After the inherited refresh, in screenState 5, mirrors match.inputLocked into the key pad
	 * lock and keyLocked.
	 */
	public void refreshKeyLock()
	{
		super.onRefresh();
		if (screenState == 5)
		{
			MainGame main = (MainGame) Engine.game;
			if (main.match.inputLocked)
			{
				Engine.lock(keyPad);
				keyLocked = true;
			}
			else
			{
				Engine.unlock(keyPad);
				keyLocked = false;
			}
		}

	}

	public void resumeFromPause()
	{
		((MainGame) Engine.game).overlayActive = false;
		super.onRemoved();

	}

	public void resumeFrame()
	{
		((MainGame) Engine.game).match.enabled = active;
		super.onRemoved();

	}

	/**
	 * Modes 2 and 4 also refresh the key lock; the other modes use only the inherited refresh.
	 */
	public void onRefresh()
	{
		if (state == 2 || state == 4)
		{
			refreshKeyLock();
		}
		else super.onRefresh();
	}

	/**
	 * In screenState 5, signals -122 and -121 set the param's button to true and false and are
	 * consumed; everything else goes to the inherited handler.
	 */
	public boolean handleKey(Node node, int signal, int param)
	{
		if (signal == -122)
		{
			if (screenState == 5)
			{
				Engine.setButton((byte) param, true, this);
				return true;
			}
		}
		else if (signal == -121 && screenState == 5)
		{
			Engine.setButton((byte) param, false, this);
			return true;
		}
		return super.handleSignal(node, signal, param);
	}

	/**
	 * For signal -118 the param becomes 0 when it equals 3 in modes 2 and 4, or 2 in modes 0, 5
	 * and other values; modes 1 and 3 pass it unchanged.
	 */
	public boolean handleSignal(Node node, int signal, int param)
	{
		if (state == 1 || state == 3)
		{
			return handleKey(node, signal, param);
		}
		else if (state == 2 || state == 4)
		{
			if (signal == -118 && param == 3)
			{
				return handleKey(node, signal, 0);
			}
			else return handleKey(node, signal, param);
		}
		else if (signal == -118 && param == 2)
		{
			return handleKey(node, signal, 0);
		}
		else return handleKey(node, signal, param);
	}

	public void renderBase(Scene scene)
	{
		super.render(scene);
	}

	public void render(Scene scene)
	{
		switch (state)
		{
		case 1:
			// Mode 1 clears to the white colour in subState 0 and to black in subStates 2, 6 and
			// 7, drawing the scene otherwise.
			if (subState == 0)
			{
				scene.clearScreen(shorts);
			}
			else if (subState == 2)
			{
				scene.clearScreen(Engine.rgb(0, 0, 0));
			}
			else if (subState == 6)
			{
				scene.clearScreen(Engine.rgb(0, 0, 0));
			}
			else if (subState == 7)
			{
				scene.clearScreen(Engine.rgb(0, 0, 0));
			}
			else renderBase(scene);
			break;
		case 2:
		case 3:
		case 4:
			renderBase(scene);
			break;
		default:
			// skips drawing for timerCounter frames
			if (timerCounter != -1 && timeout < timerCounter)
			{
				timeout++;
			}
			else
			{
				// timerCounter 2 skips two frames while timeout counts 0 to 2, then draws on the
				// third and sets timerCounter to -1, so every later frame draws.
				if (timerCounter != -1)
					timerCounter = -1;
				timeout = 0;
				renderBase(scene);
			}
		}
	}

	public void onFinishRound()
	{
		// subMode 2 finishes its bonus before the round is closed.
		if (2 == subMode)
		{
			Engine.finishBonus(this);

		}
		// Unless pendingAction is 10, panel becomes the ball's visible action and cursor records
		// pendingAction. Action 13 in subState 3 first removes panelA from the panel, and action
		// 12 hides the first camera.
		if (pendingAction != 10)
		{
			MeshNode object = panel;

			if (pendingAction == 13 && subState == 3)
			{
				object.bag.items.removeElement(panelA);
			}
			else if (pendingAction == 12)
			{
				Engine.setVisible(false, cameras[0]);
			}
			ball.action = object;
			Engine.setVisible(true, ball);
			cursor = pendingAction;

		}
		// All list nodes and the first and third cameras are hidden before the inherited finish.
		for (int i = 0; i < 10; i++)
		{
			Engine.setVisible(false, listNodes[i]);
		}
		{
			Engine.setVisible(false, cameras[2]);
			Engine.setVisible(false, cameras[0]);
		}
		super.onFinish();

	}

}
