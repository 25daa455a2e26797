/**
 * An icon background; the styles only name it.
 */
public class Icon extends Background {
}
