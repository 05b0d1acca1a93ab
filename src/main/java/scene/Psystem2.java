/*
 * Empty class with no fields or methods.
 */
package scene;

public class Psystem2 {
}
