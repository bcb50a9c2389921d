package unnamed;

import java.util.Vector;

public class FixedPointTicker extends Observer {
  public int fraction;
  public boolean flushListeners;
  public Vector listeners;
  public int scale = 65536; /* x.16 */
  public boolean scaled;
  public int position;

	/**
	 * Adds each scaled size to a running position and carries the sub-unit remainder forward.
	 * Example with scale 0x8000: size 3 gives 1.5, so 1 is passed on and 0.5 is kept; the next
	 * size 3 gives 1.5 + 0.5 = 2.
	 */
	public void onLayout(int parentPosition, int parentSize) {
		// Does nothing while flushListeners is set or scale is zero.
		if(!flushListeners && scale != 0) {

			if(scale != 0x10000) {

				// scale size with fixed point
				parentSize = (int)(((long)(parentSize<<16)) * scale >> 16);

				// add fraction
				int fractionnedSize = parentSize + fraction;

				// get integer part of last computed size (x.16 -> x.0)
				parentSize = fractionnedSize >> 16;

				// keep the fractional part for the next call
				fraction = fractionnedSize - (parentSize << (16));
			}
			position += parentSize;
			parentPosition = position;
			// pass position and scaled size to the listeners
	        Observer leaf;

	        for (int i = 0; i < listeners.size(); i++ ){
	        	leaf = (Observer) listeners.elementAt(i);
	        	if(leaf != null) leaf.onLayout(parentPosition, parentSize);
	        }
		}
		// Null slots are filled with the last element, so the order of listeners is not preserved.
		if(scaled) {
		    // fill removed listeners with the last element
		    Vector x = listeners;
		    int index = 0;
	        while((index = x.indexOf(null)) != -1){
	          Observer elem = (Observer)x.elementAt(x.size()-1);
	          x.setElementAt(elem, index);
	          x.removeElementAt(x.size()-1);
	        }
	        return;
		}
	}

	  public FixedPointTicker() {
		  // Starts empty and grows 32 slots at a time.
		  listeners = new Vector(0, 0x20);
		  fraction = 0;
	  }
}
