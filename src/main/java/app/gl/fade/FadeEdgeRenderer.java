/*
 * Draws a width by height rectangle whose color comes from the object's color transform and whose
 * alpha fades along the vertical axis, with the fade's orientation picked by direction 3 or 4.
 * doInit checks the direction, builds the fragment shader source with that direction compiled in,
 * creates the program and fills the index buffer, and setSize rewrites the vertex buffer whenever
 * the size changes. doRender binds the quad, passes the color and the edge's on-screen y and
 * height to the shader as uniforms, and draws two triangles with alpha blending.
 */
package app.gl.fade;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import kit.app.display.RenderObject;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import rs.lib.mp.display.Stage;
import rs.lib.mp.shader.ShaderProgram;
import rs.lib.mp.texture.GlRenderer;

public final class FadeEdgeRenderer extends RenderObject {
	public static final Companion Companion = new Companion();
	/**
	 * Must be 3 or 4 when doInit runs, or doInit throws IllegalStateException.
	 */
	private int direction = 4;
	private ShaderProgram shader;
	private int width = 200;
	private int height = 200;
	private String fragmentShaderSource;
	private int positionAttribute;
	/**
	 * Four x, y corner pairs of the quad in local units: (0,0), (width,0), (width,height),
	 * (0,height); indices holds the two triangles 0-1-2 and 0-2-3 that cover it.
	 */
	private final float[] vertices = new float[8];
	private final short[] indices = new short[6];
	private final Lazy vertexBuffer;
	private final Lazy indexBuffer;

	public FadeEdgeRenderer() {
		// Direct buffers in native byte order, allocated on first use
		this.vertexBuffer = LazyKt.lazy(new Function0<FloatBuffer>() {
			@Override
			public FloatBuffer invoke() {
				// 8 floats times 4 bytes gives 32 bytes; the index buffer below is 6 shorts times
				// 2 bytes, 12 bytes.
				return ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			}
		});
		this.indexBuffer = LazyKt.lazy(new Function0<ShortBuffer>() {
			@Override
			public ShortBuffer invoke() {
				return ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
			}
		});
	}

	private final void createProgramAndUpload() {
		GlRenderer glRenderer = this.getRenderer();
		String fss = this.fragmentShaderSource;

		// Each corner goes through uMVMatrix with z and w set to 1; all of the fade is computed
		// per fragment from gl_FragCoord.
		String vss = "attribute vec2 aVertexPosition;uniform vec4 uData;uniform mat4 uMVMatrix;void main(void) {    gl_Position = uMVMatrix * vec4(aVertexPosition, 1.0, 1.0);}";
		this.shader = new ShaderProgram(glRenderer, vss, fss);
	}

	private final void updateVertices() {
		this.vertices[0] = 0.0F;
		this.vertices[1] = 0.0F;
		this.vertices[2] = (float)this.width;
		this.vertices[3] = 0.0F;
		this.vertices[4] = (float)this.width;
		this.vertices[5] = (float)this.height;
		this.vertices[6] = 0.0F;
		this.vertices[7] = (float)this.height;
		// put writes from the buffer's current position, so the position must be 0 before each
		// call or the 8 floats overflow the 8-float buffer; resetting it right after keeps that
		// true and leaves the buffer ready for glVertexAttribPointer.
		this.getVertexBuffer().put(this.vertices);
		Buffer buffer = (Buffer)this.getVertexBuffer();
		buffer.position(0);
	}

	@Override
	public void doInit() {
		if (this.direction != 3 && this.direction != 4) {
			String message = "Unexpected direction = " + this.direction;
			throw new IllegalStateException(message.toString());
		}

		// t is 0 at the top edge (uData.y) and 1 at uData.z pixels below it, and direction 3 flips
		// it. alpha is 0.34 at t=0, about 0.10 at t=0.5 (0.66 + 0.34 * 0.7 = 0.898) and 0 at t=1,
		// times the object's alpha (uColor.a).
		this.fragmentShaderSource = "  #define DIRECTION " + this.direction + "\nprecision mediump float;uniform vec4 uData;uniform vec4 uColor;void main(void) {\n      #if DIRECTION == 4\nfloat t = (uData.y - gl_FragCoord.y) / uData.z;\n      #elif DIRECTION == 3\nfloat t = 1.0 - (uData.y - gl_FragCoord.y) / uData.z;\n      #endif\nfloat alpha = 1.0 - (0.66 + 0.34 * (-0.8 * t * t + 1.8 * t));gl_FragColor = vec4(uColor.r, uColor.g, uColor.b, alpha * uColor.a);}";
		this.createProgramAndUpload();
		this.indices[0] = 0;
		this.indices[1] = 1;
		this.indices[2] = 2;
		this.indices[3] = 0;
		this.indices[4] = 2;
		this.indices[5] = 3;
		// After put the position is 6; doRender sets it back to 0 before each draw.
		Buffer indexBuffer = (Buffer)this.getIndexBuffer();
		indexBuffer.position(0);
		this.getIndexBuffer().put(this.indices);
		// Needs the program built just above, so createProgramAndUpload must run before this
		// lookup.
		this.positionAttribute = this.shader.getAttribLocation("aVertexPosition");
		this.updateVertices();
	}

	@Override
	public void doRender(float[] transform) {
		this.shader.use();
		this.shader.setUniformMatrix4fv("uMVMatrix", transform, 1);
		// GL_BLEND with GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnableVertexAttribArray(this.positionAttribute);
		// A stride of 8 bytes is one x, y pair of floats.
		GLES20.glVertexAttribPointer(this.positionAttribute, 2, GLES20.GL_FLOAT, false, 8, ((Buffer)this.getVertexBuffer()).position(0));
		// Elements 4 to 6 of the color transform become the RGB color, and the object's alpha
		// multiplies the fade alpha in the shader.
		float[] colorTransform = this.requestColorTransform();
		float[] color = new float[4];
		color[0] = colorTransform[4];
		color[1] = colorTransform[5];
		color[2] = colorTransform[6];
		color[3] = this.getAlpha();
		this.shader.setUniform4fv("uColor", color, 1);
		Stage stage = this.getStage();
		// The stage height is needed for the y flip, so an object not on a stage throws here.
		if (stage == null) {
			throw new IllegalStateException("Required value was null.");
		} else {
			float[] worldTransform = this.getWorldTransform();
			float x = worldTransform[2];
			// Stage y is flipped to match gl_FragCoord
			float y = stage.getHeight() - worldTransform[5];
			// uData.x and uData.w are set, but the shaders here read only y and z. Example: stage
			// height 800 and world y 300 give uData.y = 500; with height 200, a fragment at
			// gl_FragCoord.y 450 gets t = 50 / 200 = 0.25 for direction 4 and 0.75 for direction
			// 3.
			float[] data = new float[4];
			data[0] = x;
			data[1] = y;
			data[2] = (float)this.height;
			data[3] = 0.0F;
			this.shader.setUniform4fv("uData", data, 1);
			Buffer indexBuffer = (Buffer)this.getIndexBuffer();
			indexBuffer.position(0);
			// The count is the index capacity, 6, so both triangles are drawn.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.getIndexBuffer().capacity(), GLES20.GL_UNSIGNED_SHORT, this.getIndexBuffer());
			GLES20.glDisableVertexAttribArray(this.positionAttribute);
		}
	}

	/**
	 * Read only by doInit, which bakes the value into the shader source, so a change after init
	 * does not reach an already built program.
	 */
	public final void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Vertex data is uploaded at init and then only when the size actually changes.
	 */
	public final void setSize(int width, int height) {
		// Before doInit this still fills the lazily created buffer, and doInit then writes the
		// same size again.
		if (this.width != width || this.height != height) {
			this.width = width;
			this.height = height;
			this.updateVertices();
		}

	}

	private final ShortBuffer getIndexBuffer() {
		return (ShortBuffer)this.indexBuffer.getValue();
	}

	private final FloatBuffer getVertexBuffer() {
		return (FloatBuffer)this.vertexBuffer.getValue();
	}

	public static final class Companion {
		private Companion() {
		}
	}
}
