/*
 * Draws falling rain as one batch of textured quads with OpenGL ES 2.0, and moves the drops in the
 * vertex shader rather than on the CPU. setSize and setDensity drop the buffers and mark the
 * validate action; its task rebuilds the vertex and index buffers only while they are null and the
 * sheet is enabled and visible. doInit compiles the shader and drops the buffers. Each doRender
 * advances a clock that stands still while play is off, tilts the sheet by the wind, and passes
 * one time value that the shader turns into each drop's vertical offset. doDispose disables the
 * sheet and releases the validate action.
 */
package yo.lib.gl.stage.cover.rain;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import kit.core.CloudTiming;
import app.host.display.DisplayInfo;
import app.texture.Texture;
import kit.app.display.RenderObject;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.RunnableTask;
import rs.lib.mp.action.ValidateAction;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.shader.ShaderProgram;

public class RainSheet extends RenderObject {
   /**
    * Converts wind speed in m/s to pixels per second in doRender, before the dpi scale and the
    * division by 3.
    */
   private static final float PIXELS_PER_METER = 70.0F;
   /**
    * Drop quad size in pixels before the dpi scale and the division by 3.
    */
   private static final int PARTICLE_WIDTH = 5;
   private static final int PARTICLE_HEIGHT = 70;
   /**
    * Each drop is 4 vertices of 8 floats, so a vertex is 32 bytes, which is the stride given to
    * glVertexAttribPointer in doRender.
    */
   private static final int QUAD_VERTEX_COUNT = 4;
   private static final int VERTEX_LENGTH = 8;
   private static final int PARTICLE_TILE_COUNT = 1;
   private static final float DROP_SPEED = 13.0F;
   private ShaderProgram myShader;
   private FloatBuffer myVertexBuffer;
   private ShortBuffer myIndexBuffer;
   /**
    * Attribute locations looked up in createProgramAndUpload and bound to buffer offsets in each
    * doRender.
    */
   private int myVertexPositionId;
   private int myTexCoordId;
   private int myOrtOffsetId;
   private int myPeriodId;
   private int myDeltaYId;
   private int myAlphaId;
   private final Texture myTexture;
   /**
    * Screen density relative to 160 dpi; for example, 480 dpi gives 3, so the "/ 3.0F" terms below
    * keep a drop at 5 by 70 pixels at that density.
    */
   private float myDpiScale;
   /**
    * Diagonal of the last setSize, used as both the width and the height of the drop area; while
    * it is 0, no buffers are built.
    */
   private int myLength;
   private float myDensity;
   private float myWindSpeedMs;
   private boolean myIsPlay;
   private boolean myIsEnabled;
   /**
    * Accumulated play time in scaled milliseconds; it grows only while playing and is reset to 0
    * past the limit in doRender.
    */
   private long myTime;
   private long myPrevTime;
   /**
    * Subtracted from uData so that a change of speed does not make the drops jump.
    */
   private float myXCorrection;
   private float myLastSpeedPps;
   private ValidateAction myValidateAction;
   private final RunnableTask validate;
   /**
    * For each vertex, k = uData * aPeriod + aOrtOffset, and fract(k) sweeps from 0 to 1 over and
    * over. The vertex is therefore shifted by between -aDeltaY/2 and +aDeltaY/2, so each drop
    * loops through its column, and the random aOrtOffset gives each drop its own phase.
    */
   private static final String vsSource = "attribute vec2 aVertexPosition;attribute vec2 aTexCoord;attribute float aOrtOffset;attribute float aPeriod;attribute float aDeltaY;attribute float aAlpha;varying float vAlpha;uniform float uData;uniform mat4 uMVMatrix;varying vec2 vTexCoord;void main() {    float k = uData * aPeriod + aOrtOffset;    float y = aVertexPosition.y + fract(k) * aDeltaY - aDeltaY / 2.0;    gl_Position = uMVMatrix * vec4(aVertexPosition.x, y, 1, 1);    vTexCoord = aTexCoord;    vAlpha = aAlpha;}";
   /**
    * Multiplies the texture colour by white, with its alpha scaled by the sheet alpha uAlpha and
    * the per-vertex vAlpha.
    */
   private static final String fsSource = "precision mediump float;varying vec2 vTexCoord;uniform sampler2D uTexture;uniform float uAlpha;varying float vAlpha;void main() {    gl_FragColor = texture2D(uTexture, vTexCoord) * vec4(vec3(1, 1, 1), uAlpha * vAlpha);}";

   public RainSheet(Texture texture) {
      myDpiScale = 1.0F;
      myLength = 0;
      myDensity = 1.0F;
      myWindSpeedMs = 0.0F;
      myIsPlay = false;
      myIsEnabled = true;
      myTime = 0L;
      myPrevTime = 0L;
      myXCorrection = 0.0F;
      myLastSpeedPps = 0.0F;
      // Rebuilds only for an enabled, visible sheet; setEnabled and setVisible(true) invalidate
      // again, so a hidden sheet builds its buffers once it is shown.
      validate = new RunnableTask() {
         @Override
         public void run() {
            if(RainSheet.this.myIsEnabled && RainSheet.this.isVisible()) {
               RainSheet.this.totalUpdateVertices();
            }

         }
      };
      myTexture = texture;
      myDpiScale = DisplayInfo.dpi / 160.0F;
      myValidateAction = new ValidateAction(validate, "RainSheet");
   }

   /**
    * Needs the renderer to compile, so it is called from doInit, not from the constructor.
    */
   private void createProgramAndUpload() {
      this.myShader = new ShaderProgram(this.renderer, vsSource, fsSource);
      this.myVertexPositionId = this.myShader.getAttribLocation("aVertexPosition");
      this.myTexCoordId = this.myShader.getAttribLocation("aTexCoord");
      this.myOrtOffsetId = this.myShader.getAttribLocation("aOrtOffset");
      this.myPeriodId = this.myShader.getAttribLocation("aPeriod");
      this.myDeltaYId = this.myShader.getAttribLocation("aDeltaY");
      this.myAlphaId = this.myShader.getAttribLocation("aAlpha");
   }

   private void invalidate() {
      this.myValidateAction.invalidate();
   }

   /**
    * Nulling the buffers is what makes totalUpdateVertices build them again; until then doRender
    * draws nothing.
    */
   private void invalidateBuffers() {
      this.myVertexBuffer = null;
      this.myIndexBuffer = null;
      this.myValidateAction.invalidate();
   }

   /**
    * Copies the highest set bit of value-1 into every lower bit, then adds 1. For example, 5
    * becomes 4 (binary 100), then 111, then 8; 8 becomes 7, then 8; 1 gives 1.
    */
   private static int getNextPowerOfTwo(int value) {
      value = value - 1 | value - 1 >> 1;
      value |= value >> 2;
      value |= value >> 4;
      value |= value >> 8;
      return (value | value >> 16) + 1;
   }

   /**
    * Builds every drop's quad once, with random position, phase, speed and alpha. Motion comes
    * later, from the shader and the uData uniform.
    */
   private void totalUpdateVertices() {
      if(this.myLength != 0) {
         if(this.myVertexBuffer == null || this.myIndexBuffer == null) {
            float timeScale = CloudTiming.timeScale;
            float width = (float)this.myLength;
            float height = (float)this.myLength;
            // Drop count grows with area and density and falls with the square of the dpi scale.
            // For example, length 1000 and density 1 give 6000, and a dpi scale of 2 leaves 1500
            // drops.
            double rawCount = Math.ceil(width * height * 0.001F * 3.0F * 2.0F * this.myDensity);
            float dpiScale = this.myDpiScale;
            int count = (int)(rawCount / (double)(dpiScale * dpiScale));
            // Capped at 16384 drops, whose 65536 vertices are the most that GL_UNSIGNED_SHORT
            // indices reach, with the inputs reported first.
            if(count > 16384) {
               ErrorReporter.putFloat("width", width);
               ErrorReporter.putFloat("height", height);
               ErrorReporter.putFloat("myDpiScale", this.myDpiScale);
               ErrorReporter.putFloat("myDensity", this.myDensity);
               ErrorReporter.putInt("n", count);
               ErrorReporter.report(new IllegalStateException("Too many rain particles"));
               count = 16384;
            }

            dpiScale = this.myDpiScale;
            float particleWidth = PARTICLE_WIDTH * dpiScale / 3.0F;
            float particleHeight = dpiScale * PARTICLE_HEIGHT / 3.0F;
            FloatPoint leftTop = new FloatPoint(-particleWidth / 2.0F, 0.0F);
            FloatPoint rightTop = new FloatPoint(particleWidth / 2.0F, 0.0F);
            FloatPoint leftBottom = new FloatPoint(-particleWidth / 2.0F, particleHeight);
            FloatPoint rightBottom = new FloatPoint(particleWidth / 2.0F, particleHeight);
            // The horizontal texture coordinate spans textureWidth divided by the next power of
            // two. For example, a width of 5 gives 5 / 8 = 0.625.
            int textureWidth = (int)(particleWidth * 1.0F);
            float textureU = (float)textureWidth / getNextPowerOfTwo(textureWidth) / 1.0F;
            int vertexArrayLength = count * QUAD_VERTEX_COUNT * VERTEX_LENGTH;

            try {
               float[] vertices = new float[vertexArrayLength];
               int offset = 0;

               // Each vertex: x, y, u, v, ortOffset, period, deltaY, alpha
               for(int particle = 0; particle < count; ++particle) {
                  float speed = (float)Math.random();
                  float u1 = textureU * 0.0F;
                  float u2 = u1 + textureU;
                  // The x position is uniform across the drop area, centred on 0.
                  float x = (float)((double)width * Math.random() - (double)(width / 2.0F));
                  // The travel distance is the area height plus one drop length, so the sweep runs
                  // from half a travel above the base position to half below it.
                  float deltaY = height + particleHeight;
                  float ortOffset = (float)Math.random();
                  // Equals (2 + 2 * speed) / (1000 * deltaY). Because uData grows by speedPps per
                  // ms, a drop moves speedPps * (2 + 2 * speed) pixels per second whatever deltaY
                  // is. For example, at 303 px/s a drop moves between 606 and 1212 px/s.
                  float period = 1.0F / (1000.0F * deltaY / (speed * 2.0F + 2.0F));
                  // Alpha is 0.75 to 1; the two top vertices get half of it, so each drop fades
                  // toward its top.
                  float alpha = (float)(0.75D + Math.random() * 0.25D);
                  vertices[offset + 0] = leftTop.x + x;
                  vertices[offset + 1] = leftTop.y + 0.0F;
                  vertices[offset + 2] = u1;
                  vertices[offset + 3] = 0.0F;
                  vertices[offset + 4] = ortOffset;
                  vertices[offset + 5] = period;
                  vertices[offset + 6] = deltaY;
                  vertices[offset + 7] = 0.5F * alpha;
                  offset += 8;
                  vertices[offset + 0] = rightTop.x + x;
                  vertices[offset + 1] = rightTop.y + 0.0F;
                  vertices[offset + 2] = u2;
                  vertices[offset + 3] = 0.0F;
                  vertices[offset + 4] = ortOffset;
                  vertices[offset + 5] = period;
                  vertices[offset + 6] = deltaY;
                  vertices[offset + 7] = 0.5F * alpha;
                  offset += 8;
                  vertices[offset + 0] = leftBottom.x + x;
                  vertices[offset + 1] = leftBottom.y + 0.0F;
                  vertices[offset + 2] = u1;
                  vertices[offset + 3] = 1.0F;
                  vertices[offset + 4] = ortOffset;
                  vertices[offset + 5] = period;
                  vertices[offset + 6] = deltaY;
                  vertices[offset + 7] = alpha;
                  offset += 8;
                  vertices[offset + 0] = rightBottom.x + x;
                  vertices[offset + 1] = rightBottom.y + 0.0F;
                  vertices[offset + 2] = u2;
                  vertices[offset + 3] = 1.0F;
                  vertices[offset + 4] = ortOffset;
                  vertices[offset + 5] = period;
                  vertices[offset + 6] = deltaY;
                  vertices[offset + 7] = alpha;
                  offset += 8;
               }

               // Two triangles per quad, (0,1,2) and (1,3,2), over the four vertices written above
               // in the order left-top, right-top, left-bottom, right-bottom.
               short[] indices = new short[count * 6];
               int indexOffset = 0;
               int vertexIndex = 0;

               for(int particle = 0; particle < count; ++particle) {
                  indices[indexOffset + 0] = (short)(vertexIndex + 0);
                  indices[indexOffset + 1] = (short)(vertexIndex + 1);
                  indices[indexOffset + 2] = (short)(vertexIndex + 2);
                  indices[indexOffset + 3] = (short)(vertexIndex + 1);
                  indices[indexOffset + 4] = (short)(vertexIndex + 3);
                  indices[indexOffset + 5] = (short)(vertexIndex + 2);
                  indexOffset += 6;
                  vertexIndex += 4;
               }

               // GL reads from direct buffers in native byte order; the position is reset to 0
               // after put so that reading starts at the first element.
               ByteOrder order = ByteOrder.nativeOrder();
               ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
               byteBuffer.order(order);
               this.myIndexBuffer = byteBuffer.asShortBuffer();
               this.myIndexBuffer.put(indices);
               this.myIndexBuffer.position(0);
               byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
               byteBuffer.order(order);
               this.myVertexBuffer = byteBuffer.asFloatBuffer();
               this.myVertexBuffer.put(vertices);
               this.myVertexBuffer.position(0);
            } catch (OutOfMemoryError e) {
               // Records the drop count behind the failed allocation, then rethrows.
               ErrorReporter.putInt("n", count);
               throw e;
            }
         }
      }
   }

   @Override
   protected void doDispose() {
      // setEnabled(false) invalidates the action, and cancel then stops that pending validation
      // before the action is disposed and nulled.
      this.setEnabled(false);
      this.myValidateAction.cancel();
      this.myValidateAction.dispose();
      this.myValidateAction = null;
      super.doDispose();
   }

   @Override
   public void doInit() {
      // Starts the clock at the current scaled time, so the first frame's elapsed step is small.
      this.myPrevTime = (long)((double)System.currentTimeMillis() / (double)CloudTiming.timeScale);
      this.createProgramAndUpload();
      // Buffers are dropped here so that validation builds them after the shader exists.
      this.invalidateBuffers();
   }

   @Override
   public void doRender(float[] matrix) {
      if(this.isVisible()) {
         if(this.myVertexBuffer != null) {
            if(this.myIndexBuffer != null) {
               // An empty buffer, for example from a zero drop count, leaves nothing remaining, so
               // the draw is skipped.
               this.myVertexBuffer.rewind();
               if(this.myVertexBuffer.hasRemaining()) {
                  if(this.myTexture.isLoaded()) {
                     this.myTexture.bind(0);
                     this.myShader.use();
                     this.myShader.setUniformMatrix4fv("uMVMatrix", matrix, 1);
                     GLES20.glEnable(GLES20.GL_BLEND);
                     GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                     // Drops fall at 910/3 px/s times the dpi scale and drift with the wind. Speed
                     // is the length of that vector, and the rotation tilts the sheet along it.
                     // For example, at dpi scale 3 a 1 m/s wind gives windX 70, fallY 910 and a
                     // speed of about 912.7.
                     float windX = this.myWindSpeedMs * PIXELS_PER_METER * this.myDpiScale / 3.0F;
                     float fallY = this.myDpiScale * 910.0F / 3.0F;
                     float speedPps = (float)Math.sqrt((double)(windX * windX + fallY * fallY));
                     this.setRotation((float)Math.atan2((double)(-windX), (double)fallY));
                     long now = (long)((double)System.currentTimeMillis() / (double)CloudTiming.timeScale);
                     // While not playing, the elapsed time is 0, so myTime and the drops freeze.
                     if(!this.myIsPlay) {
                        now = this.myPrevTime;
                     }

                     int elapsed = (int)(now - this.myPrevTime);
                     this.myPrevTime = now;
                     if(this.myTime < 0L) {
                        this.myTime = 0L;
                     }

                     this.myTime += (long)elapsed;
                     // Keeps myTime bounded before it is turned into a float and multiplied by the
                     // speed.
                     if(this.myTime > 268435455L) {
                        this.myTime = 0L;
                     }

                     // Keep drops in place when the speed changes
                     if(this.myLastSpeedPps != speedPps) {
                        float time = (float)this.myTime;
                        float lastSpeedPps = this.myLastSpeedPps;
                        this.myLastSpeedPps = speedPps;
                        // Adds (new - old) * time, so time * new - correction equals its old value
                        // at this instant. For example, at time 1000 a change from 300 to 310 adds
                        // 10000.
                        this.myXCorrection += (speedPps - lastSpeedPps) * time;
                     }

                     this.myShader.setUniform1f("uData", (float)this.myTime * speedPps - this.myXCorrection);
                     this.myShader.setUniform1f("uAlpha", this.getAlpha());
                     GLES20.glEnableVertexAttribArray(this.myVertexPositionId);
                     GLES20.glEnableVertexAttribArray(this.myTexCoordId);
                     GLES20.glEnableVertexAttribArray(this.myOrtOffsetId);
                     GLES20.glEnableVertexAttribArray(this.myPeriodId);
                     GLES20.glEnableVertexAttribArray(this.myDeltaYId);
                     GLES20.glEnableVertexAttribArray(this.myAlphaId);
                     // Every attribute uses a 32-byte stride, and position(n) selects its float
                     // offset: 0 for position, 2 for texture coordinates, then 4, 5, 6 and 7 for
                     // ortOffset, period, deltaY and alpha.
                     GLES20.glVertexAttribPointer(this.myVertexPositionId, 2, GLES20.GL_FLOAT, false, 32, this.myVertexBuffer.position(0));
                     GLES20.glVertexAttribPointer(this.myTexCoordId, 2, GLES20.GL_FLOAT, false, 32, this.myVertexBuffer.position(2));
                     GLES20.glVertexAttribPointer(this.myOrtOffsetId, 1, GLES20.GL_FLOAT, false, 32, this.myVertexBuffer.position(4));
                     GLES20.glVertexAttribPointer(this.myPeriodId, 1, GLES20.GL_FLOAT, false, 32, this.myVertexBuffer.position(5));
                     GLES20.glVertexAttribPointer(this.myDeltaYId, 1, GLES20.GL_FLOAT, false, 32, this.myVertexBuffer.position(6));
                     GLES20.glVertexAttribPointer(this.myAlphaId, 1, GLES20.GL_FLOAT, false, 32, this.myVertexBuffer.position(7));
                     // The capacity is count * 6 indices, which draws every drop in one call.
                     GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.myIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, this.myIndexBuffer);
                     GLES20.glDisableVertexAttribArray(this.myVertexPositionId);
                     GLES20.glDisableVertexAttribArray(this.myTexCoordId);
                     GLES20.glDisableVertexAttribArray(this.myOrtOffsetId);
                     GLES20.glDisableVertexAttribArray(this.myPeriodId);
                     GLES20.glDisableVertexAttribArray(this.myDeltaYId);
                     GLES20.glDisableVertexAttribArray(this.myAlphaId);
                  }
               }
            }
         }
      }
   }

   public boolean getEnabled() {
      return this.myIsEnabled;
   }

   /**
    * Density changes the drop count, so the buffers are rebuilt.
    */
   public void setDensity(float density) {
      if(this.myDensity != density) {
         this.myDensity = density;
         this.invalidateBuffers();
      }
   }

   public void setEnabled(boolean enabled) {
      if(this.myIsEnabled != enabled) {
         this.myIsEnabled = enabled;
         this.invalidate();
      }
   }

   /**
    * Only gates the clock in doRender; nothing is rebuilt.
    */
   public void setPlay(boolean play) {
      if(this.myIsPlay != play) {
         this.myIsPlay = play;
      }
   }

   public void setSize(int width, int height) {
      // Only the diagonal matters: for example, 300 by 400 gives 500, and a new size with the same
      // diagonal rebuilds nothing.
      int length = (int)Math.sqrt((double)(width * width + height * height));
      if(this.myLength != length) {
         this.myLength = length;
         this.invalidateBuffers();
      }
   }

   @Override
   public void setVisible(boolean visible) {
      // Invalidates only when the sheet becomes visible, because validation skips hidden sheets.
      if(this.isVisible() != visible) {
         super.setVisible(visible);
         if(visible) {
            this.invalidate();
         }
      }
   }

   /**
    * Read on every doRender to set the tilt and speed, so no rebuild is needed.
    */
   public void setWindSpeedMs(float windSpeedMs) {
      if(this.myWindSpeedMs != windSpeedMs) {
         this.myWindSpeedMs = windSpeedMs;
      }
   }
}
