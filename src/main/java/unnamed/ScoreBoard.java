/*
 * Score sheet of ten AnimState frames plus a last frame, with five labels ("Strike", "Spare",
 * "Other", "Empty" and "Cheat") made by textBits.
 */
package unnamed;

public class ScoreBoard
{
	public AnimState[] frames;
	public byte frameIndex;
	public AnimState lastFrame;
	
	public Bits strikeLabel;
	public Bits spareLabel;
	public Bits otherLabel;
	public Bits emptyLabel;
	public Bits cheatLabel;
	
	public ScoreBoard () {

		
		AnimState scoreFrames[] = new AnimState[10];
		
		for (int lcv = 0; lcv < 10; lcv++) {
			scoreFrames[lcv] = new AnimState();
		}

		frames = scoreFrames;
		
		frameIndex = 0;
		lastFrame = new AnimState();

		strikeLabel = 	GameCore.textBits("Strike");
		spareLabel  = 	GameCore.textBits("Spare");
		otherLabel  = 	GameCore.textBits("Other");
		emptyLabel  =  	GameCore.textBits("Empty");		
		cheatLabel  =  	GameCore.textBits("Cheat");

		// Each frame's label gets a copy of emptyLabel, so all ten frames start out shown as
		// empty.
		for (int lcv = 0; lcv < 10; lcv++) {
			GameCore.copyBits(emptyLabel, this.frames[lcv].label);
		}
		
	} 

	public boolean spareMode;

	public byte rollIndex;
	
}
