// ao_depth.vert: SSAO depth pass, hands the eye-space depth (distance in front of the camera, scene units) to the fragment shader;

varying float eyeDepth;

void main()
{
	eyeDepth = -(gl_ModelViewMatrix * gl_Vertex).z;
	gl_Position = ftransform();
}
