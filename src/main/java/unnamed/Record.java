/*
 * Plain data record: value, count and type start at zero, active is true, and four separate Bits
 * sets are allocated up front.
 */
package unnamed;

public class Record {

  public int flags = 0;
  public int count;
  public Bits secondBits;
  public boolean active;
  public short length;
  public byte type;
  public Bits fourthBits;
  public Bits thirdBits;
  public int value;
  public Bits firstBits;
  public int counter = 0;

  public Record() {
    value = 0;
    count = 0;
    type = 0;
    active = true;
    firstBits = new Bits();
    secondBits = new Bits();
    thirdBits = new Bits();
    fourthBits = new Bits();
  }
}
