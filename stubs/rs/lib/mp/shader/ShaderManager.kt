package rs.lib.mp.shader

import android.content.Context
import rs.lib.mp.ContextProvider
import rs.lib.mp.texture.GlRenderer

/**
 * Stand-in for the renderer's shader cache: makes each ShaderProgram from its asset file (on the
 * stand-in GPU the compile does nothing) and releases it.
 */
internal class ShaderManager {
    fun createShader(version: Int, renderer: GlRenderer, path: String, macros: Set<String>): ShaderProgram {
        return ShaderProgram(ContextProvider.instance.requireContext(), renderer, path, macros)
    }

    fun loadShader(context: Context, renderer: GlRenderer, path: String, macros: Set<String>): ShaderProgram {
        return ShaderProgram(context, renderer, path, macros)
    }

    fun releaseShader(shader: ShaderProgram) {
        shader.release()
    }
}
