/*
 * Returns a pseudo-random int from a single shared Random that is created on the first call.
 */
package util;

import java.util.Random;

public class newId {

    private static Random rnd;

    public static int getNextId() {
        if (rnd == null) {
            rnd = new Random();
        }
        
        return rnd.nextInt();
    }
}
