/*
 * A Kotlin no-argument function object that, when called, has the given preview fragment finish
 * its preview and then returns Unit.
 */
package valdero.preview;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Tells the preview that its stage is made.
 */
public class StageReadyCallback implements Function0<Unit> {
    private final PreviewFragment fragment;

    public StageReadyCallback(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Unit invoke() {
        fragment.finishPreview();
        return Unit.INSTANCE;
    }
}
