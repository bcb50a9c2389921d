package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The view of the lane in its viewport. The 3D scene (action) is drawn by
 * M3G, which is a stand-in here; what the view shows is the lane seen from
 * above: its gutters, the pins that stand and the ball.
 */
public class Ball extends Node
{
	public MeshNode action;
	public int heading;

	public void paint(Scene scene)
	{
		Graphics g = GameCore.graphicsOf(scene);
		// Nothing is drawn without a Graphics (a scene that is not a SpriteCanvas) or with an
		// empty viewport.
		if (g == null || buffer <= 0 || bufferHeight <= 0)
		{
			return;
		}
		Game world = GameCore.game.match.world;
		int x = bounds + scene.minX;
		int y = boundsY + scene.minY;
		g.setColor(0x704820);
		g.fillRect(x, y, buffer, bufferHeight);
		g.setColor(0x303030);
		// Both gutters are 3 pixels wide.
		g.fillRect(x, y, 3, bufferHeight);
		g.fillRect(x + buffer - 3, y, 3, bufferHeight);
		for (int i = 0; i < 10; i++)
		{
			Car pin = world.pins[i];
			// velocity holds a pin's up axis (Entity.applyShadow), so a y above 46341, about 0.707
			// in 16.16, means tilted under 45 degrees. A pin is drawn while it moves or while it
			// stands that upright: white when upright, grey while down.
			if (pin.active || pin.velocity.y > 46341)
			{
				g.setColor(pin.velocity.y > 46341 ? 0xffffff : 0xa0a0a0);
				// Radii follow the view's height: at 200 px a pin is 6 px and the ball 8 px.
				int r = bufferHeight / 40 + 1;
				g.fillArc(toX(pin.position.x, x) - r, toY(pin.position.z, y) - r, 2 * r, 2 * r, 0, 360);
			}
		}
		Vec3 ball = world.ball.position;
		g.setColor(0x2040ff);
		int r = bufferHeight / 30 + 2;
		g.fillArc(toX(ball.x, x) - r, toY(ball.z, y) - r, 2 * r, 2 * r, 0, 360);
	}

	/** The lane's width, 1.054 m, fills the view. */
	public int toX(int laneX, int left)
	{
		// laneX 34537, half the width, in a 100 px view gives left + 49.
		return left + (int) ((long) laneX * buffer / 69075);
	}

	/** The 20 m from the foul line to the pit fill the view's height, the pins near its top. */
	public int toY(int laneZ, int top)
	{
		// The lane runs toward negative z, so -laneZ grows toward the pins: z 0 lands on the
		// bottom edge and -655360 (10 m) halfway up.
		return top + bufferHeight - (int) ((long) -laneZ * bufferHeight / 1310720);
	}
}
