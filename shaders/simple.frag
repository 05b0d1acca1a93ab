// simple.frag: starting fragment shader of a new user shader, outputs the interpolated colour;

void main()
{
	gl_FragColor = gl_Color;
}
