/*
 * Base of the in-game screens, built on a given menu id. It shares MainGame's LayerSet and
 * LaneState, so LaneState.mode is false while a screen is open and true once paused. Its layout
 * loads its own menu and attaches shared layers 3 and 2 as children.
 */
package unnamed;

public class PlayScreen extends GameCore
{
	public boolean demoMode;
	public int levelIndex;
	public int frameCounter;
	
	/**
	 * Reads Bits 10 and 9 from layer 2; demo mode uses Bits 8 instead and hides the root. The
	 * chosen Bits is then shown after the other is hidden.
	 */
	public void updateSoftKeys()
	{
		super.updateSoftKeys();
		MainGame mg = (MainGame) resources.listener;
		SceneRefs rs = mg.sceneRefs;
		
		StreamReader2 menu= mg.layerSet.layers[2];
		Bits target = (Bits)readObject(10, menu);
		Bits replace = (Bits)readObject(9, menu);
		
		if (this.demoMode)
		{
			target = (Bits)readObject(8, menu);
			setRootVisible(false, rs);
		}
		hideBits(replace, rs);
		showBits(target, rs);
	}
	
	public PlayScreen(int menuId)
	{
		super(menuId, 0, 0x3);
		
		this.demoMode = false;
		
		// demoMode is fixed at construction from exitRequested and is not read again later.
		if (((MainGame)resources.listener).exitRequested)
		{
			this.demoMode=true;
		}
		
	 	 ((MainGame)resources.listener).laneState.mode=false;
	}
	
	public void advanceScreen ()
	{
	nextScreen = new GameCore(19);
	GameCore.setScreen(this);
	}
	
	public void showLayers ()
	{
		LayerSet layerSet = ((MainGame)resources.listener).layerSet;
	 	 showLayer ((byte)3, layerSet);
	 	 showLayer ((byte)1, layerSet);
	 	 showLayer ((byte)2, layerSet);
	}

	public void hideLayers ()
	{
		LayerSet layerSet = ((MainGame)resources.listener).layerSet;
		hideLayer ((byte)3, layerSet);
		hideLayer ((byte)1, layerSet);
		hideLayer ((byte)2, layerSet);
	}
	
	/**
	 * Marks LaneState as paused before the base class pauses.
	 */
	public void pauseGame ()
	{
		((MainGame)resources.listener).laneState.mode=true;
		super.pauseGame();
	}

	public void refreshCounters()
	{
		super.refreshCounters();
	 	 LaneState laneState = ((MainGame)resources.listener).laneState;
		frameCounter = laneState.roll;
	 	 levelIndex = laneState.frame;
		// A complete lane shows frame 9 with roll 0; otherwise a pending frame shows the one
		// before it, for example frame 3 shows as 2, and frame 0 stays 0.
		if (laneState.complete)
		{
			frameCounter = 0;
			levelIndex = 9;
		} else if (laneState.pending && (levelIndex > 0))
		{
			levelIndex--;
		}		
	}
	
	public StreamReader2 createLayout()
	{
	 	 MainGame mainGame = (MainGame)resources.listener;
		StreamReader2 menu =  loadMenu(menuId, mainGame.rootGroup);
	 	 menu.priority =2;
		// priority must be set to 2 first, because it gives the length of the children array.
		menu.children = new StreamReader2[menu.priority];
		menu.children[0] = mainGame.layerSet.layers[3];
	 	 menu.children[1] = mainGame.layerSet.layers[2];
		return menu;
	}
	
}
