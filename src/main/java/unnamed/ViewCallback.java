/*
 * Marker interface that adds no members to Listing.
 */
package unnamed;

public interface ViewCallback extends Listing {
    
}
