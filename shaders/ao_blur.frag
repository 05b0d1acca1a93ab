// ao_blur.frag: SSAO blur pass, blurs ao_tex along one axis, leaving out neighbours whose normal differs by more than blur_min_normal;
uniform float strength;
uniform float blur_min_normal;
uniform int direction;
uniform sampler2D depthpacked;
uniform sampler2D normal;
uniform sampler2D ao_tex;

// strength: blur radius as a fraction of the screen height. direction: 0 horizontal, 1 vertical.
// normal: eye-space normal mapped to 0..1 (see ao_normal.frag). depthpacked is bound but not needed here.

const float ASPECT = 16.0 / 9.0; // the viewport is always 16:9

vec3 normalAt(vec2 uv)
{
	return texture2D(normal, uv).xyz * 2.0 - 1.0;
}

void main()
{
	vec2 uv = gl_TexCoord[0].st;
	vec2 dir = (direction == 0 ? vec2(1.0 / ASPECT, 0.0) : vec2(0.0, 1.0)) * strength / 8.0;
	vec3 n = normalAt(uv);
	float sum = 0.0;
	float weights = 0.0;
	for (int i = -8; i <= 8; i++) {
		// 17 taps with tent weights, the centre tap is always kept
		vec2 q = uv + dir * float(i);
		if (distance(normalAt(q), n) <= blur_min_normal) {
			float w = 9.0 - abs(float(i));
			sum += texture2D(ao_tex, q).r * w;
			weights += w;
		}
	}
	gl_FragColor = vec4(vec3(sum / weights), 1.0);
}
