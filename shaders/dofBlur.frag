// dofBlur.frag: bokeh depth of field, blurs t1 by the eye depth read from depthpacked (depth = eye depth / 200, packed in RGB as in ao_depth.frag);
uniform sampler2D t1;
uniform sampler2D depthpacked;
uniform float amount;
uniform float fadein;
uniform float clear;
uniform float fadeout;

// fadein, clear and fadeout are eye depths in scene units (defaults 10, 40, 80): the blur fades out
// from full at depth 0 to none at fadein, it is sharp from fadein to clear, and it grows from clear to
// full at fadeout and beyond. Full blur is a disc of radius amount * 0.005 of the screen height.
// Where nothing was drawn the packed depth is 0, so the background gets the full blur.

const float ASPECT = 16.0 / 9.0; // the viewport is always 16:9

// 0 = sharp, 1 = full blur
float blurAt(vec2 uv)
{
	float z = dot(texture2D(depthpacked, uv).rgb, vec3(1.0, 1.0 / 255.0, 1.0 / 65025.0)) * 200.0;
	float nearBlur = clamp((fadein - z) / max(fadein, 0.001), 0.0, 1.0);
	float farBlur = clamp((z - clear) / max(fadeout - clear, 0.001), 0.0, 1.0);
	return max(nearBlur, farBlur);
}

void main()
{
	vec2 uv = gl_TexCoord[0].st;
	float blur = blurAt(uv);
	float r = amount * 0.005;
	vec4 sum = texture2D(t1, uv);
	float count = 1.0;
	for (int i = 0; i < 16; i++) {
		// golden-angle spiral of 16 taps filling a disc of radius blur * r
		float a = float(i) * 2.39996;
		float t = blur * sqrt((float(i) + 0.5) / 16.0);
		vec2 q = uv + vec2(cos(a) / ASPECT, sin(a)) * r * t;
		// a tap counts only if its own blur reaches back here, so sharp pixels do not bleed
		if (blurAt(q) >= t) {
			sum += texture2D(t1, q);
			count += 1.0;
		}
	}
	gl_FragColor = sum / count;
}
