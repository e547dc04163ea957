package yo.lib.gl.effects.birds;

import java.util.ArrayList;

import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.MovieClip;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Ticker;

/**
 * A flock of birds crossing a band (init: width, height, wing frames a second): each bird flies
 * straight across at a speed between birdsMinSpeed and birdsMaxSpeed (px a second), flapping
 * through the sprites; one that leaves the band is replaced from an edge while the flock is
 * under its maximum number. saturate() fills the band at once. Birds are tinted by ctv
 * (ctvUpdated()). The birds are silent.
 */
public class BirdHost extends DisplayObjectContainer {
    public float birdsMinSpeed = 20;
    public float birdsMaxSpeed = 20;
    public float birdsScale = 1;
    public final float[] ctv = ColorTransformUtils.create();
    private final Sprite[] sprites;
    private final ArrayList<Bird> birds = new ArrayList<>();
    private final Ticker ticker = new Ticker();
    private final EventListener<Event> tick = e -> tick(ticker.deltaMs);
    private String birdType = "crow";
    private int birdsMaxNumber;
    private float bandWidth;
    private float bandHeight;
    private float frameRate = 10;
    private boolean isPlay;

    public BirdHost(Sprite[] sprites, SoundManager soundManager) {
        this.sprites = sprites;
        ticker.onTick.add(tick);
    }

    public void setBirdType(String type) {
        birdType = type;
    }

    public String getBirdType() {
        return birdType;
    }

    public void setBirdsMaxNumber(int n) {
        birdsMaxNumber = n;
        while (birds.size() > n) {
            removeBird(birds.get(birds.size() - 1));
        }
    }

    public int getBirdCount() {
        return birds.size();
    }

    public void init(float width, float height, float frameRate) {
        bandWidth = width;
        bandHeight = height;
        this.frameRate = frameRate;
    }

    /**
     * Fills the band with birds at random places.
     */
    public void saturate() {
        while (birds.size() < birdsMaxNumber) {
            addBird((float) Math.random() * bandWidth, Math.random() < 0.5 ? 1 : -1);
        }
    }

    public void setPlay(boolean play) {
        isPlay = play;
        ticker.setEnabled(play);
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void ctvUpdated() {
        for (Bird bird : birds) {
            bird.clip.setColorTransform(ctv);
        }
    }

    private void addBird(float x, int direction) {
        Bird bird = new Bird();
        bird.clip = new MovieClip(sprites);
        bird.direction = direction;
        bird.speed = birdsMinSpeed + (float) Math.random() * (birdsMaxSpeed - birdsMinSpeed);
        bird.phase = (float) Math.random() * sprites.length;
        bird.clip.setScaleX(birdsScale * bird.direction);
        bird.clip.setScaleY(birdsScale);
        bird.clip.setX(x);
        bird.clip.setY((float) Math.random() * bandHeight);
        bird.clip.setColorTransform(ctv);
        birds.add(bird);
        addChild(bird.clip);
    }

    private void removeBird(Bird bird) {
        birds.remove(bird);
        bird.clip.dispose();
    }

    private void tick(long ms) {
        float s = ms / 1000f;
        for (Bird bird : birds.toArray(new Bird[0])) {
            float x = bird.clip.getX() + bird.direction * bird.speed * s;
            bird.clip.setX(x);
            bird.phase += frameRate * s;
            bird.clip.gotoFrame((int) bird.phase % sprites.length);
            if (x < 0 || x > bandWidth) {
                removeBird(bird);
            }
        }
        while (birds.size() < birdsMaxNumber) {
            int direction = Math.random() < 0.5 ? 1 : -1;
            addBird(direction == 1 ? 0 : bandWidth, direction);
        }
    }

    @Override
    protected void doDispose() {
        ticker.onTick.remove(tick);
        ticker.dispose();
        birds.clear();
        super.doDispose();
    }

    private static final class Bird {
        MovieClip clip;
        int direction;
        float speed;
        float phase;
    }
}
