// Ripple state step (r height, g velocity): waves spread to the 4 neighbours, damped by dt.z;
// the touch stroke and random rain drops (params0.w, log intensity) push the water down.
attribute vec2 attrib0, attrib1; varying vec2 vUv;
void main() { vUv = attrib1; gl_Position = vec4(attrib0, 0.0, 1.0); }
[FS]
precision highp float; varying vec2 vUv;
uniform sampler2D tex0;
uniform vec4 params0;
uniform vec4 touch;
uniform vec4 dt;
uniform int is_init;
// Distance from p to the touch stroke a-b.
float stroke(vec2 p, vec2 a, vec2 b) {
    vec2 ab = b - a;
    return length(p - a - ab * clamp(dot(p - a, ab) / max(dot(ab, ab), 1e-6), 0.0, 1.0));
}
void main() {
    if (is_init == 1) {
        gl_FragColor = vec4(0.0);
        return;
    }
    vec2 px = 1.0 / params0.xy;
    vec2 s = texture2D(tex0, vUv).rg;
    float around = texture2D(tex0, vUv + vec2(px.x, 0.0)).r + texture2D(tex0, vUv - vec2(px.x, 0.0)).r
        + texture2D(tex0, vUv + vec2(0.0, px.y)).r + texture2D(tex0, vUv - vec2(0.0, px.y)).r;
    float v = (s.g + (around * 0.25 - s.r) * dt.x) * dt.z;
    float h = s.r + v * dt.y;
    if (touch.z >= 0.0 && stroke(vUv, touch.xy, touch.zw) < 2.0 * px.x) h -= 0.5;
    float drop = fract(sin(dot(floor(vUv * params0.xy) + floor(params0.z * 10.0), vec2(12.9898, 78.233))) * 43758.5453);
    if (drop > 1.0 - 0.001 * exp(params0.w)) h -= 0.3;
    gl_FragColor = vec4(h, v, 0.0, 1.0);
}
