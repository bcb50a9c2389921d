/*
 * Level setup that loads menu 1 as a hidden layer and queues thirteen Attachments on it. Each
 * Attachment takes its own index and value, with false and 100 passed to all of them.
 */
package unnamed;

public class LevelSetup
{
 public byte delay;

public boolean ready;
  public ObjectList events ;
  public SlotTable timer;
  public boolean paused;
	  public StreamReader2 layer;

public boolean active  ;
	public LevelSetup()
	{
		this.delay = 13;

		this.events = new ObjectList();
		
		this.timer = new SlotTable(0);
		// The layer is hidden straight after loading, before any attachment refers to it.
		this.layer = GameCore.loadMenu(1,((MainGame)GameCore.resources.listener).rootGroup);
		
GameCore.setMenuVisible(false,this.layer);



// The items go in the order given here, not in index order: 0, 1, 4, 3, 9, 10, 11, 2, 5, 6, 7, 8,
// 12.
this.events.items.addElement (new Attachment(this.layer, 0,2,false,100));
this.events.items.addElement (new Attachment(this.layer, 1,2,false,100));
this.events.items.addElement (new Attachment(this.layer, 4,3,false,100));
this.events.items.addElement (new Attachment(this.layer, 3,5,false,100));
this.events.items.addElement (new Attachment(this.layer, 9,5,false,100));
this.events.items.addElement (new Attachment(this.layer, 10,5,false,100));
this.events.items.addElement (new Attachment(this.layer, 11,5,false,100));
this.events.items.addElement (new Attachment(this.layer, 2,6,false,100));
this.events.items.addElement (new Attachment(this.layer, 5,4,false,100));
this.events.items.addElement (new Attachment(this.layer, 6,4,false,100));
this.events.items.addElement (new Attachment(this.layer, 7,4,false,100));
this.events.items.addElement (new Attachment(this.layer, 8,4,false,100));
this.events.items.addElement (new Attachment(this.layer, 12,0,false,100));		
		
	}

	
}
