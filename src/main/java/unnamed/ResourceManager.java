/*
 * Shared resource holder with the tile being loaded, a cache, the MainScreen listener, a pending
 * Vector and a pool of 256 Vec3i.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;

import java.util.Vector;

public class ResourceManager
{
	public Tile loading;

	public Tile cache;
 	public MainScreen listener;
	public Vector pending;
	public J2MEApp app;
  public Vec3i[] pool;
   public int count;

	public ResourceManager()
	{
		// All 256 pool entries are created up front, so none is null.
		Vec3i[] entries = new Vec3i[256];
		for (int i = 0; i < 256; i++)
		{
			entries[i] = new Vec3i();
		}
		pool = entries;
		pending = new Vector(0, 32);
	}
}
