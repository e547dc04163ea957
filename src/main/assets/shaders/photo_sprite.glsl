// PhotoSprite: the photo (tex0) times the vertex colour; PARALLAX shifts it by the parallax map
// (tex2) around the focus; WITH_DEPTH mixes in the air colour by the depth map's metres (tex1).
attribute vec2 attrib0;
attribute vec2 attrib1;
attribute vec4 attrib2;
uniform mat4 uMVMatrix;
varying vec2 vUv;
varying vec4 vColor;
void main() {
    vUv = attrib1;
    vColor = attrib2;
    gl_Position = uMVMatrix * vec4(attrib0, 0.0, 1.0);
}
[FS]
precision mediump float;
uniform sampler2D tex0;
varying vec2 vUv;
varying vec4 vColor;
#ifdef WITH_DEPTH
uniform sampler2D tex1;
uniform float nearMeters;
uniform float farMeters;
uniform float visibilityK;
uniform vec3 airColor;
#endif
#ifdef PARALLAX
uniform sampler2D tex2;
uniform vec2 offset;
uniform float focus;
#endif
void main() {
    vec2 uv = vUv;
#ifdef PARALLAX
    uv += offset * (texture2D(tex2, vUv).r - focus);
#endif
    vec4 c = texture2D(tex0, uv);
#ifdef WITH_DEPTH
    float km = mix(nearMeters, farMeters, texture2D(tex1, uv).r) * PRECISION_ADJUSTMENT_K / 1000.0;
    c.rgb = mix(c.rgb, airColor, clamp(1.0 - exp(-visibilityK * km), 0.0, 1.0));
#endif
    gl_FragColor = vec4(c.rgb * vColor.rgb, c.a * vColor.a);
}
