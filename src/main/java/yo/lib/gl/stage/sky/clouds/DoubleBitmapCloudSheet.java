/*
 * Draws a cloud sheet as a screen-sized rectangle split into four horizontal quads. It samples one
 * texture twice, with two independently scrolling offsets, and mixes the summed alpha between a
 * background and a foreground color. Setters store the size, texture, colors and an optional cover
 * gradient; invalidate defers the vertex rebuild to the validate task, which rebuilds only while
 * the sheet is enabled and visible. doInit compiles the shader, with the COVER variant when a
 * cover gradient is already set, and doRender supplies per-frame layer offsets and colors as
 * uniforms before drawing. setTexture must come before the first validation because
 * totalUpdateVertices reads the texture size.
 */
package yo.lib.gl.stage.sky.clouds;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import kit.core.CloudTiming;
import kit.core.color.ArgbColor;
import kit.core.color.gradient.CoverGradientStop;
import kit.core.color.gradient.GradientColorizer;
import kit.app.display.RenderObject;
import app.texture.Texture;

import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.RunnableTask;
import rs.lib.mp.action.ValidateAction;
import rs.lib.mp.shader.ShaderProgram;
import rs.lib.mp.color.ColorTransformUtils;

public class DoubleBitmapCloudSheet extends RenderObject {
	// Vertex layout: position (3), tex coord 0 (2), tex coord 1 (2), cover color (4)
	private static final int VERTEX_LENGTH = 11;
	/**
	 * The sheet is split into four horizontal bands; cover gradient positions step by 255/4 per
	 * band.
	 */
	private static final int N_QUADS = 4;
	private static final int INDEX_COUNT_PER_QUAD = 6;

	private ShaderProgram myShader;

	private int myCoverId;
	private int myTexCoord1Id;
	private int myTexCoord0Id;
	private int myVertexPositionId;
	private Texture myBaseTexture;

	/**
	 * 4 vertices per quad, 11 floats each: 176 floats in all.
	 */
	private final float[] myVertices = new float[VERTEX_LENGTH * 4 * N_QUADS];
	/**
	 * Two triangles of 3 indices per quad: 24 indices.
	 */
	private final short[] myIndices = new short[N_QUADS * INDEX_COUNT_PER_QUAD];
	private int myWidth;
	private int myHeight;
	/**
	 * RGBA vector uploaded as uBackground and also subtracted from the foreground to form uData.
	 */
	private final float[] myBackgroundVector = new float[]{
			0.5f, 0.5f, 0.5f, 0
	};
	private final float[] myForegroundVector = new float[]{
			0.8f, 0.8f, 0.8f, 0
	};
	/**
	 * Kept apart from myForegroundVector; it only scales the w component of uData.
	 */
	private float myForegroundAlpha = 1;

	private boolean myIsPlay = false;
	private boolean myIsEnabled = true;
	/**
	 * Last time value passed to the layers; reused while paused so the clouds hold still.
	 */
	private long myPrevMs;
	/**
	 * Cleared by setCoverGradient and invalidateCoverGradient; the validate task sets it back
	 * before rewriting the cover colors.
	 */
	private boolean myCoverGradientVerticesValid = true;

	private ShortBuffer myIndexBuffer;
	private FloatBuffer myVertexBuffer;

	/**
	 * Runs deferred through myValidateAction and does nothing while disabled or hidden, so changes
	 * made then wait for a later invalidate.
	 */
	private final RunnableTask validate = new RunnableTask() {
		@Override
		public void run() {
			if (myIsEnabled && isVisible()) {
				totalUpdateVertices();
				if (!myCoverGradientVerticesValid) {
					myCoverGradientVerticesValid = true;
					updateCoverGradientInVertices();
				}
			}
		}
	};

	private ValidateAction myValidateAction = new ValidateAction(validate, "DoubleBitmapCloudSheet");
	private final ArgbColor myTempAlphaColor;
	private ArrayList<CoverGradientStop> myCoverGradient;

	private final BitmapCloudLayer[] myLayers = new BitmapCloudLayer[2];

	public DoubleBitmapCloudSheet() {
		myLayers[0] = new BitmapCloudLayer();
		myLayers[1] = new BitmapCloudLayer();
		myTempAlphaColor = new ArgbColor();

		setLayerPixelPerSecond(0, 7.5f, 0.8870979f);
		setLayerPixelPerSecond(1, -45, -1.7741958f);
	}

	/**
	 * The COVER define must come before the sources so the #ifdef blocks declare aCover and
	 * vCover. myCoverId is only looked up when a gradient exists at this moment, so the gradient
	 * must be set before doInit for doRender to find aCover.
	 */
	private void createProgramAndUpload() {
		String vSource = vsSource;
		String fSource = fsSource;
		if (myCoverGradient != null) {
			vSource = "#define COVER\n" + vsSource;
			fSource = "#define COVER\n" + fsSource;
		}

		myShader = new ShaderProgram(renderer, vSource, fSource);
		myVertexPositionId = myShader.getAttribLocation("aVertexPosition");
		myTexCoord0Id = myShader.getAttribLocation("aTexCoord0");
		myTexCoord1Id = myShader.getAttribLocation("aTexCoord1");
		if (myCoverGradient != null) {
			myCoverId = myShader.getAttribLocation("aCover");
		}
	}

	/**
	 * Writes RGB premultiplied by alpha, then alpha, into four floats. For example, 0xff8000 at
	 * alpha 0.5 gives 0.5, about 0.251, 0 and 0.5. A null color writes opaque black.
	 */
	private void fillCoverToVertex(ArgbColor color, float[] vertex, int vOffset) {
		if (color == null) {
			vertex[vOffset + 0] = 0;
			vertex[vOffset + 1] = 0;
			vertex[vOffset + 2] = 0;
			vertex[vOffset + 3] = 1;
			return;
		}
		int argb = color.color;
		float a = color.alpha;
		vertex[vOffset + 0] = a * ((argb >> 16) & 0xff) / 255;
		vertex[vOffset + 1] = a * ((argb >> 8) & 0xff) / 255;
		vertex[vOffset + 2] = a * ((argb) & 0xff) / 255;
		vertex[vOffset + 3] = a;
	}

	private void invalidate() {
		myValidateAction.invalidate();
	}

	/**
	 * Rebuilds all 16 vertices and 24 indices from the current size and texture size. It then
	 * copies them into new buffers that doRender hands to GL.
	 */
	private void totalUpdateVertices() {
		float w = myWidth;
		float h = myHeight;
		float dy = h / N_QUADS;
		float duBlock = w / myBaseTexture.getWidth();
		float dvBlock = h / myBaseTexture.getHeight() / N_QUADS;
		// Portrait tiles the texture downward one dvBlock per band. Landscape advances u per band
		// and spans w along v. Example: 800x400 with a 512x512 texture gives duBlock = 400/512/4 ≈
		// 0.195 and dvBlock = 800/512 ≈ 1.5625.
		if (w >= h) {
			duBlock = h / myBaseTexture.getWidth() / N_QUADS;
			dvBlock = w / myBaseTexture.getHeight();
		}
		float[] vs = myVertices;
		float py = 0;
		FloatPoint leftTop = new FloatPoint(0, 0);
		FloatPoint rightTop = new FloatPoint(0, 0);
		FloatPoint rightBottom = new FloatPoint(0, 0);
		FloatPoint leftBottom = new FloatPoint(0, 0);
		float u = 0;
		float v = 0;
		int i = 0;
		ArrayList<CoverGradientStop> coverGradient = myCoverGradient;
		if (coverGradient != null) {
			GradientColorizer.colorize(coverGradient, 0, myTempAlphaColor);
		}
		for (int k = 0; k < N_QUADS; k++) {
			// Portrait: u stays 0 and each band takes the next dvBlock slice of v.
			if (w < h) {
				leftTop.x = u;
				leftTop.y = v;
				rightTop.x = u + duBlock;
				rightTop.y = v;
				v += dvBlock;
				rightBottom.x = u + duBlock;
				rightBottom.y = v;
				leftBottom.x = u;
				leftBottom.y = v;
			}
			else {
				// Landscape: screen x runs along texture v (dvBlock at the left, 0 at the right)
				// and screen y along u, so the texture appears turned a quarter.
				leftTop.x = u;
				leftTop.y = dvBlock;
				rightTop.x = u;
				rightTop.y = v;
				u += duBlock;
				rightBottom.x = u;
				rightBottom.y = v;
				leftBottom.x = u;
				leftBottom.y = dvBlock;
			}
			// Second layer's tex coords are written into the quads in reverse order
			int j = (N_QUADS - k - 1) * VERTEX_LENGTH * 4;
			// Corners are written left-top, right-top, right-bottom, left-bottom, each with x,
			// floored y, z of 1 and tex coord 0. Tex coord 1 of quad N-k-1 gets the opposite
			// corner, so the second layer samples the texture turned half around relative to the
			// first.
			vs[i + 0] = 0;
			// The bottom of one band and the top of the next floor the same py, so adjacent bands
			// meet exactly.
			vs[i + 1] = (float) Math.floor(py);
			vs[i + 2] = 1;
			vs[i + 3] = leftTop.x;
			vs[i + 4] = leftTop.y;
			vs[j + 5] = rightBottom.x;
			vs[j + 6] = rightBottom.y;
			if (coverGradient != null) {
				fillCoverToVertex(myTempAlphaColor, vs, i + 7);
			}
			i += VERTEX_LENGTH;
			j += VERTEX_LENGTH;
			vs[i + 0] = 0 + w;
			vs[i + 1] = (float) Math.floor(py);
			vs[i + 2] = 1;
			vs[i + 3] = rightTop.x;
			vs[i + 4] = rightTop.y;
			vs[j + 5] = leftBottom.x;
			vs[j + 6] = leftBottom.y;
			if (coverGradient != null) {
				fillCoverToVertex(myTempAlphaColor, vs, i + 7);
			}
			i += VERTEX_LENGTH;
			j += VERTEX_LENGTH;
			// Move to this band's bottom edge before writing its lower two vertices.
			py += dy;
			if (coverGradient != null) {
				// Bottom color of band k, reused as the top color of band k+1. For k = 0..3 the
				// positions are 63, 127, 191 and 255.
				float gradientPos = (float) Math.floor((k + 1) * 255f / 4f);
				GradientColorizer.colorize(coverGradient, gradientPos, myTempAlphaColor);
			}
			vs[i + 0] = 0 + w;
			vs[i + 1] = (float) Math.floor(py);
			vs[i + 2] = 1;
			vs[i + 3] = rightBottom.x;
			vs[i + 4] = rightBottom.y;
			vs[j + 5] = leftTop.x;
			vs[j + 6] = leftTop.y;
			if (coverGradient != null) {
				fillCoverToVertex(myTempAlphaColor, vs, i + 7);
			}
			i += VERTEX_LENGTH;
			j += VERTEX_LENGTH;
			vs[i + 0] = 0;
			vs[i + 1] = (float) Math.floor(py);
			vs[i + 2] = 1;
			vs[i + 3] = leftBottom.x;
			vs[i + 4] = leftBottom.y;
			vs[j + 5] = rightTop.x;
			vs[j + 6] = rightTop.y;
			if (coverGradient != null) {
				fillCoverToVertex(myTempAlphaColor, vs, i + 7);
			}
			i += VERTEX_LENGTH;
		}
		short[] is = myIndices;
		int k = 0;
		// Each quad is two triangles, 0-1-2 and 2-3-0, offset by 4 vertices per quad.
		for (int j = 0, l = 0; j < N_QUADS; j++) {
			is[k + 0] = (short) (l + 0);
			is[k + 1] = (short) (l + 1);
			is[k + 2] = (short) (l + 2);
			is[k + 3] = (short) (l + 2);
			is[k + 4] = (short) (l + 3);
			is[k + 5] = (short) (l + 0);
			k += 6;
			l += 4;
		}

		// GL reads these buffers directly, so they are direct and in native byte order. The fields
		// are only replaced after both buffers are filled.
		ByteOrder byteOrder = ByteOrder.nativeOrder();
		ByteBuffer ibb = ByteBuffer.allocateDirect(is.length * 2).order(byteOrder);
		ShortBuffer indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(is);
		indexBuffer.position(0);
		ByteBuffer vbb = ByteBuffer.allocateDirect(vs.length * 4).order(byteOrder);
		FloatBuffer vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vs);
		vertexBuffer.position(0);
		myIndexBuffer = indexBuffer;
		myVertexBuffer = vertexBuffer;
	}

	/**
	 * Rewrites only the four cover floats of each vertex, using the same color sequence as
	 * totalUpdateVertices; positions and tex coords are left alone. myCoverGradient must be
	 * non-null here.
	 */
	private void updateCoverGradientInVertices() {
		float[] vs = myVertices;
		int vOffset = 0;
		ArrayList<CoverGradientStop> coverGradient = myCoverGradient;
		GradientColorizer.colorize(coverGradient, 0, myTempAlphaColor);
		for (int k = 0; k < N_QUADS; k++) {
			fillCoverToVertex(myTempAlphaColor, vs, vOffset + 7);
			vOffset += VERTEX_LENGTH;
			fillCoverToVertex(myTempAlphaColor, vs, vOffset + 7);
			vOffset += VERTEX_LENGTH;
			float gradientPos = (float) Math.floor((k + 1) * 255f / 4f);
			GradientColorizer.colorize(coverGradient, gradientPos, myTempAlphaColor);
			fillCoverToVertex(myTempAlphaColor, vs, vOffset + 7);
			vOffset += VERTEX_LENGTH;
			fillCoverToVertex(myTempAlphaColor, vs, vOffset + 7);
			vOffset += VERTEX_LENGTH;
		}
	}

	/**
	 * Transparent white at position 128 rising to opaque white at 255, the bottom edge of the last
	 * band; the second stop's alpha is clamped to at most 1.
	 */
	public ArrayList<CoverGradientStop> createDummyCoverGradient() {
		ArgbColor transparentWhite = new ArgbColor(0xffffff, 0);
		ArgbColor opaqueWhite = new ArgbColor(0xffffff, 1.0f);
		ArrayList<CoverGradientStop> gradient = new ArrayList<CoverGradientStop>();
		gradient.add(new CoverGradientStop(transparentWhite.color, 128.0f, transparentWhite.alpha));
		gradient.add(new CoverGradientStop(opaqueWhite.color, 255.0f, Math.min(1, opaqueWhite.alpha)));
		return gradient;
	}

	@Override
	protected void doDispose() {
		// Disabling first makes the validate task a no-op if it runs; the action is then cancelled
		// and released.
		setEnabled(false);
		myValidateAction.cancel();
		myValidateAction.dispose();
		myValidateAction = null;
		myBaseTexture = null;
		super.doDispose();
	}

	@Override
	public void doInit() {
		// The program must exist before validation. invalidate schedules the first vertex build.
		createProgramAndUpload();
		invalidate();
	}

	@Override
	public void doRender(float[] matrix) {
		// Nothing is drawn until the validate task has built the buffers at least once.
		if (myVertexBuffer == null || myIndexBuffer == null) {
			return;
		}
		// Also waits for the texture to load. It is bound to unit 0, which the unset uTexture
		// sampler uniform reads by default.
		if (!myBaseTexture.isLoaded()) return;
		myBaseTexture.bind(0);
		// Time in scaled milliseconds. While paused the previous value is reused, so both layers
		// keep their offsets; resuming jumps straight to the current time.
		long t = (long) ((double) System.currentTimeMillis() / (double) CloudTiming.timeScale);
		if (!myIsPlay) {
			t = myPrevMs;
		}
		myPrevMs = t;
		myLayers[0].updateConstantVector(t);
		myLayers[1].updateConstantVector(t);
		myShader.use();
		myShader.setUniformMatrix4fv("uMVMatrix", matrix, 1);
		float[] v = myLayers[0].getConstantVector();
		myShader.setUniform4fv("uLayer0", new float[]{
				v[0], v[1], v[2], v[3]
		}, 1);
		float[] v1 = myLayers[1].getConstantVector();
		myShader.setUniform4fv("uLayer1", new float[]{
				v1[0], v1[1], v1[2], v1[3]
		}, 1);
		float[] fg = myForegroundVector;
		float[] bg = myBackgroundVector;
		// uData is foreground minus background, with its w also scaled by myForegroundAlpha. The
		// fragment shader outputs uData * w + uBackground, where w is the sum of both texture
		// alphas: w = 0 gives the background and w = 1 the foreground color.
		myShader.setUniform4fv("uData", new float[]{
				fg[0] - bg[0], fg[1] - bg[1], fg[2] - bg[2], (fg[3] - bg[3]) * myForegroundAlpha
		}, 1);
		myShader.setUniform4fv("uBackground", myBackgroundVector, 1);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnableVertexAttribArray(myVertexPositionId);
		GLES20.glEnableVertexAttribArray(myTexCoord0Id);
		GLES20.glEnableVertexAttribArray(myTexCoord1Id);
		if (myCoverGradient != null) {
			GLES20.glEnableVertexAttribArray(myCoverId);
		}
		// 11 floats of 4 bytes gives a 44-byte stride. position() sets each attribute's float
		// offset: 0, 3, 5 and 7.
		int stride = VERTEX_LENGTH * 4;
		GLES20.glVertexAttribPointer(myVertexPositionId, 3, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(0));
		GLES20.glVertexAttribPointer(myTexCoord0Id, 2, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(3));
		GLES20.glVertexAttribPointer(myTexCoord1Id, 2, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(3 + 2));
		if (myCoverGradient != null) {
			GLES20.glVertexAttribPointer(myCoverId, 4, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(3 + 2 + 2));
		}
		// capacity covers all 24 indices, regardless of the buffer's position.
		int count = myIndexBuffer.capacity();
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, myIndexBuffer);
		GLES20.glDisableVertexAttribArray(myVertexPositionId);
		GLES20.glDisableVertexAttribArray(myTexCoord0Id);
		GLES20.glDisableVertexAttribArray(myTexCoord1Id);
		if (myCoverGradient != null) {
			GLES20.glDisableVertexAttribArray(myCoverId);
		}
	}

	public ArrayList<CoverGradientStop> getCoverGradient() {
		return myCoverGradient;
	}

	public boolean getEnabled() {
		return myIsEnabled;
	}

	/**
	 * Used after editing the gradient stops in place; the cover colors are rewritten on the next
	 * validation.
	 */
	public void invalidateCoverGradient() {
		if (myCoverGradient == null) {
			throw new IllegalStateException("Cover gradient missing");
		}
		myCoverGradientVerticesValid = false;
		invalidate();
	}

	public boolean isPlay() {
		return myIsPlay;
	}

	public void setBackground(int v) {
		setBackground(v, 1f);
	}

	/**
	 * Only marks the cover colors stale and does not invalidate. The shader variant is chosen in
	 * createProgramAndUpload.
	 */
	public void setCoverGradient(ArrayList<CoverGradientStop> v) {
		myCoverGradient = v;
		myCoverGradientVerticesValid = false;
	}

	public void setEnabled(boolean v) {
		if (myIsEnabled == v) return;
		myIsEnabled = v;
		invalidate();
	}

	public void setForeground(int v) {
		setForeground(v, 1);
	}

	/**
	 * index must be 0 or 1.
	 */
	public void setLayerPixelPerSecond(int index, float x, float y) {
		myLayers[index].setPixelPerSecond(x, y);
	}

	/**
	 * No invalidate is needed because doRender reads myIsPlay every frame.
	 */
	public void setPlay(boolean v) {
		if (myIsPlay == v) return;
		myIsPlay = v;
	}

	/**
	 * An unchanged size returns early and skips the rebuild.
	 */
	public void setSize(int width, int height) {
		if ((myWidth == width) && (myHeight == height)) return;
		myWidth = width;
		myHeight = height;
		myLayers[0].setSize(width, height);
		myLayers[1].setSize(width, height);
		invalidate();
	}

	/**
	 * Does not invalidate. totalUpdateVertices dereferences myBaseTexture, so it must be set
	 * before the first validation; both layers receive the same pixel size.
	 */
	public void setTexture(Texture texture) {
		myBaseTexture = texture;
		int w = texture.getWidth();
		int h = texture.getHeight();
		myLayers[0].setTextureSize(w, h);
		myLayers[1].setTextureSize(w, h);
	}

	public void setBackground(int baseRgb, float a) {
		ColorTransformUtils.rgbToVector(myBackgroundVector, baseRgb, a);
	}

	/**
	 * Stores the color with alpha 1 and keeps a separately; doRender uses it only to scale
	 * uData.w.
	 */
	public void setForeground(int baseRgb, float a) {
		ColorTransformUtils.rgbToVector(myForegroundVector, baseRgb, 1.0f);
		myForegroundAlpha = a;
	}

	/**
	 * The position's z is ignored because the shader always uses 1.0. Each tex coord's y is
	 * flipped and shifted by its layer's xy offset.
	 */
	private static final String vsSource = "" + "attribute vec3 aVertexPosition;" + "attribute vec2 aTexCoord0;" + "attribute vec2 aTexCoord1;" + "\n#ifdef COVER\n" + "attribute vec4 aCover;" + "\n#endif\n" + "uniform mat4 uMVMatrix;" + "\n" + "uniform vec4 uLayer0;" + "uniform vec4 uLayer1;" + "varying vec2 vTexCoord0;" + "varying vec2 vTexCoord1;" + "\n#ifdef COVER\n" + "varying vec4 vCover;" + "\n#endif\n" + "void main() {" + "\n" + "gl_Position = uMVMatrix * vec4(aVertexPosition.x, aVertexPosition.y, 1.0, 1.0);" + "vTexCoord0 = vec2(aTexCoord0.x, 1.0 - aTexCoord0.y) + uLayer0.xy;" + "vTexCoord1 = vec2(aTexCoord1.x, 1.0 - aTexCoord1.y) + uLayer1.xy;" + "\n#ifdef COVER\n" + "vCover = aCover;" + "\n#endif\n" + "}";
	/**
	 * With COVER, the cloud color and the background are scaled by 1 minus the cover alpha, and
	 * the premultiplied cover color is added on top.
	 */
	private static final String fsSource = "" + "precision mediump float;" + "varying vec2 vTexCoord0;" + "varying vec2 vTexCoord1;" + "\n#ifdef COVER\n" + "varying vec4 vCover;" + "\n#endif\n" + "uniform sampler2D uTexture;" + "\n" + "uniform vec4 uData;" + "uniform vec4 uBackground;" + "void main() {" + "\n" + "#ifdef COVER\n" + "vec4 v2 = uData * (1.0 - vCover.w);" + "\n" + "vec4 v3 = uBackground * (1.0 - vCover.w) + vCover;" + "\n#else\n" + "vec4 v2 = uData;" + "\n" + "vec4 v3 = uBackground;" + "\n#endif\n" + "float w = texture2D(uTexture, vTexCoord0).w + texture2D(uTexture, vTexCoord1).w;" + "\n" + "gl_FragColor = v2 * w + v3;" + "}";
}
