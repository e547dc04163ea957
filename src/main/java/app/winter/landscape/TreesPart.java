package app.winter.landscape;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/**
 * The valley's leafy trees ("trees"), tinted for their distance, as snow in winter.
 */
public class TreesPart extends StaticObjectPart {
    public TreesPart() {
        super("trees", 1200);
        snowInWinter = true;
    }
}
