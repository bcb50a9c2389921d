package unnamed;

public class BonusScreen extends PlayScreen
{
	public BonusScreen ()
	{
		super(20);
	}

	
	public void onAction ()
	{
		MainGame mainGame = (MainGame) resources.listener;
		boolean escaped = mainGame.exitRequested;
		if (escaped) {
			closeScreen(this);
		} else {
			LaneState laneState = mainGame.laneState;
			boolean kLevelGt3 = laneOf(laneState).ticks==4;
			if (kLevelGt3) {
				popScreen();
				gotoScreen(1);
			} else {
				boolean kLev3Eq = laneOf(laneState).complete;
				if (!kLev3Eq) {
					ScoreScreen nextScreen = new ScoreScreen();
					popScreen();
					pushScreen((byte)2,nextScreen,-2);
				} else {
					boolean kLevelGt2 = mainGame.buyAvailable;
					if (kLevelGt2) {
						popScreen();
						gotoScreen(2);
					} else {
						GameScreen nextScr = new GameScreen(5);
						popScreen();
						pushScreen((byte)2,nextScr, -2);
					}
				}
			}
		}
	}

	
	public void refreshCounters()
	{
		super.refreshCounters();
	 
		MainGame mainGame = (MainGame) resources.listener;

		SceneNode highEntry = (SceneNode)readObject(4, this.menu);
		 	       int scoreAt1 =
	       scoreAt ((byte) 0,(byte) 9, (byte) 0, laneOf(mainGame.laneState));
		 
		setNodeValue (highEntry, scoreAt1, this);
 highEntry = (SceneNode)readObject(5, this.menu);
		 	       int scoreAt2 =
	       scoreAt ((byte) 0,(byte) 9, (byte) 1, laneOf(mainGame.laneState));
		 
		setNodeValue (highEntry, scoreAt2, this);
 highEntry = (SceneNode)readObject(6, this.menu);
		 	       int scoreAt3 =
	       scoreAt ((byte) 0,(byte) 9, (byte) 2, laneOf(mainGame.laneState));
		 
		setNodeValue (highEntry, scoreAt3, this);
 highEntry = (SceneNode)readObject(7, this.menu);
		

		if (scoreAt1 != -1) {
			int second = 0;
			if (scoreAt2 != -1) {
				second = scoreAt2;
			}
			int sum = scoreAt1 + second;
			int third = 0;
			if (scoreAt3 != -1)  {
				third = scoreAt3;
			}
			sum = sum + third;
			setNodeBits(new Bits(sum),highEntry);
		} else {
	 	 setNodeBits(new Bits(),highEntry);
		}

	}
	
	
}
