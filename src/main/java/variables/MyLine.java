/*
 * Editable curve of control points whose x runs over a 500-wide range and whose y encodes a value,
 * with y 250 meaning zero. getScaledValue wraps its zoom argument into that range, interpolates y
 * with the method chosen by type, and rescales the result by scale. Constructors seed a single
 * point at x 250. insertPoint and sort keep the points in ascending x, which the interpolation
 * methods depend on when they pick neighbouring points.
 */
package variables;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;

public class MyLine implements Variable, Serializable {

    private double RAD = 180.0 / Math.PI;
    /**
     * 0 selects linear, 1 Lagrange and 2 cosine interpolation; any other value makes
     * getScaledValue return 0.
     */
    public int type = 0;
    public float scale = 1;
    /**
     * Repeats the curve over the zoom range; for example, with playtimes 2 a zoom of 300 samples x
     * 100.
     */
    public float playtimes = 1;
    public ArrayList<Point2D> points = new ArrayList<Point2D>();

    @Override
    public String getName() {
        return name;
    }
    public String name = "";

    /**
     * A single point at y 250 reads back as value 0.
     */
    private void init() {
        Point2D p = new Point2D.Double(250, 250);
        points.add(p);
    }

    public MyLine() {
        init();
    }

    public MyLine(String name) {
        this.name = name;
        init();
    }

    public MyLine(String name, double initialvalue, double scale) {

        this.name = name;

        Point2D p = null;
        // Maps the value to y so that it reads back through the negated getScaledValue; e.g. value
        // 2, scale 4 gives y 125.
        p = new Point2D.Double(250, 250 - initialvalue * 250 / scale);
        this.scale = (float) scale;

        points.add(p);
    }

    public MyLine(String name, double initialvalue) {

        this.name = name;

        //checking range 0-1
        Point2D p = null;
        // Values within plus or minus 1 keep scale 1. Larger ones become the scale, with the point
        // at y 0; for example 5 gives scale 5, y 0 and a raw result of -5, which callers negate
        // back to 5.
        if (Math.abs(initialvalue) <= 1.0) {
            p = new Point2D.Double(250, 250 - initialvalue * 250);
        } else {
            p = new Point2D.Double(250, 0);
            scale = (float) initialvalue;
        }

        points.add(p);
    }

    /**
     * Bubble sort by x. Each pass leaves the largest remaining x at the end, so j shortens the
     * next pass by one, and sorting stops after a pass with no swaps.
     */
    public void sort() {

        boolean swapped = true;

        int j = 0;
        Point2D tmp;
        while (swapped) {
            swapped = false;
            j++;
            for (int i = 0; i < points.size() - j; i++) {
                if (points.get(i).getX() > points.get(i + 1).getX()) {
                    tmp = (Point2D) points.get(i).clone();
                    points.set(i, points.get(i + 1));
                    points.set(i + 1, tmp);
                    swapped = true;
                }
            }
        }
    }

    /**
     * Keeps ascending x only if the list is already sorted. A point whose x equals an existing one
     * goes before it, and one beyond the last x is appended.
     */
    public void insertPoint(Point2D p) {

        if (points.size() == 0) {
            points.add(p);
            return;
        }

        if (p.getX() > points.get(points.size() - 1).getX()) {
            points.add(p);
            return;
        }

        int i = 0;
        for (Point2D p2 : points) {
            if (p2.getX() >= p.getX()) {
                points.add(i, p);
                return;
            }
            i++;
        }
    }

    @Override
    public double getScaledValue(float zoom) {

        //playtimes use
        zoom = (zoom * playtimes) % 500;

        if (type == 0) {
            // Converts y back to a value, negated: y 250 gives 0 and y 0 gives -scale; callers
            // negate the result.
            return scale * (getValueLin(zoom) - 250.0) / 250.0;
        }
        if (type == 1) {
            return scale * (getValueLagrange(zoom) - 250.0) / 250.0;
        }
        if (type == 2) {
            return scale * (getValueCos(zoom) - 250.0) / 250.0;
        }

        return 0;
    }

    /**
     * Lagrange polynomial through all points: each y is weighted by the product of (zoom - xj)/(xk
     * - xj) over the other points. Two points that share an x but differ in y make a zero
     * denominator, so the double result becomes infinite or NaN.
     */
    public double getValueLagrange(float zoom) {

        double pnx = 0;
        for (Point2D pk : points) {//sum
            double lkx = 1;
            for (Point2D p : points) {//mult
                if (!p.equals(pk)) {
                    lkx = lkx * (zoom - p.getX()) / (pk.getX() - p.getX());
                }
            }
            pnx += pk.getY() * lkx;
        }

        return pnx;
    }

    /**
     * Finds the nearest points at or left of zoom and at or right of zoom, starting from the list
     * ends, so a sorted list clamps to its end values. It then eases between them by (1 - cos(pi
     * t)) / 2; for example t 0.5 lands halfway.
     */
    public double getValueCos(float zoom) {

        Point2D minL = points.get(0);
        Point2D minR = points.get(points.size() - 1);
        for (Point2D p : points) {
            double x = p.getX();
            if (x <= zoom && x > minL.getX()) {
                minL = p;
            }
            if (x >= zoom && x < minR.getX()) {
                minR = p;
            }
        }

        if (minL.getY() == minR.getY()) {
            return minL.getY();
        }

        // The neighbours coincide when zoom sits exactly on a point or outside the range;
        // returning here avoids dividing by zero.
        if (minL.getX() == minR.getX()) {
            return minL.getY();
        }

        double xx = (zoom - minL.getX()) / (minR.getX() - minL.getX());
        double yy = minR.getY() - minL.getY();
        return minL.getY() + (-Math.cos(xx * Math.PI) + 1) / 2.0 * yy;
    }

    public double getValueLin(float zoom) {

        //end point
        if (zoom >= points.get(points.size() - 1).getX()) {
            // Past the last x the curve holds the last y.
            return points.get(points.size() - 1).getY();
        }
        if (points == null) {
            return 0;
        }
        if (points.size() == 0) {
            return 0;
        }

        if (points.size() == 1) {
            return points.get(0).getY();
        }

        //get interval
        int minus = 0;
        // minus ends as the greatest x not above zoom and plus as the least x not below it. For
        // example, with x 0, 100, 200 and y 250, 0, 250, a zoom of 50 picks points 0 and 1 and
        // yields y 125.
        int plus = points.size() - 1;
        for (int i = 0; i < points.size(); i++) {

            if (points.get(i).getX() <= zoom) {
                if (points.get(i).getX() > points.get(minus).getX()) {
                    minus = i;
                }
            }
            if (points.get(i).getX() >= zoom) {
                if (points.get(i).getX() < points.get(plus).getX()) {
                    plus = i;
                }
            }
        }

        float ret = (float) (points.get(minus).getY()
                + (points.get(plus).getY() - points.get(minus).getY())
                * (zoom - points.get(minus).getX()) / (points.get(plus).getX() - points.get(minus).getX()));

        // When zoom lies exactly on a point both indices match and the formula above would be 0/0,
        // so that point's y is used instead.
        if (plus == minus) {
            ret = (float) points.get(plus).getY();
        }

        return ret;
    }
}
