// blur.frag: shader blur, blurs t1 along the direction angle (radians) by amount and mixes that over t2 by mix;
uniform sampler2D t1;
uniform sampler2D t2;
uniform float angle;
uniform float amount;
uniform float mix;

// The blur reaches amount * 0.01 of the screen height each way. mix 0 gives t2, 1 gives the blurred t1.
// The uniform "mix" hides the built-in mix(), so the blend is written out.

const float ASPECT = 16.0 / 9.0; // the viewport is always 16:9

void main()
{
	vec2 uv = gl_TexCoord[0].st;
	vec2 dir = vec2(cos(angle) / ASPECT, sin(angle)) * amount * 0.01 / 4.0;
	vec4 sum = vec4(0.0);
	for (int i = -4; i <= 4; i++)
		sum += texture2D(t1, uv + dir * float(i));
	gl_FragColor = sum / 9.0 * mix + texture2D(t2, uv) * (1.0 - mix);
}
