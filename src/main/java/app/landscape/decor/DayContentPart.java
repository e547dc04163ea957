/*
 * Keeps extra content present exactly while the context's day reports isHoliday(1). The check runs
 * on attach and on context changes flagged all or day, and detach removes the content.
 */
package app.landscape.decor;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public final class DayContentPart extends LandscapePart {
    private boolean contentAdded;

    public DayContentPart() {
        super();
    }

    private final void updateContent() {
        boolean isDay = getContext().getDay().isHoliday(1);
        // contentAdded mirrors whether content is in place, so addContent and removeContent run
        // only when the state changes.
        if (contentAdded == isDay) {
            return;
        }
        contentAdded = isDay;
        if (isDay) {
            addContent();
        } else {
            removeContent();
        }
    }

    @Override
    protected void doAttach() {
        updateContent();
    }

    @Override
    protected void doDetach() {
        if (!contentAdded) {
            return;
        }
        // Reset before removal so that a later attach adds the content again.
        contentAdded = false;
        removeContent();
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta landscapeContextDelta) {
        if (!landscapeContextDelta.all && !landscapeContextDelta.day) {
            return;
        }
        updateContent();
    }

    private final void addContent() {
    }

    private final void removeContent() {
    }
}
