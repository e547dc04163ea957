// Ripple state step as springs: each texel is pulled back to rest and the touch point pushes it.
attribute vec2 attrib0, attrib1; varying vec2 vUv;
void main() { vUv = attrib1; gl_Position = vec4(attrib0, 0.0, 1.0); }
[FS]
precision highp float; varying vec2 vUv;
uniform sampler2D tex0;
uniform vec4 params0, touch, dt;
uniform int is_init;
void main() {
    vec2 s = is_init == 1 ? vec2(0.0) : texture2D(tex0, vUv).rg;
    float v = (s.g - s.r * dt.x) * dt.z;
    float h = s.r + v * dt.y;
    if (touch.z >= 0.0 && distance(vUv, touch.zw) < 2.0 / params0.x) h -= 0.5;
    gl_FragColor = vec4(h, v, 0.0, 1.0);
}
