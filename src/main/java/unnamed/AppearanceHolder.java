/*
 * Builds one M3G Appearance, has GameCore set its skin, material, fog and compositing from null
 * sources, then places it on layer 0.
 */
package unnamed;

import javax.microedition.m3g.Appearance;

public class AppearanceHolder {
    public Appearance appearance;

    public AppearanceHolder() {
        this.appearance = new Appearance();
        GameCore.initSkin((Skin) null, this);
        GameCore.initMaterial((DefaultMaterial) null, this);
        GameCore.initFog((FogSetup) null, this);
        GameCore.initCompositing((CompositingState) null, this);
        this.appearance.setLayer(0);
    }
}
