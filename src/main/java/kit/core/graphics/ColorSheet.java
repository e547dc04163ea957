package kit.core.graphics;

import rs.lib.mp.display.DisplayObject;

/**
 * A rectangle filled with colour, each of its four vertices (0 top left, 1 top right,
 * 2 bottom right, 3 bottom left) with its own ARGB colour and position, so it can show a
 * gradient or any quad.
 */
public class ColorSheet extends DisplayObject {
    private final int[] vertexColors = {0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
    private float[] vertexPositions;

    public ColorSheet() {
        width = 100;
        height = 100;
    }

    /**
     * Paints the whole sheet opaque rgb.
     */
    @Override
    public void setColor(int rgb) {
        for (int i = 0; i < 4; i++) {
            setVertexColor(i, rgb);
        }
    }

    @Override
    public int getColor() {
        return vertexColors[0] & 0xffffff;
    }

    /**
     * Opaque 24-bit colour rgb for the vertex.
     */
    public void setVertexColor(int vertex, int rgb) {
        vertexColors[vertex] = 0xff000000 | rgb;
    }

    /**
     * Colour with alpha (0xAARRGGBB) for the vertex.
     */
    public void setVertexColor24(int vertex, int argb) {
        vertexColors[vertex] = argb;
    }

    /**
     * Places the vertex; once a vertex is placed, the sheet is the quad of the four positions.
     */
    public void setVertexPosition(int vertex, float x, float y) {
        if (vertexPositions == null) {
            vertexPositions = new float[]{0, 0, width, 0, width, height, 0, height};
        }
        vertexPositions[vertex * 2] = x;
        vertexPositions[vertex * 2 + 1] = y;
    }
}
