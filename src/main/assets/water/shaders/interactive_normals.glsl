// Normal map (xyz * 0.5 + 0.5) of the ripple heights in tex1.
attribute vec2 attrib0, attrib1; varying vec2 vUv;
void main() { vUv = attrib1; gl_Position = vec4(attrib0, 0.0, 1.0); }
[FS]
precision highp float; varying vec2 vUv;
uniform sampler2D tex1;
uniform vec2 resolution;
void main() {
    vec2 px = 1.0 / resolution;
    float dx = texture2D(tex1, vUv + vec2(px.x, 0.0)).r - texture2D(tex1, vUv - vec2(px.x, 0.0)).r;
    float dy = texture2D(tex1, vUv + vec2(0.0, px.y)).r - texture2D(tex1, vUv - vec2(0.0, px.y)).r;
    gl_FragColor = vec4(normalize(vec3(-dx, -dy, 0.5)) * 0.5 + 0.5, 1.0);
}
