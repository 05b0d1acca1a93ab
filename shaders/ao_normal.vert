// ao_normal.vert: SSAO normal pass, hands the eye-space normal to the fragment shader;

varying vec3 eyeNormal;

void main()
{
	eyeNormal = gl_NormalMatrix * gl_Normal;
	gl_Position = ftransform();
}
