/*
 * Collects flags naming which parts of the sky model changed, plus the landscape context delta;
 * PlaneBox reads contextDelta to decide whether its planes need relighting.
 */
package yo.lib.gl.stage.sky.model;

import kotlin.text.StringsKt;

import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public final class SkyModelDelta {
    public boolean all;
    public LandscapeContextDelta contextDelta;
    private boolean location;
    public boolean mist;
    public boolean size;

    public final boolean getLocation() {
        return this.location;
    }

    public final void setLocation(boolean location) {
        this.location = location;
    }

    @Override
    public String toString() {
        // trimIndent drops the shared leading spaces and the blank first and last lines, leaving
        // one field per line.
        return StringsKt.trimIndent("\n            all=" + this.all + "\n            size=" + this.size + "\n            mist=" + this.mist + "\n            contextDelta...\n            " + this.contextDelta + "\n            ");
    }
}
