/*
 * Prints the location's name on the board. doAttach creates the label before the base attach and
 * adds it to the board container. doUpdate refreshes the text, scale, centring and tint each time
 * the part updates, and doDetach disposes the label.
 */
package app.landscape.town;

import core.gl.display.text.TextField;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.display.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/**
 * The station's name board: the location's name printed across the board (dark letters, shrunk
 * to fit its width), tinted with the board for its distance.
 */
public class NameBoardPart extends StaticObjectPart {
    private TextField label;

    public NameBoardPart(String name, float distance) {
        super(name, distance);
    }

    @Override
    protected void doAttach() {
        label = new TextField(context.mediumFontStyle);
        label.name = "label";
        super.doAttach();
        ((DisplayObjectContainer) dob).addChild(label);
    }

    @Override
    protected void doDetach() {
        label.dispose();
        label = null;
    }

    @Override
    protected void doUpdate() {
        super.doUpdate();
        DisplayObjectContainer board = (DisplayObjectContainer) dob;
        String name = context.getLocation().getInfo() == null ? null : context.getLocation().getInfo().getName();
        label.setText(name);
        float width = board.getWidth();
        // The scale is the smaller of two limits: a 12-unit line height and 90% of the board
        // width. For example, a board 200 wide with a label 250 wide gives 0.72. Math.max(1, …)
        // keeps an empty name from dividing by zero.
        float scale = Math.min(12 * getVectorScale() / label.fontStyle.getLineHeight(), 0.9f * width / Math.max(1, label.getWidth()));
        label.setScaleX(scale);
        label.setScaleY(scale);
        label.setX((width - label.getWidth() * scale) / 2);
        label.setY((board.getHeight() - label.getHeight() * scale) / 2);
        float[] ct = ColorTransformUtils.create();
        context.findColorTransform(ct, getDistance());
        float[] labelCt = label.requestColorTransform();
        ColorTransformUtils.setColor(labelCt, 0x202020);
        // The dark letter colour is set first, then the distance tint is concatenated onto it, so
        // the letters fade with the board.
        ColorTransformUtils.concat(labelCt, ct, labelCt);
        label.applyColorTransform();
    }
}
