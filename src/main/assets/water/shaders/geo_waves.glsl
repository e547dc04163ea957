// Geometric waves: two animation frames (tex0, tex1) blended by geo_frame_time, shifted by the
// wind (offset.xy) and scaled by the wave strength (params3.x).
attribute vec2 attrib0, attrib1; varying vec2 vUv;
void main() { vUv = attrib1; gl_Position = vec4(attrib0, 0.0, 1.0); }
[FS]
precision highp float; varying vec2 vUv;
uniform sampler2D tex0;
uniform sampler2D tex1;
uniform float geo_frame_time;
uniform vec4 params3;
uniform vec4 offset;
void main() {
    vec2 uv = vUv + offset.xy;
    vec4 c = mix(texture2D(tex0, uv), texture2D(tex1, uv), geo_frame_time);
    gl_FragColor = vec4(c.rgb * params3.x, c.a);
}
