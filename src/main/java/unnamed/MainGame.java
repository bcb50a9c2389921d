package unnamed;

/**
 * The running game: its packs, its settings and store, the lane being played,
 * the players, and the screens (the current one last).
 */
public class MainGame extends MainScreen
{
	public StreamReader2 rootGroup;
	public StreamReader2 resourcePack;
	public StreamReader2 commonPack;
	public StreamReader2 cameraPack;
	public StreamReader2 primaryData;
	public StreamReader2 secondaryData;
	public byte primaryIndex;
	public byte secondaryIndex;
	public boolean resourcesLoaded;
	public boolean catalogBuilt;
	public BlockBuffer[] catalogs;
	public Bits[] prefixes;
	public GameData settings;
	public LayerSet layerSet;
	public SceneRefs sceneRefs;
	public LevelSetup sceneRoot;
	public LaneState laneState;
	public Match match;
	public MenuScreen2 menuScreen;
	public MenuScreen2 scoreScreen;
	public ObjectStack screens;
	public ObjectList shots;
	public GroupNode rootNode;
	public GroupNode layerNode;
	public boolean buyAvailable;
	public boolean exitRequested;
	public boolean quitRequested;
	public boolean inPlay;
	public boolean overlayActive;
	public boolean reloadPending;

	public MainGame()
	{
		// Set before anything else is built, so the game is reachable through GameCore during the
		// rest of construction.
		GameCore.game = this;
		screens = new ObjectStack();
		shots = new ObjectList();
		new Tile(3);
		// a player who has a store has answered the first start's question
		boolean returning = GameCore.storeExists(GameCore.toBits("JB3D.dat2"));
		settings = new GameData();
		rootGroup = new StreamReader2(GameCore.toBits("root"), 0);
		resourcePack = new StreamReader2(GameCore.toBits("res"), 0);
		prefixes = new Bits[] {GameCore.toBits("_bal"), GameCore.toBits("_lan"), GameCore.toBits("_pin")};
		// One catalog for each prefix above, index for index.
		catalogs = new BlockBuffer[3];
		for (int i = 0; i < 3; i++)
		{
			catalogs[i] = new BlockBuffer();
		}
		laneState = new LaneState();
		// Both flags come from the same check, so a returning player is neither asked again nor
		// started afresh.
		laneState.unlocked = returning;
		match = new Match();
		match.continueMatch = returning;
		// The match records into the settings' book, replacing the one Match made, so both share
		// one book.
		match.scores = settings.world;
		layerNode = new GroupNode(0);
		rootNode = new GroupNode(0);
		GameCore.addChild(this, layerNode);
		GameCore.addChild(this, rootNode);
		layerSet = new LayerSet();
		sceneRefs = GameCore.newSoftKeys(this);
		sceneRoot = new LevelSetup();
		// The title screen is pushed last, once every part it may reach exists.
		GameCore.pushScreen((byte) 2, new TitleScreen(), -2);
	}

	/** The MIDlet ends: the settings are kept and the sounds stop. */
	public void shutdown()
	{
		// The settings are saved before the sounds stop.
		GameCore.saveSettings(settings);
		GameCore.stopSounds(GameCore.currentTile());
	}
}
