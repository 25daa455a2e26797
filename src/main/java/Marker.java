/**
 * A style attribute value that marks a menu's selected entry.
 */
public class Marker {
}
