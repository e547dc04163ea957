package rs.lib.mp;

/**
 * Stand-in for the shader language versions of the GPU: the stand-in renderer is OpenGL ES 2.
 */
public enum ShaderVersions {
    DEFAULT(100);

    private final int version;

    ShaderVersions(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
