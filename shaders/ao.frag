// ao.frag: SSAO pass, writes the occlusion (1 = open, darker = occluded) from the packed depth and normal passes;
uniform float s;
uniform float rad;
uniform float min_normaldist;
uniform float min_depthdist;
uniform float depth_mult;
uniform float amount;
uniform sampler2D depthpacked;
uniform sampler2D normal;
uniform sampler2D colorMap;

// depthpacked: eye depth / 200 packed in RGB (see ao_depth.frag), 0 where nothing was drawn.
// normal: eye-space normal mapped to 0..1 (see ao_normal.frag). colorMap is bound but not needed here.
// rad: sampling radius as a fraction of the screen height, depth_mult scales depth differences.
// A neighbour occludes when its normal differs by more than min_normaldist or it is nearer by more
// than min_depthdist, and it lies above the surface: cos(normal, ray to it) > s.

const float ASPECT = 16.0 / 9.0; // the viewport is always 16:9

float depthAt(vec2 uv)
{
	return dot(texture2D(depthpacked, uv).rgb, vec3(1.0, 1.0 / 255.0, 1.0 / 65025.0));
}

vec3 normalAt(vec2 uv)
{
	return texture2D(normal, uv).xyz * 2.0 - 1.0;
}

void main()
{
	vec2 uv = gl_TexCoord[0].st;
	float d = depthAt(uv);
	vec3 n = normalize(normalAt(uv));
	float spin = fract(sin(dot(uv, vec2(12.9898, 78.233))) * 43758.5453) * 6.28318; // per-pixel turn, the blur pass smooths it
	float occ = 0.0;
	for (int i = 0; i < 16; i++) {
		// golden-angle spiral of 16 neighbours out to rad
		float a = float(i) * 2.39996 + spin;
		vec2 off = vec2(cos(a) / ASPECT, sin(a)) * rad * (float(i) + 1.0) / 16.0;
		float dq = depthAt(uv + off);
		float dz = (d - dq) * depth_mult; // > 0: the neighbour is nearer the eye
		vec3 nq = normalAt(uv + off);
		bool differs = distance(n, nq) > min_normaldist || dz > min_depthdist;
		if (dq > 0.0 && differs) {
			vec3 ray = normalize(vec3(off.x * ASPECT, off.y, dz));
			occ += max(dot(n, ray) - s, 0.0) / (1.0 + dz * dz);
		}
	}
	float ao = 1.0 - amount * occ / 8.0;
	if (d <= 0.0)
		ao = 1.0; // nothing drawn here
	gl_FragColor = vec4(vec3(clamp(ao, 0.0, 1.0)), 1.0);
}
