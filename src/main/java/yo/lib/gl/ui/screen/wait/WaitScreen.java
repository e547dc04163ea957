package yo.lib.gl.ui.screen.wait;

import core.gl.display.text.TextField;
import kit.core.graphics.ColorSheet;
import kotlin.Unit;
import rs.lib.mp.animator.FloatAnimator;
import rs.lib.mp.display.Stage;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.display.PlayableObject;
import rs.lib.mp.task.LoadTaskGroup;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationManager;

/**
 * The screen shown over the stage while something loads: a dark sheet with "Loading" and the
 * home location's name, filling its stage. It fades in and out on its own thread (calls from
 * other threads go there); a fade tells its callback true when it completes, false when another
 * fade replaced it, and never inside the call that starts it (even at its target already).
 */
public class WaitScreen extends PlayableObject {
    public interface FinishCallback {
        void onFinish(boolean complete);
    }

    private long fadeMs = 300;
    private float fadeTarget;
    private final ColorSheet background = new ColorSheet();
    private final TextField label = new TextField(new FontStyle(32));
    private final FloatAnimator fade = new FloatAnimator(this::getAlpha, a -> {
        setAlpha(a);
        if (Math.abs(a - fadeTarget) < 1e-4f) {
            endFade(true);
        }
        return Unit.INSTANCE;
    });
    private final EventListener<Event> onStageResize = e -> fillStage();
    private FinishCallback fadeCallback;
    private LocationManager locationManager;
    private LoadTaskGroup task;

    public WaitScreen() {
        name = "WaitScreen";
        background.setColor(0x1a2330);
        addChild(background);
        addChild(label);
        updateLabel();
    }

    public void setFadeIntervalSec(float sec) {
        fadeMs = (long) (sec * 1000);
    }

    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
        updateLabel();
    }

    /**
     * The tasks that keep the screen up; the label counts those still running.
     */
    public void setTask(LoadTaskGroup task) {
        this.task = task;
    }

    public void instantFadeIn() {
        getThreadController().execute(() -> {
            endFade(false);
            // The cover also wins over a fade that the replaced fade's callback started.
            endFade(false);
            updateLabel();
            setVisible(true);
            setAlpha(1);
            return Unit.INSTANCE;
        });
    }

    public void fadeIn(FinishCallback callback) {
        getThreadController().execute(() -> {
            updateLabel();
            setVisible(true);
            startFade(1, callback);
            return Unit.INSTANCE;
        });
    }

    public void fadeOut(FinishCallback callback) {
        getThreadController().execute(() -> {
            startFade(0, callback);
            return Unit.INSTANCE;
        });
    }

    private void startFade(float target, FinishCallback callback) {
        endFade(false);
        fadeCallback = callback;
        fadeTarget = target;
        fade.setTarget(target);
        fade.setDuration(fadeMs);
        fade.start();
    }

    private void endFade(boolean complete) {
        fade.cancel();
        if (complete) {
            setAlpha(fadeTarget);
            setVisible(fadeTarget != 0);
        }
        FinishCallback callback = fadeCallback;
        fadeCallback = null;
        if (callback != null) {
            callback.onFinish(complete);
        }
    }

    private void updateLabel() {
        String text = "Loading";
        if (locationManager != null) {
            String id = locationManager.resolveId(LocationManager.HOME);
            LocationInfo info = id == null ? null : LocationManager.get(id);
            if (info != null) {
                text += " " + info.getName();
            }
        }
        if (task != null && task.getChildren().size() > 1) {
            text += " (" + task.getChildren().size() + ")";
        }
        label.setText(text);
        invalidate();
    }

    private void fillStage() {
        Stage stage = getStage();
        setSize(stage.getWidth(), stage.getHeight());
    }

    @Override
    protected void doStageAdded() {
        getStage().onResize.add(onStageResize);
        fillStage();
    }

    @Override
    protected void doStageRemoved() {
        getStage().onResize.remove(onStageResize);
    }

    @Override
    protected void doLayout() {
        if (Float.isNaN(getWidth())) {
            return;
        }
        background.setSize(getWidth(), getHeight());
        label.setX((getWidth() - label.getWidth()) / 2);
        label.setY((getHeight() - label.getHeight()) / 2);
    }

    @Override
    protected void doDispose() {
        fade.cancel();
        super.doDispose();
    }
}
