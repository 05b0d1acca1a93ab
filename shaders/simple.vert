// simple.vert: starting vertex shader of a new user shader, passes position, colour and texture coordinate 0 through;

void main()
{
	gl_Position = ftransform();
	gl_FrontColor = gl_Color;
	gl_TexCoord[0] = gl_MultiTexCoord0;
}
