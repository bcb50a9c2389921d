/*
 * Builds an M3G Material with white diffuse and specular, dark grey (50, 50, 50) ambient and black
 * emissive colours, each made by Engine.rgb and packed by Engine.packColor.
 */
package unnamed;

import javax.microedition.m3g.Material;

public class DefaultMaterial {

    public Material material = new Material();

    public DefaultMaterial() {
		super();

        short[] white = Engine.rgb(255, 255, 255);
		Engine.packColor(white);

		material.setColor(Material.DIFFUSE, Engine.packColor(white));

		short[] grey = Engine.rgb(50, 50, 50);

		material.setColor(Material.AMBIENT, Engine.packColor(grey));

		short[] specular = Engine.rgb(255, 255, 255);

		material.setColor(Material.SPECULAR, Engine.packColor(specular));

		short[] black = Engine.rgb(0, 0, 0);

		material.setColor(Material.EMISSIVE, Engine.packColor(black));
	}
}
