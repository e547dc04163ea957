package rs.lib.mp.shader

import android.content.Context
import android.opengl.GLES20
import kit.core.CloudTiming
import rs.lib.mp.ErrorReporter
import rs.lib.mp.Logger
import rs.lib.mp.texture.GlRenderer
import java.io.IOException

@Suppress("unused")
internal class ShaderProgram {

    /// Shader's ID, assigned by OpenGL
    private var program: Int = 0

    /// Is the program ready to be used for rendering?
    private var linked: Boolean = false

    /// Number of generic vertex attributes bound as attrib0, attrib1, ...
    private val attributeCount: Int = 8

    /// Number of texture samplers bound as tex0, tex1, ...
    private val textureCount: Int = 8

    /// GLSL vertex shader's source code
    private var vertexSource: String = ""

    /// GLSL fragment shader's source code
    private var fragmentSource: String = ""

    private val renderer: GlRenderer
    var fileName: String
        private set
    /// Set of macros used to compile shader
    var macros: Set<String>
        private set

    /**
     * Loads shader file from assets and compiles it.
     * The part before [FS] is its vertex shader, the part after [FS] is its fragment shader.
     */
    internal constructor(context: Context, renderer: GlRenderer, filePath: String, macros: Set<String>) {
        this.renderer = renderer
        this.fileName = filePath
        this.macros = macros.toHashSet()

        // Load shader's file as a string
        val text = readAssetText(context, filePath)
        // Split limit 2 cuts only at the first [FS], so a later [FS] stays in the fragment source.
        // With no [FS], or an empty file, nothing is compiled and the program stays 0.
        var tokens = text.split("\\[FS]".toRegex(), 2)
        // Split the string into vertex and fragment source
        if (tokens.size == 2) {
            vertexSource = tokens[0]
            fragmentSource = tokens[1]
            // Compile
            compile(macros)
        }
    }

    /**
     * Loads vertex and fragment shader code provided as strings.
     * Shader names are set to empty strings, there are no macros.
     */
    internal constructor(renderer: GlRenderer, vsCode: String, fsCode: String) {
        vertexSource = vsCode
        fragmentSource = fsCode
        this.renderer = renderer
        fileName = ""
        macros = setOf<String>()
        // Sources are linked exactly as given, with no #version or defines added.
        linkProgram(vsCode, fsCode)
    }

    /**
     * Reads asset file as a string.
     * Returns empty string on error.
     */
    private fun readAssetText(context: Context, filePath: String): String {
        try {
            val reader = context.assets.open(filePath)
            val data = reader.readBytes()
            // Decodes with the platform default charset.
            val text = String(data)
            reader.close()
            return text
        } catch (e: IOException) {
            // An empty string makes the file constructor skip compilation.
            return ""
        }
    }

    fun use() {
        GLES20.glUseProgram(program)
    }

    /**
     * Returns shader's attribute index or -1 if such attribute doesn't exist.
     */
    fun getAttribLocation(name: String): Int {
        return GLES20.glGetAttribLocation(program, name)
    }

    /**
     * Compiles, attaches and then deletes a single shader.
     * Returns boolean success value.
     */
    private fun compileShader(type: Int, source: String): Boolean {
        val compileStatus = intArrayOf(0)
        // Compile shader
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
        var isOK = true
        val compiled = compileStatus[0] == GLES20.GL_TRUE
        if (!compiled) {
//			Attempt getting compilation log
            val error = GLES20.glGetShaderInfoLog(shader)
            // The shader is still attached after a failed compile, so the following link also
            // fails.
            CloudTiming.log("ERROR: ${if(type == GLES20.GL_VERTEX_SHADER) "Vertex" else "Fragment"} shader ${this.fileName} hasn't been compiled")
            CloudTiming.log(error)
            ErrorReporter.putString("fileName", this.fileName)
            ErrorReporter.putString("macros", this.getMacrosText())
            ErrorReporter.report(IllegalStateException("ERROR: ${error}"))
            isOK = false
        }
        // Attach shader to program
        GLES20.glAttachShader(program, shader)
        // Attached shader is freed together with the program
        GLES20.glDeleteShader(shader)
        return isOK
    }


    /**
     * Creates, compiles and links shader's program from given sources.
     * */
    private fun linkProgram(vsCode: String, fsCode: String) {
        var anElementHasErrors = false

        // Deletes any previous program first, so compiling again with other macros does not leak
        // it.
        release()
        program = GLES20.glCreateProgram()

        // Compile vertex shader
        anElementHasErrors = !compileShader(GLES20.GL_VERTEX_SHADER, vsCode)

        // Bind generic locations to attributes
        for (a in 0 until attributeCount) {
            // Attribute bindings take effect only at link time, so they must come before
            // glLinkProgram. attrib0..attrib7 get locations 0..7.
            GLES20.glBindAttribLocation(program, a, "attrib" + a)
        }

        // Compile fragment shader
        if (!compileShader(GLES20.GL_FRAGMENT_SHADER, fsCode)) {
            anElementHasErrors = true
        }

        val linkStatus = intArrayOf(0)

        // Link program
        GLES20.glLinkProgram(program)

        // Did linking succeed?
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
        val linked = linkStatus[0] == GLES20.GL_TRUE
        if (!linked) {
            // Linking failed: log the error and delete the program
            if (!anElementHasErrors) { // if the error was in the link step log it.
//				Attempt getting linking log
                val error = GLES20.glGetProgramInfoLog(program)
                CloudTiming.log("ERROR: Shader ${this.fileName} hasn't been linked")
                CloudTiming.log(error);
                ErrorReporter.putString("fileName", this.fileName)
                ErrorReporter.putString("macros", this.getMacrosText())
                ErrorReporter.report(IllegalStateException("ERROR: ${error}"))
            }
            GLES20.glDeleteProgram(program)
            program = 0
            return
        }

        // Bind texture samplers to their default units
        GLES20.glUseProgram(program);
        for (texture in 0 until textureCount) {
            val location = GLES20.glGetUniformLocation(program, "tex" + texture);
            // Check if the program has such a uniform
            if (location >= 0) {
                GLES20.glUniform1i(location, texture);
            }
        }
        // Unbind program
        GLES20.glUseProgram(0);
        // linked is true only if both shaders compiled and linking succeeded.
        this.linked = !anElementHasErrors
    }

    /**
     * Each macro is followed by a space, so {"A","B"} gives "A B " and an empty set gives "".
     */
    fun getMacrosText(): String {
        var s = ""
        for (macro in this.macros) {
            s += macro + " "
        }
        return s
    }

    /**
     * Compiles and then links shader from vertex and fragment shader source.
     * Given macros are prepended to both sources as #define lines.
     */
    fun compile(macros: Set<String>) {
        Logger.info("Compiling shader ${fileName} ${getMacrosText()}")

//	Get a collection of defines
        val sources = arrayOf(vertexSource, fragmentSource)
        var defines = ""
        for (m in macros) {
            defines += "#define " + m + "\n"
        }
        sources[0] = defines + sources[0]
        sources[1] = defines + sources[1]


        if (this.renderer.getGlesVersion() == 3) {
            // On GLES 3 the ES 2 keywords attribute, varying and gl_FragColor are remapped. For
            // example, macros {"A"} give a vertex source starting "#version 300 es\n#define
            // attribute in\n#define varying out\n#define A\n".
            sources[0] = "#define attribute in\n#define varying out\n" + sources[0]
            sources[1] = "#define varying in\n#define gl_FragColor fragData_0\n" + sources[1]
            // #version must be the first line of a GLSL source, so it is prepended last, after the
            // macro defines.
            sources[0] = "#version 300 es\n" + sources[0]
            sources[1] = "#version 300 es\n" + sources[1]
        } else {
            // On GLES 2 the ES 3 sampling calls are mapped to texture2D, so one source serves both
            // versions.
            sources[1] = "#define texture texture2D\n#define textureLod texture2D\n" + sources[1]
            sources[0] = "#version 100\n" + sources[0]
            sources[1] = "#version 100\n" + sources[1]
        }

        linkProgram(sources[0], sources[1])
    }

    /**
     * If shader's program is initialized, deletes it and sets to its default value.
     */
    fun release() {
        // 0 means no program. Calling release() again only resets the fields.
        if (program != 0) {
            GLES20.glDeleteProgram(program)
        }
        program = 0
        linked = false
    }

    /**
     * Returns uniform's location in shader, or -1 if such uniform is not found.
     */
    private fun getUniformLocation(name: String): Int {
        return GLES20.glGetUniformLocation(program, name)
    }

    /**
     * Uniform setters act on the program currently in use, so use() must be called first. A
     * location of -1 makes GL ignore the call.
     */
    fun setUniform1f(name: String, value: Float) {
        val location = getUniformLocation(name)
        GLES20.glUniform1f(location, value)
    }

    fun setUniform1i(name: String, value: Int) {
        val location = getUniformLocation(name)
        GLES20.glUniform1i(location, value)
    }

    fun setUniformMatrix2fv(name: String, value: FloatArray?, count: Int) {
        val location = getUniformLocation(name)
        GLES20.glUniformMatrix2fv(location, count, false, value, 0)
    }


    fun setUniformMatrix4fv(name: String, value: FloatArray?, count: Int) {
        val location = getUniformLocation(name)
        GLES20.glUniformMatrix4fv(location, count, false, value, 0)
    }

    fun setUniform2fv(name: String, value: FloatArray?, count: Int) {
        val location = getUniformLocation(name)
        GLES20.glUniform2fv(location, count, value, 0)
    }


    fun setUniform3fv(name: String, value: FloatArray?, count: Int) {
        val location = getUniformLocation(name)
        GLES20.glUniform3fv(location, count, value, 0)
    }


    fun setUniform4fv(name: String, value: FloatArray?, count: Int) {
        val location = getUniformLocation(name)
        GLES20.glUniform4fv(location, count, value, 0)
    }

}
