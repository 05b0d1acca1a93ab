package variables;

import java.io.Serializable;

/**
 * A file chosen by the user; mode says what kind of file it names (1: the master audio's music).
 */
public class FileNameVariable implements Variable, Serializable {

    public int mode = 0;
    private String filename = "";

    public FileNameVariable(int mode) {
        this.mode = mode;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Override
    public double getScaledValue(float zoom) {
        // The result is the mode itself. It doesn't change with zoom or with the chosen file.
        return mode;
    }

    @Override
    public String getName() {
        // Any mode other than 1, including the default 0, is labelled File.
        if (mode == 1) {
            return "Music";
        } else {
            return "File";
        }
    }
}
