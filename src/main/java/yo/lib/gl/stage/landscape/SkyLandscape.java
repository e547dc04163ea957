/*
 * Builds a minimal landscape named Sky, with a fixed id and an otherwise empty manifest, whose
 * view is a SkyLandscapeView. The manifest is attached to the info before init runs, because init
 * receives that info; doInit then creates the view.
 */
package yo.lib.gl.stage.landscape;

import kotlin.jvm.internal.Intrinsics;

import yo.lib.gl.stage.landscape.context.LandscapeContext;

/**
 * Stub for the sky borrowed landscape functionality
 */
public final class SkyLandscape extends Landscape {
    private static final String NAME = "Sky";
    public static final String ID = "com.yowindow.sky";

    public SkyLandscape(LandscapeContext context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        var info = new LandscapeInfo(ID);
        var manifest = new LandscapeManifest();
        manifest.setName(NAME);

        info.setManifest(manifest);
        this.name = "SkyLandscape";
        init(context, info);
        this.info = info;
    }

    @Override
    protected void doInit() {
        setView(new SkyLandscapeView(this));
    }

    @Override
    public String toString() {
        return "SkyLandscape";
    }
}
