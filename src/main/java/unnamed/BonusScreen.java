/*
 * Screen shown for the tenth frame's bonus rolls, built on menu 20. refreshCounters shows frame
 * 9's three rolls and their total, and onAction picks the next screen from the shared MainGame
 * flags and LaneState. The choice is checked in this order: exit requested, roll 4, frame not
 * complete, then whether buying is available.
 */
package unnamed;

public class BonusScreen extends PlayScreen
{
	public BonusScreen ()
	{
		super(20);
	}

	
	/**
	 * Each branch other than the exit branch pops this screen before going on, so the bonus screen
	 * never stays under the next one.
	 */
	public void onAction ()
	{
		MainGame mainGame = (MainGame) resources.listener;
		boolean escaped = mainGame.exitRequested;
		if (escaped) {
			closeScreen(this);
		} else {
			LaneState laneState = mainGame.laneState;
			if (laneState.roll==4) {
				popScreen();
				gotoScreen(1);
			} else {
				// While the lane is not complete, play returns to a new ScoreScreen; once it is
				// complete, the result depends on buyAvailable.
				if (!laneState.complete) {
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

		// Menu entries 4, 5 and 6 get frame 9's rolls 0, 1 and 2, and entry 7 gets their total.
		SceneNode highEntry = (SceneNode)readObject(4, this.menu);
		 	       int firstRoll =
	       scoreAt ((byte) 0,(byte) 9, (byte) 0, mainGame.laneState);
		 
		setNodeValue (highEntry, firstRoll, this);
 highEntry = (SceneNode)readObject(5, this.menu);
		 	       int secondRoll =
	       scoreAt ((byte) 0,(byte) 9, (byte) 1, mainGame.laneState);
		 
		setNodeValue (highEntry, secondRoll, this);
 highEntry = (SceneNode)readObject(6, this.menu);
		 	       int thirdRoll =
	       scoreAt ((byte) 0,(byte) 9, (byte) 2, mainGame.laneState);
		 
		setNodeValue (highEntry, thirdRoll, this);
 highEntry = (SceneNode)readObject(7, this.menu);
		

		// A roll of -1 counts as 0 in the sum unless it is the first roll, in which case the total
		// is left empty; for example, 10, 10 and -1 give 20, while -1 as the first roll gives new
		// Bits().
		if (firstRoll != -1) {
			int second = 0;
			if (secondRoll != -1) {
				second = secondRoll;
			}
			int sum = firstRoll + second;
			int third = 0;
			if (thirdRoll != -1)  {
				third = thirdRoll;
			}
			sum = sum + third;
			setNodeBits(new Bits(sum),highEntry);
		} else {
	 	 setNodeBits(new Bits(),highEntry);
		}

	}
	
	
}
