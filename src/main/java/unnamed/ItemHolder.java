package unnamed;

/**
 * Marks the page a list screen is loading; the list screens hand one to loadPage with each
 * request.
 */
public abstract class ItemHolder {
}
