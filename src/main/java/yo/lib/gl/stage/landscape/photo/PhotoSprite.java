/*
 * Draws a photo as one textured quad with OpenGL ES 2, optionally fogging it by depth with the
 * landscape's air colour and mist and shifting it with a parallax texture. doInit compiles the
 * shader and allocates direct buffers. Setters, stage changes, alpha changes, colour changes and
 * landscape changes only set a dirty flag. doRender binds the textures, rebuilds the vertex and
 * index data through validate when the flag is set, uploads uniforms and draws. The shader is
 * recompiled when parallax turns on or off, because PARALLAX and WITH_DEPTH are compile-time
 * defines.
 */
package yo.lib.gl.stage.landscape.photo;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashSet;
import java.util.Set;

import kit.core.CloudTiming;
import kit.app.display.RenderObject;
import app.texture.BitmapTexture;
import app.texture.Texture;

import rs.lib.mp.ShaderVersions;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.debug.Trace;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.texture.GlRenderer;
import rs.lib.mp.shader.ShaderProgram;

import yo.lib.gl.stage.landscape.DepthInfo;
import yo.lib.gl.stage.landscape.context.AirModel;
import yo.lib.gl.stage.landscape.context.LandscapeContext;

public class PhotoSprite extends RenderObject {
	/**
	 * Focus values span 0..1 and are passed unchanged to the shader's focus uniform.
	 */
	public static final float FOCUS_NEAR = 0f;
	public static final float FOCUS_MIDDLE = 0.5f;
	public static final float FOCUS_FAR = 1f;
	private final Renderer myRenderer;
	private final LandscapeContext landscapeContext;
	private final DepthInfo myDepthInfo;
	private final Texture myTexture;
	private final Texture myDepthTexture;
	private ShaderProgram shader;
	private ShortBuffer myIndexBuffer;
	private FloatBuffer myVertexBuffer;
	private static final int INDEX_COUNT = 6;
	/**
	 * Each vertex holds 8 floats (x, y, u, v, r, g, b, a), so the stride is 32 bytes.
	 */
	private static final int VERTEX_SIZE = 8;
	/**
	 * Metre distances are divided by this before upload, so 5000 m becomes 5.0; the same constant
	 * is passed to the shader as a define.
	 */
	private static final float PRECISION_ADJUSTMENT_K = 1000;
	/**
	 * Landscape changes only mark the sprite dirty, so the next render re-reads mist and air
	 * colour in validate.
	 */
	private EventListener<Event> onStageChange = event -> invalidate();

	private float myVisibilityK = 0;
	private float[] myAirColor = new float[3];

	private final Texture myParallaxTexture;
	private FloatPoint myParallaxOffset = new FloatPoint();
	private FloatPoint myParallaxRadius = new FloatPoint();
	private float myParallaxFocus = 0;
	private int myParallaxQuality = -1;

	private final float[] myVertices = new float[4 * VERTEX_SIZE];
	private final short[] myIndices = new short[INDEX_COUNT];
	private boolean myIsParallaxEnabled = false;
	/**
	 * Starts true so the first render after init builds the vertex data.
	 */
	private boolean myIsInvalid = true;

	/**
	 * @param renderer    Renderer
	 * @param landscapeContext LandscapeContext
	 * @param texture    Texture for showing
	 * @param depthTexture    Texture for distance calculation, can be null
	 * @param parallaxTexture Texture for parallax effect, can be null
	 */
	public PhotoSprite(Renderer renderer, LandscapeContext landscapeContext, DepthInfo depthInfo, BitmapTexture texture, BitmapTexture depthTexture, BitmapTexture parallaxTexture) {
		super();
		myRenderer = renderer;
		this.landscapeContext = landscapeContext;
		myDepthInfo = depthInfo;
		myTexture = texture;
		myDepthTexture = depthTexture;
		myParallaxTexture = parallaxTexture;
	}

	public void setParallaxQuality(int quality) {
	}

	/**
	 * Releases any previous shader, then compiles a new one whose defines follow the current
	 * parallax and depth state. It allocates native-order direct buffers for GL, and marks the
	 * sprite dirty so validate fills the new, empty buffers.
	 */
	private void createProgramAndUpload() {
		invalidate();
		if(shader != null) renderer.getShaderManager().releaseShader(shader);

		GlRenderer r = (GlRenderer)myRenderer;
		Set<String> def = new HashSet<>();
		def.add("PRECISION_ADJUSTMENT_K " + PRECISION_ADJUSTMENT_K);
		if(myIsParallaxEnabled) {
			def.add("PARALLAX");
		}
		if(myDepthTexture != null) {
			def.add("WITH_DEPTH");
		}
		shader = r.getShaderManager().createShader(ShaderVersions.DEFAULT.getVersion(), r, "shaders/photo_sprite.glsl", def);

		ByteOrder order = ByteOrder.nativeOrder();
		// Six shorts take 12 bytes and 32 floats take 128 bytes.
		myIndexBuffer = ByteBuffer.allocateDirect(myIndices.length * 2).order(order).asShortBuffer();
		myVertexBuffer = ByteBuffer.allocateDirect(myVertices.length * 4).order(order).asFloatBuffer();
	}

	/**
	 * Sets the parallax focus depth.
	 * @param focus FOCUS_NEAR (0) .. FOCUS_FAR (1), must not be NaN
	 */
	public void setParallaxFocus(float focus) {
		if(Float.isNaN(focus)) throw new IllegalArgumentException("focus must not be NaN");
		// An unchanged focus skips invalidation.
		if(myParallaxFocus == focus) return;
		myParallaxFocus = focus;
		invalidate();
	}
	public float getParallaxFocus() {
		return myParallaxFocus;
	}

	/**
	 * Sets the parallax offset, in texture pixels.
	 * @param x x parallax offset
	 * @param y y parallax offset
	 */
	public void setParallaxOffset(float x, float y) {
		// The offset is not part of the vertex data; doRender reads it each frame, so no
		// invalidation is needed here.
		if(myParallaxOffset.x == x && myParallaxOffset.y == y) return;
		myParallaxOffset.x = x;
		myParallaxOffset.y = y;
	}

	/**
	 * Sets the parallax radius; a non-zero radius enables parallax when a parallax texture is set.
	 * @param rx radius in x
	 * @param ry radius in y
	 */
	public void setParallaxRadius(float rx, float ry) {
		if(myParallaxRadius.x == rx && myParallaxRadius.y == ry) return;
		myParallaxRadius.x = rx;
		myParallaxRadius.y = ry;

		// Parallax needs a parallax texture and any non-zero radius, so (0, 5) enables it.
		boolean isEnabled = myParallaxTexture != null && (rx != 0 || ry != 0);
		if(myIsParallaxEnabled != isEnabled) {
			myIsParallaxEnabled = isEnabled;
			// Once initialized, the shader is compiled again with or without PARALLAX.
			if(shader != null) createProgramAndUpload();
		}
		// Invalidation always follows a change, because the quad's size depends on the radius.
		invalidate();
	}

	private void invalidate() {
		myIsInvalid = true;
	}

	/**
	 * Clears the flag first; before doInit the buffers are absent and nothing is built, but
	 * createProgramAndUpload marks the sprite dirty again.
	 */
	private void validate() {
		myIsInvalid = false;
		if(myIndexBuffer == null) return;
		// World alpha scales each vertex's alpha channel.
		float a = getWorldAlpha();
		int k = 0;
		// vertex layout: x, y, u, v, r, g, b, a
		for(int i = 0; i < 4; i++) {
			float x, y, u, v;

			// The quad extends past the texture by the parallax radius and u always equals x /
			// width, so the extra margin samples outside 0..1; for width 1000 and rx 10, x runs
			// from -10 to 1010 and u from -0.01 to 1.01.
			if(i == 0 || i == 3) {
				x = -myParallaxRadius.x;
				u = -myParallaxRadius.x / myTexture.getWidth();
			}
			else {
				x = myTexture.getWidth() + myParallaxRadius.x;
				u = 1 + myParallaxRadius.x / myTexture.getWidth();
			}
			if(i == 0 || i == 1) {
				y = -myParallaxRadius.y;
				v = -myParallaxRadius.y / myTexture.getHeight();
			}
			else {
				y = myTexture.getHeight() + myParallaxRadius.y;
				v = 1 + myParallaxRadius.y / myTexture.getHeight();
			}

			myVertices[k + 0] = x;
			myVertices[k + 1] = y;
			myVertices[k + 2] = u;
			myVertices[k + 3] = v;
			float[] colorTransform = getCompositeColorTransform();
			if(colorTransform != null) {
				myVertices[k + 4] = colorTransform[0];
				myVertices[k + 5] = colorTransform[1];
				myVertices[k + 6] = colorTransform[2];
				myVertices[k + 7] = colorTransform[3] * a;
			}

			k += VERTEX_SIZE;
		}
		// Triangles 0-1-2 and 0-2-3 together cover the quad.
		myIndices[0] = 0;
		myIndices[1] = 1;
		myIndices[2] = 2;
		myIndices[3] = 0;
		myIndices[4] = 2;
		myIndices[5] = 3;
		myIndexBuffer.position(0);
		myIndexBuffer.put(myIndices);
		myVertexBuffer.position(0);
		myVertexBuffer.put(myVertices);

		// Visibility never drops below the clean-air value, even when the mist factor is lower.
		myVisibilityK = Math.max(AirModel.CLEAN_AIR_K, landscapeContext.air.getMistK());
		ColorTransformUtils.toRgbArray(myAirColor, landscapeContext.air.color);
	}

	@Override
	protected void doDispose() {
		// Returns the shader to the manager when the sprite is disposed.
		if(shader != null) renderer.getShaderManager().releaseShader(shader);
		super.doDispose();
	}

	@Override
	public void doInit() {
		createProgramAndUpload();
	}

	@Override
	public boolean hitTest(float x, float y) {
		if(super.hitTest(x, y)) return true;
		float width = myTexture.getWidth();
		float height = myTexture.getHeight();
		// Hits count only strictly inside the texture's bounds; the parallax margin and the edges
		// are excluded.
		return (x > 0 && x < width) && (y > 0 && y < height);
	}

	@Override
	public void invalidateWorldAlpha() {
		super.invalidateWorldAlpha();
		invalidate();
	}

	@Override
	protected void doStageAdded() {
		invalidate();

		// The listener is attached only while on stage and detached in doStageRemoved.
		landscapeContext.onChange.add(onStageChange);
		super.doStageAdded();
	}

	@Override
	protected void doStageRemoved() {
		landscapeContext.onChange.remove(onStageChange);
		super.doStageRemoved();
	}

	@Override
	public void doRender(float[] mvMatrix) {
		// Nothing is drawn before doInit has allocated the buffers.
		if(!isVisible() || myVertexBuffer == null) return;

		Trace.log("PhotoSprite.doRender()");
		// An unloaded texture logs an error and skips the frame rather than drawing.
		if(!myTexture.isLoaded()) {
			CloudTiming.logError("PhotoSprite, texture bind error");
			return;
		}
		// Texture units 0, 1 and 2 hold the photo, the depth map and the parallax map.
		myTexture.bind(0);
		if(myDepthTexture != null) {
			myDepthTexture.bind(1);
		}
		if(myIsParallaxEnabled) {
			myParallaxTexture.bind(2);
		}

		if(myIsInvalid) validate();

		shader.use();
		if(myDepthTexture != null) {
			float startMeters = myDepthInfo.getHorizonStartDepth();
			float metersWidth = myDepthInfo.getHorizonMeters();
			float horizonK = myDepthInfo.getHorizonGraphShiftX();
			float farMeters = myDepthInfo.getFarMeters();
			// Near, far and horizon distances are scaled down by the precision constant;
			// horizonStartDepth is passed unscaled.
			shader.setUniform1f("nearMeters", myDepthInfo.getNearMeters() / PRECISION_ADJUSTMENT_K);
			shader.setUniform1f("farMeters", myDepthInfo.getFarMeters() / PRECISION_ADJUSTMENT_K);
			shader.setUniform1f("horizonStartDepth", myDepthInfo.getHorizonStartDepth());
			shader.setUniform1f("horizonMeters", metersWidth / PRECISION_ADJUSTMENT_K);
			shader.setUniform1f("visibilityK", myVisibilityK);
			shader.setUniform3fv("airColor", new float[] {myAirColor[0], myAirColor[1], myAirColor[2]}, 1);
		}
		if(myIsParallaxEnabled) {
			// The pixel offset becomes texture units, so 20 px over a width of 1000 gives 0.02.
			shader.setUniform2fv("offset", new float[] {myParallaxOffset.x / myTexture.getWidth(), myParallaxOffset.y / myTexture.getHeight()}, 1);
			shader.setUniform1f("focus", myParallaxFocus);
		}
		shader.setUniformMatrix4fv("uMVMatrix", mvMatrix, 1);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnableVertexAttribArray(0);
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glEnableVertexAttribArray(2);
		// The three attributes share the 32-byte stride and start at float offsets 0, 2 and 4 of
		// the same buffer.
		GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, VERTEX_SIZE * 4, myVertexBuffer.position(0));
		GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, VERTEX_SIZE * 4, myVertexBuffer.position(2));
		GLES20.glVertexAttribPointer(2, 4, GLES20.GL_FLOAT, false, VERTEX_SIZE * 4, myVertexBuffer.position(4));
		myIndexBuffer.position(0);
		// The buffer's capacity is 6 indices, so exactly the two triangles are drawn.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, myIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, myIndexBuffer);
		GLES20.glDisableVertexAttribArray(0);
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(2);

		Trace.log("after PhotoSprite.doRender()");
	}


	@Override
	public void updateColorTransform() {
		// Vertex colours bake in the composite transform, so a change must rebuild them; the
		// parent's composite is copied, and a sprite with no parent keeps its current one.
		invalidate();
		DisplayObjectContainer container = this.parent;
		if(container == null) return;
		float[] colorTransform = container.getCompositeColorTransform();
		this.setCompositeColorTransform(colorTransform);
	}
}
