package variables;

/**
 * Common contract: a display name plus a numeric value sampled at a zoom position.
 */
public interface Variable {
    
    public double getScaledValue(float zoom);

    public String getName();
}
