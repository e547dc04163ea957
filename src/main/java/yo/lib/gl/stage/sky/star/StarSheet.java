/*
 * Draws a fixed field of blinking star sprites in one GLES20 draw call, with all twinkle timing
 * done in the vertex shader. Setters record size, density, texture, visibility and enabled state
 * and call invalidate(), which schedules the validate task through a ValidateAction. That task
 * appends star quads only for rows added since the last fill, so growing the height keeps existing
 * stars. A width or texture change instead drops both buffers and refills from scratch. doRender
 * binds the texture and the interleaved buffers each frame and feeds the shader a time value.
 */
package yo.lib.gl.stage.sky.star;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import kit.core.CloudTiming;
import engine.gl.Device;
import kit.app.display.RenderObject;
import app.texture.Texture;

import rs.lib.mp.RunnableTask;
import rs.lib.mp.action.ValidateAction;
import rs.lib.mp.shader.ShaderProgram;

public class StarSheet extends RenderObject {
  private static final int INDEX_COUNT_PER_QUAD = 6;
  private static final int QUAD_VERTEX_COUNT = 4;
  /**
   * Floats per vertex: x, y, u, v, start phase, period and alpha, so the stride is 28 bytes.
   */
  private static final int VERTEX_LENGTH = 7;
  private ShaderProgram myShader;
  private FloatBuffer myVertexBuffer;
  private ShortBuffer myIndexBuffer;
  private Texture myTexture;
  private int myVertexPositionId;
  private int myTexCoordId;
  private int myParticleStartPhaseId;
  private int myParticlePeriodId;
  private int myParticleAlphaId;
  private int myWidth;
  private int myHeight;
  private float myDpiScale = 1;
  private float myDensity = 1.0F;
  private boolean myIsEnabled = true;
  private float myAlpha = 1.0F;
  /**
   * Height already covered by generated stars; only rows beyond it get new stars.
   */
  private int myFilledHeight = 0;
  private static final String mySourceFS = "precision mediump float;varying vec2 vTexCoord;varying float vAlpha;uniform sampler2D uTexture;void main(void) {gl_FragColor = texture2D(uTexture, vTexCoord) * vec4(1, 1, 1, vAlpha);}";
  /**
   * t is the star's place in its own period and tBlink the share taken by the 1000 ms blink.
   * During the blink alpha falls linearly to zero at its midpoint and rises back; afterwards it
   * stays at aParticleAlpha times uAlpha. For a 20000 ms period tBlink is 0.05, so the star dims
   * to nothing 500 ms into every 20 s cycle.
   */
  private static final String mySourceVS = "uniform float uTime;uniform float uBlinkPeriod;uniform float uAlpha;attribute vec2 aVertexPosition;attribute vec2 aTexCoord;attribute float aParticleStartPhase;attribute float aParticlePeriod;attribute float aParticleAlpha;uniform mat4 uMVMatrix;varying vec2 vTexCoord;varying float vAlpha;float particleTime;float t;float tBlink;void main(void) {gl_Position = uMVMatrix * vec4(aVertexPosition.x, aVertexPosition.y, 1.0, 1.0);vTexCoord = aTexCoord;particleTime = uTime - aParticleStartPhase;t = fract(particleTime / aParticlePeriod);tBlink = uBlinkPeriod / aParticlePeriod;vAlpha = 2.0 * abs(t / tBlink - 0.5) * aParticleAlpha * uAlpha;if (t >= tBlink) vAlpha = aParticleAlpha * uAlpha;}";
  private final RunnableTask validate = new RunnableTask() {
    @Override
    public void run() {
      // Work is skipped while disabled or hidden; setEnabled and setVisible invalidate again when
      // turned back on, so skipped rows are filled then.
      if (StarSheet.this.myIsEnabled && StarSheet.this.isVisible()) {
        StarSheet.this.updateVertices();
      }
    }
  };
  private ValidateAction myValidateAction;

  public boolean getEnabled() {
    return this.myIsEnabled;
  }

  private void createProgramAndUpload() {
    this.myShader = new ShaderProgram(this.renderer, mySourceVS, mySourceFS);
    this.myVertexPositionId = this.myShader.getAttribLocation("aVertexPosition");
    this.myTexCoordId = this.myShader.getAttribLocation("aTexCoord");
    this.myParticleStartPhaseId = this.myShader.getAttribLocation("aParticleStartPhase");
    this.myParticlePeriodId = this.myShader.getAttribLocation("aParticlePeriod");
    this.myParticleAlphaId = this.myShader.getAttribLocation("aParticleAlpha");
  }

  private void invalidate() {
    this.myValidateAction.invalidate();
  }

  /**
   * Resets the fill so the next validation regenerates every star instead of appending.
   */
  private void totalInvalidate() {
    this.myFilledHeight = 0;
    this.myVertexBuffer = null;
    this.myIndexBuffer = null;
    this.invalidate();
  }

  public StarSheet() {
    this.myValidateAction = new ValidateAction(this.validate, "StarSheet");
    // The scale is 1 at 560 dpi; updateVertices divides the star count by its square.
    myDpiScale = Device.dpi / 560f;
  }

  @Override
  protected void doDispose() {
    this.myValidateAction.cancel();
    this.myValidateAction.dispose();
    // With the action nulled, invalidate() and every setter that calls it can no longer be used
    // after disposal.
    this.myValidateAction = null;
    this.myTexture = null;
    super.doDispose();
  }

  @Override
  public void doInit() {
    this.createProgramAndUpload();
    this.invalidate();
  }

  @Override
  public void doRender(float[] toScreen) {
      // Nothing is drawn until a validation has filled both buffers and the texture has loaded.
      if (myVertexBuffer == null) return;
    if (myIndexBuffer == null) return;
    if (!myTexture.isLoaded()) return;
    myTexture.bind(0);
    myShader.use();
    myShader.setUniformMatrix4fv("uMVMatrix", toScreen, 1);
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    GLES20.glEnableVertexAttribArray(this.myVertexPositionId);
    GLES20.glEnableVertexAttribArray(this.myTexCoordId);
    GLES20.glEnableVertexAttribArray(this.myParticleStartPhaseId);
    GLES20.glEnableVertexAttribArray(this.myParticlePeriodId);
    GLES20.glEnableVertexAttribArray(this.myParticleAlphaId);
    // Each attribute points into the same interleaved buffer at its float offset (0, 2, 4, 5, 6)
    // with a 28-byte stride; position() sets where each pointer starts.
    GLES20.glVertexAttribPointer(this.myVertexPositionId, 2, GLES20.GL_FLOAT, false, 28, this.myVertexBuffer.position(0));
    GLES20.glVertexAttribPointer(this.myTexCoordId, 2, GLES20.GL_FLOAT, false, 28, this.myVertexBuffer.position(2));
    GLES20.glVertexAttribPointer(this.myParticleStartPhaseId, 1, GLES20.GL_FLOAT, false, 28, this.myVertexBuffer.position(4));
    GLES20.glVertexAttribPointer(this.myParticlePeriodId, 1, GLES20.GL_FLOAT, false, 28, this.myVertexBuffer.position(5));
    GLES20.glVertexAttribPointer(this.myParticleAlphaId, 1, GLES20.GL_FLOAT, false, 28, this.myVertexBuffer.position(6));
    long time = System.currentTimeMillis();
    // Shader time wraps around every hour
    long t = (long)((double)time / (double) CloudTiming.timeScale) % (60 * 1000L * 60L);
    this.myShader.setUniform1f("uTime", t);
    this.myShader.setUniform1f("uBlinkPeriod", 1000.0F);
    this.myShader.setUniform1f("uAlpha", this.myAlpha);
    // Draws every quad generated so far, using the index buffer's full capacity as the count.
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.myIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, this.myIndexBuffer);
    GLES20.glDisableVertexAttribArray(this.myVertexPositionId);
    GLES20.glDisableVertexAttribArray(this.myTexCoordId);
    GLES20.glDisableVertexAttribArray(this.myParticleStartPhaseId);
    GLES20.glDisableVertexAttribArray(this.myParticlePeriodId);
    GLES20.glDisableVertexAttribArray(this.myParticleAlphaId);
  }

    // Adds stars for the rows between the filled height and the current height
    private void updateVertices() {
        if (this.myWidth == 0) {
            return;
        }

        int addedHeight = this.myHeight - this.myFilledHeight;
        int area = addedHeight * this.myWidth;
        // A negative area means the height shrank; existing stars are kept and none are removed.
        if (area < 0) {
            return;
        }

        float dpiScale = this.myDpiScale;
        // Example: width 1000 and 500 new rows give area 500000, so 1000 stars at density 1 and
        // dpiScale 1; at 280 dpi the scale is 0.5 and the count quadruples to 4000.
        int count = (int) Math.ceil((double) area * 0.002 * (double) this.myDensity / (double) (dpiScale * dpiScale));
        if (count == 0) {
            return;
        }

        int vertexDataLength = count * QUAD_VERTEX_COUNT * VERTEX_LENGTH;
        float[] all = new float[vertexDataLength];
        int pos = 0;

        for (int i = 0; i < count; ++i) {
            float x = (float) ((int) Math.floor(Math.random() * (double) this.myWidth));
            // New rows extend into negative y: each star lies between -filledHeight and
            // -(filledHeight + addedHeight - 1).
            float y = (float) (-this.myFilledHeight - (int) Math.floor(Math.random() * (double) addedHeight));
            float periodFactor = (float) Math.random();
            float phase = (float) Math.random();
            // Period is a whole number of milliseconds from 15000 to under 30000; startPhase
            // offsets each star within it so stars blink out of step.
            float period = (float) ((int) ((periodFactor * 15.0F + 15.0F) * 1000.0F));
            float startPhase = phase * period;
            float size = (float) (0.5 + Math.random() * (double) 0.99F);
            float alpha = 1.0F;
            // Stars with phase 0.95 or more, about 5 percent, get full alpha; the rest get 0.3 to
            // 1.0.
            if (phase < 0.95F) {
                alpha = (float) (Math.random() * (double) 0.7F + (double) 0.3F);
            }

            // Corners (x, y), (x+size, y), (x, y+size), (x+size, y+size) with matching 0/1 UVs,
            // all four sharing the star's timing and alpha.
            all[pos + 0] = x;
            all[pos + 1] = y;
            all[pos + 2] = 0.0F;
            all[pos + 3] = 0.0F;
            all[pos + 4] = startPhase;
            all[pos + 5] = period;
            all[pos + 6] = alpha;
            pos += VERTEX_LENGTH;
            all[pos + 0] = x + size;
            all[pos + 1] = y;
            all[pos + 2] = 1.0F;
            all[pos + 3] = 0.0F;
            all[pos + 4] = startPhase;
            all[pos + 5] = period;
            all[pos + 6] = alpha;
            pos += VERTEX_LENGTH;
            all[pos + 0] = x;
            all[pos + 1] = y + size;
            all[pos + 2] = 0.0F;
            all[pos + 3] = 1.0F;
            all[pos + 4] = startPhase;
            all[pos + 5] = period;
            all[pos + 6] = alpha;
            pos += VERTEX_LENGTH;
            all[pos + 0] = x + size;
            all[pos + 1] = y + size;
            all[pos + 2] = 1.0F;
            all[pos + 3] = 1.0F;
            all[pos + 4] = startPhase;
            all[pos + 5] = period;
            all[pos + 6] = alpha;
            pos += VERTEX_LENGTH;
        }

        int indexCount = count * INDEX_COUNT_PER_QUAD;
        short[] indexes = new short[indexCount];
        pos = 0;
        int v;
        if (this.myVertexBuffer != null) {
            // New indices start after the vertices already stored, so appended quads point at
            // their own vertices.
            v = (short) (this.myVertexBuffer.capacity() / VERTEX_LENGTH);
        } else {
            v = 0;
        }

        for (int baseIndex = 0; baseIndex < count; ++baseIndex) {
            // Two triangles per quad: (0,1,2) and (1,3,2), relative to the quad's first vertex.
            indexes[pos + 0] = (short) (v + 0);
            indexes[pos + 1] = (short) (v + 1);
            indexes[pos + 2] = (short) (v + 2);
            indexes[pos + 3] = (short) (v + 1);
            indexes[pos + 4] = (short) (v + 3);
            indexes[pos + 5] = (short) (v + 2);
            pos += INDEX_COUNT_PER_QUAD;
            v += QUAD_VERTEX_COUNT;
            v = (short) v;
        }

        ByteOrder nativeByteOrder = ByteOrder.nativeOrder();
        if (this.myVertexBuffer == null) {
            this.myVertexBuffer = ByteBuffer.allocateDirect(vertexDataLength * 4).order(nativeByteOrder).asFloatBuffer();
        } else {
            // Growth copies the old contents into a larger direct buffer; the new data is then put
            // after them.
            this.myVertexBuffer.position(0);
            int capacity = this.myVertexBuffer.capacity();
            float[] oldVertices = new float[capacity];
            this.myVertexBuffer.position(0);
            this.myVertexBuffer.get(oldVertices);
            this.myVertexBuffer = ByteBuffer.allocateDirect((capacity + vertexDataLength) * 4).order(nativeByteOrder).asFloatBuffer();
            this.myVertexBuffer.position(0);
            this.myVertexBuffer.put(oldVertices);
        }

        this.myVertexBuffer.put(all);
        this.myVertexBuffer.position(0);
        if (this.myIndexBuffer == null) {
            this.myIndexBuffer = ByteBuffer.allocateDirect(indexCount * 2).order(nativeByteOrder).asShortBuffer();
        } else {
            this.myIndexBuffer.position(0);
            int capacity = this.myIndexBuffer.capacity();
            short[] oldIndexes = new short[capacity];
            this.myIndexBuffer.position(0);
            this.myIndexBuffer.get(oldIndexes);
            this.myIndexBuffer = ByteBuffer.allocateDirect((capacity + indexCount) * 2).order(nativeByteOrder).asShortBuffer();
            this.myIndexBuffer.position(0);
            this.myIndexBuffer.put(oldIndexes);
        }

        this.myIndexBuffer.put(indexes);
        // Rewound because glDrawElements reads indices from the buffer's current position.
        this.myIndexBuffer.position(0);
        // Recorded only after both buffers are built; an early return leaves these rows to be
        // filled on a later validation.
        this.myFilledHeight += addedHeight;
    }


  @Override
  public void setAlpha(float alpha) {
    // Only stored; it reaches the shader as uAlpha on the next render without revalidation.
    this.myAlpha = alpha;
  }

  public void setDensity(float value) {
    if (this.myDensity != value) {
      // A new density applies only to rows generated afterwards; existing stars keep their count.
      this.myDensity = value;
      this.invalidate();
    }
  }

  public void setEnabled(boolean value) {
    if (this.myIsEnabled != value) {
      this.myIsEnabled = value;
      this.invalidate();
    }
  }

  public void setSize(int width, int height) {
    if ((this.myWidth != width || this.myHeight != height)) {
      if (this.myWidth != width) {
        this.myWidth = width;
        // Star x positions are spread over the width, so all stars are regenerated.
        this.totalInvalidate();
      }

      // A height change alone only appends rows beyond the filled height.
      this.myHeight = height;
      this.invalidate();
    }
  }

  public void setTexture(Texture texture) {
    if (this.myTexture != texture) {
      this.myTexture = texture;
      // A new texture also drops both buffers, giving a fresh random field.
      this.totalInvalidate();
    }
  }

  @Override
  public void setVisible(boolean value) {
    if (this.isVisible() != value) {
      super.setVisible(value);
      if (value) {
        this.invalidate();
      }
    }
  }

  public boolean play = false;
}
