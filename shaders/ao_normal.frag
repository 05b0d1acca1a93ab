// ao_normal.frag: SSAO normal pass, writes the eye-space normal mapped from -1..1 to 0..1 as the colour;

varying vec3 eyeNormal;

void main()
{
	gl_FragColor = vec4(normalize(eyeNormal) * 0.5 + 0.5, 1.0);
}
