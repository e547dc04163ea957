/*
 * Paints the sky gradient as stacked vertical color bands. Each of three ColorSheet quads spans
 * two consecutive gradient stops of the SkyModel and blends from one stop's color to the next. Sky
 * model changes reach update through onSkyChange, which is subscribed only while the box is on
 * stage. update shows the bands unless overcast is exactly 1 or the content is hidden, and
 * schedules doValidate to rebuild them. With n stops, n minus 1 quads are drawn and the rest are
 * hidden, so the gradient needs at least one stop and at most four.
 */
package yo.lib.gl.stage.sky;

import java.util.ArrayList;

import kotlin.math.MathKt;

import kit.core.color.gradient.CoverGradientStop;
import kit.core.graphics.ColorSheet;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.display.PlayableObject;

import yo.lib.gl.stage.sky.model.SkyModel;

public final class SkySheetBox extends PlayableObject {
    private final DisplayObjectContainer container;
    /**
     * Fixed pool of three bands, reused on every validation.
     */
    private final ArrayList<ColorSheet> quads;
    private final SkyModel skyModel;
    private final EventListener<DataEvent> onSkyChange;

    public SkySheetBox(SkyModel skyModel) {
        this.skyModel = skyModel;
        this.quads = new ArrayList<>();
        this.container = new DisplayObjectContainer();
        addChild(this.container);
        float width = getWidth();
        float height = getHeight();
        for (int i = 0; i < 3; i++) {
            ColorSheet quad = new ColorSheet();
            quad.name = "quad_" + i;
            quad.setWidth(width);
            quad.setHeight(height);
            this.quads.add(quad);
            this.container.addChild(quad);
        }
        setInteractive(true);
        this.onSkyChange = new EventListener<DataEvent>() {
            @Override
            public void onEvent(DataEvent data) {

                SkySheetBox.this.update();
            }
        };
    }

    private final void update() {
        boolean visible = false;
        // Full overcast hides the bands entirely, and invalidate is skipped then, so hidden bands
        // are not rebuilt.
        if (this.skyModel.momentModel.getWeather().sky.getOvercast() != 1.0f) {
            if (isContentVisible()) {
                visible = true;
            }
        }
        this.container.setVisible(visible);
        if (visible) {
            invalidate();
        }
    }

    @Override
    protected void doContentVisible(boolean value) {
        // Hiding needs no work here; on becoming visible, update catches up with any sky change
        // made in the meantime.
        if (!value) {
            return;
        }
        update();
    }

    @Override
    public void doStageAdded() {
        super.doStageAdded();
        // The listener is attached only while on stage, so an off-stage box does not react to sky
        // changes.
        this.skyModel.onChange.add(this.onSkyChange);
    }

    @Override
    public void doStageRemoved() {
        this.skyModel.onChange.remove(this.onSkyChange);
        super.doStageRemoved();
    }

    @Override
    protected void doValidate() {
        float height = getHeight();
        ArrayList<CoverGradientStop> cpa = this.skyModel.getGradient();
        int size = cpa.size();
        int shiftedColor = cpa.get(0).color;
        int i = 1;
        float y = 0.0f;
        while (i < size) {
            CoverGradientStop stop = cpa.get(i);
            // Quad i-1 covers the span from stop i-1 to stop i; vertices 0 and 1 take the earlier
            // color and vertices 2 and 3 the later one.
            ColorSheet quad = this.quads.get(i - 1);
            quad.setVisible(true);
            int nextColor = stop.color;
            quad.setVertexColor(0, shiftedColor);
            quad.setVertexColor(1, shiftedColor);
            quad.setVertexColor(2, nextColor);
            quad.setVertexColor(3, nextColor);
            quad.setX(0.0f);
            quad.setY(y);
            quad.setWidth(MathKt.roundToInt(getWidth()));
            float stopHeight = stop.position;
            // Stop heights are on a 0..255 scale. For a 600 px box and stop.height 128, the bottom
            // edge is floor(128 * 600 / 255) = 301. The band height is 301 minus the running y,
            // so bands stack without gaps.
            float maxStopHeight = (float) 255;
            quad.setHeight(MathKt.roundToInt(((int) Math.floor(stopHeight * height / maxStopHeight)) - y));
            y += quad.getHeight();
            shiftedColor = stop.color;
            i++;
        }
        // Example: 3 stops use quads 0 and 1, and this loop hides quad 2, which may still be
        // showing from an earlier validation.
        for (int j = size - 1; j < this.quads.size(); j++) {
            this.quads.get(j).setVisible(false);
        }
    }
}
