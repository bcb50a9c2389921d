/*
 * Image node that draws one frame of its texture, chosen through frameIndex from a five-entry
 * frame table, then its children; type 1 has no texture and draws only children. load reads its
 * state from a stream, and signal handling consumes lock and unlock requests.
 */
package unnamed;

public class PoseNode extends Node {

  public byte type;
  public Texture texture;
  public byte frames[];
  public SceneNode label;
  public int frameIndex;
  public byte skinCount;
  public Skin[] skins;
  public byte skinFlags[];
  public byte style;

  public PoseNode(int type) {
	    this.type = (byte)type;
	    if (type != 1) {
	    	Engine.refresh(this);
	    	this.texture = new Texture(3);
	    	return;
	    }
	    Engine.refresh(this);
  }

  public void load(StreamReader reader) {
	  Engine.readNode(reader, (Node)this);
	  Engine.readTexture(reader, this.texture);

	  // frames must already hold at least five entries; load reads into it but does not allocate
	  // it.
	  for(int i=0;i<5;i++){
		  frames[i] = Engine.readByte(frames[i], reader);
	  }

	  // skins size
	  skinCount = Engine.readByte(skinCount, reader);

	  // allocate
	  skins = new Skin[skinCount];
	  skinFlags = new byte[skinCount];

	  // In the stream each skin is followed by its flag byte.
	  for(int i=0;i<skinCount;i++){
		  skins[i] = (Skin)Engine.readObject((short)29, false, false, reader);
		  skinFlags[i] = Engine.readByte(skinFlags[i], reader);
	  }
	  label = (SceneNode)Engine.readObject((short)8, true, false, reader);
	  frameIndex = Engine.readInt(frameIndex, reader);
  }

  public boolean handleSignal(Node observer, int signalType, int signalSubType) {
	// Types -122 to -120 with subtype 17 or 21 are consumed: -122 locks, -121 unlocks, -120
	// changes nothing; all others go to the parent dispatch.
	if(signalType >= -122 && signalType <= -120
		&& ((byte)signalSubType == 17 || (byte)signalSubType == 21)){
		if(signalType != -120){
			Engine.setLocked(signalType == -122, this);
		}
		return true;
	}
	return super.dispatch(observer, signalType, signalSubType);
  }

  public void onExit() {
	if( this.label != null ) Engine.setBounds(bounds, boundsY, buffer, bufferHeight, label);
  }

  public void paint(Scene scene) {
	  if( this.type != 1 ){
		  if( texture.image != null ) {
			byte frame = frames[frameIndex];
		    // -1 marks an empty slot: frame 0 is used instead, and no frame is drawn if that one
		    // is empty too.
		    if(frame==-1){
		      frame = frames[0];
		    }
		    if(frame!=-1){
		      Engine.drawFrame(frame, scene, bounds, boundsY, texture);
		    }
		  }
		  Engine.drawChildren(scene, this);
		  return;
	  }
	  Engine.drawChildren(scene, this);
  }

  public boolean dispatch(Node observer, int signalType, int signalSubType) {
	  return handleSignal(observer, signalType, signalSubType);
  }
}
