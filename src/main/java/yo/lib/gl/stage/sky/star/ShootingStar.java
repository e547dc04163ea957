/*
 * Animates one shooting star as a four-vertex colour sheet moving along a random straight route
 * across its ShootingStarBox. The constructor picks the route, shapes and tints the streak,
 * rotates it to the route and registers it with the box. start() then moves it on each tick of a
 * 33 ms Timer until the route is passed, when finish() unhooks the timer and removes the star from
 * the box.
 */
package yo.lib.gl.stage.sky.star;

import kit.core.graphics.ColorSheet;
import kit.core.geom.Segment;
import kit.core.util.RandomUtils;

import rs.lib.mp.Range;
import rs.lib.mp.color.ColorUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public final class ShootingStar extends ColorSheet {
  private final Segment routeSegment;
  private final Timer timer;
  private float phase;
  private final float speed;
  private final ShootingStarBox box;
  private final float length;

  public ShootingStar(final ShootingStarBox box) {
    timer = new Timer(33);
    length = 150f;
    this.box = box;
    // Needs box already assigned, since the route is sized from the box width and height.
    routeSegment = randomiseRouteSegment();
    speed = 2000f;

    setVertexPosition(0, -0.4f, -length / 2);
    setVertexPosition(1, 0.4f, -length / 2);
    setVertexPosition(2, -0.5f, length / 2);
    setVertexPosition(3, 0.5f, length / 2);

    int color = ColorUtils.applyAlpha(0xffffff, 0.5f);
    int transparent = ColorUtils.applyAlpha(0xffffff, 0f);

    setVertexColor24(0, color);
    setVertexColor24(1, color);
    setVertexColor24(2, transparent);
    setVertexColor24(3, transparent);

    // Treats the route angle as degrees, adds a quarter turn so the sheet's long vertical axis
    // lies along the route, then converts to radians.
    float rotation = (float)((double)((routeSegment.angle() + 90f) / 180f) * Math.PI);
    setRotation(rotation);

    box.addChild(this);
    box.starAdded(this);
  }

  public final void finish() {
    timer.stop();
    timer.onTick.remove(tick);
    box.removeChild(this);
    box.starRemoved(this);
  }

  public final ShootingStarBox getBox() {
    return box;
  }

  private final Segment randomiseRouteSegment() {
    float angle = RandomUtils.randomFloat(new Range(20f, 70f));
    double random = Math.random();
    float boxWidth = box.getWidth();
    float startX = (float) (random * boxWidth);
    float endX = box.getWidth();
    // Stars starting in the right half fly to the left
    if (startX > box.getWidth() / 2.0f) {
      // Mirrors the angle about 90 degrees, so 30 becomes 150 and the route heads left.
      angle += (90.0f - angle) * 2.0f;
      endX = 0;
    }

    float tangent = (float) Math.tan(Math.PI * (double)angle / 180);
    float startY = 0;
    float endY = box.getHeight();
    float heightOfLeft = (endX - startX) * tangent;
    // Example: width 1000, height 500, startX 200 and angle 45 give heightOfLeft 800, past the
    // bottom, so endX becomes 200 + 500 = 700; otherwise the route leaves through a side at y =
    // heightOfLeft.
    if (tangent != 0.0f && !(Math.abs(heightOfLeft) < box.getHeight())) {
            endX = (float) ((endY - startY) * (1 / tangent) + startX);
    } else {
            endY = startY + heightOfLeft;
    }

    return new Segment(startX, startY, endX, endY);
  }

  public final void start() {
    tick.onEvent(null);
    timer.onTick.add(tick);
    timer.start();
  }

  private final EventListener<Event> tick = new EventListener<Event>() {
    @Override
    public void onEvent(Event event) {
      // Distance comes from the tick count, not frame time: 10 ticks of 33 ms at speed 2000 give
      // 660 units, so phase is 660 over the route length.
      float distance = timer.getDelay() * timer.getCurrentCount() / 1000.0F * speed;
      phase = distance / routeSegment.length();
      setX(routeSegment.start.x + routeSegment.dx() * phase);
      setY(routeSegment.start.y + routeSegment.dy() * phase);
      if (phase > 1.0) {
        finish();
      }
    }
  };
}
