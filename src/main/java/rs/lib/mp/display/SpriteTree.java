/*
 * Turns JSON symbol descriptions into display objects whose images come from the atlas. getSymbol
 * looks a name up and passes its node to build, which picks the object kind, recurses into
 * children or other symbols, then applies the node's placement and look. A JSON error surfaces as
 * an IllegalStateException naming the symbol.
 */
package rs.lib.mp.display;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named symbols built of the sprites of an atlas (format: src/main/assets/README.md). Each
 * {@link #getSymbol} builds a new display object tree of the symbol.
 */
public class SpriteTree {
    private final TextureAtlas atlas;
    private final JSONObject symbols;

    public SpriteTree(TextureAtlas atlas, JSONObject symbols) {
        this.atlas = atlas;
        // A missing symbols object becomes empty, so every getSymbol then returns null.
        this.symbols = symbols != null ? symbols : new JSONObject();
    }

    public TextureAtlas getAtlas() {
        return atlas;
    }

    /**
     * A new display object of the symbol, or null when the tree has no such symbol.
     */
    public DisplayObject getSymbol(String name) {
        JSONObject node = symbols.optJSONObject(name);
        if (node == null) {
            return null;
        }
        DisplayObject dob;
        try {
            dob = build(node);
        } catch (JSONException e) {
            throw new IllegalStateException("symbol \"" + name + "\" is malformed: " + e.getMessage());
        }
        // A name set by the node in build wins; the symbol name only fills the gap.
        if (dob.name == null) {
            dob.name = name;
        }
        return dob;
    }

    /**
     * The frames named by the prefix (see TextureAtlas.findSprites).
     */
    public Sprite[] getSprites(String prefix) {
        return atlas.findSprites(prefix);
    }

    private DisplayObject build(JSONObject node) throws JSONException {
        DisplayObject dob;
        // Keys are tried in this order, so a node with both "symbol" and "sprite" is a symbol
        // reference.
        if (node.has("symbol")) {
            dob = getSymbol(node.getString("symbol"));
            if (dob == null) {
                throw new IllegalStateException("symbol \"" + node.getString("symbol") + "\" is missing");
            }
        } else if (node.has("sprite")) {
            // getTexture throws IllegalStateException when the atlas lacks the sprite.
            dob = new ImageObject(atlas.getTexture(node.getString("sprite")));
        } else if (node.has("frames")) {
            JSONArray names = node.getJSONArray("frames");
            Sprite[] frames = new Sprite[names.length()];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas.getTexture(names.getString(i));
            }
            dob = new MovieClip(frames);
        } else {
            DisplayObjectContainer container = new DisplayObjectContainer();
            // A node with none of the known keys and no children gives an empty container.
            JSONArray children = node.optJSONArray("children");
            if (children != null) {
                for (int i = 0; i < children.length(); i++) {
                    container.addChild(build(children.getJSONObject(i)));
                }
            }
            dob = container;
        }
        if (node.has("name")) {
            dob.name = node.getString("name");
        }
        // Every node resets these, so a symbol reference without "x" puts the referenced symbol at
        // 0 even if its own definition set x.
        dob.setX((float) node.optDouble("x", 0));
        dob.setY((float) node.optDouble("y", 0));
        dob.setPivotX((float) node.optDouble("pivotX", 0));
        dob.setPivotY((float) node.optDouble("pivotY", 0));
        // scaleX wins over scale, which wins over 1: {"scale":2,"scaleX":3} gives scaleX 3 and
        // scaleY 2.
        dob.setScaleX((float) node.optDouble("scaleX", node.optDouble("scale", 1)));
        dob.setScaleY((float) node.optDouble("scaleY", node.optDouble("scale", 1)));
        // Written in degrees, stored in radians: 90 becomes about 1.5708.
        dob.setRotation((float) Math.toRadians(node.optDouble("rotation", 0)));
        dob.setAlpha((float) node.optDouble("alpha", 1));
        dob.setVisible(node.optBoolean("visible", true));
        return dob;
    }
}
