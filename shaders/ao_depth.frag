// ao_depth.frag: depth pass, packs depth = eye depth / 200 (clamped to 0..1) into 8-bit RGB, read back as dot(rgb, vec3(1.0, 1.0 / 255.0, 1.0 / 65025.0));

varying float eyeDepth;

// ao.frag and dofBlur.frag unpack it with the same scale (200 scene units = 1.0).
// Black (0, 0, 0) means nothing was drawn there.

void main()
{
	float d = clamp(eyeDepth / 200.0, 0.0, 0.99999);
	vec3 enc = fract(d * vec3(1.0, 255.0, 65025.0));
	enc -= enc.gbb * vec3(1.0 / 255.0, 1.0 / 255.0, 0.0);
	gl_FragColor = vec4(enc, 1.0);
}
