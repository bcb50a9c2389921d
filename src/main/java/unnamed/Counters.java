/*
 * Sixteen int counters that start at zero; the index constructor then lets GameCore.initCounters
 * fill them for that index.
 */
package unnamed;

public class Counters
{
	public int hits;
	public int passes;
	public int misses;
	public int kills;
	public int attempts;
	public int drops;
	public int bonuses;
	public int lapses;
	public int overs;
	public int marks;
	public int jumps;
	public int index;
	public int fails;
	public int gains;
	public int tally;
	public int combo;
        
	/**
	 * this() runs first, so initCounters always starts from all sixteen fields at zero.
	 */
	public Counters (int index)
	{
		this();
		GameCore.initCounters(index, this);
	}
	
	public Counters ()
	{
		
   	// set everything to zero
 this.bonuses = this.misses = this.index = this.jumps = this.gains = this.attempts = this.lapses = this.overs = this.kills = this.fails = this.drops = this.hits = this.passes = this.marks = this.combo = this.tally = 0;
	

	}
	
}
