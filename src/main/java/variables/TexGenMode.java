/*
 * Variable selecting a texture generation mode by index into names; getName labels it and
 * getScaledValue returns the index.
 */
package variables;

import java.io.Serializable;

/**
 * Variable to switch between texture generation modes
 */
public class TexGenMode implements Variable, Serializable {

    public int mode = 0;
    public String[] names = new String[5];

    public TexGenMode() {
        names[0] = "UV";
        names[1] = "Envmap";
        names[2] = "gen.XY";
        names[3] = "gen.XZ";
        names[4] = "gen.YZ";
    }

    @Override
    public double getScaledValue(float zoom) {
        return mode;
    }

    @Override
    public String getName() {

        String s = "/";
        // Indices past the table show "/"; for example, mode 2 gives "Mode: gen.XY" and mode 7
        // gives "Mode: /".
        if (mode < names.length) {
            s = names[mode];
        }

        return "Mode: " + s;
    }
}
