/**
 * A gradient border; the styles only name it.
 */
public class Gradient extends Outline {
}
