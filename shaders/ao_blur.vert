// ao_blur.vert: SSAO blur pass, passes the quad's position and texture coordinate through;

void main()
{
	gl_Position = ftransform();
	gl_TexCoord[0] = gl_MultiTexCoord0;
}
