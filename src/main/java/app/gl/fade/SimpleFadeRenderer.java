/*
 * Draws a width by height rectangle with a fixed top-to-bottom alpha fade, colored by the object's
 * color transform and blended over what is behind it. doInit builds the shader program and the
 * index buffer, the first setSize builds the vertex buffer, and doRender draws only once that
 * buffer exists. The fade is measured from the rectangle's top edge in screen pixels, so it
 * follows the object's position on the stage.
 */
package app.gl.fade;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import kit.app.display.RenderObject;
import rs.lib.mp.shader.ShaderProgram;

public class SimpleFadeRenderer extends RenderObject {
	/**
	 * Change these through setSize: assigning a field directly changes uData.z at the next draw
	 * but leaves the vertex buffer at the old size.
	 */
	public int width = 200;
	public int height = 200;
	private ShaderProgram shader;
	private float[] vertices = new float[8];
	private FloatBuffer vertexBuffer;
	private short[] indices = new short[6];
	private ShortBuffer indexBuffer;
	private int positionAttribute;

	public SimpleFadeRenderer() {
	}

	private void createProgramAndUpload() {
		String vertexSource = "attribute vec2 aVertexPosition;uniform vec4 uData;uniform mat4 uMVMatrix;void main(void) {" + "    gl_Position = uMVMatrix * vec4(aVertexPosition, 1.0, 1.0);" + "}";

		// ty runs from 0 at the top edge to 1 at uData.z below it, so alpha goes from 0.34 down to
		// 0, times the object's alpha (uColor.a).
		String fragmentSource = "precision mediump float;uniform vec4 uData;uniform vec4 uColor;void main(void) {" + "float ty = (uData.y - gl_FragCoord.y) / uData.z;" + "float alpha = 1.0 - (0.66 + 0.34 * (-0.8 * ty * ty + 1.8 * ty));" + "gl_FragColor = vec4(uColor.r, uColor.g, uColor.b, alpha * uColor.a);" + "}";
		this.shader = new ShaderProgram(this.renderer, vertexSource, fragmentSource);
	}

	private void updateVertices() {
		this.vertices[0] = 0.0F;
		this.vertices[1] = 0.0F;
		this.vertices[2] = (float)this.width;
		this.vertices[3] = 0.0F;
		this.vertices[4] = (float)this.width;
		this.vertices[5] = (float)this.height;
		this.vertices[6] = 0.0F;
		this.vertices[7] = (float)this.height;
		ByteOrder byteOrder = ByteOrder.nativeOrder();
		// Allocated once at 8 floats times 4 bytes; later size changes reuse it, so the position
		// is reset to 0 after each put to make room for the next.
		if (this.vertexBuffer == null) {
			this.vertexBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4).order(byteOrder).asFloatBuffer();
		}

		this.vertexBuffer.put(this.vertices);
		((Buffer)this.vertexBuffer).position(0);
	}

	@Override
	public void doInit() {
		this.createProgramAndUpload();
		this.indices[0] = 0;
		this.indices[1] = 1;
		this.indices[2] = 2;
		this.indices[3] = 0;
		this.indices[4] = 2;
		this.indices[5] = 3;
		ByteOrder byteOrder = ByteOrder.nativeOrder();
		// 6 shorts times 2 bytes; after put the position is 6, and doRender sets it back to 0
		// before drawing.
		this.indexBuffer = ByteBuffer.allocateDirect(this.indices.length * 2).order(byteOrder).asShortBuffer();
		((Buffer)this.indexBuffer).position(0);
		this.indexBuffer.put(this.indices);
		this.positionAttribute = this.shader.getAttribLocation("aVertexPosition");
	}

	@Override
	public void doRender(float[] transform) {
		// Nothing to draw until the vertices have been set up by setSize()
		if (this.vertexBuffer != null) {
			// The shader and index buffer come from doInit, so doInit must have run before a frame
			// arrives with a vertex buffer.
			this.shader.use();
			this.shader.setUniformMatrix4fv("uMVMatrix", transform, 1);
			// GL_BLEND with GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glEnableVertexAttribArray(this.positionAttribute);
			GLES20.glVertexAttribPointer(this.positionAttribute, 2, GLES20.GL_FLOAT, false, 8, ((Buffer)this.vertexBuffer).position(0));
			float[] colorTransform = this.requestColorTransform();
			float[] color = new float[4];
			color[0] = colorTransform[4];
			color[1] = colorTransform[5];
			color[2] = colorTransform[6];
			color[3] = this.getAlpha();
			this.shader.setUniform4fv("uColor", color, 1);
			float[] worldTransform = this.getWorldTransform();
			float x = worldTransform[2];
			// Example: stage height 800 and world y 300 give uData.y = 500; with height 200, a
			// fragment at y 400 has ty = 0.5 and alpha about 0.10 before the object's alpha.
			float y = this.getStage().getHeight() - worldTransform[5];
			float[] data = new float[4];
			data[0] = x;
			data[1] = y;
			data[2] = (float)this.height;
			data[3] = 0.0F;
			this.shader.setUniform4fv("uData", data, 1);
			((Buffer)this.indexBuffer).position(0);
			// Draws 6 indices, the triangles 0-1-2 and 0-2-3.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
			GLES20.glDisableVertexAttribArray(this.positionAttribute);
		}
	}

	/**
	 * The first call, or a change from the current size (initially 200 x 200), builds the vertex
	 * buffer.
	 */
	public void setSize(int width, int height) {
		if (this.width != width || this.height != height || this.vertexBuffer == null) {
			this.width = width;
			this.height = height;
			this.updateVertices();
		}

	}
}
