package yo.lib.gl.effects.birds;

import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.MovieClip;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Ticker;

/**
 * A band of birds (init(width, height, margin)) that fly across it, each at its own height and
 * speed (birdsMinSpeed..birdsMaxSpeed px/s, either way), flapping through the sprite frames. While
 * playing, a bird that leaves the band is replaced from an edge, so the count stays at
 * setBirdsMaxNumber. The colour of all birds is {@link #ctv}, applied by {@link #ctvUpdated()}.
 */
public class BirdHost extends DisplayObjectContainer {
    private static final long FLAP_FRAME_MS = 120;
    public float birdsMinSpeed = 20;
    public float birdsMaxSpeed = 20;
    public float birdsScale = 1;
    public final float[] ctv = requestColorTransform();
    private final Sprite[] sprites;
    private final Ticker ticker = new Ticker();
    private final EventListener<Event> onTick = e -> tick(ticker.deltaMs);
    private String birdType;
    private int birdsMaxNumber;
    private float width;
    private float height;
    private float margin;

    public BirdHost(Sprite[] sprites, SoundManager soundManager) {
        this.sprites = sprites;
        ticker.onTick.add(onTick);
    }

    public String getBirdType() {
        return birdType;
    }

    public void setBirdType(String birdType) {
        this.birdType = birdType;
    }

    public void setBirdsMaxNumber(int value) {
        birdsMaxNumber = value;
        while (getChildren().size() > value) {
            removeChild(getChildAt(getChildren().size() - 1));
        }
    }

    public void init(float width, float height, float margin) {
        this.width = width;
        this.height = height;
        this.margin = margin;
    }

    /**
     * Fills the band up to the bird count, at random places.
     */
    public void saturate() {
        while (getChildren().size() < birdsMaxNumber) {
            addBird((float) Math.random() * width, 0);
        }
    }

    public void setPlay(boolean play) {
        ticker.setEnabled(play);
    }

    public void ctvUpdated() {
        applyColorTransform();
    }

    /**
     * A bird at x heading right (direction 1), left (-1) or either way (0).
     */
    private void addBird(float x, int direction) {
        Bird bird = new Bird(sprites);
        bird.speed = birdsMinSpeed + (float) Math.random() * (birdsMaxSpeed - birdsMinSpeed);
        if (direction < 0 || direction == 0 && Math.random() < 0.5) {
            bird.speed = -bird.speed;
        }
        bird.setScaleX(bird.speed < 0 ? -birdsScale : birdsScale);
        bird.setScaleY(birdsScale);
        bird.setX(x);
        bird.setY((float) Math.random() * height);
        bird.setFrame((int) (Math.random() * sprites.length));
        addChild(bird);
    }

    private void tick(long ms) {
        for (int i = getChildren().size() - 1; i >= 0; i--) {
            Bird bird = (Bird) getChildAt(i);
            bird.setX(bird.getX() + bird.speed * ms / 1000f);
            bird.flapMs += ms;
            if (bird.flapMs >= FLAP_FRAME_MS) {
                bird.flapMs = 0;
                bird.setFrame((bird.getFrame() + 1) % sprites.length);
            }
            if (bird.getX() < -margin || bird.getX() > width + margin) {
                removeChild(bird);
                bird.dispose();
            }
        }
        while (getChildren().size() < birdsMaxNumber) {
            boolean fromLeft = Math.random() < 0.5;
            addBird(fromLeft ? -margin : width + margin, fromLeft ? 1 : -1);
        }
    }

    @Override
    protected void doDispose() {
        ticker.dispose();
        super.doDispose();
    }

    private static class Bird extends MovieClip {
        float speed;
        long flapMs;

        Bird(Sprite[] frames) {
            super(frames);
        }
    }
}
