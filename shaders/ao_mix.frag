// ao_mix.frag: SSAO mix pass, darkens colorMap by the blurred occlusion in ssaoMap, scaled by amount;
uniform float amount;
uniform sampler2D ssaoMap;
uniform sampler2D colorMap;

void main()
{
	vec2 uv = gl_TexCoord[0].st;
	float ao = texture2D(ssaoMap, uv).r;
	vec4 color = texture2D(colorMap, uv);
	gl_FragColor = vec4(color.rgb * clamp(1.0 - (1.0 - ao) * amount, 0.0, 1.0), color.a);
}
