/**
 * A style attribute value for the spacing of a title.
 */
public class Spacing {
}
